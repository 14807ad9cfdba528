/*
 * Formats numbers as strings with one, two or three fixed decimals, using DecimalFormat with the
 * default locale's symbols.
 */
package com.belroria.lutu.utils;

import java.text.DecimalFormat;

/**
 * 
 * 指定到小数点后位数的类
 * 
 */
public class NumberFormatUtils {

	public static String reservationOne(String number) {
		// Null or empty text gives "0.0". Other text must parse as a double, so "3.14159" gives
		// "3.1" and non-numeric text throws NumberFormatException.
		if (number == null || "".equals(number))
			return "0.0";
		DecimalFormat onedf = new DecimalFormat("#0.0");
		return onedf.format(Double.parseDouble(number)).toString();
	}

	public static String floatOne(float number) {
		DecimalFormat onedf = new DecimalFormat("#0.0");
		return onedf.format(number).toString();
	}

	public static String floatTwo(float number) {
		// The "#0" prefix keeps one integer digit, so 0.5f gives "0.50".
		DecimalFormat twodf = new DecimalFormat("#0.00");
		return twodf.format(number).toString();
	}

	public static String floatThree(float number) {
		DecimalFormat threedf = new DecimalFormat("#0.000");
		return threedf.format(number).toString();
	}
}
