/*
 * Pairs a Vector of HotlistIDReqStatusInfo entries with a total count kept as text.
 * getHotlistIDVec reads one entry by position.
 */
package com.mob.app.storage;

import java.util.Vector;

public class HotlistIDReqStatus {


	public Vector hotlistID;
	public String total_record;

	public String getTotalRecord() {
		return total_record;
	}

	/**
	 * Returns null when the Vector is null or pos is at or past its end, e.g. pos 3 with size 3.
	 * pos must be non-negative, and each element must be a HotlistIDReqStatusInfo for the cast.
	 */
	public HotlistIDReqStatusInfo getHotlistIDVec(int pos) {
		if (hotlistID != null && hotlistID.size() > pos) {
			return (HotlistIDReqStatusInfo)hotlistID.elementAt(pos);
		}
		return null;
	}
}
