// Stand-in for the Facebook SDK's GraphResponse (com.facebook; plain Graph stand-in): the raw answer or an error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

	private final String rawResponse;
	private final String error;

	GraphResponse(String rawResponse, String error) {
		this.rawResponse = error != null ? "{\"error\":" + JSONObject.quote(error) + "}" : rawResponse;
		this.error = error;
	}

	String getError() {
		return error;
	}

	public String getRawResponse() {
		return rawResponse;
	}

	@Override
	public String toString() {
		return "{Response: " + rawResponse + "}";
	}
}
