/*
 * Thin wrappers around the Google Analytics tracker for native callers; each call logs and
 * swallows any exception instead of raising it.
 */
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.ideaworks3d.marmalade.LoaderActivity;

class GoogleAnalitics {

	private static String TAG = "GoogleAnalitics";

	/**
	 * Stays null if getInstance fails; after that, each wrapper's NullPointerException is caught
	 * and logged.
	 */
	private GoogleAnalyticsTracker tracker;

	public GoogleAnalitics() {
		try {
			tracker = GoogleAnalyticsTracker.getInstance();
			// Debug mode makes the tracker log its activity.
			tracker.setDebug(true);
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}

	public void googleAnalitics_start(String accountId, int uniqueUserId) {
		try {
			// A zero id selects the overload without a user id.
			if (uniqueUserId == 0) {
				tracker.startNewSession(accountId, LoaderActivity.m_Activity);
			} else {
				tracker.startNewSession(accountId, uniqueUserId,
						LoaderActivity.m_Activity);
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}

	public void googleAnalitics_stop() {
		try {
			// Dispatch sends queued tracking data before the session is stopped.
			tracker.dispatch();
			tracker.stopSession();
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}

	public void googleAnalitics_logEvent(String Category, String Action,
			String Label, int count) {
		try {
			tracker.trackEvent(Category, Action, Label, count);
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}

	public void googleAnalitics_logPageView(String pageUrl) {
		try {
			tracker.trackPageView(pageUrl);
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}

	public void googleAnalitics_setCustomVar(int index, String name,
			String value, int scope) {
		try {
			tracker.setCustomVar(index, name, value, scope);
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}
}
