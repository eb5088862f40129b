package com.zalriro.bdtv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telvira.sdk.core.KDTCore;
import com.telvira.sdk.core.KDTHandler;
import com.zalriro.bdtv.common.AppData;
import com.zalriro.bdtv.fragment.ClickPlayFragment;
import com.zalriro.bdtv.fragment.LiveFragment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.StationServer;

/** Runs the app under Robolectric against the backend stand-in; resets the app's static state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@BeforeClass
	public static void startBackend() {
		StationServer.start();
	}

	@Before
	public void resetStatics() throws Exception {
		setStatic(KDTCore.class, "sInstance", null);
		setStatic(KDTHandler.class, "sInstance", null);
		AppData.liveRadioList = new ArrayList<>();
		AppData.broadcastRadioList = new ArrayList<>();
		AppData.channelColumnList = new ArrayList<>();
		AppData.programConlumnList = new ArrayList<>();
		AppData.moreProgramMap = new HashMap<>();
		AppData.liveEpgMap = new HashMap<>();
		LiveFragment.isTvLive = true;
		ClickPlayFragment.isCutTabIsChannel = true;
	}

	protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Idles the main looper until the condition holds: callbacks arrive from worker threads. */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		settle();
	}

	/** Lets a few frames pass, so views that were just filled are measured and laid out. */
	protected static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** A second passes and the window draws a frame, as a screen would: views animated in computeScroll settle. */
	protected static void drawFrame(Activity activity) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View root = activity.getWindow().getDecorView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** A finger drag over the view: down, moves of 20 px by dy in all, up. */
	protected static void drag(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int moved = 0; Math.abs(moved) < Math.abs(dy); moved += Integer.signum(dy) * 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + moved + Integer.signum(dy) * 20, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + dy, 0));
	}
}
