/*
 * Static helpers that shorten exception text, test whether a string is an int, and split a map
 * into parallel key and value string rows.
 */
package com.lordaren.labservem;

import java.util.Map;

/**
 * LabServeUtility class.
 */
public class LabServeUtility {

	public static String parseException(Exception e) {
		String description = e.toString();
		// "Exception: " is 11 characters long. "java.io.IOException: timeout" becomes "timeout",
		// and lastIndexOf picks the innermost of several "Exception: " prefixes.
		int position = description.lastIndexOf("Exception: ");
		if (position>0 && description.length()>11) {
			description = description.substring(position+11);
		} // parse
		return description;
	}

	public static boolean isaNumber(String value) {
		try {
			Integer.parseInt(value);
			return true;
		}
		catch (Exception ex) { }
		return false;
	}

	public static <K,V> String[][] mapToArrays ( Map<K,V> map ) {
		// Row 0 holds the keys and row 1 the values, each key and its value at the same index, in
		// the map's iteration order.
		String[][] array = new String[2][map.size()];
		int count = 0;
		for(Map.Entry<K,V> entry : map.entrySet()) {
		  array[0][count] = entry.getKey().toString();
		  array[1][count] = entry.getValue().toString();
		  count++;
		}
		return array;
	} // mapToArrays
	
} // LabServeUtility
