// Stand-in for the AMap search SDK's AMapException: a search request the stand-in refused.
package com.amap.api.services.core;

public class AMapException extends Exception {

	public AMapException(String message) {
		super(message);
	}
}
