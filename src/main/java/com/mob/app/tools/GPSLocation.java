package com.mob.app.tools;

import android.location.Location;
import android.location.LocationManager;

/**
 * The phone's last known position, from the GPS provider or else the network provider. Without
 * one, latitude and longitude are 0.
 */
public class GPSLocation {

	private Location location;

	public GPSLocation(LocationManager manager) {
		try {
			location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null)
				location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			// no permission, no such provider
			e.printStackTrace();
		}
	}

	public double getLatitude() {
		if (location == null)
			return 0;
		return location.getLatitude();
	}

	public double getLongitude() {
		if (location == null)
			return 0;
		return location.getLongitude();
	}
}
