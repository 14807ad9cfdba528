/*
 * Shows a subscription detail list whose adapter holds five fixed text entries. Each row inflates
 * the same item layout, and the entry text is not read into the row.
 */
package com.belroria.lutu.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.belroria.lutu.R;

import java.util.LinkedList;

import org.altalin.widget.GActivity;

public class ActivitySubscribeDetail extends GActivity {

	@Override
	public void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_subscribe_detail);

		ListView lstView = (ListView) findViewById(R.id.listViewDetail);
		lstView.setAdapter(new AdapterSubscribeDetail());

		super.initLayout(savedInstanceState);
	}

	@Override
	public void onClick(View vw) {
		super.onClick(vw);

		// No ids are handled here, so every click goes only to the base class.
		switch (vw.getId()) {
		}
	}

	public class AdapterSubscribeDetail extends BaseAdapter {

		private final LinkedList<String> lstData = new LinkedList<String>();

		public AdapterSubscribeDetail() {
			// Five identical entries make getCount return 5, so five rows are drawn.
			for (int i = 0; i < 5; ++i)
				lstData.add("Test...");
		}

		@Override
		public int getCount() {
			return lstData.size();
		}

		@Override
		public Object getItem(int pos) {
			return lstData.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated on every call without using convertView, so each row shows
			// the layout unchanged.
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.view_item_subscribe_detail, null);
			return view;
		}
	}

}
