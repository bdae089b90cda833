/*
 * Checked exception for an argument of the wrong type. getSDK throws it and catches it at once
 * when its first argument is neither a String nor an Activity.
 */
package com.telvato.exception;

/**
 *参数类型错误需要处理的异常
 */
public class ArgsTypeErrorException extends Exception{

	private static final long serialVersionUID = -13373093290054918L;

	public ArgsTypeErrorException(String message, Throwable cause) {
		super(message, cause);
	}

	public ArgsTypeErrorException(String message) {
		super(message);
	}

	public ArgsTypeErrorException(Throwable cause) {
		super(cause);
	}

	public ArgsTypeErrorException() {
		super();
	}

}
