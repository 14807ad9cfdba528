/*
 * Turns an update-check JSON reply into a CheckUpdate, then answers whether an update should run,
 * from which URL and under which file name.
 */
package com.belroria.lutu.entity;

import com.belroria.lutu.utils.StringUtils;

import org.json.JSONObject;

public class CheckUpdate extends BaseEntity {
	public final static String TAG = "CheckUpdate";
	/**
	 * Only UPDATE_TYPE_NONE is tested in this class, so any other update_type counts as an update,
	 * even one outside 0 to 2.
	 */
	public final static int UPDATE_TYPE_NONE = 0;
	public final static int UPDATE_TYPE_CAN = 1;
	public final static int UPDATE_TYPE_MUST = 2;

	public int updateType;
	public String url;

	public String ver;
	public String info;
	public int size;
	public String md5;

	/**
	 * { "error":0, "sessionid":"", "update_type":2, "ver":"1.0.0.0",
	 * "info":"发现新版本，请更新！", "link":"...", "size":0, "md5" : "md5"}
	 * 
	 * @param jsonObject
	 */
	public static CheckUpdate fromLoginJson(JSONObject jsonObject) {
		// Returns null for a null object or one whose string form StringUtils.isEmpty rejects.
		// Missing keys become 0 or the empty string through the opt getters.
		CheckUpdate checkUpdate = null;
		if (jsonObject != null 
				&& !StringUtils.isEmpty(jsonObject.toString())) {
			checkUpdate = new CheckUpdate();
			checkUpdate.updateType = jsonObject.optInt("update_type");
			checkUpdate.ver = jsonObject.optString("ver");
			checkUpdate.info = jsonObject.optString("info");
			checkUpdate.url = jsonObject.optString("link");
			checkUpdate.size = jsonObject.optInt("size");
			checkUpdate.md5 = jsonObject.optString("md5");
		}
		return checkUpdate;
	}

	public boolean isNeedToUpdate() {
		return updateType != UPDATE_TYPE_NONE
				&& StringUtils.isValid(getUrl());
	}

	public String getFileName() {
		return "V" + ver + ".apk";
	}

	public String getUrl() {
		return StringUtils.isEmpty(url) ? null : (url.startsWith("http://")
				|| url.startsWith("https://")) ? url : "http://" + url;
	}
	
    public String getInfo(){
    	return info;
    }

}
