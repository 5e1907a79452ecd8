/*
 * Describes one listed user with ten public strings, each returned unchanged by its getter. Date
 * of birth, distance and online status stay as assigned text, with no parsing.
 */
package com.mob.app.storage;

public class WhoWinkMeReqStatusInfo {

	public String uid;
	public String nick_name;
	public String email;
	public String dob;
	public String gender;
	public String location;
	public String status;
	public String online_status;
	public String distance;
	public String image;
	
	public String getUID() {
		return uid;
	}
	
	/**
	 * getName reads nick_name.
	 */
	public String getName() {
		return nick_name;
	}
	
	public String getEmail() {
		return email;
	}
	
	public String getDOB() {
		return dob;
	}
	
	public String getGender() {
		return gender;
	}
	
	public String getLocation() {
		return location;
	}
	
	public String getImage() {
		return image;
	}
	
	public String getStatus() {
		return status;
	}
	
	public String getOnlineStatus() {
		return online_status;
	}
	
	/**
	 * Distance stays text; callers parse it if they need a number.
	 */
	public String getDistance() {
		return distance;
	}
}
