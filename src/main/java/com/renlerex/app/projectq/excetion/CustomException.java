/*
 * A checked exception that carries only a message string and a fixed serialVersionUID.
 */
package com.renlerex.app.projectq.excetion;

/**
 * 自定义异常
 */
public class CustomException extends Exception {
	private static final long serialVersionUID = 1L;

	public CustomException(String message) {
		super(message);
	}
}
