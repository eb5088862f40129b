/*
 * Exercises KDTCore.doJson for config action 4 against the running backend and checks what reaches
 * the activity callbacks. A nested activity records every callbackSpecialSubject argument. Each
 * test fires requests, then idles the main looper until enough results arrive. Tests cover ids in
 * the url, merging or cancelling of requests with the same or changed params across one or two
 * activities, and listener removal through destroy. Some tests rewrite KDTCore's static url and
 * entity maps by reflection.
 */
package com.telvira.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;
import com.telvira.sdk.core.net.JsonHelper;
import com.zalriro.bdtv.AppTestBase;
import com.zalriro.bdtv.bean.SpecialSubjectEntity;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.StationServer;

/** Jobs 14 and 15 through config.xml's action 4 (SubjectActivity → callbackSpecialSubject). */
public class KDTCoreTest extends AppTestBase {

	/** Named like config.xml's activity, so KDTHandler finds its callbacks. */
	public static class SubjectActivity extends Activity {
		/**
		 * Results are kept in arrival order; the tests compare them by index and by identity.
		 */
		final List<Object> results = new ArrayList<>();

		/**
		 * Single-object responses arrive here, and list requests arrive at the ArrayList overload.
		 */
		public void callbackSpecialSubject(SpecialSubjectEntity e) {
			results.add(e);
		}

		public void callbackSpecialSubject(ArrayList<?> l) {
			results.add(l);
		}
	}

	/**
	 * create() alone is enough for a callback target.
	 */
	private static SubjectActivity open() {
		return Robolectric.buildActivity(SubjectActivity.class).create().get();
	}

	/**
	 * Alternating key and value arguments; an odd count throws ArrayIndexOutOfBoundsException.
	 */
	private static Map<String, String> params(String... kv) {
		Map<String, String> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/**
	 * Waits for at least n results; tests that need an exact count call quiet() first.
	 */
	private static void answered(SubjectActivity a, int n) {
		waitUntil(n + " callback(s)", () -> a.results.size() >= n);
	}

	/** Idles the main looper for half a second more, for callbacks that must not come. */
	private static void quiet() {
		// The condition turns true after 500 ms, and the looper is idled until then, so late
		// callbacks still land in results.
		long end = System.currentTimeMillis() + 500;
		waitUntil("quiet", () -> System.currentTimeMillis() > end);
	}

	private static SpecialSubjectEntity entity(SubjectActivity a, int i) {
		return (SpecialSubjectEntity) a.results.get(i);
	}

	private static String title(SubjectActivity a, int i) {
		return entity(a, i).getData().getInfo().getTitle();
	}

	@Test
	public void restfulOverloadPutsIdIntoUrl() {
		SubjectActivity a = open();
		// The id overload fills the url's id placeholder; the backend answers id 999 with
		// statusCode 201.
		KDTCore.getInstance(a).doJson(a, 4, "501", true, params());
		answered(a, 1);
		assertEquals(200, entity(a, 0).getStatusCode());
		assertEquals("2024北斗春节联欢晚会", title(a, 0));
		KDTCore.getInstance(a).doJson(a, 4, "999", true, params());
		answered(a, 2);
		assertEquals(201, entity(a, 1).getStatusCode());
	}

	@Test
	public void sameActivitySameParamsWhileRunningSendsOnceFirstWins() {
		SubjectActivity a = open();
		KDTCore.getInstance(a).doJson(a, 4, "501", true, params());
		// Same activity and same empty params while the first request runs: this call is dropped
		// even though its id differs.
		KDTCore.getInstance(a).doJson(a, 4, "502", true, params());
		answered(a, 1);
		quiet();
		assertEquals(1, a.results.size());
		assertEquals("2024北斗春节联欢晚会", title(a, 0));
	}

	@Test
	public void sameActivityChangedParamsCancelsFirstSecondWins() {
		SubjectActivity a = open();
		KDTCore.getInstance(a).doJson(a, 4, "501", true, params());
		// Changed params cancel the running request, so only the second result arrives.
		KDTCore.getInstance(a).doJson(a, 4, "502", true, params("page", "1"));
		answered(a, 1);
		quiet();
		assertEquals(1, a.results.size());
		assertEquals("2024北斗城市马拉松", title(a, 0));
	}

	/** Points action 4 at another url, in the map KDTCore parsed from config.xml. */
	@SuppressWarnings("unchecked")
	private static void setUrl(String url) throws Exception {
		// The map is static, so the change reaches every KDTCore instance.
		Field f = KDTCore.class.getDeclaredField("sUrlMap");
		f.setAccessible(true);
		((Map<Integer, String>) f.get(null)).put(4, url);
	}

	/** A loopback server that answers every request with body and keeps the last raw query. */
	private static HttpServer serve(String body, String[] query) throws Exception {
		// Port 0 lets the system choose a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			// The raw query stays percent-encoded, so the test can check how values were encoded.
			query[0] = ex.getRequestURI().getRawQuery();
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		return server;
	}

	@Test
	public void otherOverloadsReachCallbackAndTypedResults() throws Exception {
		SubjectActivity a = open();
		KDTCore core = KDTCore.getInstance(a);
		setUrl("http://127.0.0.1:" + StationServer.start().port() + "/news/topic/501");
		core.doJson(a, 4, true, params());
		answered(a, 1);
		assertEquals("2024北斗春节联欢晚会", title(a, 0));
		// false is a POST in JsonHelper, which the stand-in refuses: only the callback is checked
		core.doJson(a, 4, params());
		answered(a, 2);

		// a list request parses the array into config's entity class; GET values are url-encoded
		String[] query = new String[1];
		HttpServer list = serve("[{\"statusCode\":200},{\"statusCode\":201}]", query);
		String url = "http://127.0.0.1:" + list.getAddress().getPort() + "/list";
		try {
			setUrl(url);
			// The value holds a space, & and =, which must be encoded or the server would see
			// extra parameters.
			core.doJson(a, 4, ArrayList.class, true, params("q", "a b&c=d"));
			answered(a, 3);
		} finally {
			// Stopped in finally so that a timed-out wait does not leave the server running.
			list.stop(0);
		}
		List<?> l = (List<?>) a.results.get(2);
		assertEquals(201, ((SpecialSubjectEntity) l.get(1)).getStatusCode());
		// The regex strips a leading q= and a trailing & before decoding; for example,
		// q=a+b%26c%3Dd& decodes to a b&c=d.
		assertEquals("a b&c=d", URLDecoder.decode(query[0].replaceAll("^q=|&$", ""), "UTF-8"));

		HttpServer map = serve("{\"k\":{\"statusCode\":200}}", query);
		try {
			// Calls JsonHelper directly: a JSON object with string keys is parsed into a map of
			// entities.
			Map<String, SpecialSubjectEntity> m = JsonHelper.getJsonFromNetMap("http://127.0.0.1:"
					+ map.getAddress().getPort(), SpecialSubjectEntity.class, String.class, true, params());
			assertEquals(200, m.get("k").getStatusCode());
		} finally {
			map.stop(0);
		}
	}

	@Test
	public void unloadableEntityDoesNotBlockLaterRequests() throws Exception {
		SubjectActivity a = open();
		KDTCore core = KDTCore.getInstance(a);
		Field f = KDTCore.class.getDeclaredField("sEntityMap");
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		Map<Integer, String> entities = (Map<Integer, String>) f.get(null);
		// put returns the configured class name so it can be restored.
		String entity = entities.put(4, "no.such.Entity");
		core.doJson(a, 4, "501", true, params());
		entities.put(4, entity);
		// This identical request must still be sent. If the failed one had stayed registered as
		// running, it would be dropped as in the same-params test.
		core.doJson(a, 4, "501", true, params());
		answered(a, 1);
	}

	@Test
	public void instanceServesAgainAfterDestroy() {
		SubjectActivity a = open();
		// After destroy(), getInstance must still return a working core.
		KDTCore.getInstance(a).destroy();
		KDTCore.getInstance(a).doJson(a, 4, "501", true, params());
		answered(a, 1);
	}

	@Test
	public void destroyedOnlyListenerIsNotCalledBack() {
		SubjectActivity a = open(), b = open();
		KDTCore.getInstance(a).doJson(a, 4, "501", true, params());
		// a is the only listener of its request, so destroying it must suppress that callback
		// while b's request is still answered.
		KDTCore.getInstance(a).destroy(a);
		KDTCore.getInstance(b).doJson(b, 4, "502", true, params());
		answered(b, 1);
		quiet();
		assertEquals(0, a.results.size());
	}

	@Test
	public void secondActivityJoinsRunningTask() {
		SubjectActivity a = open(), b = open();
		KDTCore.getInstance(a).doJson(a, 4, "501", true, params());
		// Same params from another activity join the running task, and both receive the very same
		// object.
		KDTCore.getInstance(b).doJson(b, 4, "501", true, params());
		answered(a, 1);
		answered(b, 1);
		quiet();
		assertEquals(1, a.results.size());
		assertEquals(1, b.results.size());
		assertSame(a.results.get(0), b.results.get(0));
	}

	@Test
	public void secondActivityWithChangedParamsIsCalledBackWithTheNewResult() {
		SubjectActivity a = open(), b = open();
		KDTCore.getInstance(a).doJson(a, 4, "501", true, params());
		// Changed params from b replace the task, and a, still listening, receives b's result.
		KDTCore.getInstance(b).doJson(b, 4, "502", true, params("page", "1"));
		answered(b, 1);
		answered(a, 1);
		quiet();
		assertEquals("2024北斗城市马拉松", title(b, 0));
		assertSame(a.results.get(0), b.results.get(0));
	}

	@Test
	public void destroyingOneOfTwoListenersLeavesTheOther() {
		SubjectActivity a = open(), b = open();
		KDTCore.getInstance(a).doJson(a, 4, "501", true, params());
		KDTCore.getInstance(b).doJson(b, 4, "501", true, params());
		// Only a stops listening; the shared task keeps running for b.
		KDTCore.getInstance(a).destroy(a);
		answered(b, 1);
		quiet();
		assertEquals(0, a.results.size());
	}

	@Test
	public void destroyingAnActivityLeavesOtherActivitiesTasks() {
		SubjectActivity a = open(), b = open();
		KDTCore.getInstance(b).doJson(b, 4, "501", true, params());
		// a has no tasks of its own, so destroying it must not cancel b's.
		KDTCore.getInstance(a).destroy(a);
		answered(b, 1);
	}
}
