package com.pelbetec.ant.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Utils {

	/** True when a "yyyy-MM-dd HH:mm:ss" time lies on today's date. */
	public static boolean isToday(String time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar day = Calendar.getInstance();
		try {
			day.setTime(format.parse(time));
		} catch (ParseException e) {
			return false;
		}
		Calendar today = Calendar.getInstance();
		return day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
				&& day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
	}
}
