package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.GridView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.belroria.lutu.R;
import com.belroria.lutu.entity.ItemPm;
import com.belroria.lutu.service.LocationChangeService;
import com.belroria.lutu.view.FancyCoverFlow;
import com.belroria.lutu.view.ItemSmallPM;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Opens the photo wall, PMInfoActivity, from the picture-mode card whose nRT is 2, built through
 * an ActivityController so that orientation changes can be replayed on the same activity. The
 * media player shadow answers every source with the same media info, so the clip can load and
 * play. The test reads the wall's texts and map markers, plays the clip past the cellular
 * question, switches to the other grid item, goes to landscape and back, then logs in to share and
 * checks the screenshot written to the external cache.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
/** The photo wall from a picture-mode card: numbered markers, the clip, full screen, share and screenshot. */
public class PhotoWallTest extends DetailTestCase {

	@Test
	public void theWallShowsNumberedItemsTurnsFullScreenAndTakesAScreenshot() {
		// at 建国门, the clip of 建国门内大街 chosen
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			// Every data source gets the same info, so whatever clip address the wall sets can be
			// prepared.
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(15000, 300);
			}
		});
		MainActivity main = startApp(39.9076, 116.412);
		// The light-mode cards are waited for before picture mode is switched on.
		cards(main);
		click(main, R.id.ib_pic);
		FancyCoverFlow flow = cards(main);
		// The loop runs over the whole list, so the last card with nRT 2 ends up selected.
		for (int i = 0; i < LocationChangeService.PMList.size(); i++)
			if (((ItemSmallPM) LocationChangeService.PMList.get(i)).nRT == 2)
				flow.setSelection(i);
		idle();
		flow.performItemClick(flow.getSelectedView(), flow.getSelectedItemPosition(), 0);
		// the wall, held here as the device turns it
		ActivityController<PMInfoActivity> screen = Robolectric.buildActivity(PMInfoActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup();
		PMInfoActivity wall = screen.get();
		idle();
		// The pattern allows any one-digit age in minutes and any clock times.
		assertTrue(texts(wall), texts(wall).matches("实景路况 \\| 24 \\| km/h \\| 从东向西 \\| \\d分钟前 距离511米 \\| 建国门内大街 \\| 24 \\| \\d\\d:\\d\\d \\| 东单北大街 \\| <10 \\| \\d\\d:\\d\\d \\| "));
		String numbers = "";
		for (Marker m : ((MapView) wall.findViewById(R.id.mapview)).getMap().getMapScreenMarkers())
			numbers += ((ItemPm) m.getObject()).nPos + ((ItemPm) m.getObject()).rs + " ";
		// Each marker gives its item's nPos then its road, in the order getMapScreenMarkers
		// returns them.
		assertEquals("2东单北大街 1建国门内大街 ", numbers);

		// the clip: its poster, then on a cellular network a question, loading, and it plays
		final View poster = wall.findViewById(R.id.iv_img_video);
		assertEquals(View.VISIBLE, poster.getVisibility());
		click(wall, R.id.iv_play);
		// Confirming plays over the cellular network; while loading, the play button is gone and
		// the poster still shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		assertEquals(View.VISIBLE, wall.findViewById(R.id.video_loading).getVisibility());
		assertEquals(View.GONE, wall.findViewById(R.id.iv_play).getVisibility());
		waitFor("the clip playing", new Callable<Boolean>() {
			public Boolean call() {
				return poster.getVisibility() == View.GONE;
			}
		});
		assertEquals(View.GONE, wall.findViewById(R.id.video_loading).getVisibility());

		// the other item: its picture and speed
		GridView items = (GridView) wall.findViewById(R.id.gridview);
		items.performItemClick(items.getChildAt(1), 1, 1);
		assertTrue(texts(wall), texts(wall).startsWith("实景路况 | <10 | km/h | "));

		// full screen and back
		click(wall, R.id.iv_change);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, wall.getRequestedOrientation());
		// Requesting landscape does not change the configuration by itself, so the qualifiers are
		// set and the change replayed; the map is then hidden and the top bar shown.
		RuntimeEnvironment.setQualifiers("+land");
		screen.configurationChange();
		assertEquals(View.GONE, wall.findViewById(R.id.mapview).getVisibility());
		assertEquals(View.VISIBLE, wall.findViewById(R.id.rl_img_top).getVisibility());
		click(wall, R.id.iv_img_back);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, wall.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+port");
		screen.configurationChange();
		assertEquals(View.VISIBLE, wall.findViewById(R.id.mapview).getVisibility());

		// share: log in first; the screenshot comes back from the share dialog
		click(wall, R.id.iv_share);
		// The first share tap asks for a login; only the second opens ActivityDialogShare.
		logIn(wall);
		click(wall, R.id.iv_share);
		ActivityDialogShare share = opened(wall, ActivityDialogShare.class);
		click(share, R.id.text_screenshot);
		back(share);
		File png = new File(wall.getExternalCacheDir(), "screenshot.png");
		assertTrue(png.exists());
		// Decoding the file and reading a positive width checks it holds a real image, which
		// native graphics mode draws.
		assertTrue(BitmapFactory.decodeFile(png.getPath()).getWidth() > 0);
		// After the share screen is closed, a dialog holding the screenshot view is showing.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.iv_screenshot) != null);
	}
}
