/*
 * Pairs an image string with its id. ShowAlbumImageReqStatusInfo casts its vector elements to this
 * type.
 */
package com.mob.app.storage;

public class ShowImageInfo {

	public String image;
	public String imageId;
	
	public String getImg() {
		return image;
	}
	
	public String getImgId() {
		return imageId;
	}
}
