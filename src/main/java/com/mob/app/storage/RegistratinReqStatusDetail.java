/*
 * Holds an action string and an error-list Vector that starts null. Only the action has a getter.
 */
package com.mob.app.storage;

import java.util.Vector;

public class RegistratinReqStatusDetail {

	public String action;
	
	public Vector regErrorList = null;
	
	public String getReqAction() {
		return action;
	}
}
