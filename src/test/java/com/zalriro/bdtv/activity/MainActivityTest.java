/*
 * Drives `MainActivity` under Robolectric through its five bottom tabs: head, live, news,
 * click-play and circle. It checks page switching, title bar contents, list loading, paging and
 * the intents rows start. `start` builds the screen and waits for the head news, and `activity`
 * then serves every helper. `fragment` and `shownPage` find a tab's fragment and the child page
 * its pager shows, so lookups stay inside that tab. Several tests read the static `AppData` lists
 * the tabs fill. The receiver test uses the controller to pause and resume the screen.
 */
package com.zalriro.bdtv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalriro.bdtv.AppTestBase;
import com.zalriro.bdtv.R;
import com.zalriro.bdtv.bean.MAMChannelProgram;
import com.zalriro.bdtv.bean.News;
import com.zalriro.bdtv.common.AppData;
import com.zalriro.bdtv.fragment.CircleFragment;
import com.zalriro.bdtv.fragment.ClickPlayFragment;
import com.zalriro.bdtv.fragment.HeadFragment;
import com.zalriro.bdtv.fragment.NewsFragment;
import com.zalriro.bdtv.view.ControlScrollPager;
import com.zalriro.bdtv.view.MViewFlow;
import com.zalriro.bdtv.view.RefreshableView;
import com.zalriro.bdtv.view.ViewPagerNormalIndicator;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The five tabs of the main screen, as a user drives them. */
public class MainActivityTest extends AppTestBase {

	/**
	 * Set by `start` or directly by a test; every helper reads from it, so it must be set first.
	 */
	private MainActivity activity;

	private void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The condition needs at least one head news row.
		waitUntil("the head news", () -> headList().getCount() > 0);
	}

	private <T extends Fragment> T fragment(Class<T> type) {
		// Scans only the top-level fragments and returns the first of the given type. The
		// `AssertionError` fires when that tab's fragment has not been added yet.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private View headView(int id) {
		// The lookup is limited to the head fragment's view because the same ids, such as
		// `head_news_list`, also occur in the news tab's pages.
		return fragment(HeadFragment.class).getView().findViewById(id);
	}

	private ListView headList() {
		return (ListView) headView(R.id.head_news_list);
	}

	/** The page now shown by a tab's own pager (its child fragment the user sees). */
	private static View shownPage(Fragment tab) {
		// Returns the first child fragment that is marked visible to the user and has a view. It
		// is null until the pager has made one, so callers check for null inside their wait
		// conditions.
		for (Fragment f : tab.getChildFragmentManager().getFragments()) {
			if (f.getUserVisibleHint() && f.getView() != null) {
				return f.getView();
			}
		}
		return null;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String titles(ViewGroup strip) {
		// Joins the strip's tab texts with `/`, giving for example `本地/国内/体育`; every child must be
		// a `TextView`.
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < strip.getChildCount(); i++) {
			b.append(i == 0 ? "" : "/").append(((TextView) strip.getChildAt(i)).getText());
		}
		return b.toString();
	}

	private static int drawableId(ImageView view) {
		Drawable d = view.getDrawable();
		// Relies on the shadow recording which resource a drawable was created from, so icons can
		// be compared by id.
		return shadowOf(d).getCreatedFromResId();
	}

	private Intent nextStarted() {
		// Each call consumes one recorded start, so two clicks need two calls, in the same order.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void tabsSwitchThePageTheTitleBarAndTheSelectedTab() {
		start();
		int[] tabs = {R.id.head_layout, R.id.live_layout, R.id.news_layout, R.id.click_play_layout, R.id.circle_layout};
		int[] labels = {R.id.head_title_txt, R.id.live_title_txt, R.id.news_title_txt, R.id.click_play_title_txt,
				R.id.circle_title_txt};
		// The live and click-play titles are literal texts; the other three come from string
		// resources.
		String[] titles = {activity.getString(R.string.title_space_head), "电视", activity.getString(R.string.title_space_news),
				"频道", activity.getString(R.string.title_space_circle)};
		int selected = activity.getResources().getColor(R.color.bottom_txt_selected);
		int gray = activity.getResources().getColor(R.color.bottom_txt_gray);
		ControlScrollPager pager = (ControlScrollPager) activity.findViewById(R.id.main_viewpager);
		LinearLayout titleBar = (LinearLayout) activity.findViewById(R.id.title_center_layout);
		// The loop goes from the last tab to the first, so every click changes the selection; the
		// screen starts on tab 0, which is only clicked last.
		for (int i = 4; i >= 0; i--) {
			activity.findViewById(tabs[i]).performClick();
			assertEquals(i, pager.getCurrentItem());
			for (int j = 0; j < tabs.length; j++) {
				// Exactly one tab is selected, and only its label has the selected colour.
				assertEquals(i == j, activity.findViewById(tabs[j]).isSelected());
				assertEquals(i == j ? selected : gray, ((TextView) activity.findViewById(labels[j])).getCurrentTextColor());
			}
			View title = titleBar.getChildAt(0);
			// The title bar's first child is either a plain text view or a two-tab switch; in the
			// switch, the left tab must be selected and holds the title.
			if (title instanceof RelativeLayout) {
				// the two-tab switch, its left tab selected
				assertTrue(title.findViewById(R.id.tab_left).isSelected());
				title = title.findViewById(R.id.tab_left);
			}
			assertEquals(titles[i], ((TextView) title).getText().toString());
		}
	}

	@Test
	public void circleTabShowsItsTitleAndPage() {
		start();
		activity.findViewById(R.id.circle_layout).performClick();
		settle();
		assertEquals(activity.getString(R.string.title_space_circle),
				((TextView) ((LinearLayout) activity.findViewById(R.id.title_center_layout)).getChildAt(0)).getText());
		assertTrue(fragment(CircleFragment.class).getView().isShown());
	}

	@Test
	public void backPressedTwiceExits() {
		start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Both presses come straight after each other: the first only shows the toast, and the
		// second finishes.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void headShowsTopNewsAndABannerThatFlows() {
		start();
		ListView list = headList();
		// The first page holds ten rows, and row 1 carries the video corner icon.
		assertEquals(10, list.getCount());
		assertEquals("北斗地铁三号线今日开通运营", text(list.getChildAt(0), R.id.item_title));
		assertEquals(R.drawable.icon_type_video, drawableId((ImageView) list.getChildAt(1).findViewById(R.id.down_right_corner_image)));
		TextView caption = (TextView) headView(R.id.tv_topic);
		ImageView badge = (ImageView) headView(R.id.type_img);
		MViewFlow flow = (MViewFlow) headView(R.id.viewflow);
		assertEquals(4, flow.getAdapter().getCount());
		assertEquals("北斗市召开2024年经济工作会议", caption.getText().toString());
		assertEquals(R.drawable.icon_type_news_banner, drawableId(badge));

		// by itself, every few seconds
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("视频：春到北斗 花开满城", caption.getText().toString());
		assertEquals(R.drawable.icon_type_video_banner, drawableId(badge));
		// and by a swipe to the left
		long t = SystemClock.uptimeMillis();
		// The swipe moves 260 px left in 20 px steps, from x 300 to 40, and must advance one more
		// slide, changing the caption and badge.
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 50, 0));
		for (int x = 280; x >= 40; x -= 20) {
			flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, x, 50, 0));
		}
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 40, 50, 0));
		assertEquals("专题：2024北斗城市马拉松", caption.getText().toString());
		assertEquals(R.drawable.icon_type_specific_banner, drawableId(badge));
	}

	@Test
	public void headRowsAndSlidesOpenTheDetailOrTheTopic() {
		start();
		ListView list = headList();
		// Row 0 is a plain news item and opens the detail screen with a `News` extra. Row 2 opens
		// `SubjectActivity` with only an id string.
		list.getChildAt(0).findViewById(R.id.root_layout).performClick();
		Intent detail = nextStarted();
		assertEquals(NewsDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", ((News) detail.getSerializableExtra("news")).getNewsid());
		list.getChildAt(2).findViewById(R.id.root_layout).performClick();
		Intent topic = nextStarted();
		assertEquals(SubjectActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals("501", topic.getStringExtra("news"));

		MViewFlow flow = (MViewFlow) headView(R.id.viewflow);
		// The slide is selected first so that `getSelectedView` returns slide 2, whose click must
		// carry id 502.
		flow.setSelection(2);
		flow.getSelectedView().performClick();
		assertEquals("502", nextStarted().getStringExtra("news"));
	}

	@Test
	public void headPagesOnAtTheFooterWithoutJumpingAndReloadsOnPullDown() {
		start();
		RefreshableView refresh = (RefreshableView) headView(R.id.refresh_root);
		ScrollView scroll = (ScrollView) headView(R.id.my_scrollview);
		// `scrollTo` is clamped to the farthest reachable offset, and `bottom > 0` proves the
		// content is taller than the viewport.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		int bottom = scroll.getScrollY();
		assertTrue(bottom > 0);
		// Dragging up by 600 px at the footer must add the second page, going from 10 to 12 rows,
		// without moving the scroll position.
		drag(refresh, -600);
		waitUntil("page 2", () -> headList().getCount() == 12);
		assertEquals("北斗图书馆新馆向市民开放", text(headList().getChildAt(10), R.id.item_title));
		assertEquals(bottom, scroll.getScrollY());

		scroll.scrollTo(0, 0);
		// Dragging down by 600 px at the top must replace the list with page one, so the count
		// drops back to 10.
		drag(refresh, 600);
		waitUntil("page 1 again", () -> headList().getAdapter().getCount() == 10);
		assertEquals("北斗地铁三号线今日开通运营", text(headList().getChildAt(0), R.id.item_title));
	}

	@Test
	public void liveTabListsTvChannelsWithTheProgrammeOnAirAndRadioOnTheRightTab() {
		start();
		activity.findViewById(R.id.live_layout).performClick();
		ListView tv = (ListView) activity.findViewById(R.id.live_listview);
		waitUntil("tv channels and what they play", () -> tv.getCount() == 3 && AppData.liveEpgMap.size() == 3);
		List<MAMChannelProgram> guide = AppData.liveRadioList.get(0).getEpgs().get(0).getEpg();
		// `onAir` starts at 0 and moves on while the next programme started strictly before now.
		// So the first programme is expected even if none has started. For starts at 8:00 and
		// 10:00 with the clock at 9:00, it stays 0.
		int onAir = 0;
		while (onAir + 1 < guide.size() && guide.get(onAir + 1).getStarttime() < System.currentTimeMillis()) {
			onAir++;
		}
		// A fresh row is built from the adapter instead of reading a laid-out child, so the row's
		// visibility does not matter.
		View row = tv.getAdapter().getView(0, null, tv);
		assertEquals("北斗新闻综合", text(row, R.id.live_program_title));
		assertEquals(guide.get(onAir).getName(), text(row, R.id.live_program_name));

		LinearLayout titleBar = (LinearLayout) activity.findViewById(R.id.title_center_layout);
		TextView right = (TextView) titleBar.getChildAt(0).findViewById(R.id.tab_right);
		assertEquals("广播", right.getText().toString());
		// The right tab of the title switch shows radio. Its list must load two channels and
		// replace the TV list on screen.
		right.performClick();
		assertTrue(right.isSelected());
		ListView radio = (ListView) activity.findViewById(R.id.broadcast_list);
		waitUntil("radio channels", () -> radio.getCount() == 2);
		assertTrue(radio.isShown());
		assertFalse(tv.isShown());
		assertEquals("北斗新闻广播", text(radio.getAdapter().getView(0, null, radio), R.id.live_program_title));
	}

	@Test
	public void newsTabMakesColumnTabsWhosePagesLoadAndPageOn() {
		start();
		activity.findViewById(R.id.news_layout).performClick();
		NewsFragment news = fragment(NewsFragment.class);
		ViewPagerNormalIndicator strip = (ViewPagerNormalIndicator) news.getView().findViewById(R.id.indicator);
		waitUntil("the columns", () -> strip.getChildCount() == 3);
		assertEquals("本地/国内/体育", titles(strip));
		// The condition re-reads the shown page on every check, because the page may not exist yet
		// when waiting starts.
		waitUntil("the first column's news", () -> shownPage(news) != null
				&& ((ListView) shownPage(news).findViewById(R.id.head_news_list)).getCount() == 5);
		assertEquals("北斗市新建十座口袋公园",
				text(((ListView) shownPage(news).findViewById(R.id.head_news_list)).getChildAt(0), R.id.item_title));

		// Clicking strip tab 1 must move the news pager to item 1. The page is then re-read,
		// because the shown page has changed.
		strip.getChildAt(1).performClick();
		settle();
		assertEquals(1, ((ControlScrollPager) news.getView().findViewById(R.id.pager)).getCurrentItem());
		View page = shownPage(news);
		ListView list = (ListView) page.findViewById(R.id.head_news_list);
		waitUntil("the second column's news", () -> list.getCount() == 10
				&& "全国春运客流创历史新高".equals(text(list.getChildAt(0), R.id.item_title)));
		// Row 9 is selected before the drag so the list sits at its end; the drag must then add
		// the second page, from 10 to 13 rows.
		list.setSelection(9);
		settle();
		drag(page.findViewById(R.id.refresh_root), -600);
		waitUntil("the second page", () -> list.getCount() == 13);
	}

	@Test
	public void clickPlayTabShowsChannelSectionsAndProgrammeColumnsOnTheRightTab() {
		start();
		activity.findViewById(R.id.click_play_layout).performClick();
		ClickPlayFragment clickPlay = fragment(ClickPlayFragment.class);
		ViewPagerNormalIndicator strip = (ViewPagerNormalIndicator) clickPlay.getView().findViewById(R.id.indicator);
		waitUntil("the channels", () -> strip.getChildCount() == 2);
		assertEquals("综艺频道/影视频道", titles(strip));
		waitUntil("the channel's sections", () -> shownPage(clickPlay) != null
				&& ((ViewGroup) shownPage(clickPlay).findViewById(R.id.click_item_layout)).getChildCount() == 2);
		// The first section of the shown channel page must be the hot variety section, with six
		// grid items.
		ViewGroup section = (ViewGroup) ((ViewGroup) shownPage(clickPlay).findViewById(R.id.click_item_layout)).getChildAt(0);
		assertEquals("热门综艺", text(section, R.id.title_item_txt));
		assertEquals(6, ((GridView) section.findViewById(R.id.click_grid)).getCount());
		// The section's more button must start `ClickLntvProgramMoreActivity` with the section's
		// uuid and title as string extras.
		section.findViewById(R.id.more_layout).performClick();
		Intent more = nextStarted();
		assertEquals(ClickLntvProgramMoreActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("sec-zy-hot", more.getStringExtra("uuid"));
		assertEquals("热门综艺", more.getStringExtra("title"));

		LinearLayout titleBar = (LinearLayout) activity.findViewById(R.id.title_center_layout);
		// The right tab of the title switch must swap the strip to programme columns and their
		// sections. Both are polled, because they load after the click.
		titleBar.getChildAt(0).findViewById(R.id.tab_right).performClick();
		waitUntil("the programme columns", () -> "北斗讲堂/健康之路".equals(titles(strip)));
		waitUntil("the column's sections", () -> {
			ViewGroup sections = (ViewGroup) shownPage(clickPlay).findViewById(R.id.click_item_layout);
			return sections.getChildCount() == 2 && "历史讲堂".equals(text(sections.getChildAt(0), R.id.title_item_txt));
		});
	}

	@Test
	public void headShownAgainPagesOnFromPageTwo() {
		start();
		activity.findViewById(R.id.live_layout).performClick();
		settle();
		activity.findViewById(R.id.head_layout).performClick();
		// After leaving for the live tab and coming back, the head list must hold page one's ten
		// rows again.
		waitUntil("page 1 again", () -> headList().getAdapter().getCount() == 10);
		ScrollView scroll = (ScrollView) headView(R.id.my_scrollview);
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		drag(headView(R.id.refresh_root), -600);
		// Reaching 12 rows means the next footer load after the return adds page two's two rows to
		// the ten.
		waitUntil("page 2", () -> headList().getCount() == 12);
	}

	@Test
	public void newsPagesTakeOnlyTheirOwnListAndListenOnlyWhileResumed() {
		// The controller is kept here, unlike in `start`, because the test later pauses and
		// resumes the screen.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		activity = main.get();
		activity.findViewById(R.id.news_layout).performClick();
		NewsFragment news = fragment(NewsFragment.class);
		ViewPagerNormalIndicator strip = (ViewPagerNormalIndicator) news.getView().findViewById(R.id.indicator);
		waitUntil("the columns", () -> strip.getChildCount() == 3 && shownPage(news) != null);
		ListView first = (ListView) shownPage(news).findViewById(R.id.head_news_list);
		waitUntil("the first column's news", () -> first.getCount() == 5);
		strip.getChildAt(1).performClick();
		settle();
		ListView second = (ListView) shownPage(news).findViewById(R.id.head_news_list);
		waitUntil("the second column's news", () -> second.getCount() == 10);
		// The first page keeps its five rows after the second page loads ten, so a column's data
		// reaches only its own list.
		assertEquals(5, first.getCount());

		// the click-play pages next to the news tab listen too, while the screen is resumed
		Intent[] updates = {new Intent("com.zalriro.bdtv.activity.udpatelist"),
				new Intent("BROADBASE_CLICK_PLAY_CHANNEL_HOMEPAGE_DATA")};
		// The condition needs a receiver for the click-play action; the other action is checked
		// only after the pause.
		waitUntil("the click-play pages", () -> shadowOf(activity.getApplication()).hasReceiverForIntent(updates[1]));
		// While paused, no receiver may remain for either action, and after resuming both must be
		// registered again.
		main.pause();
		for (Intent update : updates) {
			assertFalse(update.getAction(), shadowOf(activity.getApplication()).hasReceiverForIntent(update));
		}
		main.resume();
		for (Intent update : updates) {
			assertTrue(update.getAction(), shadowOf(activity.getApplication()).hasReceiverForIntent(update));
		}
	}

	@Test
	public void clickPlayPageRebuiltWithBothListsCachedKeepsTheChannelTabs() {
		start();
		activity.findViewById(R.id.click_play_layout).performClick();
		// Both static lists must be filled, the channel columns and the programme columns, each
		// with two entries.
		waitUntil("both tab sets", () -> AppData.channelColumnList.size() == 2 && AppData.programConlumnList.size() == 2);
		activity.findViewById(R.id.head_layout).performClick();
		settle();
		// The screen moves away to head and then to the news tab.
		activity.findViewById(R.id.news_layout).performClick();
		settle();
		ViewGroup strip = (ViewGroup) fragment(ClickPlayFragment.class).getView().findViewById(R.id.indicator);
		// After those switches, the click-play strip must still show the channel tabs, not the
		// programme columns.
		assertEquals("综艺频道/影视频道", titles(strip));
	}

	@Test
	public void headPagesOnAtTheFooterWithPullDownOff() {
		start();
		RefreshableView refresh = (RefreshableView) headView(R.id.refresh_root);
		// With pull-down turned off, the footer drag must still load page two.
		refresh.setRefreshEnabled(false);
		ScrollView scroll = (ScrollView) headView(R.id.my_scrollview);
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		drag(refresh, -600);
		waitUntil("page 2", () -> headList().getCount() == 12);
	}
}
