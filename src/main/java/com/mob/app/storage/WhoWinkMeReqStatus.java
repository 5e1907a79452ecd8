/*
 * Holds an action, error and total count as text, plus a Vector of WhoWinkMeReqStatusInfo users
 * read by position.
 */
package com.mob.app.storage;

import java.util.Vector;

public class WhoWinkMeReqStatus {

	public String action;
	public String error;
	public Vector users;
	public String total_record;
	
	
	public String getAction() {
		return action;
	}
	
	public String getError() {
		return error;
	}
	
	public String getTotalRecord() {
		return total_record;
	}
	
	/**
	 * Returns null when users is null or pos is at or past its size, e.g. pos 0 on an empty
	 * Vector. pos must be non-negative, and elements must be WhoWinkMeReqStatusInfo.
	 */
	public WhoWinkMeReqStatusInfo getWhoWinkMeVec(int pos) {
		if(users != null && users.size() > pos) {
			return (WhoWinkMeReqStatusInfo)users.elementAt(pos);
		}
		return null;
	}
}
