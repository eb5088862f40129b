/*
 * Feeds three screens' response callbacks with server answers built from bare status codes and
 * checks each screen's reaction through Robolectric's toast and log shadows. check sends 201, 500,
 * 608 and 404 in that order, asserting on the latest toast after each.
 */
package com.zalriro.bdtv.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.Gson;
import com.zalriro.bdtv.AppTestBase;
import com.zalriro.bdtv.bean.CommonClickPlayEntity;
import com.zalriro.bdtv.bean.NewsEntity;
import com.zalriro.bdtv.bean.SpecialSubjectEntity;

import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Job 13: each screen that checks the server's status code handles 201, 500, 608 and others. */
public class StatusCodeTest extends AppTestBase {

	/**
	 * Builds a bean from JSON with only statusCode and message "m", so no data is set; for
	 * example, 404 gives {"statusCode":404,"message":"m"}.
	 */
	private static <T> T answer(int code, Class<T> type) {
		return new Gson().fromJson("{\"statusCode\":" + code + ",\"message\":\"m\"}", type);
	}

	private static void check(String tag, Consumer<Integer> screen) {
		screen.accept(201);
		assertEquals("没有更多内容了哦~", ShadowToast.getTextOfLatestToast());
		screen.accept(500);
		assertEquals("服务器内部错误", ShadowToast.getTextOfLatestToast());
		// 608 must add no toast, so the count is taken first; instead the last log line under tag
		// must carry the expiry text.
		int toasts = ShadowToast.shownToastCount();
		screen.accept(608);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals("会话token已过期", ShadowLog.getLogsForTag(tag).get(ShadowLog.getLogsForTag(tag).size() - 1).msg);
		// Any other code must toast both code and message, here 404 and m.
		screen.accept(404);
		assertEquals("未知错误:404/msg:m", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void everyScreenHandlesTheStatusCodes() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		check("devlog", code -> main.callbackNewsTop(answer(code, NewsEntity.class)));

		SubjectActivity topic = Robolectric.buildActivity(SubjectActivity.class).setup().get();
		check("chuxl", code -> topic.callbackSpecialSubject(answer(code, SpecialSubjectEntity.class)));

		Intent intent = new Intent().putExtra("uuid", "sec-zy-hot").putExtra("title", "热门综艺");
		ClickLntvProgramMoreActivity more = Robolectric.buildActivity(ClickLntvProgramMoreActivity.class, intent).setup().get();
		check("tvlog", code -> more.callbackClickMoreList(answer(code, CommonClickPlayEntity.class)));
	}
}
