// Stand-in for the AMap navigation SDK's AMapTrafficStatus: the traffic state over a length of route.
package com.amap.api.navi.model;

public class AMapTrafficStatus {

	/** The stand-in has no traffic data: every stretch has this status. */
	public static final int UNKNOWN = 0;

	private final int length;
	private final int status;

	public AMapTrafficStatus(int length, int status) {
		this.length = length;
		this.status = status;
	}

	public int getLength() {
		return length;
	}

	public int getStatus() {
		return status;
	}
}
