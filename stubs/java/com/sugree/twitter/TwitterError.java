// Stand-in for the Twitter sign-in library's error (sign-in, not rebuilt).
package com.sugree.twitter;

public class TwitterError extends Throwable
{
	private final String m_ErrorType;

	public TwitterError(String message, String errorType)
	{
		super(message);
		m_ErrorType = errorType;
	}

	public String getErrorType()
	{
		return m_ErrorType;
	}
}
