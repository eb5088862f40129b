/*
 * Stand-in for the Vitamio player library (io.vov.vitamio), which can't be had here. It is not a
 * renderer: it decodes and draws no video. Only what BDTV's code calls is declared.
 */
package io.vov.vitamio;

import android.content.Context;

/** The library's entry point; the stand-in has no native decoders to set up. */
public final class Vitamio {

	private Vitamio() {
	}

	/** Always true: there is nothing to initialize. */
	public static boolean isInitialized(Context context) {
		return true;
	}
}
