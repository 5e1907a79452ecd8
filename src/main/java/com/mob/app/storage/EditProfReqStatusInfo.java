/*
 * Holds the profile fields of an edit-profile reply as public strings, and each getter returns its
 * field unchanged. Nothing is parsed or checked, so dates and age bounds stay in whatever text
 * form was assigned.
 */
package com.mob.app.storage;

public class EditProfReqStatusInfo {

	public String edit_prof_action;
	public String status;
	public String nick_name;
	public String email;
	public String dob;
	public String location;
	public String ethnicity;
	public String sex;
	public String lookingfor;
	/**
	 * The age bounds are read through getAgeFrom and getAgeTo, not through getters named after
	 * these fields.
	 */
	public String ageLower;
	public String ageUpper;


	public String getEditProfAction() {
		return edit_prof_action;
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
	
	public String getLocation() {
		return location;
	}
	
	public String getEthnicity() {
		return ethnicity;
	}
	
	public String getSex() {
		return sex;
	}
	
	public String getLookingFor() {
		return lookingfor;
	}
	
	public String getAgeFrom() {
		return ageLower;
	}
	
	public String getAgeTo() {
		return ageUpper;
	}
	
	public String getStatus() {
		return status;
	}
	
	
	
}
