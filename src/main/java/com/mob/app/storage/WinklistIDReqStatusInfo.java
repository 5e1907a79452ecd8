/*
 * Pairs a wink id with its date, both kept as unparsed strings.
 */
package com.mob.app.storage;

public class WinklistIDReqStatusInfo {

	public String wink_id;
	public String wink_date;

	public String getWinkID() {
		return wink_id;
	}

	public String getWinkDate() {
		return wink_date;
	}
}
