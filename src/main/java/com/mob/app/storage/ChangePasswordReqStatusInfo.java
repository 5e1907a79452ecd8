/*
 * Carries an action and an error string, read through the two getters. regReqStatusInfo starts
 * null, and no method here reads it.
 */
package com.mob.app.storage;

import java.util.Vector;

public class ChangePasswordReqStatusInfo {

	public String action;
	public String error;
	public Vector regReqStatusInfo = null;

	public String getChangePswrdAction() {
		return action;
	}

	public String getChangePswrdError() {
		return error;
	}

}
