/*
 * Plain record of five public strings. Each starts as the empty string, so a new instance holds no
 * nulls.
 */
package com.mob.app.storage;

public class ChatFriends {

	public String name = "", id = "", image = "", gender = "", distance = "";
}
