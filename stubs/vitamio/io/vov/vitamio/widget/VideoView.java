/*
 * Stand-in for the Vitamio player library (io.vov.vitamio), which can't be had here. It is not a
 * renderer: it decodes and draws no video. Only what BDTV's code calls is declared.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import io.vov.vitamio.FullScreenOnClickListener;
import io.vov.vitamio.MediaPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * A video surface with a player's clock but no picture. setVideoURI posts, on the main thread,
 * prepared, buffering 100 % and buffering end (on which the app calls start()). The position
 * runs with SystemClock.uptimeMillis while playing. The stream's HLS playlist is read off the
 * main thread: with #EXT-X-ENDLIST it is VOD, its length the sum of its #EXTINF durations, and
 * OnCompletion is posted for when that length has been played; a live or unreadable playlist
 * never completes.
 */
public class VideoView extends SurfaceView {

	private static final int TIMEOUT_MS = 10000;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final MediaPlayer mediaPlayer = new MediaPlayer();

	private FullScreenOnClickListener fullScreenListener;
	private MediaPlayer.OnInfoListener onInfoListener;
	private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private MediaPlayer.OnPreparedListener onPreparedListener;

	/** Bumped by each setVideoURI and by detaching; a playlist result of an older one is dropped. */
	private int generation;
	private boolean playing;
	/** Position (ms) at the last start, pause or setPausePos. */
	private long basePos;
	/** Uptime (ms) when the position was last basePos while playing. */
	private long startedAt;
	/** VOD length (ms) from the playlist; -1 while unknown, for a live stream, or unreadable. */
	private long durationMs = -1;
	/** The layout's own height, kept for the modes that don't fill the screen. */
	private int layoutHeight;
	/** The controller's button now shown over the video. */
	private ImageView shownImg;

	private final Runnable completion = new Runnable() {
		@Override
		public void run() {
			basePos = durationMs;
			playing = false;
			if (onCompletionListener != null)
				onCompletionListener.onCompletion(mediaPlayer);
		}
	};

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Stops what was playing, then posts the prepared sequence and reads the playlist. */
	public void setVideoURI(final Uri uri) {
		mainHandler.removeCallbacksAndMessages(null);
		final int gen = ++generation;
		playing = false;
		basePos = 0;
		durationMs = -1;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (onPreparedListener != null)
					onPreparedListener.onPrepared(mediaPlayer);
				if (onBufferingUpdateListener != null)
					onBufferingUpdateListener.onBufferingUpdate(mediaPlayer, 100);
				if (onInfoListener != null)
					onInfoListener.onInfo(mediaPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
			}
		});
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				final long length = vodLength(uri);
				if (length < 0)
					return;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (gen != generation)
							return;
						durationMs = length;
						scheduleCompletion();
					}
				});
			}
		}, "VideoView-playlist");
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Shows the controller's full-screen button over the bottom of the video, hands it to the
	 * full-screen listener and wires its click.
	 */
	public void setMediaController(MediaController controller) {
		if (controller == null)
			return;
		final ImageView img = controller.fullScreenImg;
		if (shownImg != null && shownImg.getParent() instanceof ViewGroup)
			((ViewGroup) shownImg.getParent()).removeView(shownImg);
		if (getParent() instanceof RelativeLayout) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_BOTTOM, getId());
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			((ViewGroup) getParent()).addView(img, lp);
			shownImg = img;
		}
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fullScreenListener != null)
					fullScreenListener.OnFullScreenOnClick(img);
			}
		});
		if (fullScreenListener != null)
			fullScreenListener.onGetFullScreenImg(img);
	}

	public void setmFullScreenListener(FullScreenOnClickListener listener) {
		fullScreenListener = listener;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		onInfoListener = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		onBufferingUpdateListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		onCompletionListener = l;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPreparedListener = l;
	}

	/** Starts the clock; after completion it plays again from the start. No-op while playing. */
	public void start() {
		if (playing)
			return;
		if (durationMs >= 0 && basePos >= durationMs)
			basePos = 0;
		playing = true;
		startedAt = SystemClock.uptimeMillis();
		scheduleCompletion();
	}

	public void pause() {
		if (!playing)
			return;
		basePos = getCurrentPosition();
		playing = false;
		mainHandler.removeCallbacks(completion);
	}

	public boolean isPlaying() {
		return playing;
	}

	/** Milliseconds played, never past a VOD stream's length. */
	public long getCurrentPosition() {
		long pos = playing ? basePos + SystemClock.uptimeMillis() - startedAt : basePos;
		return durationMs >= 0 ? Math.min(pos, durationMs) : pos;
	}

	/** Sets the position playback resumes from (at once, if playing). */
	public void setPausePos(long pos) {
		basePos = Math.max(0, pos);
		if (playing) {
			startedAt = SystemClock.uptimeMillis();
			scheduleCompletion();
		}
	}

	/**
	 * Sizes the view for the layout mode: 2 (stretch) fills the screen, the others take the
	 * screen's width at the layout's own height. There is no picture to scale.
	 */
	public void setVideoLayout(int mode, float aspectRatio) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		if (layoutHeight == 0)
			layoutHeight = lp.height;
		lp.width = dm.widthPixels;
		lp.height = mode == 2 ? dm.heightPixels : layoutHeight;
		setLayoutParams(lp);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The screen is gone: stop, and drop pending callbacks and the playlist result.
		pause();
		generation++;
		mainHandler.removeCallbacksAndMessages(null);
	}

	private void scheduleCompletion() {
		mainHandler.removeCallbacks(completion);
		if (playing && durationMs >= 0)
			mainHandler.postDelayed(completion, Math.max(0, durationMs - getCurrentPosition()));
	}

	/** The playlist's length in ms when it ends (#EXT-X-ENDLIST), else -1; -1 too if unreadable. */
	private static long vodLength(Uri uri) {
		URLConnection conn = null;
		try {
			conn = URI.create(uri.toString()).toURL().openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			double seconds = 0;
			boolean ended = false;
			try (BufferedReader in = new BufferedReader(
					new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
				String line;
				while ((line = in.readLine()) != null) {
					line = line.trim();
					if (line.startsWith("#EXTINF:")) {
						int comma = line.indexOf(',');
						seconds += Double.parseDouble(
								line.substring(8, comma < 0 ? line.length() : comma).trim());
					} else if (line.equals("#EXT-X-ENDLIST")) {
						ended = true;
					}
				}
			}
			return ended ? Math.round(seconds * 1000) : -1;
		} catch (Exception e) {
			return -1;
		} finally {
			if (conn instanceof HttpURLConnection)
				((HttpURLConnection) conn).disconnect();
		}
	}
}
