/*
 * Holds an integer return code and error text. Only code 0 counts as success.
 */
package com.mob.app.storage;

public class RequestStatus {
	public int returnCode;
	public String errorText;

	public RequestStatus() {

	}

	/**
	 * returnCode defaults to 0, so a new instance reports success until another code, e.g. 1 or
	 * -1, is assigned.
	 */
	public boolean isSuccess() {
		if (returnCode == 0) {
			return true;
		}
		return false;
	}

	public String getErrorMessage() {
		return errorText;
	}
}
