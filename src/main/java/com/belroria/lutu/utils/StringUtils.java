package com.belroria.lutu.utils;

public class StringUtils {

	/** Null, empty or only blanks. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** Has text, and not the literal "null" that JSON optString gives for a null value. */
	public static boolean isValid(String s) {
		return !isEmpty(s) && !"null".equalsIgnoreCase(s.trim());
	}
}
