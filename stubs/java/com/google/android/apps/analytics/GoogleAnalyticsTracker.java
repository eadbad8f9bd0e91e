// Stand-in for the analytics service's tracker (an analytics service, not rebuilt): hits are queued
// in the open session, and dispatch() sends them (a log line each, in debug) and empties the queue.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared tracker: each track call tags its hit with the session set by startNewSession, and
 * throws once stopSession has cleared it.
 */
public class GoogleAnalyticsTracker
{
	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker s_Instance = new GoogleAnalyticsTracker();

	private final List<String> m_Hits = new ArrayList<String>();
	private boolean m_Debug;
	private String m_Session;

	public static GoogleAnalyticsTracker getInstance()
	{
		return s_Instance;
	}

	public void setDebug(boolean debug)
	{
		m_Debug = debug;
	}

	public synchronized void startNewSession(String accountId, Context context)
	{
		m_Session = accountId;
	}

	public synchronized void startNewSession(String accountId, int userId, Context context)
	{
		m_Session = accountId + " user " + userId;
	}

	public void trackEvent(String category, String action, String label, int value)
	{
		queue("event " + category + "/" + action + "/" + label + "/" + value);
	}

	public void trackPageView(String page)
	{
		queue("page " + page);
	}

	public void setCustomVar(int index, String name, String value, int scope)
	{
		queue("var " + index + " " + name + "=" + value + " scope " + scope);
	}

	/**
	 * Sends nothing over the network, unlike the real tracker.
	 */
	public synchronized void dispatch()
	{
		if (m_Debug)
			for (String hit : m_Hits)
				Log.d(TAG, "sent " + hit);
		m_Hits.clear();
	}

	public synchronized void stopSession()
	{
		m_Session = null;
	}

	private synchronized void queue(String hit)
	{
		if (m_Session == null)
			throw new IllegalStateException("no open session");
		m_Hits.add(hit + " in " + m_Session);
	}
}
