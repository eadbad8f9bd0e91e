import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** What the native stand-in received, as its log lines. */
class NativeSide
{
	static List<String> lines()
	{
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameNative"))
			lines.add(item.msg);
		return lines;
	}
}
