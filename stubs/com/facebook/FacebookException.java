// Stand-in for the Facebook SDK's FacebookException (com.facebook; plain sign-in/share stand-in).
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
