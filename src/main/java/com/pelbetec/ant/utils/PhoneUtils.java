package com.pelbetec.ant.utils;

public class PhoneUtils {

	/**
	 * The number with its separators (spaces, dashes, brackets, dots) taken out, so that numbers
	 * match however they were written. null stays null.
	 */
	public static String formatNumber(String number) {
		if (number == null) {
			return null;
		}
		return number.replaceAll("[\\s\\-().]", "");
	}
}
