// Stand-in for the engine's Java API: the activity, trace lines, the engine's config file (nothing
// is set in it here), the key listener stack and the engine thread's yield.
package com.ideaworks3d.marmalade;

import android.util.Log;
import android.view.View;

import java.util.Stack;

public class LoaderAPI
{
	private static final Stack<View.OnKeyListener> s_KeyListeners = new Stack<View.OnKeyListener>();

	public static LoaderActivity getActivity()
	{
		return LoaderActivity.m_Activity;
	}

	public static void trace(String message)
	{
		Log.d("LoaderAPI", message);
	}

	public static int s3eConfigGet(String name, int defaultValue)
	{
		return defaultValue;
	}

	public static void pushKeyListener(View.OnKeyListener listener)
	{
		s_KeyListeners.push(listener);
	}

	public static void popKeyListener()
	{
		s_KeyListeners.pop();
	}

	static View.OnKeyListener topKeyListener()
	{
		synchronized (s_KeyListeners)
		{
			return s_KeyListeners.isEmpty() ? null : s_KeyListeners.peek();
		}
	}

	public static void s3eDeviceYield(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
