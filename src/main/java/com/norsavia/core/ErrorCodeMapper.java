package com.norsavia.core;

public class ErrorCodeMapper {
	/**
	 * 0 stays 0, -12 and -6 both become -2, any unlisted code becomes -5.
	 */
	public static int mapResultCode(int resultCode) {
		switch (resultCode) {
		case 0:
			return 0;
		case -14:
			return -3;
		case -12:
		case -6:
			return -2;
		case -21:
			return -7;
		default:
	            return -5;
		}
	}
}
