// Stand-in for the Twitter sign-in library's dialog error (sign-in, not rebuilt; this stand-in has
// no dialog, so nothing raises it).
package com.sugree.twitter;

public class DialogError extends Throwable
{
	private final String m_FailingUrl;

	public DialogError(String message, String failingUrl)
	{
		super(message);
		m_FailingUrl = failingUrl;
	}

	public String getFailingUrl()
	{
		return m_FailingUrl;
	}
}
