/*
 * Top level of a two-level message result: a Vector of MessageReqStatusInfo entries plus a total
 * count kept as text.
 */
package com.mob.app.storage;

import java.util.Vector;

public class MessageReqStatus {
	
	public Vector message;
	public String total_record;
	
	public String getTotalRecord() {
		return total_record;
	}
	
	/**
	 * Yields null for a null Vector or for pos at or past size, e.g. pos 0 on an empty Vector. pos
	 * must be non-negative.
	 */
	public MessageReqStatusInfo getMessageVec(int pos)
	{
		if(message != null && message.size() > pos)
		{
			return (MessageReqStatusInfo) message.elementAt(pos);
		}
		return null;
	}
	
	

}
