/*
 * Checked exception that carries a zlib status code and the ZStream it concerns, alongside the
 * message.
 */
package com.soldanor.zlib;

public class ZStreamException extends Exception {
	
	private static final long serialVersionUID = 1L;

	private int errorCode;
	
	final ZStream stream;

	public ZStreamException(ZStream stream, String msg, int errorCode) {
		super(msg);
		this.stream = stream;
		this.errorCode = errorCode;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
}
