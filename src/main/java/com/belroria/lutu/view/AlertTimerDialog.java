/*
 * Builds two alert dialogs that write the chosen value into a TextView given through setTextTo.
 * One picks hours and minutes with two scroll views and shows them as HH:MM. The other picks
 * weekdays from a multi-choice list. The weekday selection is kept in mbDayCheck across openings,
 * can be preset with setMbDayCheck, and is turned into display text by onRepeatDone after OK.
 */
package com.belroria.lutu.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belroria.lutu.R;

import org.altalin.widget.NumberScrollLayout;
import org.altalin.widget.NumberScrollView;

public class AlertTimerDialog {
	private Context context;
	private TextView textView;
	private boolean[] mbDayCheck = null;

	public AlertTimerDialog(Context context) {
		this.context = context;
	}

	public void setTextTo(TextView textView) {
		this.textView = textView;
	}

	/**
	 * Values come in groups of three: the first three set the first scroll view's range and the
	 * next three set the second's. With fewer than six values, neither range is changed.
	 */
	public AlertTimerDialog showDialogScrollTime(int...value) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final View vw = LayoutInflater.from(context).inflate(
				R.layout.dialog_scroll_time, null);
		// The two scroll views are found in the inflated layout under consecutive ids.
		final NumberScrollView nsv1 = (NumberScrollView) vw
				.findViewById(NumberScrollLayout.ID_NUMSCROLL);
		final NumberScrollView nsv2 = (NumberScrollView) vw
				.findViewById(NumberScrollLayout.ID_NUMSCROLL + 1);
		if (value.length >= 6) {
			nsv1.setRange(value[0], value[1], value[2]);
			nsv2.setRange(value[3], value[4], value[5]);
		}
		builder.setView(vw);
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				int hor = nsv1.getNumber();
				int min = nsv2.getNumber();
				if (textView != null) {
					// Each part is zero-padded to two digits, so 7 and 5 become 07:05, while 12
					// and 30 stay 12:30.
					String result = new StringBuilder()
							.append((hor < 10 ? ("0" + hor) : hor)).append(":")
							.append((min < 10 ? ("0" + min) : min)).toString();
					textView.setText(result);
				}
			}
		};
		builder.setPositiveButton(R.string.ok, okListener);
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		builder.setNegativeButton(R.string.cancel_x, cancelListener);
		builder.create().show();
		return AlertTimerDialog.this;
	}

	public AlertTimerDialog showDialogScrollWeek() {
		// Edits go into this copy, so Cancel leaves mbDayCheck as it was.
		final boolean[] checks = new boolean[7];
		if (mbDayCheck == null) {
			mbDayCheck = new boolean[7];
			for (int i = 0; i < 7; i++)
				mbDayCheck[i] = false;
		}
		System.arraycopy(mbDayCheck, 0, checks, 0, 7);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMultiChoiceItems(R.array.array_weekday, checks,
				new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which,
										boolean check) {
						checks[which] = check;
					}
				})
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
								// If mbDayCheck came from setMbDayCheck, the caller's own array is
								// overwritten here.
								System.arraycopy(checks, 0, mbDayCheck, 0, 7);
								onRepeatDone();
							}
						})
				.setNegativeButton(R.string.cancel_x,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
							}
						}).show();
		return AlertTimerDialog.this;
	}

	/**
	 * Expects mbDayCheck and the weekday array to hold at least seven entries each.
	 */
	void onRepeatDone() {
		String result = "";
		String[] days = context.getResources().getStringArray(
				R.array.array_weekday);
		int count = 0;
		for (int i = 0; i < 7; i++) {
			if (mbDayCheck[i]) {
				count++;
				// For example, entries 0 and 2 checked give days[0],days[2] once the trailing
				// comma is cut.
				result = result + days[i] + ",";
			}
		}
		if (result.length() == 0) {
			result = context.getResources().getString(R.string.none);
		} else {
			result = result.substring(0, result.length() - 1);
		}
		// When all seven days are checked, the joined list is replaced by the allday string. When
		// five are checked, a fixed label is used only if the joined names equal the workday
		// string.
		if (count == 7)
			result = context.getResources().getString(R.string.allday);
		if (count == 5)
			if (result.equals(context.getResources().getString(R.string.workday)))
				result = "工作日";
		if (textView != null) {
			textView.setText(result);
		}
	}

	public void setMbDayCheck(boolean[] mbDayCheck) {
		this.mbDayCheck = mbDayCheck;
	}
}
