/*
 * Thin static wrappers over the platform logger for three levels; each call checks
 * Constants.DEBUG_LOG and drops the message when it is false.
 */
package com.telvira.sdk.core.log;

import com.telvira.sdk.core.constants.Constants;

/**
 * SDK日志，Constants.DEBUG_LOG 为 true 时才输出
 */
public class Log {

	public static void d(String tag, String msg) {
		if (Constants.DEBUG_LOG) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (Constants.DEBUG_LOG) {
			android.util.Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (Constants.DEBUG_LOG) {
			android.util.Log.e(tag, msg);
		}
	}
}
