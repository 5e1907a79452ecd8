package com.mob.app.web;

import android.graphics.Bitmap;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * What the activities hand to tools.TimerService: the chat counters of Menu and MyProfileActivity,
 * the chat partner's picture and the chat's bubble list, and the id of the first chat line shown.
 */
public class Data {

	public static TextView chatNum;
	public static TextView chatNumOnMyProf;
	public static Bitmap userBitmap;
	public static LinearLayout current_chat_linear;
	public static String first_chat_id;
}
