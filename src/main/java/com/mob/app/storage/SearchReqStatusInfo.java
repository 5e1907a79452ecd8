/*
 * Describes one user from a search result with ten public strings, each returned unchanged by a
 * getter. Distance, online status and date of birth stay as text and are never parsed.
 */
package com.mob.app.storage;

public class SearchReqStatusInfo {

	public String uid;
	public String nick_name;
	public String email;
	public String dob;
	public String gender;
	public String location;
	public String status;
	public String distance;
	public String online_status;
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
	
	public String getStatus() {
		return status;
	}
	
	/**
	 * Distance comes back as stored text, so a caller that needs a number must parse it and handle
	 * null or empty values.
	 */
	public String getDistance() {
		return distance;
	}
	
	public String getOnlineStatus() {
		return online_status;
	}
	
	public String getImage() {
		return image;
	}
}
