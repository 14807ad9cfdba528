/*
 * Serializable holder of one route plan's time, distance, route and congestion strings, with
 * getters, setters and a toString that lists all four.
 */
package com.belroria.lutu.entity;

import java.io.Serializable;

/**
 * 线路详细信息实体类
 */
public class RouteLinePlanBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized plans readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 2234672039719308745L;
	
	/**
	 * 花费时间
	 */
	private String time;
	/**
	 * 公里
	 */
	private String km;
	/**
	 * 途经
	 */
	private String byWay;
	/**
	 * 拥堵情况
	 */
	private String Congestion;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Values are stored as strings, and no number parsing or unit conversion happens in this
	 * class.
	 */
	public String getKm() {
		return km;
	}

	public void setKm(String km) {
		this.km = km;
	}

	public String getByWay() {
		return byWay;
	}

	public void setByWay(String byWay) {
		this.byWay = byWay;
	}

	public String getCongestion() {
		return Congestion;
	}

	public void setCongestion(String congestion) {
		Congestion = congestion;
	}

	@Override
	public String toString() {
		return "RouteLinePlanBean{" +
				"time='" + time + '\'' +
				", km='" + km + '\'' +
				", byWay='" + byWay + '\'' +
				", Congestion='" + Congestion + '\'' +
				'}';
	}
}
