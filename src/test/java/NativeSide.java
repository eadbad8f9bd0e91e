/*
 * Reads Robolectric's captured log by tag, in logged order, and polls for output written by
 * background threads.
 */
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the native stand-in received, as its log lines, and the log lines of other tags; and a
 * wait, up to 5 s, for what a background thread logs.
 */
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

	static void waitUntil(BooleanSupplier done) throws InterruptedException
	{
		// Polls every 20 ms, at most 250 times, then returns without failing, so the caller's next
		// assertion is what reports a timeout.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++)
			Thread.sleep(20);
	}
}
