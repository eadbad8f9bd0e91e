// Stand-in for the engine's activity: holds the engine's main view, routes key events to the
// listener on top of LoaderAPI's stack and loads the stand-in of the game's native side.
package com.ideaworks3d.marmalade;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class LoaderActivity extends Activity
{
	static
	{
		System.loadLibrary("gamenative");
	}

	public static LoaderActivity m_Activity;
	public View m_View;
	private final LoaderThread m_LoaderThread = new LoaderThread();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_Activity = this;
		m_View = new View(this);
		m_View.setFocusable(true);
		m_View.setFocusableInTouchMode(true);
		setContentView(m_View);
	}

	public LoaderThread LoaderThread()
	{
		return m_LoaderThread;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		View.OnKeyListener listener = LoaderAPI.topKeyListener();
		if (listener != null && listener.onKey(m_View, event.getKeyCode(), event))
			return true;
		return super.dispatchKeyEvent(event);
	}
}
