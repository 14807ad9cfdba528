/*
 * Draws a recorded GPS track on an AMap map as speed-colored polylines with direction arrows, and
 * tallies distance per speed band. jumpLstGPS can first thin the track by dropping zero-length
 * steps and short runs that are split by gaps. drawLine resets all drawing state, then drawLines
 * walks the points, starting a new polyline whenever the speed band changes and recursing past any
 * step longer than 400 m so that gaps are not bridged. The polylines, markers, bounds builder and
 * per-band totals stay in fields and are read through the getters after drawLine; before the first
 * drawLine the list and builder getters return null.
 */
package com.belroria.lutu.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.entity.GPSSpeed;

import java.util.Hashtable;
import java.util.LinkedList;

import org.altalin.utils.GPSHelper;

// 在地图上画线
public class MapUtils {

	private Context context;

	private LinkedList<Polyline> polylines;

	private LinkedList<Marker> markers;
	private LatLngBounds.Builder builder;
	private float red_distance, orange_distance, green_distance;// 不同速度开车的距离
	/**
	 * Number of segments counted in each speed band, paired with the band distances above.
	 */
	private int greenCount, orangeCount, redCount;
	private float distance;// 总体距离
	/**
	 * An arrow marker is placed every jump segments; drawLine sets this from the point count.
	 */
	private int jump;
	/**
	 * Tag attached to each arrow marker when non-null, so it must be set before drawLine to take
	 * effect.
	 */
	private String object = null;

	public LinkedList<Polyline> getPolylines() {
		return polylines;
	}

	public LinkedList<Marker> getMarkers() {
		return markers;
	}

	public LatLngBounds.Builder getBuilder() {
		return builder;
	}

	/**
	 * Order is red, orange, green: speeds below 20, 20 to below 40, and 40 and up. Distances are
	 * in meters, as AMapUtils returns them.
	 */
	public float[] getDistance() {
		return new float[] { red_distance, orange_distance, green_distance };
	}

	public int[] getCountDistance() {
		return new int[] { redCount, orangeCount, greenCount };
	}

	public void setObject(String objStr) {
		object = objStr;
	}

	public MapUtils(Context context) {
		this.context = context;
		if (this.context == null)
			this.context = Deeper.context;
	}

	/** 去掉GPS中断的点 **/
	public LinkedList<GPSSpeed> jumpLstGPS(LinkedList<GPSSpeed> lstGPS) {
		int size = lstGPS.size();
		Hashtable<Integer, LinkedList<GPSSpeed>> table = new Hashtable<Integer, LinkedList<GPSSpeed>>();
		LinkedList<GPSSpeed> tempLst = new LinkedList<GPSSpeed>();
		LinkedList<GPSSpeed> resultLst = new LinkedList<GPSSpeed>();
		int listSize = 0;
		// A point ends its group when the step to the next point exceeds 400 m, and is kept when
		// the step is positive. It is dropped when the next point is at the same spot, and the
		// last point always closes the final group. Example: five points A to E with steps 100,
		// 100, 500, 100 give groups [A,B,C] and [D,E].
		for (int i = 0; i < size; i++) {
			GPSSpeed entity = lstGPS.get(i);
			if (i + 1 < size) {
				GPSSpeed entity2 = lstGPS.get(i + 1);
				float distance = AMapUtils.calculateLineDistance(entity.GPS, entity2.GPS);
				if (distance > 400) {
					tempLst.add(entity);
					table.put(listSize, tempLst);
					tempLst = new LinkedList<GPSSpeed>();
					listSize++;
				} else if (distance > 0) {
					tempLst.add(entity);
				}
			} else {
				tempLst.add(entity);
				table.put(listSize, tempLst);
			}
		}
		for (int i = 0; i < listSize + 1; i++) {
			LinkedList<GPSSpeed> tempGPS = table.get(i);
			// Only groups of five or more points survive, so both groups in the example are
			// discarded. An empty input never stores group 0, so the list must be non-empty.
			if (tempGPS.size() > 4)
				resultLst.addAll(tempGPS);
		}
		// resultLst is empty here, since any kept group has at least five points. The fallback
		// therefore returns exactly the first, last, second and third input points in that order
		// (A, E, B, C in the example), and it needs at least three input points.
		if (resultLst.size() < 4) {
			resultLst.add(lstGPS.getFirst());
			resultLst.add(lstGPS.getLast());
			resultLst.add(lstGPS.get(1));
			resultLst.add(lstGPS.get(2));
		}
		return resultLst;
	}

	// 划线时相关数据初始化
	private void initAboutLineData() {
		polylines = new LinkedList<Polyline>();
		markers = new LinkedList<Marker>();
		builder = new LatLngBounds.Builder();
		red_distance = orange_distance = green_distance = 0f;
		redCount = orangeCount = greenCount = 0;
	}

	// 箭头打印的频率
	private int getJumpNum(int size) {
		// Example: 45 points give 3, 15 give 2 and fewer than 10 give 1; sizes 20 through 59 all
		// give 3.
		int jump = 1;
		if (size >= 60) {
			jump = 4;
		} else if (size >= 40) {
			jump = 3;
		} else if (size >= 20) {
			jump = 3;
		} else if (size >= 10) {
			jump = 2;
		}

		return jump;

	}

	/** 画线 **/
	public void drawLine(LinkedList<GPSSpeed> lstGPS, AMap aMap) {
		if (lstGPS == null || aMap == null)
			return;
		// Replaces the lists and builder on every call; this does not remove earlier polylines or
		// markers from the map.
		initAboutLineData();
		distance = 0f;
		int size = lstGPS.size();
		jump = getJumpNum(size);
		drawLines(lstGPS, aMap, 0);
	}

	/** 画线 **/
	private void drawLines(LinkedList<GPSSpeed> lstGPS, AMap aMap, int begin) {
		int size = lstGPS.size();
		PolylineOptions polylineOption = null;
		int areaLast = 0;
		int m = 0;
		for (int i = begin; i < size; i++) {
			GPSSpeed loc = lstGPS.get(i);
			builder.include(loc.GPS);
			if (i + 1 < size) {
				GPSSpeed loc2 = lstGPS.get(i + 1);
				float lineDistance = AMapUtils.calculateLineDistance(loc.GPS, loc2.GPS);
				// A step over 400 m is a gap: the current run ends at this point, and drawing
				// continues from the point after the gap in a recursive call. The current run is
				// still flushed at the end. The gap step adds no distance or band count, and m
				// restarts in the new call.
				if (lineDistance > 400) {
					if (polylineOption != null)
						polylineOption.add(loc.GPS);
					i++;
					drawLines(lstGPS, aMap, i);
					break;
				}
			}

			int area = this.getSpeedArea(loc.Speed);
			if (polylineOption == null) {
				polylineOption = new PolylineOptions().add(loc.GPS).width(20).zIndex(3).geodesic(true)
						.color(this.getColorByArea(area));
				areaLast = area;
			}
			polylineOption.add(loc.GPS);
			// On a band change the current point ends the old polyline and also starts the new
			// one, so the colored pieces meet without a break.
			if (areaLast != area) {
				Polyline polyline = aMap.addPolyline(polylineOption);
				polylines.add(polyline);

				polylineOption = new PolylineOptions().add(loc.GPS).width(20).zIndex(3).geodesic(true)
						.color(this.getColorByArea(area));
			}
			areaLast = area;

			// Each segment from i to i+1 is counted in the band of its start point's speed.
			if (i < size - 1) {
				GPSSpeed loc2 = lstGPS.get(i + 1);
				float lineDistance = AMapUtils.calculateLineDistance(loc.GPS, loc2.GPS);
				this.setLineData(lineDistance, loc.Speed);
				distance += lineDistance;
				// m counts segments since the last arrow. With jump 3, the first arrow lands on
				// the fourth segment of the run and then on every third.
				if (m >= jump) {
					m = 0;
					Marker marker = drawMarkerOnLine(aMap, loc.GPS, loc2.GPS);
					if (marker != null)
						markers.add(marker);
				}
				m++;
			}
		}
		// Flushes the last run, including one cut short by a gap.
		if (polylineOption != null) {
			Polyline polyline = aMap.addPolyline(polylineOption);
			polylines.add(polyline);
		}
	}

	/** 画箭头 **/
	private Marker drawMarkerOnLine(AMap aMap, LatLng ll, LatLng ll2) {
		// The arrow sits at the segment start and is rotated by the angle GPSHelper gives for the
		// two points; the icon bitmap is decoded again for each marker.
		float fBearing = GPSHelper.getRag(ll2, ll);
		Marker marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(ll)
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.main_arrow)))
				.draggable(true));
		marker.setRotateAngle(fBearing);
		if (object != null) {
			marker.setObject(object);
		}
		return marker;
	}

	/** 根据速度判断类型 **/
	private int getSpeedArea(double speed) {
		// Speeds below 20 give 1, below 40 give 2, otherwise 3; setLineData uses the same limits.
		return speed < 20 ? 1 : speed < 40 ? 2 : 3;
	}

	/** 根据速度获取相应的颜色 **/
	private int getColorByArea(int area) {
		// Translucent dark fallback for any area outside 1 to 3.
		int id = Color.argb(180, 1, 1, 1);
		switch (area) {
		case 1:
			id = Color.rgb(241, 43, 16);
			break;
		case 2:
			id = Color.rgb(212, 132, 7);
			break;
		case 3:
			id = Color.rgb(23, 191, 0);
			break;
		}
		return id;
	}

	/** 根据速度,计算距离 **/
	private void setLineData(float lineDistance, double speed) {
		if (speed < 20.0) {
			red_distance += lineDistance;
			redCount++;
		} else if (speed < 40.0) {
			orange_distance += lineDistance;
			orangeCount++;
		} else {
			green_distance += lineDistance;
			greenCount++;
		}
	}

}
