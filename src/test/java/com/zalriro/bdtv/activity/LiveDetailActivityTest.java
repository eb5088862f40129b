/*
 * Drives the live detail screen under Robolectric and checks what it plays, how it marks the
 * programme guide, and how it handles channel switching, rotation and the back key. `openChannel`
 * starts the main screen, opens the live tab and clicks a channel row. It then builds
 * `LiveDetailActivity` from the intent the main screen recorded and keeps its controller and
 * instance in fields. The tests read those fields, reach private state through `field`, and
 * compare guide rows with the EPG carried by the channel. The last test builds the screen directly
 * from a hand-made channel that has no URLs.
 */
package com.zalriro.bdtv.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalriro.bdtv.AppTestBase;
import com.zalriro.bdtv.R;
import com.zalriro.bdtv.bean.MAMChannelProgram;
import com.zalriro.bdtv.bean.MAMShelves;
import com.zalriro.bdtv.common.AppData;

import io.vov.vitamio.widget.VideoView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Job 7: the live detail screen, entered from the live tab's channel list. */
public class LiveDetailActivityTest extends AppTestBase {

	/**
	 * Set by `openChannel` or by the no-URL test; the tests that rotate need it, because only the
	 * controller can deliver a configuration change.
	 */
	private ActivityController<LiveDetailActivity> controller;
	/**
	 * Set only by `openChannel`, so `field` and every view lookup depend on `openChannel` having
	 * run first.
	 */
	private LiveDetailActivity live;

	/** Main screen → live tab → channel row; returns the channel the row handed over. */
	private MAMShelves openChannel(int row) {
		// The main screen is set up fully, not just created, so that clicking the tab has laid-out
		// views to act on.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.live_layout).performClick();
		ListView list = main.findViewById(R.id.live_listview);
		// The condition needs three rows and also three entries in the static `AppData.liveEpgMap`
		// before a row is clicked.
		waitUntil("channels and their programmes on air",
				() -> list.getAdapter().getCount() == 3 && AppData.liveEpgMap.size() == 3);
		// `getChildAt(row)` only returns laid-out rows, so `row` must be one of the three shown;
		// the row index also serves as position and id.
		list.performItemClick(list.getChildAt(row), row, row);
		// The intent is only recorded by the shadow, not launched, and the detail screen is built
		// from it, so it gets the same extras a real launch would.
		Intent intent = shadowOf(main).getNextStartedActivity();
		controller = Robolectric.buildActivity(LiveDetailActivity.class, intent).setup();
		live = controller.get();
		// The condition holds once the `video_progress` view is gone, so playback assertions run
		// after buffering.
		waitUntil("buffering end", () -> live.findViewById(R.id.video_progress).getVisibility() == View.GONE);
		// The channel is read back from the `video_info` extra, the same key the no-URL test uses
		// to build the screen directly.
		return (MAMShelves) intent.getSerializableExtra("video_info");
	}

	/**
	 * Reads a private field of `live` by reflection; renaming `path` or `fullScreenImg` in the
	 * activity makes this throw `NoSuchFieldException`.
	 */
	private Object field(String name) throws Exception {
		Field f = LiveDetailActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(live);
	}

	/**
	 * Reads a laid-out child, so the row must be visible in the list, not just present in the
	 * adapter.
	 */
	private static String rowText(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void playsChannelAndMarksGuideByClock() throws Exception {
		MAMShelves ch = openChannel(0);
		assertEquals("北斗新闻综合", ch.getCatalog().getChannelName());
		// The playing path must be the first URL of the channel the row handed over.
		assertEquals(ch.getUrls().get(0).getUrl(), field("path"));
		assertTrue(((VideoView) live.findViewById(R.id.live_videoview)).isPlaying());
		assertEquals(View.GONE, live.findViewById(R.id.download_rate).getVisibility());
		assertEquals(View.GONE, live.findViewById(R.id.load_rate).getVisibility());

		List<MAMChannelProgram> progs = ch.getEpgs().get(0).getEpg();
		// `onAir` ends as the last programme started at or before now. For starts at 8:00, 10:00
		// and 12:00 with the clock at 11:00 it is 1, so rows 0, 1 and 2 expect 回看, 正在直播 and 预告. If
		// nothing has started it stays -1 and every row expects 预告.
		int onAir = -1;
		for (int i = 0; i < progs.size(); i++)
			if (progs.get(i).getStarttime() <= System.currentTimeMillis())
				onAir = i;
		ListView guide = live.findViewById(R.id.programbill_today);
		// Counting children rather than adapter items also checks that every programme row is laid
		// out.
		assertEquals(progs.size(), guide.getChildCount());
		for (int i = 0; i < progs.size(); i++) {
			assertEquals(progs.get(i).getName(), rowText(guide, i, R.id.artcle_title_txt));
			assertEquals("row " + i, i < onAir ? "回看" : i == onAir ? "正在直播" : "预告",
					rowText(guide, i, R.id.artcle_text));
		}

		// Matches the `tvlog` log tag with the exact message `callbackEPG`.
		waitUntil("the EPG answer", () -> ShadowLog.getLogsForTag("tvlog").stream()
				.anyMatch(l -> "callbackEPG".equals(l.msg)));
	}

	@Test
	public void switchChannelChangesVideoAndGuide() throws Exception {
		openChannel(0);
		View tabs = live.findViewById(R.id.indicator);
		((android.view.ViewGroup) tabs).getChildAt(1).performClick();
		settle();
		ListView channels = live.findViewById(R.id.live_program_list);
		assertEquals(3, channels.getChildCount());
		assertEquals("北斗影视", rowText(channels, 1, R.id.artcle_textview1));

		// The click goes to the row's `content_layout`, not to the row itself.
		channels.getChildAt(1).findViewById(R.id.content_layout).performClick();
		waitUntil("buffering end", () -> live.findViewById(R.id.video_progress).getVisibility() == View.GONE);
		// The expected channel is taken by the same index from `AppData.liveRadioList`, so the
		// test relies on that list's order matching the row order.
		MAMShelves other = AppData.liveRadioList.get(1);
		assertEquals(other.getUrls().get(0).getUrl(), field("path"));
		List<MAMChannelProgram> progs = other.getEpgs().get(0).getEpg();
		ListView guide = live.findViewById(R.id.programbill_today);
		assertEquals(progs.size(), guide.getChildCount());
		for (int i = 0; i < progs.size(); i++)
			assertEquals(progs.get(i).getName(), rowText(guide, i, R.id.artcle_title_txt));
	}

	@Test
	public void fullScreenRotatesAndBackLeavesLandscapeFirst() throws Exception {
		openChannel(0);
		ImageView full = (ImageView) field("fullScreenImg");
		full.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());

		// Changing qualifiers alone does not reach the activity; `configurationChange` below
		// delivers the new configuration.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		settle();
		// `assertSame` shows the activity handled the rotation itself instead of being recreated.
		assertSame(live, controller.get());
		assertEquals(R.drawable.video_return, shadowOf(full.getDrawable()).getCreatedFromResId());
		View video = live.findViewById(R.id.live_videoview);
		// After rotation the video must fill the display, with its height and width equal to the
		// display metrics.
		assertEquals(live.getResources().getDisplayMetrics().heightPixels, video.getHeight());
		assertEquals(live.getResources().getDisplayMetrics().widthPixels, video.getWidth());

		// In landscape the return icon only asks for portrait and must not finish the screen.
		live.findViewById(R.id.return_icon).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
		assertFalse(live.isFinishing());
		// the back key too, pressed and released
		live.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// The qualifiers are still landscape here, so the back key, pressed and released, must
		// again only request portrait.
		live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
		assertFalse(live.isFinishing());

		// Once truly back in portrait, the icon returns to the full-screen drawable and the back
		// key finishes the activity.
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		settle();
		assertEquals(R.drawable.video_full_screen, shadowOf(full.getDrawable()).getCreatedFromResId());
		live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(live.isFinishing());
	}

	@Test
	public void guideShowsTomorrowAsUpcoming() throws Exception {
		// Index 1 of the channel's EPG list is the data expected in the tomorrow list.
		List<MAMChannelProgram> progs = openChannel(0).getEpgs().get(1).getEpg();
		ListView tomorrow = live.findViewById(R.id.programbill_tomorrow);
		assertTrue(tomorrow.isShown());
		assertEquals(progs.size(), tomorrow.getChildCount());
		for (int i = 0; i < progs.size(); i++) {
			assertEquals(progs.get(i).getName(), rowText(tomorrow, i, R.id.artcle_title_txt));
			// Every programme for tomorrow is marked 预告, whatever the clock reads.
			assertEquals("预告", rowText(tomorrow, i, R.id.artcle_text));
		}
	}

	@Test
	public void channelWithoutUrlShowsTheErrorAndRotates() {
		// The channel has only a uuid and an empty URL list; every other field is left as Gson's
		// default.
		MAMShelves ch = new Gson().fromJson("{\"uuid\":\"tv09\",\"urls\":[]}", MAMShelves.class);
		// The main screen is bypassed here, and the screen is built from a hand-made intent.
		controller = Robolectric.buildActivity(LiveDetailActivity.class, new Intent().putExtra("video_info", ch)).setup();
		assertEquals("播放地址错误", ShadowToast.getTextOfLatestToast());
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		// Rotating after the error toast must leave the screen running.
		assertFalse(controller.get().isFinishing());
	}
}
