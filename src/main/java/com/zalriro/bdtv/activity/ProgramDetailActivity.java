/*
 * Shows one program's detail screen: it reads a CommonClickPlayItem from the launching Intent,
 * fills the text fields from its catalog, and streams the item's first URL through a Vitamio
 * VideoView. onCreate runs initView, initEvent, initValue and refreshVideo in that order, because
 * each later step uses views found by initView. Player callbacks (info, buffering, completion,
 * full-screen) drive the buffering overlay and the screen orientation. onConfigurationChanged then
 * resizes the video for the new orientation. The description starts collapsed to two lines and is
 * expanded or collapsed through the show-more row, with mState tracking which arrow is shown.
 */
package com.zalriro.bdtv.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalriro.bdtv.R;
import com.zalriro.bdtv.bean.CommonClickPlayEntity;
import com.zalriro.bdtv.bean.CommonClickPlayItem;
import com.zalriro.bdtv.util.ToastUtil;
import com.zalriro.bdtv.view.ProgressBarArc;

import io.vov.vitamio.FullScreenOnClickListener;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnInfoListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class ProgramDetailActivity extends Activity implements
		View.OnClickListener, OnInfoListener, OnBufferingUpdateListener,
		FullScreenOnClickListener,OnCompletionListener {
	/**
	 * Assigned only in refreshVideo; onPause checks it for null before use.
	 */
	private VideoView mVideoView;
	private TextView description;
	/**
	 * Copy of the description whose line count is read in initValue to decide whether the
	 * show-more arrows are needed at all.
	 */
	private TextView gone_description;
	private ListView playList;
	/**
	 * Overlay texts shown while buffering: download speed from onInfo and buffered percentage from
	 * onBufferingUpdate.
	 */
	private TextView downloadRateView, loadRateView;
	private ProgressBarArc proBar;
	private RelativeLayout playListLayout;
	private ScrollView mScrollView;

	private TextView programTitle;
	private TextView programSubTitle;
	private TextView protagonistName;
	private TextView directorName;
	private TextView timeName;
	private TextView languageValue;
	private TextView areaValue;

	private ImageView back;
	private ImageView open;
	private ImageView close;

	private CommonClickPlayItem programDetail;
	private CommonClickPlayEntity currentEntity;
	private Intent intent;
	private RelativeLayout mShowMore;
	/**
	 * Filled from gone_description after layout; a value above VIDEO_CONTENT_DESC_MAX_LINE enables
	 * the show-more row.
	 */
	private int line_num;// 介绍文字行数
	/**
	 * Static, but reset to SHRINK_UP_STATE in onCreate, so each screen starts collapsed, matching
	 * its arrows.
	 */
	private static int mState = 1;// 当前收起or全部显示的状态

	private static final int SHRINK_UP_STATE = 1;// 收起
	private static final int SPREAD_STATE = 2;// 全部显示

	/**
	 * Line limit for the collapsed description; a three-line text exceeds it and gets the open
	 * arrow.
	 */
	private static final int VIDEO_CONTENT_DESC_MAX_LINE = 2;

	/**
	 * Used when the item carries no usable first URL; refreshVideo overwrites it when a URL is
	 * present.
	 */
	private String path = "http://live.example/video/index.m3u8";
	private Uri uri;
	private ImageView fullScreenImg;
	/**
	 * Reset to 0 in onCreate, set to 1 once the player is prepared, and set to the playback
	 * position in onPause.
	 */
	long currentPos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentPos = 0;
		mState = SHRINK_UP_STATE;
		intent = getIntent();
		// May be null when the extra is missing; initView, initValue and refreshVideo check for null.
		programDetail = (CommonClickPlayItem) intent
				.getSerializableExtra("programDetailInfo");
		// Window features must be requested before setContentView, or Android throws when the
		// content is already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_program_detail);

		Vitamio.isInitialized(getApplicationContext());
		// Only the first entry of getUrls() is read; an empty list falls back.
		if (programDetail != null
				&& programDetail.getUrls() != null
				&& programDetail.getUrls().size() > 0
				&& programDetail.getUrls().get(0) != null
				&& programDetail.getUrls().get(0).getUrl() != null) {
			path = programDetail.getUrls().get(0).getUrl();
		} else {
			path = "http://live.example/video/index.m3u8";
		}
		// The order matters: initEvent, initValue and refreshVideo all use views that initView
		// looks up.
		initView();
		initEvent();
		initValue(programDetail);

		// Called even when programDetail is null, which then shows the error toast.
		refreshVideo(programDetail);
	}

	protected void initView() {
		mScrollView = (ScrollView) findViewById(R.id.my_scrollview);
		// Starts the detail page scrolled to the top.
		mScrollView.smoothScrollTo(0, 0);
		back = (ImageView) findViewById(R.id.return_icon);
		back.setOnClickListener(this);
		mShowMore = (RelativeLayout) findViewById(R.id.button);
		mShowMore.setOnClickListener(this);
		open = (ImageView) findViewById(R.id.open);
		open.setOnClickListener(this);
		close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(this);
		playList = (ListView) findViewById(R.id.play_list);
		description = (TextView) findViewById(R.id.intro_value);
		gone_description = (TextView) findViewById(R.id.invisible_artcle_textview7);

		programTitle = (TextView) findViewById(R.id.scence_first);
		programSubTitle = (TextView) findViewById(R.id.scence_second);
		protagonistName = (TextView) findViewById(R.id.protagonist_txt);
		directorName = (TextView) findViewById(R.id.director_txt);
		timeName = (TextView) findViewById(R.id.time_txt);
		languageValue = (TextView) findViewById(R.id.language_txt);
		areaValue = (TextView) findViewById(R.id.area_value);

		downloadRateView = (TextView) findViewById(R.id.download_rate);
		loadRateView = (TextView) findViewById(R.id.load_rate);
		proBar = (ProgressBarArc) findViewById(R.id.video_progress);
		playListLayout = (RelativeLayout) findViewById(R.id.play_list_layout);
		// Only type "2" shows the play list and its layout; type "1", any other type, or a missing
		// item or type hides both.
		if (programDetail != null && programDetail.getType() != null) {
			if ("1".equals(programDetail.getType())) {
				playListLayout.setVisibility(View.GONE);
				playList.setVisibility(View.GONE);
			} else if ("2".equals(programDetail.getType())) {
				playListLayout.setVisibility(View.VISIBLE);
				playList.setVisibility(View.VISIBLE);
			} else {
				playListLayout.setVisibility(View.GONE);
				playList.setVisibility(View.GONE);
			}
		} else {
			playListLayout.setVisibility(View.GONE);
			playList.setVisibility(View.GONE);
		}

	}

	protected void initEvent() {
		// Replaces the listener that initView set to this, so a tap on the back icon runs
		// returnBtnClick instead of onClick.
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				returnBtnClick();
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Only the show-more row has a case here; open and close fall through to default.
		switch (v.getId()) {
		case R.id.button:// 展开and收起
			// Expanded to collapsed: clamp to two lines and show the open arrow. The other branch
			// lifts the limit with Integer.MAX_VALUE and shows the close arrow. requestLayout
			// makes the text view measure itself again.
			if (mState == SPREAD_STATE) {
				description.setMaxLines(VIDEO_CONTENT_DESC_MAX_LINE);
				description.requestLayout();
				close.setVisibility(View.GONE);
				open.setVisibility(View.VISIBLE);
				mState = SHRINK_UP_STATE;
			} else if (mState == SHRINK_UP_STATE) {
				description.setMaxLines(Integer.MAX_VALUE);
				description.requestLayout();
				close.setVisibility(View.VISIBLE);
				open.setVisibility(View.GONE);
				mState = SPREAD_STATE;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void OnFullScreenOnClick(ImageView view) {

		// Flips orientation: landscape requests portrait and anything else requests landscape. The
		// resulting configuration change resizes the video.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// A percent of 45 is shown as "45%".
		loadRateView.setText(percent + "%");
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// On buffering start, playback is paused only if it is running, and the spinner is shown
		// with cleared rate texts. On buffering end, playback resumes and the overlay is hidden.
		// Returning true marks every info event as handled.
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				proBar.setVisibility(View.VISIBLE);
				downloadRateView.setText("");
				loadRateView.setText("");
				downloadRateView.setVisibility(View.VISIBLE);
				loadRateView.setVisibility(View.VISIBLE);

			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			mVideoView.start();
			proBar.setVisibility(View.GONE);
			downloadRateView.setVisibility(View.GONE);
			loadRateView.setVisibility(View.GONE);
			break;
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
			// The extra carries the rate; 120 is shown as "120kb/s" followed by two spaces.
			downloadRateView.setText("" + extra + "kb/s" + "  ");
			break;
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Landscape gets the return icon and layout mode 2; portrait gets the full-screen icon and
		// layout mode 1. The surface is then fixed to the view's current layout-param size.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			Log.v("chuxl",
					mVideoView.getLayoutParams().width + " ? "
							+ mVideoView.getLayoutParams().height);
			if (fullScreenImg != null) {
				fullScreenImg.setImageResource(R.drawable.video_return);
			}
			mVideoView.setVideoLayout(2, 0);
			mVideoView.getHolder().setFixedSize(
					mVideoView.getLayoutParams().width,
					mVideoView.getLayoutParams().height);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.v("chuxl",
					mVideoView.getLayoutParams().width + " ? "
							+ mVideoView.getLayoutParams().height);
			if (fullScreenImg != null) {
				fullScreenImg.setImageResource(R.drawable.video_full_screen);
			}
			mVideoView.setVideoLayout(1, 0);
			mVideoView.getHolder().setFixedSize(
					mVideoView.getLayoutParams().width,
					mVideoView.getLayoutParams().height);
		}
	}

	private void returnBtnClick() {
		// In landscape, back only rotates to portrait; in portrait it closes the screen.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed after returnBtnClick, so a back press in landscape only returns
		// to portrait.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			returnBtnClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads getCatalog() for every field once the item is non-null; the catalog's description
	 * fills the subtitle, the visible text and the hidden copy.
	 */
	private void initValue(CommonClickPlayItem programDetail) {
		if (programDetail != null) {
			programTitle.setText(programDetail.getCatalog().getTitle());
			programSubTitle.setText(programDetail.getCatalog().getDescription());
			protagonistName.setText(programDetail.getCatalog().getProtagonist());
			directorName.setText(programDetail.getCatalog().getDirector());
			timeName.setText(programDetail.getCatalog().getReleaseDate());
			languageValue.setText(programDetail.getCatalog().getLanguage());
			areaValue.setText(programDetail.getCatalog().getCountry());
			description.setText(programDetail.getCatalog ().getDescription());

			gone_description.setText(programDetail.getCatalog()
					.getDescription());

			// getLineCount is only meaningful after the text is laid out, so the check is posted
			// to run after layout. Five lines leaves the open arrow shown and the row enabled. Two
			// lines hides both arrows and disables the row.
			gone_description.post(new Runnable() {
				@Override
				public void run() {
					line_num = gone_description.getLineCount();
					if (line_num > VIDEO_CONTENT_DESC_MAX_LINE) {
						close.setVisibility(View.GONE);
						open.setVisibility(View.VISIBLE);
						mShowMore.setEnabled(true);

					} else {
						close.setVisibility(View.GONE);
						open.setVisibility(View.GONE);
						mShowMore.setEnabled(false);
					}
				}
			});
		}
	}

	public void refreshVideo(CommonClickPlayItem videoInfo) {
		// The spinner stays visible until onInfo reports the end of buffering.
		proBar.setVisibility(View.VISIBLE);
		// mVideoView is assigned before the URL check, so with a bad URL the rotation callback
		// still finds it.
		mVideoView = (VideoView) findViewById(R.id.clickplay_videoview);

		if (videoInfo != null && videoInfo.getUrls() != null && videoInfo.getUrls().size() > 0
				&& videoInfo.getUrls().get(0) != null
				&& videoInfo.getUrls().get(0).getUrl() != null) {
			path = videoInfo.getUrls().get(0).getUrl();

			// Lets the VideoView call OnFullScreenOnClick and onGetFullScreenImg on this activity.
			mVideoView.setmFullScreenListener(this);

			if ("".equals(path)) {
				// Tell the user to provide a media file URL.
				Toast.makeText(
						ProgramDetailActivity.this,
						"Please edit VideoBuffer Activity, and set path"
								+ " variable to your media file URL/path",
						Toast.LENGTH_LONG).show();

			} else {

				// The URI is set first and the listeners after it; the MediaController supplies
				// the on-screen playback controls.
				uri = Uri.parse(path);
				mVideoView.setVideoURI(uri);
				mVideoView.setMediaController(new MediaController(
						ProgramDetailActivity.this));
				mVideoView.requestFocus();

				mVideoView.setOnInfoListener(ProgramDetailActivity.this);
				mVideoView
						.setOnBufferingUpdateListener(ProgramDetailActivity.this);
				mVideoView.setOnCompletionListener(this);
				mVideoView.setOnPreparedListener(new OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mediaPlayer) {
						// Playback runs at normal speed, and currentPos is marked 1 once
						// preparation finishes.
						mediaPlayer.setPlaybackSpeed(1.0f);
						currentPos = 1;
					}
				});
			}
		} else {
			ToastUtil.showToast(this, "播放地址错误");
		}
	}

	@Override
	public void onGetFullScreenImg(ImageView view) {
		// Keeps the button so onConfigurationChanged can swap its icon; the icon matches the
		// current orientation when the button is handed over.
		fullScreenImg = view;

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (fullScreenImg != null) {
				fullScreenImg.setImageResource(R.drawable.video_return);
			}
		} else {
			if (fullScreenImg != null) {
				fullScreenImg.setImageResource(R.drawable.video_full_screen);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pauses playback and passes the reached position to the VideoView through setPausePos.
		if (mVideoView != null) {
			mVideoView.pause();
			currentPos = mVideoView.getCurrentPosition();
			mVideoView.setPausePos(currentPos);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// When the video ends, the screen returns to portrait.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

}
