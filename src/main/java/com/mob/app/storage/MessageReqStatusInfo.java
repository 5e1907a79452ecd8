/*
 * Holds one message's id, text, image and comment count as strings, plus a Vector of
 * MessageCommentReqStatusInfo read by position. total_comment is text and is never compared with
 * the Vector's size.
 */
package com.mob.app.storage;

import java.util.Vector;

public class MessageReqStatusInfo {
	
	public String messageId;
	public String msg_image;
	public String message;
	public String total_comment;
	
	public Vector comment_vec;
	
		
	public String getMessageId() {
		return messageId;
	}
	
	public String getMessage() {
		return message;
	}
	
	public String getMsgImage() {
		return msg_image;
	}
	
	public String getTotalComment() {
		return total_comment;
	}
	
	/**
	 * Returns null when comment_vec is null or pos is at or past its size, e.g. pos 2 with two
	 * comments. A negative pos reaches elementAt and throws.
	 */
	public MessageCommentReqStatusInfo getMessageCommentVec(int pos)
	{
		if(comment_vec != null && comment_vec.size() > pos)
		{
			return (MessageCommentReqStatusInfo) comment_vec.elementAt(pos);
		}
		return null;
	}
}
