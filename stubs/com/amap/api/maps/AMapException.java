// Stand-in for the AMap SDK class AMapException: an error of the map, location or offline-map service.
package com.amap.api.maps;

public class AMapException extends Exception {

	private final int errorCode;

	public AMapException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	/** 0 means no error. */
	public int getErrorCode() {
		return errorCode;
	}
}
