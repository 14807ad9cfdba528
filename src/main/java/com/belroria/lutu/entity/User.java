/*
 * Keeps one session's app state: the located city and the chosen city, the map center, zoom and
 * search circle, the login user, and the saved home and company places. The Application
 * constructor loads stored values, marks first use as done, and derives the login flag from the
 * user that UserInfoDao has stored. The Parcel constructor and writeToParcel move the in-memory
 * fields in one fixed order. The home and company values, firstUse and the push lists are not
 * carried through the Parcel.
 */
package com.belroria.lutu.entity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.dao.UserInfoDao;
import com.belroria.lutu.utils.MyLog;
import com.belroria.lutu.utils.NetWorkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the in-memory session state: location, selected city, map view and login. The setters that
 * take a Context also persist their value to the "belroria" preferences, using a synchronous
 * commit.
 */
public class User implements Parcelable {
	/**
	 * firstUse keeps the value read here for the whole session, even though false is committed
	 * right away, so it reads true throughout the first run only.
	 */
	public User(Application application) {
		SharedPreferences sp = application.getSharedPreferences("belroria",
				Context.MODE_PRIVATE);
		editor=sp.edit();
		openInWifi = sp.getBoolean("video_wifi", true);
		firstUse = sp.getBoolean("isFirstIn", true);
		lastGps = sp.getString("gps", null);
		lastCity = sp.getString("city", null);
		homeAddress = sp.getString("home", null);
		homeLatlng = sp.getString("home_latlng", null);
		companyAddress = sp.getString("company", null);
		companyLatlng = sp.getString("company_latlng", null);

		MyLog.e("User","homeAddress="+homeAddress + ";homeLatlng="+homeLatlng);

		getPushMessageRoad = new ArrayList<String>();
		getPushMessageAddress = new ArrayList<String>();
		
		if (firstUse){
			editor.putBoolean("isFirstIn", false);
			editor.commit();
		}
		// Loads the stored login user into userInfoEntity. A missing user or status 1 means not
		// logged in; any other status counts as logged in.
		getUserInfoEntity();
		if (null == userInfoEntity) {
			isLogin = false;
		} else {
			if(userInfoEntity.status==1){
				isLogin = false;
			}else{
				isLogin = true;
			}
		}

	}

	/**
	 * Shared by every persisting setter. It is null after the Parcel constructor, which is why
	 * each setter rebuilds it from the Context it receives.
	 */
	private SharedPreferences.Editor editor;

	private String locatedCity;// 定位的城市

	private String locatedCityCode;// 定位的城市编码

	private LatLng locatedCityGPS;// 定位的城市中心点

	private String locatedAddress;// 定位的地址

	private String selectedCity;// 搜索的城市

	private String selectedCityCode;// 搜索的城市编码

	private LatLng selectCityGPS;// 搜索的城市中心点

	private int selectCityRadius;// 搜索的城市范围

	private String lastCity;

	private String lastGps;

	private boolean refresh = false;// 是否需要刷新数据

	private boolean isLogin = false; // 是否已经登录

	private boolean isLoading;//是否正在加载

	private boolean openInWifi;

	private boolean toastWifi = true;

	private LatLng centerLatLng;// 地图中心点

	private UserInfoEntity userInfoEntity;

	private String searchAddress;// 搜索的地址

	private Circle circle;// 搜索的圆形范围

	private float mapZoom = 14;

	private boolean firstUse;// 是否第一次使用

	private List<String> getPushMessageRoad;// 储存收到的推送消息的道路名称

	private List<String> getPushMessageAddress;// 储存收到的推送消息的地点

	private String companyAddress;
	private String companyLatlng;
	private String homeAddress;
	private String homeLatlng;

	/**
	 * Returns a fixed coordinate string when none was saved or set, and keeps it in the field.
	 * Later calls and writeToParcel then see the same value, although it is not written to
	 * preferences.
	 */
	public String getLastGps() {
		if (null == lastGps) {
			lastGps = "39.904987, 116.405281";
		}
		return lastGps;
	}

	/**
	 * Same fallback pattern as getLastGps, using a fixed city name.
	 */
	public String getLastCity() {
		if (null == lastCity) {
			lastCity = "北京";
		}
		return lastCity;
	}

	/**
	 * Stores the text form produced by Local.getGPSString, which the constructor reads back later
	 * under the key gps.
	 */
	public void setLastGps(LatLng gps,Context context) {
		this.lastGps = Local.getGPSString(gps);
		if (editor == null) {
			SharedPreferences sp = context.getSharedPreferences("belroria",
					Context.MODE_PRIVATE);
			editor=sp.edit();
		}
		editor.putString("gps", lastGps);
		editor.commit();
	}

	public void setLastCity(String city,Context context) {
		this.lastCity = city;
		if (editor == null) {
			SharedPreferences sp = context.getSharedPreferences("belroria",
					Context.MODE_PRIVATE);
			editor=sp.edit();
		}
		editor.putString("city", city);
		editor.commit();
	}

	public boolean isOpenInWifi() {
		return openInWifi;
	}

	/**
	 * toastWifi is set when video on Wi-Fi only is requested while the device is not on Wi-Fi, so
	 * isToastWifi can report that a prompt is needed; otherwise the flag is cleared.
	 */
	public void setOpenInWifi(boolean openInWifi, Context context) {
		if (openInWifi && !NetWorkUtils.isWifiConnected(context)) {
			toastWifi = true;
		} else {
			toastWifi = false;
		}
		this.openInWifi = openInWifi;
		if (editor == null) {
			SharedPreferences sp = context.getSharedPreferences("belroria",
					Context.MODE_PRIVATE);
			editor=sp.edit();
		}
		editor.putBoolean("video_wifi", openInWifi);
		editor.commit();
	}

	public String getCompanyLatlng() {
		return companyLatlng;
	}



	public void setCompanyLatlng(String companyLatlng,Context context) {
		this.companyLatlng = companyLatlng;
		if (editor == null) {
			SharedPreferences sp = context.getSharedPreferences("belroria",
					Context.MODE_PRIVATE);
			editor=sp.edit();
		}
		editor.putString("company_latlng", companyLatlng);
		editor.commit();
	}

	public String getCompanyAddress() {
		return companyAddress;
	}

	public void setCompanyAddress(String companyAddress,Context context) {
		this.companyAddress = companyAddress;
		if (editor == null) {
			SharedPreferences sp = context.getSharedPreferences("belroria",
					Context.MODE_PRIVATE);
			editor=sp.edit();
		}
		editor.putString("company", companyAddress);
		editor.commit();
	}

	public String getHomeLatlng() {
		return homeLatlng;
	}

	public void setHomeLatlng(String homeLatlng,Context context) {
		MyLog.e("User","homeLatlng=" + homeLatlng);
		this.homeLatlng = homeLatlng;
		if (editor == null) {
			SharedPreferences sp = context.getSharedPreferences("belroria",
					Context.MODE_PRIVATE);
			editor=sp.edit();
		}
		editor.putString("home_latlng", homeLatlng);
		editor.commit();
	}

	public String getHomeAddress() {
		return homeAddress;
	}

	public void setHomeAddress(String homeAddress,Context context) {
		this.homeAddress = homeAddress;
		if (editor == null) {
			SharedPreferences sp = context.getSharedPreferences("belroria",
					Context.MODE_PRIVATE);
			editor=sp.edit();
		}
		editor.putString("home", homeAddress);
		editor.commit();
	}

	/**
	 * 判断是否显示弹出提示框
	 */
	public boolean isToastWifi(Context context) {
		// All three must hold: the option is on, the device is not on Wi-Fi now, and toastWifi has
		// not been cleared.
		return openInWifi && !NetWorkUtils.isWifiConnected(context)
				&& toastWifi;
	}

	public void setToastWifi(boolean toastWifi) {
		this.toastWifi = toastWifi;
	}

	public boolean isFirstUse() {
		return firstUse;
	}

	public void setFirstUse(boolean firstUse) {
		this.firstUse = firstUse;
	}

	public String getLocatedCity() {
		return locatedCity;
	}

	public void setLocatedCity(String locatedCity) {
		this.locatedCity = locatedCity;
	}

	public String getLocatedCityCode() {
		return locatedCityCode;
	}

	public void setLocatedCityCode(String locatedCityCode) {
		this.locatedCityCode = locatedCityCode;
	}

	public LatLng getLocatedCityGPS() {
		return locatedCityGPS;
	}

	public void setLocatedCityGPS(LatLng locatedCityGPS) {
		this.locatedCityGPS = locatedCityGPS;
	}

	public String getLocatedAddress() {
		return locatedAddress;
	}

	public void setLocatedAddress(String locatedAddress) {
		this.locatedAddress = locatedAddress;
	}

	public String getSelectedCity() {
		// Falls back to the located city while no city has been selected; it still returns null if
		// neither is set.
		if (null != selectedCity) {
			return selectedCity;
		} else {
			return locatedCity;
		}
	}

	public void setSelectedCity(String selectedCity) {
		this.selectedCity = selectedCity;
	}

	/**
	 * The order of fallback is the selected code, then the located code, then the fixed code BJ,
	 * so the result is never null.
	 */
	public String getSelectedCityCode() {
		if (selectedCityCode != null) {
			return selectedCityCode;
		} else if (selectedCityCode == null && locatedCityCode != null) {
			return locatedCityCode;
		} else if (selectedCityCode == null && locatedCityCode == null) {
			return "BJ";
		} else {
			return selectedCityCode;
		}
	}

	public void setSelectedCityCode(String selectedCityCode) {
		// Flags the data as stale so callers that check isRefresh can reload for the new city; the
		// flag stays set until setRefresh(false).
		refresh = true;
		this.selectedCityCode = selectedCityCode;
	}

	public LatLng getSelectCityGPS() {
		return selectCityGPS;
	}

	public void setSelectCityGPS(String selectCityGPS) {
		// Parses a comma-separated coordinate string through Local.getGPSLatLng. The radius is set
		// separately with setSelectCityRadius.
		this.selectCityGPS = Local.getGPSLatLng(selectCityGPS, ",");
	}

	public boolean isRefresh() {
		return refresh;
	}

	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}

	public LatLng getCenterLatLng() {
		return centerLatLng;
	}

	public void setCenterLatLng(LatLng centerLatLng) {
		this.centerLatLng = centerLatLng;
	}

	public boolean isLogin() {
		return isLogin;
	}

	/**
	 * @title 得到本地数据库储存的登录用户信息
	 */
	public UserInfoEntity getUserInfoEntity() {
		// Reloads from the database on every call and replaces the cached entity, so a null result
		// also clears it. isLogin is not recomputed here.
		userInfoEntity = UserInfoDao.getLoginUserInfo();
		return userInfoEntity;
	}

	/**
	 * @param newEntity
	 * @title 纪录登陆成功的用户信息
	 */
	public void setUserInfoEntity(UserInfoEntity newEntity) {
		// A null entity is ignored. With no cached user the entity is inserted; otherwise the
		// stored row is updated, keeping its identity and stamping updateDate. Status 0 sets
		// isLogin to true and any other value sets it to false; for example, status 1 gives false.
		if (null != newEntity) {
			if (null == userInfoEntity) {
				UserInfoDao.addUser(newEntity);
			} else {
				newEntity.identity = userInfoEntity.identity;
				newEntity.updateDate = System.currentTimeMillis();
				UserInfoDao.updateUserInfo(newEntity);
			}
			userInfoEntity = newEntity;
			if(userInfoEntity.status==0){
				isLogin = true;
			}else{
				isLogin=false;
			}
		}
	}

	/**
	 * @title 根据手机号获取用户信息
	 */
	public UserInfoEntity getUserInfoEntity(String phone) {
		// Looks the user up by mobile number and replaces the cached entity with the result, even
		// when that result is null.
		userInfoEntity = UserInfoDao.getUserInfoByMobile(phone);
		return userInfoEntity;
	}

	public String getUserid() {
		// Null while no user is cached.
		return null != userInfoEntity ? userInfoEntity.userid : null;
	}

	public Circle getCircle() {
		return circle;
	}

	public void setCircle(Circle circle) {
		this.circle = circle;
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	public String getSearchAddress() {
		return searchAddress;
	}

	public void setSearchAddress(String address) {
		searchAddress = address;
	}

	public float getMapZoom() {
		return mapZoom;
	}

	public void setMapZoom(float mapZoom) {
		this.mapZoom = mapZoom;
	}

	public int getSelectCityRadius() {
		return selectCityRadius;
	}

	public void setSelectCityRadius(int radius) {
		this.selectCityRadius = radius;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public List<String> getPushMessageRoad() {
		// Created lazily because the Parcel constructor leaves both push lists null.
		if (getPushMessageRoad == null) {
			getPushMessageRoad = new ArrayList<String>();
		}
		return getPushMessageRoad;
	}

	public void setGetPushMessageRoad(String getPushMessageRoad) {
		if (this.getPushMessageRoad == null) {
			this.getPushMessageRoad = new ArrayList<String>();
		}
		// Appends one road name instead of replacing the list; duplicates are kept.
		this.getPushMessageRoad.add(getPushMessageRoad);
	}

	public List<String> getPushMessageAddress() {
		if (getPushMessageAddress == null) {
			getPushMessageAddress = new ArrayList<String>();
		}
		return getPushMessageAddress;
	}

	public void setGetPushMessageAddress(String getPushMessageAddress) {
		if (this.getPushMessageAddress == null) {
			this.getPushMessageAddress = new ArrayList<String>();
		}
		// Appends one address in the same way; the list only grows.
		this.getPushMessageAddress.add(getPushMessageAddress);
	}


	/**
	 * The five flags travel as one boolean array in the order refresh, isLogin, isLoading,
	 * openInWifi, toastWifi. Fields left out of the parcel, including firstUse, the home and
	 * company values and the editor, start at their defaults.
	 */
	protected User(Parcel in) {
		locatedCity = in.readString();
		locatedCityCode = in.readString();
		locatedCityGPS = in.readParcelable(LatLng.class.getClassLoader());
		locatedAddress = in.readString();
		selectedCity = in.readString();
		selectedCityCode = in.readString();
		selectCityGPS = in.readParcelable(LatLng.class.getClassLoader());
		selectCityRadius = in.readInt();
		boolean[] b=new boolean[5];
		in.readBooleanArray(b);
		refresh = b[0];
		isLogin = b[1];
		isLoading = b[2];
		openInWifi = b[3];
		toastWifi = b[4];
		centerLatLng = in.readParcelable(LatLng.class.getClassLoader());
		// The entity travels through Java serialization rather than as a Parcelable.
		userInfoEntity = (UserInfoEntity) in.readSerializable();
		searchAddress = in.readString();
		mapZoom = in.readFloat();
		lastCity = in.readString();
		lastGps = in.readString();
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// Writes through the getters, so fallbacks are written instead of nulls. For example, with
		// no selected code and no located code, BJ is written and read back as the selected code.
		parcel.writeString(getLocatedCity());
		parcel.writeString(getLocatedCityCode());
		parcel.writeParcelable(getLocatedCityGPS(),0);
		parcel.writeString(getLocatedAddress());
		parcel.writeString(getSelectedCity());
		parcel.writeString(getSelectedCityCode());
		parcel.writeParcelable(getSelectCityGPS(),0);
		parcel.writeInt(getSelectCityRadius());
		parcel.writeBooleanArray(new boolean[]{refresh,isLogin,isLoading,openInWifi,toastWifi});
		parcel.writeParcelable(getCenterLatLng(),0);
		// getUserInfoEntity reads the login user from the database again, so the parcel carries
		// the stored user rather than the cached one.
		parcel.writeSerializable(getUserInfoEntity());
		parcel.writeString(getSearchAddress());
		parcel.writeFloat(getMapZoom());
		// Unset values are written as the fixed fallback city and coordinate string, so they are
		// not null after a round trip.
		parcel.writeString(getLastCity());
		parcel.writeString(getLastGps());
	}


	public static final Creator<User> CREATOR = new Creator<User>() {
		@Override
		public User createFromParcel(Parcel in) {
			return new User(in);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};

}
