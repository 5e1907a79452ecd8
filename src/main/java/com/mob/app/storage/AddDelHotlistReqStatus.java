/*
 * Holds one public action string, which getAction returns unchanged.
 */
package com.mob.app.storage;

public class AddDelHotlistReqStatus {
	public String action;
	public String getAction() {
		return action;
	}
}
