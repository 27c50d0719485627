package com.norsavia.core;

import java.util.Set;

/**
 * Phone number helpers for the contacts queries.
 */
final class PhoneNumbers {

    private PhoneNumbers() {
    }

    /** The number's digits and a leading '+', or null for null. */
    static String normalize(String number) {
        if (number == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (Character.isDigit(c) || (c == '+' && result.length() == 0)) {
                result.append(c);
            }
        }
        return result.toString();
    }

    /** "column IN (?,...)" with the keys quoted in place of the marks. */
    static StringBuffer buildSelection(String column, Set<String> keys) {
        StringBuffer buffer = new StringBuffer(column).append(" IN (");
        boolean first = true;
        for (String key : keys) {
            if (!first) {
                buffer.append(',');
            }
            buffer.append('\'').append(key.replace("'", "''")).append('\'');
            first = false;
        }
        return buffer.append(')');
    }
}
