/*
 * Marks a connection failure as a RepException subtype, passing each constructor's arguments
 * unchanged to the matching RepException constructor.
 */
package com.drararix.replication.common;

public class ConnectionFailureException extends RepException {
	public ConnectionFailureException(Exception e) {
		super(e);
	}
	public ConnectionFailureException(String message) {
		super(message);
	}
	public ConnectionFailureException(String errorCode, Object[] params) {
		super(errorCode, params);
	}
}
