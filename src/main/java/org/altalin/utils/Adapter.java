package org.altalin.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belroria.lutu.imp.AdapterHandler;

import java.util.List;

/**
 * List adapter over the caller's own list (kept by reference, so changes show after
 * notifyDataSetChanged). Each row's view comes from AdapterHandler.getAdapterView.
 */
public class Adapter extends BaseAdapter {
	private final AdapterHandler mHandler;
	private final List<Object> mList;

	@SuppressWarnings("unchecked")
	public Adapter(AdapterHandler handler, List<?> list) {
		mHandler = handler;
		mList = (List<Object>) list;
	}

	/** Appends the items to the adapter's list. */
	public void addData(List<?> items) {
		mList.addAll(items);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mHandler.getAdapterView(position, convertView, parent, getItem(position));
	}
}
