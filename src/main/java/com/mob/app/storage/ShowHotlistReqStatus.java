/*
 * Holds a hotlist reply's action, error and total count as text, plus a Vector of
 * ShowHotlistReqStatusInfo users read by position.
 */
package com.mob.app.storage;

import java.util.Vector;

public class ShowHotlistReqStatus {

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
	 * Returns null when users is null or pos is at or past its size, e.g. pos 4 with 4 users. pos
	 * must be non-negative, and elements must be ShowHotlistReqStatusInfo.
	 */
	public ShowHotlistReqStatusInfo getHotlistVec(int pos) {
		if(users != null && users.size() > pos) {
			return (ShowHotlistReqStatusInfo)users.elementAt(pos);
		}
		return null;
	}
}
