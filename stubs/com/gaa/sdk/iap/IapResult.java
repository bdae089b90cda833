/*
 * Stand-in for the ONE store in-app purchase SDK's IapResult (com.gaa.sdk.iap; plain billing stand-in): the answer
 * code of a call (PurchaseClient.RESULT_*) and its message.
 */
package com.gaa.sdk.iap;

public class IapResult {

	private final int responseCode;
	private final String message;

	public IapResult(int responseCode, String message) {
		this.responseCode = responseCode;
		this.message = message;
	}

	public boolean isSuccess() {
		return responseCode == PurchaseClient.RESULT_OK;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "IapResult: " + responseCode + ":" + message;
	}
}
