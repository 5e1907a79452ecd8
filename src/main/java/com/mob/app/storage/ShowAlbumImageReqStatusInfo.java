/*
 * Holds an album's total count and one image string, plus a Vector of ShowImageInfo entries. The
 * Vector can be taken whole through getVec or one entry at a time through getAlbumImage.
 */
package com.mob.app.storage;

import java.util.Vector;

public class ShowAlbumImageReqStatusInfo {

	public String totalRecord;
	public String albumImage;
	public Vector vec;
	
	public String getTotalRecord() {
		return totalRecord;
	}

	public String getShowAlbumImg() {
		return albumImage;
	}
	
	/**
	 * Returns the field itself, so a caller's changes to the Vector show up in this object.
	 */
	public Vector getVec() {
		return vec;
	}
	
	/**
	 * Null for a null Vector or for pos at or past size. pos must be non-negative.
	 */
	public ShowImageInfo getAlbumImage(int pos) {
		if(vec != null && vec.size() > pos) {
			return (ShowImageInfo)vec.elementAt(pos);
		}
		return null;
	}
}
