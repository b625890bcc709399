package com.smaato.soma;

/**
 * Stand-in for the SOMA ad library (no ad server can be reached here): a failed banner fetch and
 * its reason.
 */
public class SynchronizationException extends Exception
{
	public static final int REASON_ACCESS_NOT_ALLOWED_BY_USER = 1;
	public static final int REASON_IO = 2;

	private final int reason;

	public SynchronizationException(int reason)
	{
		this.reason = reason;
	}

	public int getReason()
	{
		return reason;
	}
}
