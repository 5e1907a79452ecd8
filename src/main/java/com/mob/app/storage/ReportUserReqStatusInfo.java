/*
 * Holds an action and an error string, each returned unchanged by its getter.
 */
package com.mob.app.storage;

public class ReportUserReqStatusInfo {

	public String action;
	public String error;

	public String getAction() {
		return action;
	}

	public String getError() {
		return error;
	}
}
