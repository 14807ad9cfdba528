// Stand-in for the AMap SDK class UiSettings: which map controls and gestures are on.
package com.amap.api.maps;

/**
 * Only stores the flags; the stub map reads scrollGestures alone, whereas the SDK setters change
 * the shown controls and gestures.
 */
public final class UiSettings {

	boolean scrollGestures = true, zoomGestures = true, rotateGestures = true, tiltGestures = true;
	boolean zoomControls = true, scaleControls, myLocationButton;
	int logoPosition;

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGestures = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGestures = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGestures = enabled;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		tiltGestures = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControls = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButton = enabled;
	}

	public void setLogoPosition(int position) {
		logoPosition = position;
	}
}
