// Stand-in for the AMap navigation SDK's AMapNaviViewOptions: the settings a navigation view is given.
package com.amap.api.navi;

public class AMapNaviViewOptions {

	boolean screenAlwaysBright;

	/** The stand-in view has no settings menu, night look, traffic or camera layers, or topics: these are taken and left. */
	public void setSettingMenuEnabled(boolean enabled) {
	}

	public void setNaviNight(boolean night) {
	}

	public void setTrafficInfoUpdateEnabled(boolean enabled) {
	}

	public void setCameraInfoUpdateEnabled(boolean enabled) {
	}

	public void setNaviViewTopic(int topic) {
	}

	/** Routes are not recalculated by the stand-in's guidance, so these are taken and left too. */
	public void setReCalculateRouteForYaw(boolean enabled) {
	}

	public void setReCalculateRouteForTrafficJam(boolean enabled) {
	}

	public void setScreenAlwaysBright(boolean bright) {
		screenAlwaysBright = bright;
	}
}
