/*
 * Carries the same profile strings as EditProfReqStatusInfo except status and ethnicity, with the
 * action read through getUpdateProfAction. All values stay as assigned text, with no parsing or
 * range checks.
 */
package com.mob.app.storage;

public class UpdateProfReqStatusInfo {

	public String edit_prof_action;
	public String nick_name;
	public String email;
	public String dob;
	public String location;
	public String sex;
	public String lookingfor;
	/**
	 * ageLower and ageUpper are read through getAgeFrom and getAgeTo. Nothing keeps the lower
	 * bound below the upper.
	 */
	public String ageLower;
	public String ageUpper;


	public String getUpdateProfAction() {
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
}
