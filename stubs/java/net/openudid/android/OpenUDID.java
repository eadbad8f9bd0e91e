// Stand-in for the OpenUDID library: a device id made at random once, the same on every later call.
package net.openudid.android;

import java.util.UUID;

public class OpenUDID
{
	private static String s_OpenUDID;

	public static synchronized String getOpenUDIDInContext()
	{
		if (s_OpenUDID == null)
			s_OpenUDID = UUID.randomUUID().toString().replace("-", "");
		return s_OpenUDID;
	}
}
