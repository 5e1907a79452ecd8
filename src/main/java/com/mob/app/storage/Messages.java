/*
 * Plain record of five message strings. All start empty, so a new instance holds no nulls.
 */
package com.mob.app.storage;

public class Messages {

	public String message_text = "", message_name = "", message_age = "",
			message_gender = "", message_time = "";

}
