package com.mob.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateToAgeConvertion {

	/**
	 * The age in whole years today of someone born on dob (yyyy-MM-dd), or "" when dob is not
	 * such a date.
	 */
	public static String dateConv(String dob) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar born = Calendar.getInstance();
		try {
			born.setTime(format.parse(dob));
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		Calendar today = Calendar.getInstance();

		int age = today.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		if (today.get(Calendar.MONTH) < born.get(Calendar.MONTH)
				|| (today.get(Calendar.MONTH) == born.get(Calendar.MONTH)
						&& today.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH)))
			age--;

		return String.valueOf(age);
	}
}
