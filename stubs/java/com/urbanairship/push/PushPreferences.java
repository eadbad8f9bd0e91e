// Stand-in for the push service's preferences (a push service, not rebuilt): the push id.
package com.urbanairship.push;

public class PushPreferences
{
	String m_PushId;

	public String getPushId()
	{
		return m_PushId;
	}
}
