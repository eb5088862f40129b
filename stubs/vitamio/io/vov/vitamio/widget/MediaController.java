/*
 * Stand-in for the Vitamio player library (io.vov.vitamio), which can't be had here. It is not a
 * renderer: it decodes and draws no video. Only what BDTV's code calls is declared.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * Playback controls of a VideoView; the stand-in holds only the full-screen toggle button, which
 * {@link VideoView#setMediaController} hands to the app and wires to its click listener.
 */
public class MediaController {

	final ImageView fullScreenImg;

	public MediaController(Context context) {
		fullScreenImg = new ImageView(context);
		fullScreenImg.setClickable(true);
	}
}
