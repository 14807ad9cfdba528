// Stand-in for the AMap navigation SDK's NaviInfo: the distance and time left, sent on each fix while navigating.
package com.amap.api.navi.model;

public class NaviInfo {

	private final int remainDistance;
	private final int remainTime;

	public NaviInfo(int remainDistance, int remainTime) {
		this.remainDistance = remainDistance;
		this.remainTime = remainTime;
	}

	/** Metres to the destination along the route. */
	public int getRemainDistance() {
		return remainDistance;
	}

	/** Seconds to the destination. */
	public int getRemainTime() {
		return remainTime;
	}
}
