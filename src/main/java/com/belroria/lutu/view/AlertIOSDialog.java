/*
 * Builds the dialog in code rather than from a layout: builder() makes the views and the Dialog,
 * the setters fill in the text and buttons, and show() displays it. The setters and show() use the
 * views that builder() creates, so builder() must be called first. The button row holds the
 * negative button, a one-pixel divider and the positive button side by side. Each button takes
 * half the row by weight, so a lone visible button fills the whole row.
 */
package com.belroria.lutu.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.lutu.R;

/**
 * Rounded message box with up to two buttons side by side, built fluently:
 * new AlertIOSDialog(ctx).builder().setMsg(..).setPositiveButton(..).setNegativeButton(..).show().
 * A button runs its listener and then closes the dialog; a button never set stays hidden.
 */
public class AlertIOSDialog {
	private Context context;
	private Dialog dialog;
	private TextView txt_msg;
	private TextView btn_neg;
	private TextView btn_pos;
	private View img_line;
	/**
	 * Pixels per dp, used to turn the dp sizes in builder into pixels; at density 2 the 8 dp
	 * corner is 16 px and a button is 88 px high.
	 */
	private float density;

	public AlertIOSDialog(Context context) {
		this.context = context;
		density = context.getResources().getDisplayMetrics().density;
	}

	public AlertIOSDialog builder() {
		LinearLayout lLayout_bg = new LinearLayout(context);
		lLayout_bg.setId(R.id.lLayout_bg);
		lLayout_bg.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(8 * density);
		lLayout_bg.setBackground(bg);

		txt_msg = new TextView(context);
		txt_msg.setId(R.id.txt_msg);
		txt_msg.setGravity(Gravity.CENTER);
		txt_msg.setTextColor(Color.BLACK);
		txt_msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		int pad = (int) (20 * density);
		txt_msg.setPadding(pad, pad, pad, pad);
		lLayout_bg.addView(txt_msg, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		View line = new View(context);
		line.setBackgroundColor(Color.LTGRAY);
		lLayout_bg.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

		LinearLayout buttons = new LinearLayout(context);
		btn_neg = newButton(R.id.btn_neg);
		img_line = new View(context);
		img_line.setId(R.id.img_line);
		img_line.setBackgroundColor(Color.LTGRAY);
		img_line.setVisibility(View.GONE);
		btn_pos = newButton(R.id.btn_pos);
		buttons.addView(btn_neg, new LinearLayout.LayoutParams(0, (int) (44 * density), 1));
		buttons.addView(img_line, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
		buttons.addView(btn_pos, new LinearLayout.LayoutParams(0, (int) (44 * density), 1));
		lLayout_bg.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The card is 85% of the screen width; on a 1080 px wide screen that is 918 px.
		int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
		dialog.setContentView(lLayout_bg, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// The window's own background is made transparent so that only the rounded white card
		// shows.
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		return this;
	}

	private TextView newButton(int id) {
		TextView btn = new TextView(context);
		btn.setId(id);
		btn.setGravity(Gravity.CENTER);
		btn.setTextColor(Color.rgb(0x03, 0x7B, 0xFF));
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// Buttons start hidden; only setButton makes one visible.
		btn.setVisibility(View.GONE);
		return btn;
	}

	public AlertIOSDialog setMsg(String msg) {
		txt_msg.setText(msg);
		return this;
	}

	public AlertIOSDialog setPositiveButton(String text, View.OnClickListener listener) {
		setButton(btn_pos, text, listener);
		return this;
	}

	public AlertIOSDialog setNegativeButton(String text, View.OnClickListener listener) {
		setButton(btn_neg, text, listener);
		return this;
	}

	private void setButton(TextView btn, String text, final View.OnClickListener listener) {
		btn.setText(text);
		btn.setVisibility(View.VISIBLE);
		// The wrapper runs the caller's listener, if any, and then dismisses, so a null listener
		// gives a button that just closes the dialog; setting the same button again replaces its
		// listener.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		// The divider is worked out again after every button change and shows only when both
		// buttons are visible.
		img_line.setVisibility(btn_pos.getVisibility() == View.VISIBLE
				&& btn_neg.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
	}

	public void show() {
		dialog.show();
	}
}
