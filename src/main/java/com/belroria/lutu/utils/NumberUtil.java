package com.belroria.lutu.utils;

import java.math.BigDecimal;

public class NumberUtil {

	/** The number in value, or def when it is null or not an integer. */
	public static int parseInt(String value, int def) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static double parseDouble(String value, double def) {
		try {
			return Double.parseDouble(value.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** value rounded half-up to scale decimals, e.g. (1.25f, 1) gives 1.3f. */
	public static float getFloatFromFloatRoundHalfUp(float value, int scale) {
		return new BigDecimal(Float.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
	}
}
