/*
 * Supplies list rows that show each string in lstData with the first match of strKey set apart:
 * getView splits the string into the text before the key, the key itself and the text after it,
 * and fills three text views with them.
 */
package org.altalin.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroria.lutu.R;

import java.util.LinkedList;

public class AdapterKeyEx extends BaseAdapter{

	public final LinkedList<String> lstData = new LinkedList<String>();
	public String strKey;
	final Context mContext;

	public AdapterKeyEx(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return lstData.size();
	}

	@Override
	public Object getItem(int position) {
		return lstData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call; convertView is not reused.
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_list_item_key, null);
		String strWord = (String) getItem(position);
		int wordLength = strWord.length();
		// strKey must be set before rows are drawn, since indexOf throws on null. An empty key
		// matches at 0, giving an empty first part and the whole string after it. Example: "coffee
		// shop" with key "shop" gives "coffee ", "shop", "".
		int wordIndex = strWord.indexOf(strKey);
		if (wordIndex != -1) {
			String strA = strWord.substring(0, wordIndex);
			String strB = strWord.substring(wordIndex + strKey.length(), wordLength);
			TextView textViewOtherWorkA = (TextView) view.findViewById(R.id.textViewOtherWorkA);
			textViewOtherWorkA.setText(strA);
			TextView textViewKeyWord = (TextView) view.findViewById(R.id.textViewKeyWord);
			textViewKeyWord.setText(strKey);
			TextView textViewOtherWorkB = (TextView) view.findViewById(R.id.textViewOtherWorkB);
			textViewOtherWorkB.setText(strB);
		} else {
			TextView textViewOtherWorkA = (TextView) view.findViewById(R.id.textViewOtherWorkA);
			textViewOtherWorkA.setText(strWord);
			((TextView) view.findViewById(R.id.textViewKeyWord)).setText("");
			((TextView) view.findViewById(R.id.textViewOtherWorkB)).setText("");

		}
		return view;

	}
}
