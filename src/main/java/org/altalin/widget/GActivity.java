package org.altalin.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.belroria.lutu.BaseActivity;
import com.belroria.lutu.R;

/**
 * Base screen. Subclasses set their content and wire clicks in initLayout, which runs from
 * onCreate; the back button finishes the screen. BaseActivity keeps it on the AppManager stack.
 */
public class GActivity extends BaseActivity implements View.OnClickListener {

	public Activity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		initLayout(savedInstanceState);
	}

	/**
	 * Subclasses call this after setContentView, so the back button is found.
	 */
	public void initLayout(Bundle savedInstanceState) {
		setViewOnClickListener(R.id.imageButtonBack);
	}

	/**
	 * An id that is not in the content view is ignored.
	 */
	public void setViewOnClickListener(int id) {
		setOnClick(findViewById(id));
	}

	/**
	 * The same for a view inside parent, e.g. a dialog's own layout.
	 */
	public void setViewOnClickListener(View parent, int id) {
		setOnClick(parent.findViewById(id));
	}

	private void setOnClick(View vw) {
		if (null != vw) {
			vw.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View vw) {
		switch (vw.getId()) {
		case R.id.imageButtonBack:
			finish();
			break;
		}
	}
}
