/*
 * Parses a trip's JSON into raw entries, speed lists and time marks, then serves media by time
 * window. setJson wraps each "list" entry as an ItemCarRaw, files its position and speed under
 * image or video, reads "pg" into allSpeeds and fills lstTime with six marks three minutes apart,
 * newest first. getJson relies on setJson having run first. A repeated setJson call appends to the
 * lists rather than replacing them.
 */
package com.belroria.lutu.entity;

import com.belroria.lutu.imp.Item;
import com.belroria.lutu.utils.JsonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCarDetailManager
{
	public String TAG = "ItemCarDetailManager";

	public LinkedList<Item> lstItem = new LinkedList<Item>();
	public LinkedList<String> lstTime = new LinkedList<String>();
	private LinkedList<GPSSpeed> imgSpeeds = new LinkedList<GPSSpeed>();
	private LinkedList<GPSSpeed> videoSpeeds = new LinkedList<GPSSpeed>();
	/*
	 * 行程的速度梯度数组（来自 "pg"）
	 */
	private LinkedList<GPSSpeed> allSpeeds;

	public void setJson(JSONObject json)
	{
		try
		{
			// A JSONException here or in any entry ends the loop. Entries added before it stay,
			// and allSpeeds is then left unset.
			JSONArray list = json.getJSONArray("list");
			int size = list.length();
			for (int i = 0; i < size; i++)
			{
				JSONObject data = list.getJSONObject(i);

				ItemCarRaw item = new ItemCarRaw(data);
				lstItem.add(item);

				getSpeed(data);
			}
			allSpeeds = JsonUtils.getLineList(json.optJSONArray("pg"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		int count = lstItem.size();
		if (count == 0)
			return;
		// Example: a last entry at "10:05:20" rounds up to "10:06", then the loop adds "10:03",
		// "10:00", "09:57", "09:54" and "09:51", six marks in all.
		ItemCarRaw item_last = (ItemCarRaw) lstItem.get(count - 1);
		String time = item_last.getLastTime();
		lstTime.add(time);

		for (int i = 0; i < 5; i++)
		{
			time = time_dec_2(time);
			lstTime.add(time);
		}
	}

	// 取时间段内的图片（images）和视频（video）
	public JSONObject getJson(String time_range)
	{
		JSONObject json = new JSONObject();
		JSONArray images = new JSONArray();
		try
		{
			json.put("images", images);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		int index = 0;
		// time[0] is the start and time[1] the end. A range without "-" throws
		// ArrayIndexOutOfBoundsException.
		String[] time = time_range.split("-");
		for (Item aLstItem : lstItem) {
			ItemCarRaw item = (ItemCarRaw) aLstItem;
			// Both bounds get ":00" and are compared as strings against "HH:mm:ss" times, which
			// orders correctly for zero-padded values. For example, "10:00-10:03" keeps 10:00:00
			// through 10:03:00, both ends included.
			if (item.strTime.compareTo(time[1] + ":00") <= 0 && item.strTime.compareTo(time[0] + ":00") >= 0)
			{
				try {
					if (item.nRT == 1) {
						images.put(index, item.jsData);
						index++;
					} else if (item.nRT == 2) {
						// Only one video is kept, because a later match with rt 2 replaces an
						// earlier one.
						json.put("video", item.jsData);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return json;
	}

	public String time_dec_2(String time)
	{
		String result = "";

		try
		{
			SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
			Date date = sDateFormat.parse(time);

			Calendar cal = Calendar.getInstance();
			cal.setTime(date);

			// Calendar wraps past midnight, so "00:01" gives "23:58". An input that cannot be
			// parsed returns the empty string.
			cal.add(Calendar.MINUTE, -3);
			result = String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

		return result;
	}

	public class ItemCarRaw implements Item
	{
		public JSONObject jsData = null;
		public int nRT;
		public String strTime;

		/**
		 * Keeps the raw entry. A missing "rt" leaves nRT at 0, and a missing "t" leaves strTime
		 * empty.
		 */
		public ItemCarRaw(JSONObject json)
		{
			jsData = json;
			strTime = getTime();
			try
			{
				nRT = jsData.getInt("rt");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		private String getTime()
		{
			String result = "";

			try
			{
				result = jsData.getString("t");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			return result;
		}

		public String getLastTime()
		{
			String result = "";
			try
			{
				String t = jsData.getString("t");

				SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss");
				Date date = sDateFormat.parse(t);

				Calendar cal = Calendar.getInstance();
				cal.setTime(date);

				// Rounds up to the next whole minute only when the seconds are non-zero, so
				// "10:05:00" stays "10:05".
				if (cal.get(Calendar.SECOND) != 0)
				{
					cal.set(Calendar.SECOND, 0);
					cal.add(Calendar.MINUTE, 1);
				}

				result = String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}

			return result;
		}
	}

	private void getSpeed(JSONObject jsonObject)
	{
		try {
			// "g" supplies latitude, then longitude, as its first two comma-separated parts, and
			// "as" supplies the speed. An "rt" of "1" goes to the image list and any other value
			// to the video list. Any bad or missing value skips this entry.
			String[] gpsx = jsonObject.getString("g").split(",");
			double lat = Double.parseDouble(gpsx[0]);
			double lng = Double.parseDouble(gpsx[1]);
			double spd = Double.parseDouble(jsonObject.getString("as"));
			com.amap.api.maps.model.LatLng pos = new com.amap.api.maps.model.LatLng(lat, lng);
			GPSSpeed speed = new GPSSpeed(pos, spd);
			if (jsonObject.getString("rt").equals("1"))
				imgSpeeds.add(speed);
			else
				videoSpeeds.add(speed);
		} catch (JSONException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	public LinkedList<GPSSpeed> getImgSpeeds()
	{
		return imgSpeeds;
	}

	public LinkedList<GPSSpeed> getVideoSpeeds()
	{
		return videoSpeeds;
	}

	public LinkedList<GPSSpeed> getAllSpeeds() {
		return allSpeeds;
	}
	public void setAllSpeeds(LinkedList<GPSSpeed> allSpeeds) {
		this.allSpeeds = allSpeeds;
	}
}
