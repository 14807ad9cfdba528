/*
 * Event variant of the item detail panel: it inflates the event layout and shows the event icon in
 * the mark area. On a "pmdetail" load, a null jsData closes the panel. Otherwise the road name,
 * time-and-distance text, publisher and event type come from the selected ItemSmallPM's own JSON,
 * while the preview image URL is read from jsData's "u".
 */
package com.belroria.lutu.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.view.ItemSmallPM;

import org.altalin.widget.TextViewDesc;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentItemEvent extends FragmentItemBasic {

	@SuppressLint("InflateParams")
	@Override
	public View initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		return inflater.inflate(R.layout.view_item_event, null);
	}

	@Override
	public void initLayout(View vw) {
		// The base setup must run first, since it assigns vwLayoutMark.
		super.initLayout(vw);

		//设置标志
		ImageView imageViewMark = (ImageView)vwLayoutMark.findViewById(R.id.imageViewMark );
		imageViewMark.setImageResource(R.drawable.ic_mark_pm_event_sel);
	}

	@Override
	public void onClick(View vw) {
		super.onClick(vw);
		switch(vw.getId()) {
		}
	}

	@Override
	public int loadItem(String... arg) {
		return super.loadItem(arg);
	}
	
	@Override
	public void onLoadData(String... arg) {
		super.onLoadData(arg);
		String api = arg[0];
		if(0 == api.compareTo("pmdetail")) {
			// jsData stays null when no load filled it, or when the base class cleared it after a
			// failed cmcar parse.
			if(jsData == null) {
				getFragmentManager().popBackStack();
			} else {
				Object obj = Local.G_CUR_ITM;
				// Only a selected ItemSmallPM supplies the texts; any other selection leaves the
				// panel unchanged.
				if((obj != null) && (obj instanceof ItemSmallPM)) { 
					View vw = vwFragment; 
					try {
						ItemSmallPM item = (ItemSmallPM)obj;

						JSONObject data = item.jsData;

						//路书名称
						String rs = data.getString("rs");
						((TextView)vw.findViewById(R.id.textViewRS)).setText(rs);

						//事件、时间和距离
						String t = data.getString("t");
						((TextViewDesc)vw.findViewById(R.id.textViewTM)).setTextEx(Local.getDesc(t, item.gps , Deeper.getInstance().mUser.getLocatedCityGPS()));

						//显示发布者
						String un = data.getString("un");
						((TextView)vw.findViewById(R.id.textViewUN)).setText(un);

						//显示事件类型
						String et = Local.getEventString(mContext , data.getInt("et"));
						((TextView)vw.findViewById(R.id.textViewET)).setText(et);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// A separate try block, so a missing text field does not block the preview
					// image.
					try {
						String url = jsData.getString("u");
						mDataLoader.loadImage(url, (ImageView)vw.findViewById(R.id.imageViewPreview));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		else if(0 != api.compareTo("roadpraise") && 0 == api.compareTo("roadshare"))
			;
	}
}
