package com.belroria.lutu.utils;

import android.content.Context;

import com.belroria.lutu.R;
import com.belroria.lutu.constant.Local;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks the recorded voice clips (res/raw) for spoken numbers, directions and traffic states.
 * A clip that doesn't exist for the value gives null.
 */
public class JudgeStringIOUtils {
	private static final String DIGITS = "一二三四五六七八九";
	private static final int[] THOUSANDS = { R.raw.yiqian, R.raw.erqian };
	private static final int[] HUNDREDS = { R.raw.yibai, R.raw.erbai, R.raw.sanbai, R.raw.sibai, R.raw.wubai,
			R.raw.liubai, R.raw.qibai, R.raw.babai, R.raw.jiubai };
	private static final int[] TENS = { R.raw.yishi, R.raw.ershi, R.raw.sanshi, R.raw.sishi, R.raw.wushi,
			R.raw.liushi, R.raw.qishi, R.raw.bashi, R.raw.jiushi };

	/** The digit written before unit in text ("两" is 2), 1 for a bare "十", else 0. */
	private static int digitBefore(String text, char unit) {
		int i = text.indexOf(unit);
		if (i < 0)
			return 0;
		char c = i > 0 ? text.charAt(i - 1) : 0;
		if (c == '两')
			return 2;
		int d = DIGITS.indexOf(c) + 1;
		return d == 0 && unit == '十' ? 1 : d;
	}

	private static InputStream clip(Context context, int[] clips, int digit) {
		if (digit < 1 || digit > clips.length)
			return null;
		return context.getResources().openRawResource(clips[digit - 1]);
	}

	/** "一千" / "两千" in text. */
	public static InputStream getAudioThousand(Context context, String text) {
		return clip(context, THOUSANDS, digitBefore(text, '千'));
	}

	/** "三百" and the like in text. */
	public static InputStream getAudioHundred(Context context, String text) {
		return clip(context, HUNDREDS, digitBefore(text, '百'));
	}

	/** "五十" and the like in text. */
	public static InputStream getAudioTen(Context context, String text) {
		return clip(context, TENS, digitBefore(text, '十'));
	}

	/** A distance as clips, e.g. 1250 m gives 一千, 二百, 五十, 米. */
	public static List<InputStream> getAudioQianBaiShi(Context context, float dis) {
		List<InputStream> list = new ArrayList<InputStream>();
		int n = Math.round(dis);
		int[] digits = { n / 1000, n % 1000 / 100, n % 100 / 10 };
		int[][] clips = { THOUSANDS, HUNDREDS, TENS };
		for (int i = 0; i < digits.length; i++) {
			InputStream in = clip(context, clips[i], digits[i]);
			if (in != null)
				list.add(in);
		}
		list.add(context.getResources().openRawResource(R.raw.mi));
		return list;
	}

	/** The travel direction clip, by the same bands as Local.getDirectionByBearing. */
	public static InputStream getBearing(Context context, float bearing) {
		int dir = Local.getDirectionByBearing(bearing);
		int raw;
		if (dir == R.string.from_s_to_n) {
			raw = R.raw.from_s_to_n;
		} else if (dir == R.string.from_e_to_w) {
			raw = R.raw.from_e_to_w;
		} else if (dir == R.string.from_n_to_s) {
			raw = R.raw.from_n_to_s;
		} else {
			raw = R.raw.from_w_to_e;
		}
		return context.getResources().openRawResource(raw);
	}

	/** The traffic state clip for an average speed in km/h; a negative (unknown) speed gives null. */
	public static InputStream getAsInfo(Context context, double as) {
		int spd = (int) as;
		int raw;
		if (spd < 0) {
			return null;
		} else if (spd <= 10) {
			raw = R.raw.yanzhongyongdu;
		} else if (spd <= 20) {
			raw = R.raw.zhongduyongdu;
		} else if (spd <= 30) {
			raw = R.raw.qingduyongdu;
		} else if (spd <= 40) {
			raw = R.raw.jibenchangtong;
		} else {
			raw = R.raw.changtong;
		}
		return context.getResources().openRawResource(raw);
	}
}
