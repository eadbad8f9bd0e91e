/*
 * Extends the engine's activity so that each result of an activity started for a result is passed
 * on to every registered listener, which may remove itself from inside its own callback.
 */
package com.madhat.diamond;

import android.content.Intent;

import com.ideaworks3d.marmalade.LoaderActivity;

import java.util.ArrayList;

/**
 * The app's activity: the engine's activity, handing activity results to the extensions that
 * wait for them.
 */
public class MainActivity extends LoaderActivity
{
	public interface ActivityResultListener
	{
		void onResult(int requestCode, int resultCode, Intent data);
	}

	/**
	 * Kept in the order of registration; a listener added twice is called twice, and each remove
	 * drops only its first occurrence.
	 */
	private final ArrayList<ActivityResultListener> m_ActivityResultListeners = new ArrayList<ActivityResultListener>();

	public void addActivityResultListener(ActivityResultListener listener)
	{
		m_ActivityResultListeners.add(listener);
	}

	public void removeActivityResultListener(ActivityResultListener listener)
	{
		m_ActivityResultListeners.remove(listener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Listeners get every result, whatever its request code, after the engine's own handling,
		// so each one must check for its own code.
		super.onActivityResult(requestCode, resultCode, data);
		// A copy, as a listener may remove itself while it handles the result.
		for (ActivityResultListener listener : new ArrayList<ActivityResultListener>(m_ActivityResultListeners))
			listener.onResult(requestCode, resultCode, data);
	}
}
