package com.dh.platform.channel.google.utils;

/**
 * Thrown by the synchronous IabHelper calls; carries the failed IabResult.
 */
public class IabException extends Exception {
	private final IabResult mResult;

	public IabException(int response, String message) {
		this(new IabResult(response, message), null);
	}

	public IabException(IabResult result, Exception cause) {
		super(result.getMessage(), cause);
		mResult = result;
	}

	public IabException(int response, String message, Exception cause) {
		this(new IabResult(response, message), cause);
	}

	public IabResult getResult() {
		return mResult;
	}
}
