// Stand-in for the push service's client (a push service, not rebuilt): the first enable registers
// and gives a push id made at random; there is none before that, and disabling keeps it.
package com.urbanairship.push;

import android.util.Log;

import java.util.UUID;

public class PushManager
{
	private static final PushManager s_Shared = new PushManager();

	private final PushPreferences m_Preferences = new PushPreferences();

	public static void enablePush()
	{
		synchronized (s_Shared)
		{
			PushPreferences preferences = s_Shared.m_Preferences;
			if (preferences.m_PushId == null)
				preferences.m_PushId = UUID.randomUUID().toString();
			Log.d("PushManager", "push enabled, id " + preferences.m_PushId);
		}
	}

	public static void disablePush()
	{
		Log.d("PushManager", "push disabled");
	}

	public static PushManager shared()
	{
		return s_Shared;
	}

	public PushPreferences getPreferences()
	{
		return m_Preferences;
	}
}
