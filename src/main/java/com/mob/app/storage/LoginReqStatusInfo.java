/*
 * Holds a login reply's action, user id, location and error as public strings. Each is returned
 * unchanged by its own getter.
 */
package com.mob.app.storage;

public class LoginReqStatusInfo {

	public String action;
	public String user_id;
	public String location;
	public String error;
	
	
	public String getLoginAction() {
		return action;
	}

	public String getLoginError() {
		return error;
	}
	
	public String getUserId() {
		return user_id;
	}
	
	public String getLocation() {
		return location;
	}
}
