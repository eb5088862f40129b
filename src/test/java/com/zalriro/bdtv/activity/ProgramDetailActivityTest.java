/*
 * Drives `ProgramDetailActivity` under Robolectric and checks playback, the catalogue text, the
 * description toggle, orientation handling and the error path. `openVideo` starts the main screen,
 * opens the click-play tab, searches the window for the first filled section grid and clicks an
 * item. It then builds the detail screen from the recorded intent. Before each test the static
 * `mState` is set to 1, because static fields keep their values from one test to the next in the
 * same run. `field` reads private state of `detail` by reflection.
 */
package com.zalriro.bdtv.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalriro.bdtv.AppTestBase;
import com.zalriro.bdtv.R;
import com.zalriro.bdtv.bean.CommonClickPlayItem;
import com.zalriro.bdtv.view.AdaptGridView;

import io.vov.vitamio.widget.VideoView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 11: the programme detail screen, entered from a click-play section grid. */
public class ProgramDetailActivityTest extends AppTestBase {

	/**
	 * Set only by `openVideo`, so the view helpers depend on it having run.
	 */
	private ProgramDetailActivity detail;

	@Before
	public void collapsed() throws Exception {
		// Sets the activity's static `mState` to 1 so that every test starts from the same value,
		// whatever an earlier test left there.
		setStatic(ProgramDetailActivity.class, "mState", 1);
	}

	/** Main screen → click-play tab → first section grid → video at pos; returns the item. */
	private CommonClickPlayItem openVideo(int pos) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.click_play_layout).performClick();
		// A one-element array lets the lambda store the grid it finds, which a plain local
		// variable would not allow.
		AdaptGridView[] grid = new AdaptGridView[1];
		waitUntil("the section grids", () -> (grid[0] = findGrid(main.getWindow().getDecorView())) != null);
		// `getChildAt(pos)` only returns laid-out items, so `pos` must be one of the grid's shown
		// cells.
		grid[0].performItemClick(grid[0].getChildAt(pos), pos, pos);
		Intent intent = shadowOf(main).getNextStartedActivity();
		detail = Robolectric.buildActivity(ProgramDetailActivity.class, intent).setup().get();
		waitUntil("buffering end", () -> detail.findViewById(R.id.video_progress).getVisibility() == View.GONE);
		return (CommonClickPlayItem) intent.getSerializableExtra("programDetailInfo");
	}

	private static AdaptGridView findGrid(View v) {
		// A depth-first search that returns the first `click_grid` holding at least one item, so
		// empty grids are skipped. It casts to `AdaptGridView`, so the id must only be used on
		// that type.
		if (v.getId() == R.id.click_grid && ((AdaptGridView) v).getCount() > 0)
			return (AdaptGridView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AdaptGridView g = findGrid(((ViewGroup) v).getChildAt(i));
				if (g != null)
					return g;
			}
		return null;
	}

	private Object field(String name) throws Exception {
		Field f = ProgramDetailActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(detail);
	}

	private String text(int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	private int shown(int id) {
		return detail.findViewById(id).getVisibility();
	}

	@Test
	public void playsItemShowsCatalogAndTogglesDescription() throws Exception {
		CommonClickPlayItem item = openVideo(0);
		assertEquals("v101", item.getUuid());
		// The playing path must be the first URL of the item that was clicked.
		assertEquals(item.getUrls().get(0).getUrl(), field("path"));
		assertTrue(((VideoView) detail.findViewById(R.id.clickplay_videoview)).isPlaying());
		assertEquals("欢乐北斗人", text(R.id.scence_first));
		assertEquals(item.getCatalog().getDescription(), text(R.id.intro_value));
		assertEquals("郭小乐,岳大鹏", text(R.id.protagonist_txt));
		assertEquals("张卫", text(R.id.director_txt));
		assertEquals("2023", text(R.id.time_txt));
		assertEquals("国语", text(R.id.language_txt));
		assertEquals("中国", text(R.id.area_value));
		assertEquals(View.VISIBLE, shown(R.id.play_list_layout));

		TextView intro = detail.findViewById(R.id.intro_value);
		// The description starts limited to two lines. Each click on `button` switches between
		// unlimited and two lines, and swaps which of the `close` and `open` views is shown.
		assertEquals(2, intro.getMaxLines());
		detail.findViewById(R.id.button).performClick();
		assertEquals(Integer.MAX_VALUE, intro.getMaxLines());
		assertEquals(View.VISIBLE, shown(R.id.close));
		assertEquals(View.GONE, shown(R.id.open));
		detail.findViewById(R.id.button).performClick();
		assertEquals(2, intro.getMaxLines());
		assertEquals(View.GONE, shown(R.id.close));
		assertEquals(View.VISIBLE, shown(R.id.open));
	}

	@Test
	public void typeOneHidesPlayListAndPlaybackEndReturnsToPortrait() throws Exception {
		CommonClickPlayItem item = openVideo(2);
		// Item 2 has type `1`, and for this type the play list is hidden.
		assertEquals("1", item.getType());
		assertEquals(View.GONE, shown(R.id.play_list_layout));

		((View) field("fullScreenImg")).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.getRequestedOrientation());
		// Polls up to 100 times, each time advancing the looper by 500 ms and sleeping 20 ms of
		// real time. That is at most 50 s of looper time, until playback ends and portrait is
		// requested.
		for (int i = 0; i < 100 && detail.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(20);
		}
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail.getRequestedOrientation());
	}

	@Test
	public void backInLandscapeOnlyReturnsToPortrait() {
		openVideo(0);
		// Only the qualifiers change here, with no configuration change delivered, yet the back
		// key must still just request portrait and leave the screen open.
		RuntimeEnvironment.setQualifiers("+land");
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail.getRequestedOrientation());
		assertFalse(detail.isFinishing());
	}

	@Test
	public void withoutItemOrUrlShowsTheErrorAndRotates() {
		CommonClickPlayItem noUrl = new Gson().fromJson("{\"uuid\":\"v9\",\"catalog\":{\"title\":\"t\"},\"urls\":[]}",
				CommonClickPlayItem.class);
		// Two cases: an intent with no item at all, and an item whose URL list is empty. Each must
		// show exactly one new toast with the error text.
		for (Intent intent : new Intent[] {new Intent(), new Intent().putExtra("programDetailInfo", noUrl)}) {
			int toasts = ShadowToast.shownToastCount();
			ActivityController<ProgramDetailActivity> c = Robolectric.buildActivity(ProgramDetailActivity.class, intent).setup();
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals("播放地址错误", ShadowToast.getTextOfLatestToast());
			RuntimeEnvironment.setQualifiers("+land");
			c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
			// The qualifiers are reset to portrait, so the next pass starts from portrait again.
			RuntimeEnvironment.setQualifiers("+port");
		}
	}
}
