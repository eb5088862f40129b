/*
 * Loads images by URL into ImageViews. A cache hit is shown at once; otherwise an optional
 * placeholder is shown while one of three daemon worker threads downloads and decodes the bitmap,
 * stores it in an LruCache and posts it to the main thread. The cache, workers, handler and WANTED
 * map are static, so all instances share them. displayImage must run on the main thread because it
 * updates WANTED and the view directly.
 */
package com.zalriro.bdtv.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.zalriro.bdtv.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网络图片加载：后台线程下载解码，内存缓存，主线程显示
 */
public class MImageLoader {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 15000;

	/** 解码后的图片缓存（按 url），所有实例共用，上限为最大内存的 1/8 */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		// Entries are weighed in bytes, so the cap is maxMemory/8 clamped to int; for example, a
		// 256 MB heap allows 32 MB of bitmaps.
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return Math.max(1, value.getByteCount());
		}
	};

	/** 下载线程（守护线程，不阻止进程退出） */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				// Numbers the worker thread names; newThread is synchronized so two threads
				// created at the same time never share a number.
				private int count = 0;

				@Override
				public synchronized Thread newThread(Runnable r) {
					Thread t = new Thread(r, "MImageLoader-" + (++count));
					t.setDaemon(true);
					return t;
				}
			});

	/**
	 * Runnables posted here from worker threads run on the main looper, where view updates must
	 * happen.
	 */
	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

	/**
	 * The url each ImageView should show now; only touched on the main thread. A finished load
	 * is set only if its view still wants that url, so a recycled row never gets a stale picture.
	 */
	private static final Map<ImageView, String> WANTED = new WeakHashMap<ImageView, String>();

	private final boolean showPlaceholder;

	/**
	 * @param showPlaceholder true: 加载中显示 R.drawable.icon_load_small
	 */
	public MImageLoader(Context context, boolean showPlaceholder) {
		this.showPlaceholder = showPlaceholder;
	}

	/**
	 * 显示图片；call on the main thread. An empty url only shows the placeholder.
	 */
	public void displayImage(final String url, final ImageView imageView) {
		if (imageView == null) {
			return;
		}
		// Dropping the WANTED entry discards any earlier load that is still pending for this view.
		if (url == null || url.length() == 0) {
			WANTED.remove(imageView);
			if (showPlaceholder) {
				imageView.setImageResource(R.drawable.icon_load_small);
			}
			return;
		}
		// Recorded before the cache check, so a slower load for the view's previous url is ignored
		// when it finishes.
		WANTED.put(imageView, url);

		Bitmap cached = CACHE.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// Covers the image a recycled view may still show while this one downloads.
		if (showPlaceholder) {
			imageView.setImageResource(R.drawable.icon_load_small);
		}

		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(url);
				if (bitmap == null) {
					return;
				}
				// Cached even if the view has moved on, so the next request for this url is a hit.
				CACHE.put(url, bitmap);
				MAIN_HANDLER.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(WANTED.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * 下载并解码；失败返回 null
	 */
	private static Bitmap loadBitmap(String url) {
		URLConnection connection = null;
		InputStream in = null;
		try {
			connection = new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			if (connection instanceof HttpURLConnection) {
				HttpURLConnection http = (HttpURLConnection) connection;
				http.setInstanceFollowRedirects(true);
				// Any status other than 200 yields null, which leaves the placeholder in place.
				if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
			}
			in = new BufferedInputStream(connection.getInputStream());
			return BitmapFactory.decodeStream(in);
		} catch (Exception | OutOfMemoryError e) {
			// 网络或解码失败：保持占位图
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection).disconnect();
			}
		}
	}
}
