package com.belroria.lutu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belroria.lutu.R;
import com.belroria.lutu.constant.Local;

import org.altalin.widget.GFragment;

/**
 * Panel shown while MainActivity plays a car trip back on the map: the trip totals, the distance
 * and time spent at each speed colour, and a clock of the trip time played so far. The clock steps
 * with the map marker (MainActivity.time less fast_time per GPS point, space_time seconds of trip
 * per step). The play button toggles double speed through MainActivity.fast_time.
 */
public class FragmentPlayBack extends GFragment {
	private static final int TICK = 0;
	private TextView tv_time2;
	private View tv_play;
	private float spaceTime;
	private double totalTime;
	private double playedTime;
	private boolean fast;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			playedTime = Math.min(playedTime + spaceTime, totalTime);
			showPlayedTime();
			if (playedTime < totalTime) {
				sendEmptyMessageDelayed(TICK, stepDelay());
			}
		}
	};

	@Override
	public View initView(Context context) {
		return LayoutInflater.from(context).inflate(R.layout.fragment_playback, null);
	}

	@Override
	public void initLayout(View vw) {
		super.initLayout(vw);
		tv_time2 = (TextView) vw.findViewById(R.id.tv_time2);
		tv_play = vw.findViewById(R.id.tv_play);
		setViewOnClickListener(R.id.tv_play);
		showTrip();
	}

	/**
	 * Fills the panel from the arguments MainActivity passes and restarts the clock at normal speed.
	 */
	private void showTrip() {
		Bundle args = getArguments();
		spaceTime = args.getFloat("space_time");
		double countTime = args.getDouble("count_time");
		totalTime = countTime * 60;
		playedTime = 0;
		setText(R.id.tv_count_mileage, args.getDouble("count_distance") + "");
		setText(R.id.tv_count_time, Math.round(countTime) + "");
		setText(R.id.tv_speed2, args.getInt("speed") + "");
		setText(R.id.tv_red_dis, km(args.getFloat("red")) + "");
		setText(R.id.tv_orange_dis, km(args.getFloat("orange")) + "");
		setText(R.id.tv_green_dis, km(args.getFloat("green")) + "");
		setText(R.id.tv_red_time, minutes(args.getInt("redCount")) + "");
		setText(R.id.tv_orange_time, minutes(args.getInt("orangeCount")) + "");
		setText(R.id.tv_green_time, minutes(args.getInt("greenCount")) + "");
		setFast(false);
		showPlayedTime();
		handler.removeMessages(TICK);
		handler.sendEmptyMessageDelayed(TICK, stepDelay());
	}

	private void setText(int id, String text) {
		((TextView) vwFragment.findViewById(id)).setText(text);
	}

	// Metres to kilometres with one decimal, rounded as MainActivity does for the trip total.
	private double km(float metres) {
		return Math.round(metres / 100.0) / 10.0;
	}

	// Each GPS leg stands for space_time seconds of the trip.
	private long minutes(int legs) {
		return Math.round(legs * spaceTime / 60.0);
	}

	private long stepDelay() {
		return Math.max(0, (long) Local.G_MAP_MGR.time - Local.G_MAP_MGR.fast_time);
	}

	private void showPlayedTime() {
		long sec = Math.round(playedTime);
		tv_time2.setText(String.format("%02d:%02d", sec / 60, sec % 60));
	}

	private void setFast(boolean isFast) {
		fast = isFast;
		// Halving each step doubles the speed of the marker and of this clock alike.
		Local.G_MAP_MGR.fast_time = fast ? (long) (Local.G_MAP_MGR.time / 2) : 0;
		tv_play.setBackgroundResource(fast ? R.drawable.btn_play : R.drawable.btn_fast_play);
	}

	@Override
	public void onClick(View vw) {
		super.onClick(vw);
		if (vw.getId() == R.id.tv_play) {
			setFast(!fast);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// FMain.turnToFragment shows an existing panel again with the new trip merged into its
		// arguments.
		if (hidden) {
			handler.removeMessages(TICK);
			setFast(false);
		} else {
			showTrip();
		}
	}

	@Override
	public void onDestroyView() {
		handler.removeMessages(TICK);
		Local.G_MAP_MGR.fast_time = 0;
		super.onDestroyView();
	}
}
