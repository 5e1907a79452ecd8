/*
 * Plain record of twelve public strings for one comment: its image, its text, who it is on, who
 * wrote it, and when. All start empty, so a new instance holds no nulls.
 */
package com.mob.app.storage;

public class Comments {
	
	public String comment_image = "", comment_image_id = "", comment_text = "", comment_on_id = "",
		comment_on_name = "",comment_on_age = "", comment_on_gender = "", comment_by_name = "",
		comment_by_age = "", comment_by_gender = "", comment_by_prof_img ="",comment_time = "";

}
