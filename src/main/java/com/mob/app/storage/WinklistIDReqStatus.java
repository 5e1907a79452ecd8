package com.mob.app.storage;

import java.util.Vector;

/**
 * Pairs a Vector of WinklistIDReqStatusInfo entries with a total count kept as text.
 * getWinklistIDVec reads one entry by position.
 */
public class WinklistIDReqStatus {


	public Vector winklistID;
	public String total_record;

	public String getTotalRecord() {
		return total_record;
	}

	/**
	 * Returns null when the Vector is null or pos is at or past its size, e.g. pos 3 with 3
	 * entries. pos must be non-negative.
	 */
	public WinklistIDReqStatusInfo getWinklistIDVec(int pos) {
		if (winklistID != null && winklistID.size() > pos) {
			return (WinklistIDReqStatusInfo)winklistID.elementAt(pos);
		}
		return null;
	}
}
