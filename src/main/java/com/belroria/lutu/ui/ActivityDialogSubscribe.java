/*
 * Shows a subscription notice with the title and text from the intent. Ignoring it closes the
 * dialog; confirming opens either the road or the address subscription screen for the given gps
 * string, replacing any open instance of that screen.
 */
package com.belroria.lutu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belroria.lutu.AppManager;
import com.belroria.lutu.BaseActivity;
import com.belroria.lutu.R;

public class ActivityDialogSubscribe extends BaseActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_subscribe);

		TextView tv_message = (TextView) findViewById(R.id.tv_message);
		TextPaint tp = tv_message.getPaint();
		tp.setFakeBoldText(true);
		TextView tv_text = (TextView) findViewById(R.id.tv_text);
		TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		TextView tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		String title = getIntent().getStringExtra("title");
		String text = getIntent().getStringExtra("text");
		String gps = getIntent().getStringExtra("gps");
		// 2 表示路线（gps 为数组），1 表示单点
		if (gps.contains("[")) {
			findViewById(R.id.tv_confirm).setTag(R.id.tag_first,
					Byte.valueOf((byte) 2));
		} else {
			findViewById(R.id.tv_confirm).setTag(R.id.tag_first,
					Byte.valueOf((byte) 1));
		}

		// The confirm view's tags carry the type, gps and title to onClick.
		findViewById(R.id.tv_confirm).setTag(R.id.tag_second, gps);
		findViewById(R.id.tv_confirm).setTag(R.id.tag_third, title);
		tv_message.setText(title);
		tv_text.setText(text);

		tv_cancel.setText("忽略");
		tv_confirm.setText("查看");

		findViewById(R.id.tv_cancel).setOnClickListener(this);
		findViewById(R.id.tv_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_cancel:
			finish();
			break;
		case R.id.tv_confirm:
			byte type = (Byte) view.getTag(R.id.tag_first);
			String gps = (String) view.getTag(R.id.tag_second);
			String address = (String) view.getTag(R.id.tag_third);
			if (type == 2) {
				// Finishes any running instance of the target screen first, so the new one starts
				// in its place.
				AppManager.getAppManager().finishActivity(
						ActivitySubscribeRoad.class);
				Intent detailIntent = new Intent(this,
						ActivitySubscribeRoad.class);
				// Underscores become commas, e.g. "a_b" is passed on as "a,b".
				detailIntent.putExtra("gps", gps.replace("_", ","));
				startActivity(detailIntent);
			} else {
				AppManager.getAppManager().finishActivity(
						ActivitySubscribeAddress.class);
				Intent detailIntent = new Intent(this,
						ActivitySubscribeAddress.class);
				detailIntent.putExtra("gps", gps.replace("_", ","));
				detailIntent.putExtra("address",
						address.replace("周边路况", ""));
				startActivity(detailIntent);
			}
			finish();
			break;
		}
	}

}
