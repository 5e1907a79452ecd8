/*
 * Holds a search reply's action, error and total count as text, plus a Vector of
 * SearchReqStatusInfo users read by position.
 */
package com.mob.app.storage;

import java.util.Vector;

public class SearchReqStatus {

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
	 * Returns null when users is null or pos is at or past its size, e.g. pos 5 with 5 users. pos
	 * must be non-negative, and elements must be SearchReqStatusInfo for the cast.
	 */
	public SearchReqStatusInfo getSearchVec(int pos) {
		if(users != null && users.size() > pos) {
			return (SearchReqStatusInfo)users.elementAt(pos);
		}
		return null;
	}
}
