/*
 * Stateless helpers for dp/px conversion with rounding, reading the display width in pixels,
 * formatting epoch milliseconds by a pattern, and taking a signed time difference.
 */
package com.zalriro.bdtv.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 小工具：尺寸换算、屏幕宽度、时间格式化
 */
public class LittleUtil {

	/**
	 * dp 转 px，四舍五入
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The cast truncates toward zero, so the offset's sign follows the value: at density 1.5,
		// 3dp is 4.5+0.5, giving 5, and -3dp is -4.5-0.5, giving -5.
		return (int) (dpValue * scale + (dpValue < 0 ? -0.5f : 0.5f));
	}

	/**
	 * px 转 dp，四舍五入
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + (pxValue < 0 ? -0.5f : 0.5f));
	}

	/**
	 * 屏幕宽度（px）
	 */
	public static int getScreenWidth(WindowManager manager) {
		DisplayMetrics dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 按 pattern 格式化毫秒时间，如 "HH:mm"
	 */
	public static String getTime(long ms, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
		return format.format(new Date(ms));
	}

	/**
	 * 开始时间减当前时间：负数表示已经开始
	 */
	public static long getCurrentTime(long start, long now) {
		// Example: start 1000 and now 1500 give -500.
		return start - now;
	}
}
