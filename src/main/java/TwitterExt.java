/*
 * Connects native code to a Twitter client. Login either opens an authorization dialog on the UI
 * thread or restores saved tokens. The result goes into loginStatus, which native code must poll
 * through twitter_loginStatus, since login has no native callback. Posting runs on its own thread
 * and reports success through onPosted, using the id that twitter_post returned. Login, restore,
 * post and the token getters all use the twitter object that login or restore creates, so one of
 * those must run first; if none has, the failure is only logged.
 */
import android.os.Bundle;
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.sugree.twitter.DialogError;
import com.sugree.twitter.Twitter;
import com.sugree.twitter.TwitterError;

import java.io.IOException;
import java.net.MalformedURLException;

import twitter4j.TwitterException;

/**
 * @ingroup TwitterExt
 * Extension adds simple twitter functionality to the app via twitter4j
 *
 */
class TwitterExt
{
	private static String TAG = "Twitter-SDK";

	/**
	 * Values returned by twitter_loginStatus: the dialog callbacks set 1 to 3, and logout sets 0
	 * again.
	 */
	static final int TWITTER_STATUS_UNKNOWN = 0;
	static final int TWITTER_STATUS_LOGGED_IN = 1;
	static final int TWITTER_STATUS_CANCELLED = 2;
	static final int TWITTER_STATUS_ERROR = 3;

	/**
	 * Counts posts to give each one an id, starting at 0 and going up by one per call.
	 */
	int requestId;
	int loginStatus = TWITTER_STATUS_UNKNOWN;

	Twitter twitter;
	/**
	 * @brief Starts asynchronous twitter login
	 */
	public int twitter_login(final String consumerKey, final String consumerSecret)
	{
		try
		{
			Log.d(TAG, "Logging in to twitter");
			twitter = new Twitter(consumerKey, consumerSecret);
			// authorize opens a dialog, so it is posted to the UI thread. This method returns 0
			// before the user answers, which only means the request was queued.
			LoaderActivity.m_Activity.runOnUiThread(new Runnable() {
				public void run() {
					twitter.authorize(LoaderActivity.m_Activity, new Twitter.DialogListener() {
						@Override
						public void onComplete(Bundle values) {
	                        try {
	                        	Log.d(TAG, "Logged in to twitter");
	                        	loginStatus = TWITTER_STATUS_LOGGED_IN;
	                        }
	                        catch(Throwable t1) { Log.wtf(TAG, t1); }
						}

						@Override
						public void onTwitterError(TwitterError error) {
	                        try {
	                        	Log.d(TAG, "Twitter error occured: " + error.getErrorType());
	                        	loginStatus = TWITTER_STATUS_ERROR;
	                        }
	                        catch(Throwable t1) { Log.wtf(TAG, t1); }
						}

						@Override
						public void onError(DialogError error) {
	                        try {
	                        	Log.d(TAG, "Twitter login dialog error occured: " + error.getFailingUrl());
	                        	loginStatus = TWITTER_STATUS_ERROR;
	                        }
	                        catch(Throwable t1) { Log.wtf(TAG, t1); }
						}

						@Override
						public void onCancel() {
	                        try {
	                        	Log.d(TAG, "Twitter login dialog cancelled");
	                        	loginStatus = TWITTER_STATUS_CANCELLED;
	                        }
	                        catch(Throwable t1) { Log.wtf(TAG, t1); }
						}
		            });
	            }
	        });
		}
        catch(Throwable t) { Log.wtf(TAG, t); return 1; }

		return 0;
	}

	/**
	 * @brief Restores twitter login using keys provided
	 */
	public int twitter_loginRestore(String consumerKey, String consumerSecret, String token, String tokenSecret)
	{
		try
		{
			Log.d(TAG, "Restoring twitter");
			twitter = new Twitter(consumerKey, consumerSecret);
			twitter.setOAuthAccessToken(token, tokenSecret);
			// Marks the user logged in at once without checking the tokens with the server, so a
			// bad token shows up only when a later call fails.
			loginStatus = TWITTER_STATUS_LOGGED_IN;
		}
        catch(Throwable t) { Log.wtf(TAG, t); return 1; }

		return 0;
	}

	/**
	 * @brief Returns current login status
	 */
	public int twitter_loginStatus()
	{
		return loginStatus;
	}

	/**
	 * Logs out out of twitter.
	 */
	public int twitter_logout() throws MalformedURLException, IOException
	{
		try
		{
			Log.d(TAG, "Logging out out of twitter");
			// Only the status is reset. The twitter object and its tokens are kept, so the token
			// getters still return them.
			loginStatus = TWITTER_STATUS_UNKNOWN;
		}
        catch(Throwable t) { Log.wtf(TAG, t); return 1; }

		return 0;
	}

	public int twitter_post(final String text)
	{
		int id;
		// Returns -1 only if preparing or starting the worker thread throws. A failed post inside
		// the thread is logged and never reported to native code.
		try
		{
			// The id is taken before the thread starts. For example, the third call returns 2, and
			// onPosted(2) follows later only if updateStatus succeeds.
			id = requestId++;
			Log.d(TAG, "Posting to twitter: " + text);

			(new Thread(new Runnable() {
				public void run() {
			    	try {
			    		twitter.updateStatus(text);
			    		onPosted(id);
			    	}
			        catch(Throwable t1) { Log.wtf(TAG, t1); }
			    }})).start();
		}
        catch(Throwable t) { Log.wtf(TAG, t); return -1; }

		return id;
	}

	/**
	 * @brief Get the access token
	 * @return The access token for the user
	 * @throws TwitterException
	 */
	public String twitter_accessToken() throws TwitterException
	{
		String result = null;
		// Any failure, such as not being logged in yet, is caught and logged, and null is
		// returned.
		try { result = twitter.getTwitter().getOAuthAccessToken().getToken(); }
		catch(Throwable t) { Log.wtf(TAG, t); }
		return result;
	}

	/**
	 * @brief Get the access token secret
	 * @return The access token secret for the user
	 * @throws TwitterException
	 */
	public String twitter_accessTokenSecret() throws TwitterException
	{
		String result = null;
		try { result = twitter.getTwitter().getOAuthAccessToken().getTokenSecret(); }
		catch(Throwable t) { Log.wtf(TAG, t); }
		return result;
	}

	/**
	 * Implemented in native code and called on the posting thread, not the UI thread.
	 */
	public native void onPosted(int id);
}
