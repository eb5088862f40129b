/*
 * Tests the screens that the main tabs open. open() starts MainActivity, taps a tab and then
 * either a head-news row or the first "more" link, and returns the intent the app started. Each
 * test builds the target activity from that intent. The tests check the news detail's WebView url
 * and the topic's title and categories, including switching category. For the "more" list they
 * check paging up and down with drags, no repeated items, and reuse of AppData.moreProgramMap when
 * the screen is opened again.
 */
package com.zalriro.bdtv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalriro.bdtv.AppTestBase;
import com.zalriro.bdtv.R;
import com.zalriro.bdtv.bean.CommonClickPlayItem;
import com.zalriro.bdtv.bean.News;
import com.zalriro.bdtv.bean.SpecialSubjectEntity;
import com.zalriro.bdtv.common.AppData;
import com.zalriro.bdtv.view.RefreshableView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The screens the main tabs open: news detail, topic, and a section's "more" list. */
public class DetailScreensTest extends AppTestBase {

	/** Starts the app and taps what opens a screen; returns the intent the app sends. */
	private static Intent open(int tab, int rowOnHead) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(tab).performClick();
		if (tab == R.id.head_layout) {
			ListView list = (ListView) main.findViewById(R.id.head_news_list);
			waitUntil("the head news", () -> list.getCount() > 0);
			// rowOnHead indexes the list's visible children, which exist only after waitUntil's
			// settle has laid them out.
			list.getChildAt(rowOnHead).findViewById(R.id.root_layout).performClick();
		} else {
			// more_layout appears once a section has loaded; findViewById returns the first one.
			waitUntil("a section", () -> main.findViewById(R.id.more_layout) != null);
			main.findViewById(R.id.more_layout).performClick();
		}
		// Null if the click started no activity.
		return shadowOf(main).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void newsDetailShowsTheItemsPage() {
		Intent intent = open(R.id.head_layout, 0);
		NewsDetailsActivity detail = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
		String url = ((News) intent.getSerializableExtra("news")).getUrl();
		assertTrue(url.endsWith("/article/1001.html"));
		assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void topicShowsItsTitleCategoriesAndTheChosenCategorysList() {
		// Row 2 of the head list opens a topic.
		SubjectActivity topic = Robolectric.buildActivity(SubjectActivity.class, open(R.id.head_layout, 2)).setup().get();
		waitUntil("the topic", () -> text(topic, R.id.title_txt).length() > 0);
		assertEquals("2024北斗春节联欢晚会", text(topic, R.id.title_txt));
		GridView grid = (GridView) topic.findViewById(R.id.subject_grid);
		ListView list = (ListView) topic.findViewById(R.id.subject_list);
		// Three categories, with the first one's list of three items shown.
		assertEquals(3, grid.getCount());
		assertEquals("节目单", text(topic, R.id.content_title_txt));
		assertEquals(3, list.getCount());
		assertEquals("春晚节目单正式公布", text(list.getChildAt(0), R.id.item_title));

		// settle only idles the looper briefly, so the switch must not wait for a new network
		// answer.
		grid.getChildAt(1).findViewById(R.id.root_layout).performClick();
		settle();
		assertEquals("幕后花絮", text(topic, R.id.content_title_txt));
		assertEquals(2, list.getCount());
		assertEquals("视频：春晚彩排现场探班", text(list.getChildAt(0), R.id.item_title));
	}

	@Test
	public void moreListPagesOnKeepsNoRepeatsCachesAndOpensTheProgramme() {
		Intent intent = open(R.id.click_play_layout, 0);
		ClickLntvProgramMoreActivity more = Robolectric.buildActivity(ClickLntvProgramMoreActivity.class, intent).setup().get();
		assertEquals("热门综艺", text(more, R.id.title_view));
		ListView list = (ListView) more.findViewById(R.id.head_click_more_list);
		waitUntil("the first page", () -> list.getCount() == 10);
		View refresh = more.findViewById(R.id.refresh_root);
		// Scrolling to the last row lets the upward drag (negative dy) reach the footer and load
		// the next page.
		list.setSelection(9);
		settle();
		drag(refresh, -600);
		// The first page holds 10 items and the second holds 2.
		waitUntil("the second page", () -> list.getCount() == 12);
		assertEquals(12, AppData.moreProgramMap.get("sec-zy-hot").size());

		// past the last page
		drawFrame(more);
		list.setSelection(11);
		settle();
		drag(refresh, -600);
		waitUntil("the end", () -> "没有更多内容了哦~".equals(ShadowToast.getTextOfLatestToast()));

		// page 1 again adds nothing twice
		drawFrame(more);
		list.setSelection(0);
		settle();
		// A pull-down reloads page 1; the count stays 12, so its items are not added twice.
		drag(refresh, 600);
		waitUntil("the pull-down's answer", () -> !((RefreshableView) refresh).isRefreshing());
		assertEquals(12, list.getCount());

		// opened again, the section comes from the cache at once
		ClickLntvProgramMoreActivity again = Robolectric.buildActivity(ClickLntvProgramMoreActivity.class, intent).create().get();
		assertEquals(12, ((ListView) again.findViewById(R.id.head_click_more_list)).getCount());

		((ViewGroup) list.getChildAt(0)).findViewById(R.id.wonder_content_layout).performClick();
		Intent programme = shadowOf(more).getNextStartedActivity();
		assertEquals(ProgramDetailActivity.class.getName(), programme.getComponent().getClassName());
		assertEquals("v101", ((CommonClickPlayItem) programme.getSerializableExtra("programDetailInfo")).getUuid());
	}

	@Test
	public void moreListReopenedFromTheCacheKeepsItsPagesWhenPagingOn() {
		// Built by hand with the same extras that the "more" link puts in its intent.
		Intent intent = new Intent().putExtra("uuid", "sec-zy-hot").putExtra("title", "热门综艺");
		ClickLntvProgramMoreActivity more = Robolectric.buildActivity(ClickLntvProgramMoreActivity.class, intent).setup().get();
		ListView list = (ListView) more.findViewById(R.id.head_click_more_list);
		waitUntil("the first page", () -> list.getCount() == 10);
		list.setSelection(9);
		settle();
		drag(more.findViewById(R.id.refresh_root), -600);
		waitUntil("the second page", () -> list.getCount() == 12);

		// Kept to detect, by identity, when the footer's request replaces the cache entry.
		Object cached = AppData.moreProgramMap.get("sec-zy-hot");
		ClickLntvProgramMoreActivity again = Robolectric.buildActivity(ClickLntvProgramMoreActivity.class, intent).setup().get();
		ListView reopened = (ListView) again.findViewById(R.id.head_click_more_list);
		drawFrame(again);
		reopened.setSelection(11);
		settle();
		drag(again.findViewById(R.id.refresh_root), -600);
		// The count stays 12, so the wait is on the cache entry changing rather than on the list.
		waitUntil("the footer's answer", () -> AppData.moreProgramMap.get("sec-zy-hot") != cached);
		// The reopened screen pages on past its cached pages instead of adding page 1 again.
		assertEquals(12, reopened.getCount());
		assertEquals(12, AppData.moreProgramMap.get("sec-zy-hot").size());
	}

	@Test
	public void topicWithAnEmptyCategoryListShowsItsTitle() {
		SubjectActivity topic = Robolectric.buildActivity(SubjectActivity.class).setup().get();
		// Calls the callback directly with a topic whose type array is empty and whose list object
		// has no entries.
		topic.callbackSpecialSubject(new Gson().fromJson(
				"{\"statusCode\":200,\"data\":{\"info\":{\"title\":\"新专题\"},\"type\":[],\"list\":{}}}", SpecialSubjectEntity.class));
		assertEquals("新专题", text(topic, R.id.title_txt));
		assertEquals(0, ((GridView) topic.findViewById(R.id.subject_grid)).getCount());
	}
}
