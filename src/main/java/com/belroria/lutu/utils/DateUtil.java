package com.belroria.lutu.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time helpers. Full times are "yyyy-MM-dd HH:mm:ss" as the server sends them; picture times are
 * "HH:mm:ss"; trip times (stime, etime) are epoch seconds.
 */
public class DateUtil {
	private static final String FORMAT_FULL = "yyyy-MM-dd HH:mm:ss";
	private static final String FORMAT_HSM = "HH:mm:ss";

	public static long getTimeMillis() {
		return System.currentTimeMillis();
	}

	public static long getNow() {
		return System.currentTimeMillis();
	}

	/**
	 * Milliseconds of a full time; 0 when it does not parse.
	 */
	public static long getLong(String time) {
		return parse(time, FORMAT_FULL);
	}

	/**
	 * Milliseconds of a "HH:mm:ss" time within its day, for comparing and stepping times. Parsing
	 * is lenient, so "10:20:60" is 10:21:00. 0 when it does not parse.
	 */
	public static long getLong_HSM(String time) {
		return parse(time, FORMAT_HSM);
	}

	/**
	 * Epoch seconds as a full time, e.g. for the start_time of a car query.
	 */
	public static String getString(long seconds) {
		return format(seconds * 1000, FORMAT_FULL);
	}

	/**
	 * "HH:mm" of a trip point: start plus offset, both in seconds.
	 */
	public static String getHM(long startSeconds, long offsetSeconds) {
		return format((startSeconds + offsetSeconds) * 1000, "HH:mm");
	}

	public static String getStringYMD(long millis) {
		return format(millis, "yyyy-MM-dd");
	}

	/**
	 * The "HH:mm:ss" time span milliseconds before time.
	 */
	public static String getMineLast(String time, long span) {
		return format(getLong_HSM(time) - span, FORMAT_HSM);
	}

	/**
	 * The "HH:mm:ss" time span milliseconds after time.
	 */
	public static String getMineNext(String time, long span) {
		return format(getLong_HSM(time) + span, FORMAT_HSM);
	}

	public static String getRefreshTime(long millis) {
		return format(millis, "yyyy-MM-dd HH:mm");
	}

	private static long parse(String time, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(time).getTime();
		} catch (ParseException e) {
			MyLog.e("DateUtil", "bad time: " + time);
			return 0;
		}
	}

	private static String format(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}
}
