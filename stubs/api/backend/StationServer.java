/*
 * STAND-IN for the station's content API (the BDTV backend), which can't be had here: a small HTTP
 * server on loopback answering every url of src/main/assets/config.xml from its own catalog,
 * stubs/api/catalog.json. Replies are JSON {statusCode, message, data} in the shapes of the app's
 * beans (com.zalriro.bdtv.bean), HTTP 200 with the status in the body: lists paged 10 a page by
 * "page" (201 past the end), a section's first 6 videos on its channel or column page, unknown ids
 * 201, EPG start times computed for today and tomorrow from the catalog's clock times. The absolute
 * URLs in them (built from the request's Host header) are served too: solid-colour PNG posters, HTML
 * article pages, HLS playlists (live without end, VOD of 3 s with #EXT-X-ENDLIST). Tests and the
 * start example run it in their JVM: StationServer.start().
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class StationServer {
	public static final int PAGE_SIZE = 10;
	/** Videos a section shows on its channel or column page: two rows of its grid. */
	public static final int PREVIEW = 6;
	public static final String NO_MORE = "没有更多内容了";
	public static final String UNKNOWN = "内容不存在";
	static final String CATALOG = "stubs/api/catalog.json";
	static final String CONFIG = "src/main/assets/config.xml";
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static StationServer running;

	private final HttpServer http;
	private final ExecutorService pool;
	/** base_url's path, e.g. "/"; the urls of config.xml follow it. */
	private final String basePath;
	private final JsonObject cat;
	// catalog entries by id: channels (tv and radio) by uuid, news by newsid (first seen),
	// topics by id, news columns by classid, VOD owners (channel name or column id), sections and videos by uuid
	private final Map<String, JsonObject> channels = new HashMap<>(), news = new HashMap<>(), topics = new HashMap<>(),
			newsColumns = new HashMap<>(), vodChannels = new HashMap<>(), vodColumns = new HashMap<>(),
			sections = new HashMap<>(), videos = new HashMap<>();

	/** Starts the server once per JVM, on config.xml's base_url port; later calls return it. */
	public static synchronized StationServer start() {
		if (running == null) {
			try {
				running = new StationServer(projectRoot());
			} catch (IOException e) {
				throw new IllegalStateException("backend stand-in did not start: " + e.getMessage(), e);
			}
		}
		return running;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Stops this server; a later start() starts a new one. */
	public void stop() {
		synchronized (StationServer.class) {
			http.stop(0);
			pool.shutdownNow();
			if (running == this) {
				running = null;
			}
		}
	}

	/** The project root: the working directory, or the nearest one above it, holding the catalog. */
	static File projectRoot() throws IOException {
		for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
			if (new File(d, CATALOG).isFile()) {
				return d;
			}
		}
		throw new IOException(CATALOG + " not found from " + System.getProperty("user.dir"));
	}

	private StationServer(File root) throws IOException {
		String xml = Files.readString(new File(root, CONFIG).toPath(), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("<base_url\\s+value\\s*=\\s*\"([^\"]+)\"").matcher(xml);
		if (!m.find()) {
			throw new IOException("no base_url in " + CONFIG);
		}
		URI base = URI.create(m.group(1).trim());
		if (base.getPort() < 0) {
			throw new IOException("base_url names no port: " + base);
		}
		String path = base.getPath() == null || base.getPath().isEmpty() ? "/" : base.getPath();
		basePath = path.endsWith("/") ? path : path + "/";
		try (Reader r = Files.newBufferedReader(new File(root, CATALOG).toPath(), StandardCharsets.UTF_8)) {
			cat = JsonParser.parseReader(r).getAsJsonObject();
		}
		index();
		pool = Executors.newFixedThreadPool(4, task -> {
			Thread t = new Thread(task, "station-api");
			t.setDaemon(true);
			return t;
		});
		try {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), base.getPort()), 0);
		} catch (IOException e) {
			pool.shutdownNow();
			throw new IOException("cannot listen on 127.0.0.1:" + base.getPort() + " (base_url): " + e.getMessage(), e);
		}
		http.createContext(basePath, this::handle);
		http.setExecutor(pool);
		// started from a daemon thread, whose daemon status the dispatcher thread inherits:
		// the stand-in never keeps a JVM alive on its own
		Thread starter = new Thread(http::start, "station-api-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Indexes the catalog and checks each guide: clock times ascending from 00:00. */
	private void index() throws IOException {
		for (String list : new String[] {"tv", "radio"}) {
			for (JsonObject ch : objects(cat, list)) {
				channels.put(str(ch, "uuid"), ch);
				LocalTime last = null;
				for (JsonElement line : ch.getAsJsonArray("epg")) {
					LocalTime t = LocalTime.parse(line.getAsString().substring(0, 5));
					if (last == null ? !t.equals(LocalTime.MIDNIGHT) : !t.isAfter(last)) {
						throw new IOException("epg of " + str(ch, "uuid") + " must ascend from 00:00");
					}
					last = t;
				}
			}
		}
		indexNews(objects(cat, "topNews"));
		indexNews(objects(cat, "slides"));
		for (JsonObject c : objects(cat, "newsColumns")) {
			newsColumns.put(str(c, "classid"), c);
			indexNews(objects(c, "news"));
		}
		for (JsonObject t : objects(cat, "topics")) {
			topics.put(str(t, "id"), t);
			for (JsonObject c : objects(t, "types")) {
				indexNews(objects(c, "news"));
			}
		}
		for (JsonObject o : objects(cat, "vodChannels")) {
			vodChannels.put(str(o, "name"), o);
		}
		for (JsonObject o : objects(cat, "vodColumns")) {
			vodColumns.put(str(o, "id"), o);
		}
		for (Map<String, JsonObject> owners : List.of(vodChannels, vodColumns)) {
			for (JsonObject o : owners.values()) {
				for (JsonObject s : objects(o, "sections")) {
					sections.put(str(s, "uuid"), s);
					for (JsonObject v : objects(s, "videos")) {
						videos.put(str(v, "uuid"), v);
					}
				}
			}
		}
	}

	private void indexNews(List<JsonObject> list) {
		for (JsonObject n : list) {
			news.putIfAbsent(str(n, "newsid"), n);
		}
	}

	private record Reply(int status, String type, byte[] body) {
		Reply(int status, String type, String body) {
			this(status, type, body.getBytes(StandardCharsets.UTF_8));
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			Reply r;
			try {
				if (!"GET".equals(ex.getRequestMethod())) {
					r = new Reply(405, "text/plain", "GET only");
				} else {
					String host = ex.getRequestHeaders().getFirst("Host");
					String base = "http://" + (host == null ? "127.0.0.1:" + port() : host) + basePath;
					String[] seg = ex.getRequestURI().getRawPath().substring(basePath.length()).split("/", -1);
					for (int i = 0; i < seg.length; i++) {
						seg[i] = URLDecoder.decode(seg[i], StandardCharsets.UTF_8);
					}
					r = route(seg, page(ex.getRequestURI().getRawQuery()), base);
				}
			} catch (RuntimeException e) {
				r = new Reply(500, "text/plain", e.toString());
			}
			ex.getResponseHeaders().set("Content-Type", r.type + "; charset=utf-8");
			ex.sendResponseHeaders(r.status, r.body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(r.body);
			}
		}
	}

	/** "page=2&" → 2; missing or not a number → 1. */
	private static int page(String query) {
		for (String kv : query == null ? new String[0] : query.split("&")) {
			if (kv.startsWith("page=")) {
				try {
					return Integer.parseInt(kv.substring(5).trim());
				} catch (NumberFormatException e) {
					return 1;
				}
			}
		}
		return 1;
	}

	private Reply route(String[] p, int page, String base) {
		String key = p.length == 2 ? p[0] + "/" + p[1] : p.length == 3 ? p[0] + "/" + p[1] + "/" : "";
		String id = p.length == 3 ? p[2] : "";
		JsonObject o;
		JsonArray items;
		switch (p.length == 2 && p[0].matches("img|article") ? p[0] : key) {
		case "img":
			return p[1].endsWith(".png") ? new Reply(200, "image/png", png(p[1])) : notFound();
		case "article":
			o = p[1].endsWith(".html") ? news.get(p[1].substring(0, p[1].length() - 5)) : null;
			return o == null ? notFound() : new Reply(200, "text/html", article(o, base));
		case "hls/live/":
			o = id.endsWith(".m3u8") ? channels.get(id.substring(0, id.length() - 5)) : null;
			return o == null ? notFound() : new Reply(200, "application/vnd.apple.mpegurl", playlist(str(o, "uuid"), false));
		case "hls/vod/":
			o = id.endsWith(".m3u8") ? videos.get(id.substring(0, id.length() - 5)) : null;
			return o == null ? notFound() : new Reply(200, "application/vnd.apple.mpegurl", playlist(str(o, "uuid"), true));
		case "live/channels":
			return ok(shelves("tv", 1, base));
		case "radio/channels":
			return ok(shelves("radio", 2, base));
		case "live/epg/":
			o = channels.get(id);
			return o == null ? status(201, UNKNOWN) : ok(epgs(o));
		case "news/top":
			o = new JsonObject();
			o.add("news", news(paged(cat.getAsJsonArray("topNews"), 1, PAGE_SIZE), base));
			o.add("slides", news(cat.getAsJsonArray("slides"), base));
			return ok(o);
		case "news/page":
			if ((items = paged(cat.getAsJsonArray("topNews"), page, PAGE_SIZE)) == null) {
				return status(201, NO_MORE);
			}
			o = new JsonObject();
			o.add("news", news(items, base));
			return ok(o);
		case "news/topic/":
			o = topics.get(id);
			return o == null ? status(201, UNKNOWN) : ok(topic(o, base));
		case "news/columns":
			items = new JsonArray();
			for (JsonObject c : objects(cat, "newsColumns")) {
				items.add(pick(c, "classid", "classname"));
			}
			return ok(items);
		case "news/column/":
			o = newsColumns.get(id);
			items = o == null ? null : paged(o.getAsJsonArray("news"), page, PAGE_SIZE);
			return o == null ? status(201, UNKNOWN) : items == null ? status(201, NO_MORE) : ok(news(items, base));
		case "vod/channels":
			items = new JsonArray();
			for (JsonObject c : objects(cat, "vodChannels")) {
				items.add(str(c, "name"));
			}
			return ok(items);
		case "vod/columns":
			items = new JsonArray();
			for (JsonObject c : objects(cat, "vodColumns")) {
				items.add(pick(c, "id", "name"));
			}
			return ok(items);
		case "vod/channel/":
		case "vod/column/":
			o = (key.equals("vod/channel/") ? vodChannels : vodColumns).get(id);
			return o == null ? status(201, UNKNOWN) : ok(sections(o, base));
		case "vod/section/":
			o = sections.get(id);
			items = o == null ? null : paged(o.getAsJsonArray("videos"), page, PAGE_SIZE);
			return o == null ? status(201, UNKNOWN) : items == null ? status(201, NO_MORE) : ok(videos(items, base));
		default:
			return notFound();
		}
	}

	private static Reply ok(JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("statusCode", 200);
		o.addProperty("message", "成功");
		o.add("data", data);
		return new Reply(200, "application/json", GSON.toJson(o));
	}

	/** A reply without data, e.g. 201 past the last page or for an unknown id. */
	private static Reply status(int code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("statusCode", code);
		o.addProperty("message", message);
		return new Reply(200, "application/json", GSON.toJson(o));
	}

	private static Reply notFound() {
		return new Reply(404, "text/plain", "not found");
	}

	// ---- catalog → bean shapes ----

	/** Page n (from 1) of size items, or null past the end. */
	private static JsonArray paged(JsonArray all, int n, int size) {
		int from = (n - 1) * size;
		if (n < 1 || from >= all.size()) {
			return null;
		}
		JsonArray out = new JsonArray();
		for (int i = from; i < Math.min(from + size, all.size()); i++) {
			out.add(all.get(i));
		}
		return out;
	}

	/** MAMShelves: {uuid, type, catalog:{posters, channelName, title, description}, epgs, urls:[{url, alias}]}. */
	private JsonArray shelves(String list, int type, String base) {
		JsonArray out = new JsonArray();
		for (JsonObject ch : objects(cat, list)) {
			String uuid = str(ch, "uuid");
			JsonObject s = new JsonObject();
			s.addProperty("uuid", uuid);
			s.addProperty("type", type);
			s.add("catalog", catalog(ch, base + "img/" + uuid + ".png", "uuid", "epg"));
			s.add("epgs", epgs(ch));
			s.add("urls", urls(base + "hls/live/" + uuid + ".m3u8", "高清"));
			out.add(s);
		}
		return out;
	}

	/** MAMChannelEPG list: today and tomorrow, each {date: local midnight ms, epg:[{starttime ms, name}]}. */
	private static JsonArray epgs(JsonObject ch) {
		ZoneId zone = ZoneId.systemDefault();
		LocalDate today = LocalDate.now(zone);
		JsonArray out = new JsonArray();
		for (LocalDate day : new LocalDate[] {today, today.plusDays(1)}) {
			JsonArray epg = new JsonArray();
			for (JsonElement line : ch.getAsJsonArray("epg")) {
				String s = line.getAsString();
				JsonObject prog = new JsonObject();
				prog.addProperty("starttime", day.atTime(LocalTime.parse(s.substring(0, 5))).atZone(zone).toInstant().toEpochMilli());
				prog.addProperty("name", s.substring(5).trim());
				epg.add(prog);
			}
			JsonObject d = new JsonObject();
			d.addProperty("date", day.atStartOfDay(zone).toInstant().toEpochMilli());
			d.add("epg", epg);
			out.add(d);
		}
		return out;
	}

	/** News: {newsid, title, ftitle, img, type, url}. */
	private static JsonArray news(JsonArray items, String base) {
		JsonArray out = new JsonArray();
		for (JsonElement e : items) {
			String id = str(e, "newsid");
			JsonObject n = pick(e, "newsid", "title", "ftitle");
			n.addProperty("img", base + "img/news-" + id + ".png");
			n.addProperty("type", str(e, "type"));
			n.addProperty("url", base + "article/" + id + ".html");
			out.add(n);
		}
		return out;
	}

	/** SpecialSubject: {id, info:{title, img}, type:[{cid, cname}], list:{cid:[News]}}. */
	private static JsonObject topic(JsonObject t, String base) {
		JsonObject info = pick(t, "title");
		info.addProperty("img", base + "img/topic-" + str(t, "id") + ".png");
		JsonArray types = new JsonArray();
		JsonObject list = new JsonObject();
		for (JsonObject c : objects(t, "types")) {
			types.add(pick(c, "cid", "cname"));
			list.add(str(c, "cid"), news(c.getAsJsonArray("news"), base));
		}
		JsonObject o = pick(t, "id");
		o.add("info", info);
		o.add("type", types);
		o.add("list", list);
		return o;
	}

	/** Sections (CommonClickPlayItem): {uuid, catalog:{title}, videos:[its first PREVIEW videos]}. */
	private JsonArray sections(JsonObject owner, String base) {
		JsonArray out = new JsonArray();
		for (JsonObject e : objects(owner, "sections")) {
			JsonObject s = pick(e, "uuid");
			s.add("catalog", pick(e, "title"));
			s.add("videos", videos(paged(e.getAsJsonArray("videos"), 1, PREVIEW), base));
			out.add(s);
		}
		return out;
	}

	/** Videos (CommonClickPlayItem): {uuid, type, catalog:{posters, title, description, …}, urls:[{url}]}. */
	private JsonArray videos(JsonArray items, String base) {
		JsonArray out = new JsonArray();
		for (JsonElement e : items) {
			String uuid = str(e, "uuid");
			JsonObject v = pick(e, "uuid", "type");
			JsonObject c = catalog(e.getAsJsonObject(), base + "img/" + uuid + ".png", "uuid", "type");
			for (Map.Entry<String, JsonElement> d : cat.getAsJsonObject("videoDefaults").entrySet()) {
				if (!c.has(d.getKey())) {
					c.add(d.getKey(), d.getValue());
				}
			}
			v.add("catalog", c);
			v.add("urls", urls(base + "hls/vod/" + uuid + ".m3u8", null));
			out.add(v);
		}
		return out;
	}

	/** MAMCatalogBase: posters.small, then the item's keys except the skipped ones. */
	private static JsonObject catalog(JsonObject item, String poster, String... skip) {
		JsonObject c = new JsonObject();
		JsonObject posters = new JsonObject();
		posters.addProperty("small", poster);
		c.add("posters", posters);
		for (Map.Entry<String, JsonElement> e : item.entrySet()) {
			if (!Arrays.asList(skip).contains(e.getKey())) {
				c.add(e.getKey(), e.getValue());
			}
		}
		return c;
	}

	private static JsonArray urls(String url, String alias) {
		JsonObject u = new JsonObject();
		u.addProperty("url", url);
		if (alias != null) {
			u.addProperty("alias", alias);
		}
		JsonArray a = new JsonArray();
		a.add(u);
		return a;
	}

	private static List<JsonObject> objects(JsonObject o, String key) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : o.getAsJsonArray(key)) {
			out.add(e.getAsJsonObject());
		}
		return out;
	}

	private static String str(JsonElement o, String key) {
		JsonElement v = o.getAsJsonObject().get(key);
		return v == null || v.isJsonNull() ? null : v.getAsString();
	}

	private static JsonObject pick(JsonElement from, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) {
			o.addProperty(k, str(from, k));
		}
		return o;
	}

	// ---- files the responses point at ----

	private static String article(JsonObject n, String base) {
		String title = esc(str(n, "title")), ftitle = esc(str(n, "ftitle"));
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1><h2>" + ftitle + "</h2><img src=\"" + base + "img/news-" + str(n, "newsid") + ".png\"><p>" + title
				+ "。" + ftitle + "。</p></body></html>\n";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** HLS: VOD = three 1 s segments and #EXT-X-ENDLIST; live = a sliding window of three 2 s segments, no end. */
	private static String playlist(String uuid, boolean vod) {
		long seq = vod ? 0 : System.currentTimeMillis() / 2000;
		StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + (vod ? 1 : 2) + "\n")
				.append(vod ? "#EXT-X-PLAYLIST-TYPE:VOD\n" : "").append("#EXT-X-MEDIA-SEQUENCE:").append(seq).append('\n');
		for (long i = seq; i < seq + 3; i++) {
			b.append(vod ? "#EXTINF:1.000,\n" : "#EXTINF:2.000,\n").append(uuid).append('-').append(i).append(".ts\n");
		}
		return b.append(vod ? "#EXT-X-ENDLIST\n" : "").toString();
	}

	/** A 96×54 PNG of one colour derived from the name. */
	static byte[] png(String name) {
		int h = name.hashCode() * 0x9E3779B1, w = 96, ht = 54;
		byte[] rgb = {(byte) (48 + ((h >>> 24) & 0xff) * 3 / 4), (byte) (48 + ((h >>> 12) & 0xff) * 3 / 4), (byte) (48 + (h & 0xff) * 3 / 4)};
		byte[] rows = new byte[ht * (1 + w * 3)];
		for (int i = 0; i < rows.length; i++) {
			int x = i % (1 + w * 3);
			rows[i] = x == 0 ? 0 : rgb[(x - 1) % 3]; // filter byte 0, then R G B per pixel
		}
		try {
			ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
			try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
				d.write(rows);
			}
			DataOutputStream o = new DataOutputStream(out);
			o.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			chunk(o, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) ht, 8, 2, 0, 0, 0}); // 8-bit RGB
			chunk(o, "IDAT", z.toByteArray());
			chunk(o, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		o.writeInt(data.length);
		o.write(t);
		o.write(data);
		o.writeInt((int) crc.getValue());
	}
}
