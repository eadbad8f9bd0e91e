import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** What the native stand-in received, as its log lines, and the log lines of other tags. */
class NativeSide
{
	static List<String> lines()
	{
		return messages("GameNative");
	}

	static List<String> messages(String tag)
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}
}
