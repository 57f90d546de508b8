// Replaces xUtils 2's DbException; a replacement written for this build.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
