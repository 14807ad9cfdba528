/*
 * Serializable holder of one coordinate, its mean value and a color, with plain getters and
 * setters.
 */
package com.belroria.lutu.entity;

import com.amap.api.maps.model.LatLng;

import java.io.Serializable;

/**
 * 引导页坐标点实体类
 */
public class GuideLatLngBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 4683420170860199309L;

	private LatLng latLng;
	
	private double meanValue;
	
	private int color;

	public GuideLatLngBean(){}
	
	/**
	 * Leaves color at 0 until setColor is called.
	 */
	public GuideLatLngBean(LatLng latLng, double meanValue){
		this.latLng = latLng;
		this.meanValue = meanValue;
	}
	
	public LatLng getLatLng() {
		return latLng;
	}

	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}

	public double getMeanValue() {
		return meanValue;
	}

	public void setMeanValue(double meanValue) {
		this.meanValue = meanValue;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	
	
}
