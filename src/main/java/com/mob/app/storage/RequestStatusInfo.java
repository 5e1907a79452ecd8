/*
 * Same shape as RequestStatus: an integer code where 0 means success, and error text returned by
 * getErrorMessage.
 */
package com.mob.app.storage;

public class RequestStatusInfo {
	public int returnCode;
	public String errorText;

	public RequestStatusInfo() {

	}

	/**
	 * Any nonzero code, negative ones included, gives false. An unset code stays 0 and gives true.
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
