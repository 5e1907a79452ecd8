/*
 * Wraps one user image string, returned unchanged by getShowImg.
 */
package com.mob.app.storage;

public class ShowImageReqStatusInfo {

	public String userImage;
	
	public String getShowImg() {
		return userImage;
	}
}
