/*
 * Stand-in for the Facebook sign-in SDK's Util, which can't be had here: the one helper the app
 * calls.
 */
package com.mob.app.facebook;

import android.app.AlertDialog;
import android.content.Context;

public class Util {

	public static void showAlert(Context context, String title, String text) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(text);
		alertBuilder.create().show();
	}
}
