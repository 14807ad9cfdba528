/*
 * Drives a search box that suggests places as the user types. Each text change bumps a request
 * counter and, when the trimmed text is not blank, asks the AMap Inputtips service for tips in the
 * user's selected city. The reply fills the list only when its result code is 0 and its captured
 * sequence number is still the latest one. The inner adapter shows each tip's name with the typed
 * keyword split into its own view, next to the district. initUI must run before any typing or
 * clearList call, because it creates the edit box, the list and the adapter.
 */
package com.belroria.lutu;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.belroria.lutu.utils.MyLog;

import java.util.LinkedList;
import java.util.List;

public class HintEditTextManager
{
	private static final String TAG = HintEditTextManager.class
			.getSimpleName();

	Context mContext;
	EditText editInput;
	ListView lvHint;

	AdapterKey adapter;
	/**
	 * Counts requests; each callback compares its captured value with this one to drop stale
	 * replies.
	 */
	private int mRequestSeq;
	
	public HintEditTextManager(Context context)
	{
		mContext = context;
	}

	AdapterView.OnItemClickListener listenerOnItemClick;

	public void setOnItemClickListener(
			AdapterView.OnItemClickListener listener)
	{
		listenerOnItemClick = listener;
	}
	
	public void clearList()
	{
		adapter.lstData.clear();
		adapter.notifyDataSetChanged();
	}
	
	public String getEditText(){
		return editInput.getText().toString();
	}
	
	/**
	 * Reads straight from the adapter's list, so an out-of-range pos throws from LinkedList.get.
	 */
	public String getListKey(int pos)
	{
		Tip tip = (Tip)adapter.getItem(pos);		
		return tip.getName();
	}

	public void initUI(View vw)
	{
		editInput = (EditText) vw.findViewById(R.id.editTextInput);

		editInput.addTextChangedListener(textWatcher);

		lvHint = (ListView) vw.findViewById(R.id.listViewKey);


		adapter = this.new AdapterKey();
		lvHint.setAdapter(adapter);
		lvHint.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View vw, int pos,
					long id)
			{
				if(listenerOnItemClick != null)
					listenerOnItemClick.onItemClick(parent, vw, pos, id);
				// Runs after the outside listener, so that listener still sees the list; clearing
				// the text then fires onTextChanged with empty text, which empties the list.
				editInput.setText("");
			}
		});
	}

	private TextWatcher textWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			MyLog.i(TAG, "onTextChanged:: test:" + s);
			onEditTextChange(s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		@Override
		public void afterTextChanged(Editable edit)
		{
		}

	};

	public void onEditTextChange(CharSequence s)
	{
		// Bumped even for blank input, so a reply still pending for earlier text is ignored once
		// the box is emptied.
		final int seq = ++mRequestSeq;
		final String newText = s.toString().trim();
		if (newText.isEmpty()) {
			clearList();
			return;
		}
		Inputtips inputTips = new Inputtips(mContext,
				new Inputtips.InputtipsListener()
				{                                 
					@Override
					public void onGetInputtips(List<Tip> tipList, int rCode) {
						// Example: typing "ab" then "abc" sends requests 1 and 2; if reply 1
						// arrives last, mRequestSeq is 2 and reply 1 is ignored.
						if (rCode == 0 && seq == mRequestSeq) 
						{
							// Kept with the data so each row highlights the text these tips were
							// fetched for, not whatever is typed now.
							adapter.strKey = newText;
							adapter.lstData.clear();
							for (int i = 0; i < tipList.size(); i++) {
								Tip tip = tipList.get(i);
								adapter.lstData.add(tip);
								MyLog.i(TAG, "tip:: " + tip.getName() + "#"
										+ tip.getDistrict());
							}
							adapter.notifyDataSetChanged();

						}
					}
				});
		try {
			inputTips.requestInputtips(newText,
					Deeper.getInstance().mUser.getSelectedCity());
		} catch (AMapException e) {
			// On failure the list keeps its earlier contents.
			e.printStackTrace();
		}
	}

	public class AdapterKey extends BaseAdapter
	{
		public String strKey;
		public LinkedList<Tip> lstData = new LinkedList<Tip>();

		@Override
		public int getCount()
		{
			return lstData.size();
		}

		@Override
		public Object getItem(int pos)
		{
			return lstData.get(pos);
		}

		@Override
		public long getItemId(int pos)
		{
			return pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Inflates a new row on every call rather than reusing convertView.
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.view_list_item_key_ex, null);
			Tip tip = (Tip) getItem(position);

			String content = tip.getName();
			int len = content.length();
			// Example: name "Xabc" with key "ab" gives pos 1, A "X" and B "c".
			int pos = content.indexOf(strKey);

			// Split the name around the keyword so it can be shown highlighted
			if (pos != -1) {
				String A = content.substring(0, pos);
				String B = content.substring(strKey.length() + pos, len);

				TextView tv = (TextView) view
						.findViewById(R.id.textViewOtherWorkA);
				tv.setText(A);
				TextView tv1 = (TextView) view
						.findViewById(R.id.textViewKeyWord);
				tv1.setText(strKey);
				TextView tv2 = (TextView) view
						.findViewById(R.id.textViewOtherWorkB);
				tv2.setText(B);
			} else {
				// No match: the whole name goes in the first view and the keyword and tail views
				// are blanked.
				TextView tv = (TextView) view
						.findViewById(R.id.textViewOtherWorkA);
				tv.setText(content);
				TextView tv1 = (TextView) view
						.findViewById(R.id.textViewKeyWord);
				tv1.setText("");
				TextView tv2 = (TextView) view
						.findViewById(R.id.textViewOtherWorkB);
				tv2.setText("");
			}
			TextView tv = (TextView) view.findViewById(R.id.textViewDistrict);
			tv.setText(tip.getDistrict());

			return view;
		}

	}

}
