/*
 * Tests DownloadHelper.downloadFile with the backend's image url while free space on external
 * storage is set through ShadowStatFs. A success must leave private storage with the same bytes a
 * direct fetch returns. Too little room must give DOWNLOAD_MEMORY_FULL and leave no file, and a
 * port nobody listens on must give DOWNLOAD_TIMEOUT.
 */
package com.telvira.sdk.core.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Environment;

import com.zalriro.bdtv.AppTestBase;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import backend.StationServer;

/** Job 16: a poster from the stand-in saved to private storage, and the failure codes. */
public class DownloadHelperTest extends AppTestBase {

	private final Context context = RuntimeEnvironment.getApplication();
	private final String url = "http://127.0.0.1:" + StationServer.start().port() + "/img/x.png";

	/**
	 * Sets total, free and available blocks to the same count.
	 */
	private static void freeBlocks(long blocks) {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) blocks, (int) blocks, (int) blocks);
	}

	private byte[] body() throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void savesBodyWithMoreThan2GbFree() throws Exception {
		// About three times Integer.MAX_VALUE bytes. The block count still fits an int, but the
		// byte count does not, so the free-space check must not overflow.
		freeBlocks(3L * Integer.MAX_VALUE / ShadowStatFs.BLOCK_SIZE);
		assertEquals(DownloadHelper.DOWNLOAD_SUCCESS, new DownloadHelper().downloadFile(context, url, "x.png", null));
		assertArrayEquals(body(), Files.readAllBytes(context.getFileStreamPath("x.png").toPath()));
	}

	@Test
	public void memoryFullWithoutMarginAndTimeoutWhenRefused() throws Exception {
		// room for the file, but not for the 10240 bytes kept on top of it
		freeBlocks(body().length / ShadowStatFs.BLOCK_SIZE + 1);
		assertEquals(DownloadHelper.DOWNLOAD_MEMORY_FULL, new DownloadHelper().downloadFile(context, url, "full.png", null));
		assertFalse(context.getFileStreamPath("full.png").exists());

		int closed;
		// Binds a free loopback port and closes it on leaving the block, so connecting to it is
		// refused.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = s.getLocalPort();
		}
		assertEquals(DownloadHelper.DOWNLOAD_TIMEOUT,
				new DownloadHelper().downloadFile(context, "http://127.0.0.1:" + closed + "/img/x.png", "t.png", null));
	}
}
