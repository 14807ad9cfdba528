// Stand-in for the AMap SDK class OfflineMapCity: a city's offline map package and its download state.
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {

	private final String city;
	private final long size;
	private int state, completeCode;

	OfflineMapCity(String city, long size, int state) {
		this.city = city;
		this.size = size;
		this.state = state;
	}

	String getCity() {
		return city;
	}

	/** Package size in bytes. */
	public long getSize() {
		return size;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/** Downloaded part in percent. */
	public int getcompleteCode() {
		return completeCode;
	}

	void setCompleteCode(int completeCode) {
		this.completeCode = completeCode;
	}
}
