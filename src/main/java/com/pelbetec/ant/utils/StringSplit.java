/*
 * Splits a string with StringTokenizer into an array or an ArrayList, returning null instead of an
 * empty result when the input is null or only whitespace.
 */
package com.pelbetec.ant.utils;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class StringSplit {
	public static String [] splitStringByToken(String source, String token) {
		String[] result = null;
        if (source != null && !source.trim().equals("")) {
            // token is a set of delimiter characters, not a substring, and runs of delimiters give
            // no empty tokens: "a,,b" with "," yields [a, b].
            StringTokenizer commaToker = new StringTokenizer(source,
            		token);
            result = new String[commaToker.countTokens()];
            int i = 0;
            while (commaToker.hasMoreTokens()) {
                result[i] = commaToker.nextToken(); 
                i++;
            }
        }
        return result;
	}
	
	public static ArrayList<String> splitStringByTokenToArray(String source, String token) {
		ArrayList<String> result = null;
        if (source != null && !source.trim().equals("")) {
        	result = new ArrayList<String>();
            StringTokenizer commaToker = new StringTokenizer(source,
            		token);
            while (commaToker.hasMoreTokens()) {
                String item = commaToker.nextToken(); 
                result.add(item);
            }
        }
        return result;
	}
}
