/*
 * Tells whether the phone is online, using the system connectivity service.
 */
package com.mob.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckInetConnection {

	/**
	 * true when the phone has a connected network.
	 */
	public static boolean checkAllCon(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no default network the info is null, which counts as offline.
		return info != null && info.isConnected();
	}
}
