/*
 * Shows the items of the shared LocationChangeService.PMList as a cover-flow strip and keeps the
 * strip in step with the map markers drawn by Local.G_MAP_MGR. onActivityCreated binds the
 * adapter, decides whether the strip starts visible and registers two listeners: a change of the
 * selected item updates its description and scrolls the map, and a click gathers the listed items
 * whose markers are on screen and opens PMInfoActivity with them. The selected index, the
 * service's pm_pos and the static flag Local.REFRESH are shared with other code. onHiddenChanged
 * reloads the list and restores the last position each time the fragment is shown again.
 */
package com.belroria.lutu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.amap.api.maps.model.Marker;
import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.adapter.MapModeAdapter;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.entity.ItemPm;
import com.belroria.lutu.imp.FancyCoverFlowItemChange;
import com.belroria.lutu.imp.Item;
import com.belroria.lutu.service.LocationChangeService;
import com.belroria.lutu.ui.PMInfoActivity;
import com.belroria.lutu.view.FancyCoverFlow;
import com.belroria.lutu.view.ItemSmallPM;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.altalin.utils.ToastUtil;
import org.altalin.widget.GFragment;
import org.altalin.widget.TextViewDesc;
import org.json.JSONException;
import org.json.JSONObject;

public class FMapMode extends GFragment {
	private View view;
	private FancyCoverFlow fancyCoverFlow;
	private MapModeAdapter mapModeAdapter;
	private LinkedList<Item> linkedList;
	/**
	 * Last position reported by the flow item change listener; stays -1 until the first change,
	 * which makes onHiddenChanged fall back to the service's pm_pos.
	 */
	private int pos = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.f_mode, container, false);
		fancyCoverFlow = (FancyCoverFlow) view.findViewById(R.id.gallery_flow);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		// Holds a reference to the service's static list, so the adapter, the map and getMapData
		// all read the same items.
		linkedList = LocationChangeService.PMList;
		mapModeAdapter = new MapModeAdapter(mContext, linkedList);
		fancyCoverFlow.setAdapter(mapModeAdapter);
		Local.G_ADAPTER = mapModeAdapter;
		// The fragment must be created with arguments, since getArguments() is dereferenced
		// directly; a missing key reads as false.
		boolean showFirst = getArguments().getBoolean("showFirst");
		if (linkedList == null || (linkedList!=null && linkedList.size() == 0)) {
			fancyCoverFlow.setVisibility(View.GONE);
		} else {
			if (!showFirst) {
				fancyCoverFlow.setVisibility(View.GONE);
			} 
			// REFRESH becomes true only when the strip starts hidden, and false when it starts
			// shown.
			Local.REFRESH = showFirst?false:true;
		}
		// pm_pos is checked only against the list size before use.
		if (showFirst && linkedList != null && LocationChangeService.pm_pos < linkedList.size()) {
			scrollToItem(LocationChangeService.pm_pos);
		}
		Local.G_MAP_MGR.showMapItems(linkedList,2002,false);
		fancyCoverFlow.setonFlowItemChange(new FancyCoverFlowItemChange() {
			@Override
			public void onFlowItemChange(View clickedView, int position) {
				// Remembered so scrollToItem can tell when the requested position is already
				// selected.
				pos = position;
				if (Local.REFRESH) Local.REFRESH = false;
				if (linkedList.get(position) instanceof ItemSmallPM) {
					ItemSmallPM item = (ItemSmallPM)linkedList.get(position);
					JSONObject data = item.jsData;
					String tmstr = null;
					try {
						// If "t" is missing the exception is logged and a null tmstr is passed on
						// to Local.getDesc.
						tmstr = data.getString("t");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					((TextViewDesc) clickedView.findViewById(R.id.textViewTM)).setTextEx(Local.getDesc(tmstr,item.gps, Deeper.getInstance().mUser.getLocatedCityGPS()));
					Local.G_MAP_MGR.onScrollToMapItem(position);
				}
			}
		});
		//设置监听
		fancyCoverFlow.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(Local.REFRESH){
					Local.REFRESH = false;
				}
				ArrayList<ItemPm> mList = getMapData(linkedList.get(position));
				// Null means the map object is not ready; empty means none of the list's markers
				// is currently on screen.
				if(mList==null || (mList!=null && mList.size()==0)){
					ToastUtil.show(mContext, "数据点统计失败");
					return;
				}

				Intent intent = new Intent(getActivity(),PMInfoActivity.class);
				intent.putParcelableArrayListExtra("list", mList);
				startActivityForResult(intent, 200);
			}
		});
	}

	/**
	 * 获取进入到详情界面传输的数据
	 */
	private ArrayList<ItemPm> getMapData(Item mItem) {
		// Walks the list in order and keeps each item whose marker position equals an on-screen
		// marker's, putting the clicked item first. Example: list A, B, C with B and C on screen
		// and C clicked: A matches nothing, B is appended giving B, then C is inserted at index 0
		// giving C, B.
		ArrayList<ItemPm>  listPms = null;
		ItemSmallPM itemSmallPM = null;
		// Every list item must be an ItemSmallPM; this cast and the one in the loop throw
		// ClassCastException otherwise.
		ItemSmallPM selectPM = (ItemSmallPM)mItem;
		if(Local.G_MAP_MGR.aMap==null){
			return listPms;
		}
		List<Marker> markers = Local.G_MAP_MGR.aMap.getMapScreenMarkers();
		listPms = new ArrayList<ItemPm>();
		if(markers!=null && markers.size()>0){
			for (int i = 0; i < linkedList.size(); i++) {
				itemSmallPM = (ItemSmallPM)linkedList.get(i);
				for (int j = 0; j < markers.size(); j++) {
					if(markers.get(j)!=null){
						if(markers.get(j).getPosition().equals(itemSmallPM.marker.getPosition())){
							if(selectPM.marker.getPosition().equals(markers.get(j).getPosition())){
								listPms.add(0,new ItemPm(itemSmallPM));
							}else{
								listPms.add(new ItemPm(itemSmallPM));
							}
							// Stops at the first matching marker so each list item is added at
							// most once.
							break;
						}
					}
				}
			}
		}
		return listPms;
	}

	//移动到某个坐标
	public void scrollToItem(int pos) {
		if (getVisibilityFromBottom() == View.GONE) {
			setVisibilityToBottom(View.VISIBLE);
		}
		// For the position already selected, the map is scrolled directly and REFRESH cleared, as
		// the change listener would do; otherwise setSelection moves the strip.
		if(this.pos==pos){
			if(Local.REFRESH) Local.REFRESH = false;
			Local.G_MAP_MGR.onScrollToMapItem(pos);
		}else{
			fancyCoverFlow.setSelection(pos);
		}
	}
	public void setVisibilityToBottom(int visibility) {
		// Uses the base class's animated visibility helper on the strip.
		setVisibilityAnimation(visibility, fancyCoverFlow);
	}
	public int getVisibilityFromBottom() {
		return fancyCoverFlow.getVisibility();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Re-reads the shared list each time the fragment becomes visible so the strip and
			// markers use the current one.
			linkedList = LocationChangeService.PMList;
			Local.G_ADAPTER = mapModeAdapter;
			Local.G_MAP_MGR.showMapItems(linkedList,2002,true);
			if ((linkedList == null || linkedList.size() == 0) && mapModeAdapter!=null) {
				fancyCoverFlow.setVisibility(View.GONE);
			} else {
				if (mapModeAdapter!=null) {
					// With no remembered position, pm_pos is used if it is in range, else 0; e.g.
					// three items and pm_pos 5 gives scrollToItem(0).
					if(pos<0){
						if(LocationChangeService.pm_pos<linkedList.size()){
							scrollToItem(LocationChangeService.pm_pos);
						}else{
							scrollToItem(0);
						}
					}else{
						scrollToItem(pos);
					}

				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
