/*
 * Holds a registration reply's action and error strings, plus a Vector whose first element is
 * handed out as the detail record.
 */
package com.mob.app.storage;

import java.util.Vector;

public class RegistrationReqStatusInfo {

	public String action;
	public String error;
	
	public Vector regReqStatusInfo = null;
	
	public String getAction() {
		return action;
	}

	public String getError() {
		return error;
	}
	
	/**
	 * Returns null only while the Vector is null. A non-null but empty Vector makes elementAt(0)
	 * throw ArrayIndexOutOfBoundsException. Elements after index 0 are never read.
	 */
	public RegistratinReqStatusDetail getregReqStatusDetail() {
		if(regReqStatusInfo != null) {
			return (RegistratinReqStatusDetail)regReqStatusInfo.elementAt(0);
		}
		
		return null;
	}
}
