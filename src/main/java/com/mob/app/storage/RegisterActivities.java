package com.mob.app.storage;

import android.app.Activity;

import java.util.Vector;

public final class RegisterActivities {
	/**
	 * Activities stay here until removeAllActivities runs, and nothing removes them one at a time.
	 */
	public static Vector<Activity> activityStore = new Vector<>();

	private RegisterActivities() {
	}

	/**
	 * 
	 * @param activity the activity to register
	 */
	public static void registerActivity(Activity activity) {
		activityStore.addElement(activity);
	}

	/**
	 * 
	 * @return Vector of Activities
	 */
	public static Vector<Activity> getAllActivities() {
		// Returns the live vector, not a copy.
		return activityStore;
	}

	/**
	 * Finishes and removes all registered Activities
	 */
	public static void removeAllActivities() {

		// Each activity is finished before the vector is cleared, because clearing first would
		// leave nothing to finish.
		for (int i = 0; i < activityStore.size(); i++) {
			activityStore.elementAt(i).finish();
		}
		activityStore.removeAllElements();
	}
}
