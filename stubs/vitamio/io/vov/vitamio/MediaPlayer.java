/*
 * Stand-in for the Vitamio player library (io.vov.vitamio), which can't be had here. It is not a
 * renderer: it decodes and draws no video. Only what BDTV's code calls is declared.
 */
package io.vov.vitamio;

/**
 * The player handed to the listeners of {@link io.vov.vitamio.widget.VideoView}. It plays
 * nothing itself; the view keeps the playback clock.
 */
public class MediaPlayer {

	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

	/** The stand-in clock always runs at normal speed. */
	public void setPlaybackSpeed(float speed) {
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}
}
