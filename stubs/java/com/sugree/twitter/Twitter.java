// Stand-in for the Twitter sign-in library (sign-in and the Twitter API, not rebuilt), over a
// twitter4j Twitter: there is no sign-in page, so authorize gives a new access token at once when
// the consumer key and secret are set, and a status is only logged, never sent.
package com.sugree.twitter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class Twitter
{
	public interface DialogListener
	{
		void onComplete(Bundle values);

		void onTwitterError(TwitterError e);

		void onError(DialogError e);

		void onCancel();
	}

	private final twitter4j.Twitter m_Twitter = new TwitterFactory().getInstance();
	private final boolean m_HasConsumer;

	public Twitter(String consumerKey, String consumerSecret)
	{
		m_HasConsumer = consumerKey != null && !consumerKey.isEmpty() && consumerSecret != null && !consumerSecret.isEmpty();
		if (m_HasConsumer)
			m_Twitter.setOAuthConsumer(consumerKey, consumerSecret);
	}

	public void authorize(Activity activity, DialogListener listener)
	{
		if (!m_HasConsumer)
		{
			listener.onTwitterError(new TwitterError("no consumer key or secret", "authorize"));
			return;
		}
		setOAuthAccessToken(UUID.randomUUID().toString(), UUID.randomUUID().toString());
		listener.onComplete(new Bundle());
	}

	public void setOAuthAccessToken(String token, String tokenSecret)
	{
		m_Twitter.setOAuthAccessToken(new AccessToken(token, tokenSecret));
	}

	public twitter4j.Twitter getTwitter()
	{
		return m_Twitter;
	}

	public void updateStatus(String status) throws TwitterException
	{
		AccessToken token = m_Twitter.getOAuthAccessToken();
		Log.d("Twitter", "status of " + token.getToken() + ": " + status);
	}
}
