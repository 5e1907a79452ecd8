package com.mob.app.util;

import java.util.Vector;

public class StaticObjectClass {

	/**
	 * Splits text at each occurrence of the literal delimiter (not a regular expression). Empty
	 * fields are kept, trailing ones too: "a,,b," gives "a", "", "b", "".
	 */
	public static String[] split(String text, String delimiter) {
		Vector<String> parts = new Vector<String>();
		int start = 0;
		int index;
		while ((index = text.indexOf(delimiter, start)) != -1) {
			parts.addElement(text.substring(start, index));
			start = index + delimiter.length();
		}
		parts.addElement(text.substring(start));

		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
