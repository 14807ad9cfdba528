/*
 * Holds one sample point (timestamp, latitude, longitude, speed) and computes the great-circle
 * distance from it to a given position, caching the last result in distance.
 */
package com.belroria.lutu;

class TestSpeed {
    Integer timestamp;
    Double lat;
    Double lon;
    Integer speed;
    Long distance;
    /**
     * The radius is in kilometres, which gives getDistance its unit.
     */
    private static final double EARTH_RADIUS = 6378.137;
    private static double rad(double d)
    {
       return d * Math.PI / 180.0;
    }
    
    TestSpeed(Integer timestamp, Double lat, Double lon, Integer speed) {
       this.timestamp = timestamp;
       this.lat = lat;
       this.lon = lon;
       this.speed = speed;
    }
    
    public Integer getTimestamp() {
        return this.timestamp;
    }
    
    public Double getLat() {
        return this.lat;
    }
    public Double getLon() {
        return this.lon;
    }
    
    public Integer getSpeed() {
        return this.speed;
    }

    // Great-circle distance in kilometres (haversine formula)
    public Long getDistance(Double now_lat,Double now_lon) {
    	   double radLat1 = rad(now_lat);
    	   double radLat2 = rad(this.lat);
    	   double a = radLat1 - radLat2;
    	   double b = rad(now_lon) - rad(this.lon);
    	   double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) +
    	   Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
    	   s = s * EARTH_RADIUS;
    	   // Multiplying by 10000, rounding, then integer-dividing by 10000 truncates to whole
    	   // kilometres: 132.8 km gives 1328000 / 10000 = 132. The value is also cached in
    	   // distance.
    	   Long dis = Math.round(s * 10000) / 10000L;
    	   this.distance = dis;
    	   return dis;

    	}

    
 }
