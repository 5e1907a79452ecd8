/*
 * Holds one comment's text and image string. MessageReqStatusInfo.getMessageCommentVec casts its
 * vector elements to this type.
 */
package com.mob.app.storage;

public class MessageCommentReqStatusInfo {

	public String comment_img;
	public String comment;
	
	
	public String getComment() {
		return comment;
	}
	
	public String getCommentImg() {
		return comment_img;
	}
}
