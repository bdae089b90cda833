/*
 * Checked exception for a missing callback listener. Each of its four constructors passes its
 * message or cause, or neither, straight to Exception.
 */
package com.telvato.exception;

/**
 * 回调函数为空异常
 */
public class CallbackListenerNullPointException extends Exception {

	private static final long serialVersionUID = 4353789701285045570L;

	public CallbackListenerNullPointException(String message, Throwable cause) {
		super(message, cause);
	}

	public CallbackListenerNullPointException(String message) {
		super(message);
	}

	public CallbackListenerNullPointException(Throwable cause) {
		super(cause);
	}

	public CallbackListenerNullPointException() {
		super();
	}

}
