/*
 * Carries a background load's outcome: either an exception or a response, one per constructor, so
 * the getter for the other returns null.
 */
package com.evvaria.android.ui;

public class BackgroundLoadingResult {

	private Exception exception;
	private Object response;

	public BackgroundLoadingResult(Exception exception) {
		this.exception = exception;
	}

	public BackgroundLoadingResult(Object response) {
		this.response = response;
	}

	public Exception getException() {
		return this.exception;
	}

	public Object getResponse() {
		return this.response;
	}

}
