/*
 * Downloads the served city list and replaces the rows stored through CityListDao with it. Nothing
 * runs until getHttpClient is called, and request failures are ignored.
 */
package com.belroria.lutu.asynctask;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.lutu.dao.CityListDao;
import com.belroria.lutu.utils.MyLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过网络请求所有的城市信息
 */
public class GetCityListAsync {

	public GetCityListAsync() {

	}

	public void getHttpClient() {
		AsyncHttpClient mAsyncHttpClient =new AsyncHttpClient();
		mAsyncHttpClient.get("http://if.auto.vendor.example/servcity",new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
			}
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				MyLog.i("GetCityListAsync","onSuccess:"+response);
				parseJsonCity(response);
			}
		});
	}
	/**
	 * @param json result: 返回结果 0 成功，非0出错
	 */
	private void parseJsonCity(JSONObject json){
		try {
			// getInt throws when result is missing, which is caught and leaves the stored cities
			// untouched; on result 0 the old rows are cleared before the list is read, and absent
			// fields in an entry fall back to the optInt and optString defaults.
			int result = json.getInt("result");
			if (result == 0) {
				CityListDao.deleteAll();
				JSONArray items = json.getJSONArray("list");
				for (int i = 0; i < items.length(); i++) {
					JSONObject city = items.getJSONObject(i);
					CityListDao.addCity(city.optInt("id"), city.optString("code"), city.optString("name"), city.optString("d_gps"), city.optInt("radius"));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}



}
