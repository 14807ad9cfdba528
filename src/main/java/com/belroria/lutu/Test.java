/*
 * Builds a fixed list of sample points and thins it into resultSpeedList. The list is sorted once
 * by distance from a starting position. The loop then repeatedly takes the head of the list,
 * removes every point within 500 of the current position, and moves the current position to the
 * new head. The comparator reads the mutable now_lat/now_lon fields, so it depends on their value
 * at sort time. Everything runs from the constructor.
 */
package com.belroria.lutu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class Test {
	ArrayList<TestSpeed> testSpeedList = new ArrayList<TestSpeed>();
	ArrayList<TestSpeed> resultSpeedList = new ArrayList<TestSpeed>();
	Double now_lat;
	Double now_lon;
	public Test() {
		go();
		
	}
	public void go() {
		getTestSpeeds();
		System.out.println(testSpeedList);
		TimestampCompare timestampCompare = new TimestampCompare();
        now_lat = 130.238737;
		now_lon = 39.123753;
        // The sort uses the starting position only; later heads follow this same order rather than
        // the distance from each new position.
        Collections.sort(testSpeedList,timestampCompare);

		// Each pass removes at least the point just added, since it lies at distance 0 from the
		// current position, so the loop ends. With this data the two clusters are about 130 km
		// apart, so the first pass empties the list and one point is kept.
		while (testSpeedList.size()>=1) {
			resultSpeedList.add(testSpeedList.get(0));
			sortTestSpeeds();
		}
		
	}
	
	void sortTestSpeeds() {
		for (Iterator<TestSpeed> it = testSpeedList.iterator(); it.hasNext();) {
			TestSpeed t = it.next();
			Long dis = t.getDistance(now_lat, now_lon);
			// Distances are whole kilometres, so this threshold is 500 km.
			if(dis <=500L)
				it.remove();
		}
		if (testSpeedList.isEmpty())
			return;
		now_lat = testSpeedList.get(0).getLat();
		now_lon = testSpeedList.get(0).getLon();
	}

	void getTestSpeeds() {
		addTestSpeed("12375328/130.238737/39.123753/15");
		addTestSpeed("12375329/130.238738/39.123754/15");
		addTestSpeed("12375330/130.238739/39.123755/15");
		addTestSpeed("12375331/130.238740/39.123756/15");
		addTestSpeed("12375331/130.238741/39.123757/15");
		addTestSpeed("12375331/130.238742/39.123758/15");
		addTestSpeed("12375331/130.238743/39.123759/15");
		addTestSpeed("12375331/130.238744/39.123760/15");
		addTestSpeed("12375331/130.238745/39.123761/15");
		addTestSpeed("12375331/130.238746/39.123762/15");
		addTestSpeed("12375331/130.238747/39.123763/15");
		addTestSpeed("12375328/131.238737/40.123753/15");
		addTestSpeed("12375329/131.238738/40.123754/15");
		addTestSpeed("12375330/131.238740/40.123755/15");
		addTestSpeed("12375331/131.238740/40.123756/15");
		addTestSpeed("12375331/131.238741/40.123757/15");
		addTestSpeed("12375331/131.238742/40.123758/15");
		addTestSpeed("12375331/131.238743/40.123759/15");
		addTestSpeed("12375331/131.238744/40.123760/15");
		addTestSpeed("12375331/131.238745/40.123761/15");
		addTestSpeed("12375331/131.238746/40.123762/15");
		addTestSpeed("12375331/131.238747/40.123763/15");

	}

	void addTestSpeed(String lineToParse) {
		// Expects "timestamp/lat/lon/speed"; fewer tokens or non-numeric parts throw.
		String[] tokens = lineToParse.split("/");
        TestSpeed nextTestSpeed = new TestSpeed(Integer.parseInt(tokens[0]), Double.parseDouble(tokens[1]), Double.parseDouble(tokens[2]), Integer.parseInt(tokens[3]));
        testSpeedList.add(nextTestSpeed);
        
	}

	class TimestampCompare implements Comparator<TestSpeed> {
	    @Override
	    public int compare(TestSpeed one, TestSpeed two) {
	    	return one.getDistance(now_lat, now_lon).compareTo(two.getDistance(now_lat, now_lon));
	    }
	}
}
