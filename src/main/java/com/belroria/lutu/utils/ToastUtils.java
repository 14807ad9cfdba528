package com.belroria.lutu.utils;

import android.content.Context;
import android.widget.Toast;

import org.altalin.utils.ToastUtil;

/**
 * String toasts; the short one is ToastUtil's.
 */
public class ToastUtils extends ToastUtil {

	public static void showStringToast(Context context, String text) {
		show(context, text);
	}

	/**
	 * duration in milliseconds: above the short toast's two seconds the long toast shows.
	 */
	public static void showStringToast(Context context, int duration, String text) {
		Toast.makeText(context, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
