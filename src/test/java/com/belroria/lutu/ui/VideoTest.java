package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.SeekBar;

import com.belroria.lutu.R;
import com.belroria.lutu.service.LocationChangeService;
import com.belroria.lutu.view.FancyCoverFlow;
import com.belroria.lutu.view.ItemSmallPM;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** A clip from a light-mode card: poster, loading, playing with its sound, pause, seek. */
public class VideoTest extends DetailTestCase {
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Test
	public void theClipPlaysPausesAndSeeks() {
		// the device decodes any clip and sound as 15 s long
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(15000, 300);
			}
		});
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		// at 建国门, where a card is a clip of 建国门内大街
		MainActivity main = startApp(39.9076, 116.412);
		FancyCoverFlow flow = cards(main);
		for (int i = 0; i < LocationChangeService.LightList.size(); i++)
			if (((ItemSmallPM) LocationChangeService.LightList.get(i)).nRT == 2)
				flow.setSelection(i);
		idle();
		flow.performItemClick(flow.getSelectedView(), flow.getSelectedItemPosition(), 0);
		// on a cellular network the app asks first
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_confirm).performClick();
		final ActivityVideo video = opened(main, ActivityVideo.class);
		assertEquals(View.VISIBLE, video.findViewById(R.id.iv_img_video).getVisibility());
		assertEquals(View.VISIBLE, video.findViewById(R.id.layoutLoading).getVisibility());
		assertTrue(texts(video), texts(video).contains("0kb/s"));

		// the clip reports its frame size, is prepared and plays: the poster and the loading go
		video.onVideoSizeChanged(players.get(players.size() - 1), 640, 360);
		waitFor("the first frames", new Callable<Boolean>() {
			public Boolean call() {
				return video.findViewById(R.id.layoutLoading).getVisibility() == View.GONE;
			}
		});
		assertEquals(View.GONE, video.findViewById(R.id.iv_img_video).getVisibility());
		waitForText(video, "00:01");
		assertTrue("the background sound plays", sound().isPlaying());

		click(video, R.id.imageButtonPlay);
		assertFalse(sound() != null && sound().isPlaying());
		final String paused = texts(video);
		advance(2000);
		assertEquals(paused, texts(video));
		click(video, R.id.imageButtonPlay);
		assertTrue(sound().isPlaying());

		SeekBar seek = (SeekBar) video.findViewById(R.id.seekBarPlayer);
		assertEquals(15000, seek.getMax());
		seek.setProgress(10000);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		waitForText(video, "00:10");
	}

	/** The looping background track GameSound plays, if any. */
	private MediaPlayer sound() {
		for (MediaPlayer p : players)
			if (shadowOf(p).getSourceResId() == R.raw.car_backgroud && shadowOf(p).getState() != ShadowMediaPlayer.State.END)
				return p;
		return null;
	}
}
