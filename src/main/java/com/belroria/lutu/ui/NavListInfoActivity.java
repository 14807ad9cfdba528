/*
 * Lists the places passed in the "listInfo" extra and sends the tapped row's index back to the
 * caller. The back arrow closes the screen without setting a result, so the caller then sees
 * RESULT_CANCELED rather than 100.
 */
package com.belroria.lutu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belroria.lutu.BaseActivity;
import com.belroria.lutu.R;
import com.belroria.lutu.adapter.NaviInfoListAdapter;
import com.belroria.lutu.entity.PoiDetailBean;

import java.util.ArrayList;

/**
 * The search results of NavListMarkActivity ("listInfo") as a list. A row returns result 100 with
 * its index under "position".
 */
public class NavListInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation_infolist);
		ArrayList<PoiDetailBean> listInfo = getIntent().getParcelableArrayListExtra("listInfo");
		// A missing extra becomes an empty list so the adapter is never handed null.
		if (listInfo == null) {
			listInfo = new ArrayList<PoiDetailBean>();
		}
		ListView lv_info = (ListView) findViewById(R.id.lv_info);
		lv_info.setAdapter(new NaviInfoListAdapter(listInfo, this));
		lv_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The index follows the order of the listInfo extra, so the caller can find the
				// place in the list it sent.
				intent.putExtra("position", position);
				setResult(100, intent);
				finish();
			}
		});
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
