/*
 * Wraps a single uid string, returned unchanged by getUID.
 */
package com.mob.app.storage;

public class HotlistIDReqStatusInfo {

	public String uid;

	public String getUID() {
		return uid;
	}
}
