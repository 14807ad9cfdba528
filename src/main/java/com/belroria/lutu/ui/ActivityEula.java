/*
 * Loads the asset eula.txt through ServerHelper and shows it in the licence screen's text view.
 */
package com.belroria.lutu.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.belroria.lutu.R;

import org.altalin.utils.ServerHelper;
import org.altalin.widget.GActivity;

/**
 * The user licence (《路途用户协议》), read from the asset eula.txt.
 */
public class ActivityEula extends GActivity {

	@Override
	public void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_eula);
		String text = ServerHelper.getAssets(this, "eula.txt");
		// A null or empty read leaves the text view with whatever text the layout gives it.
		if (text != null && text.length() > 0) {
			((TextView) findViewById(R.id.textViewEula)).setText(text);
		}
		super.initLayout(savedInstanceState);
	}
}
