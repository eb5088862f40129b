/*
 * Plays a live stream in Vitamio's VideoView above a two-tab pager holding the programme guide and
 * the channel switcher. onCreate takes a MAMShelves from the intent and starts playback with
 * refreshVideo, then builds the tabs and requests the EPG for its uuid. SubLiveFragment reports a
 * channel change through onChangeProgramListener, which runs refreshVideo again, refreshes the
 * guide and picks the tab. Buffering info events pause and resume the video and show progress
 * text. The back key and the full-screen button switch orientation, and onConfigurationChanged
 * adapts the video layout and the button icon. The videoInfo field is shared state and is replaced
 * by every refreshVideo call.
 */
package com.zalriro.bdtv.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalriro.bdtv.R;
import com.zalriro.bdtv.bean.MAMChannelEPGEntity;
import com.zalriro.bdtv.bean.MAMShelves;
import com.zalriro.bdtv.client.net.NetRequest;
import com.zalriro.bdtv.fragment.EpgFragment;
import com.zalriro.bdtv.fragment.SubLiveFragment;
import com.zalriro.bdtv.util.MImageLoader;
import com.zalriro.bdtv.util.ToastUtil;
import com.zalriro.bdtv.view.ControlScrollPager;
import com.zalriro.bdtv.view.ProgressBarArc;
import com.zalriro.bdtv.view.ViewPagerNormalIndicator;

import io.vov.vitamio.FullScreenOnClickListener;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class LiveDetailActivity extends FragmentActivity implements
		View.OnClickListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnBufferingUpdateListener, FullScreenOnClickListener {

	private ControlScrollPager viewPager;
	private List<String> pagerTitles = new ArrayList<String>();
	private MyPagerAdapter mAdapter;
	private ViewPagerNormalIndicator mIndicator;
	private ArrayList<Fragment> pagerItemList = new ArrayList<Fragment>();
	/** 节目单fragment */
	private EpgFragment guidesFragment;
	/** 直播fragment/换台fragment */
	private SubLiveFragment livingFragment;
	/** 返回键 */
	private ImageView back;

	private TextView downloadRateView, loadRateView;

	private ProgressBarArc proBar;

	private VideoView mVideoView;

	private Uri uri;

	private MAMShelves videoInfo;
	private String isTvLive;
	private String path = "";
	private ImageView brocastBg;
	private ImageView fullScreenImg;
	private int defaultHeight;
	private int defaultWidth;
	private MImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_live_detail);
		Vitamio.isInitialized(getApplicationContext());
		videoInfo = (MAMShelves) getIntent().getSerializableExtra("video_info");
		isTvLive = getIntent().getStringExtra("isTvLive");
		imageLoader = new MImageLoader(this, true);
		// refreshVideo runs before initView and looks up the VideoView itself. The "video_info"
		// extra must be present, because refreshVideo reads its urls with no null check.
		refreshVideo(videoInfo);
		initView();
		initData();
		// No EPG request is sent when the extra was missing.
		refresh();
	}

	@Override
	public void onClick(View v) {
	}

	/** 初始化页面元素 */
	private void initView() {
		// Title order must match the fragment order in pagerItemList: index 0 is the guide and
		// index 1 is the channel switcher.
		pagerTitles.add("节目单");
		pagerTitles.add("换台");
		mIndicator = (ViewPagerNormalIndicator) findViewById(R.id.indicator);
		viewPager = (ControlScrollPager) findViewById(R.id.pager);
		back = (ImageView) findViewById(R.id.return_icon);
		back.setOnClickListener(this);
		// 初始化viewPager页面
		setupTabIndicator();

		downloadRateView = (TextView) findViewById(R.id.download_rate);
		loadRateView = (TextView) findViewById(R.id.load_rate);
		proBar = (ProgressBarArc) findViewById(R.id.video_progress);
		brocastBg = (ImageView) findViewById(R.id.brocast_bg);
		// Any non-null "isTvLive" extra shows the poster background and opens the channel tab; its
		// value is never read. The poster is drawn only when the catalog, posters and small image
		// are all present.
		if (isTvLive != null) {
			brocastBg.setVisibility(View.VISIBLE);
			if (videoInfo.getCatalog() != null &&videoInfo.getCatalog().getPosters() != null && videoInfo.getCatalog().getPosters().getSmall() != null)
				imageLoader.displayImage(videoInfo.getCatalog().getPosters()
						.getSmall(), brocastBg);
			viewPager.setCurrentItem(1);
		} else
			brocastBg.setVisibility(View.GONE);
	}

	/** 初始化界面事件 */
	private void initData() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				returnBtnClick();
			}
		});
	}

	/** 设置viewpager的页面 */
	private void setupTabIndicator() {
		guidesFragment = new EpgFragment();
		livingFragment = new SubLiveFragment();
		// onChangeProgramListener is a field initializer, so it is already set when this runs from
		// onCreate.
		livingFragment.setViewPager(viewPager);
		livingFragment.setChangedProgram(onChangeProgramListener);
		// The guide gets the program as arguments only when it has at least one EPG entry;
		// otherwise it gets no arguments. getEpgs must not return null.
		if (videoInfo != null && videoInfo.getEpgs().size() > 0) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("videoInfo", videoInfo);
			guidesFragment.setArguments(bundle);
		}
		pagerItemList.add(guidesFragment);
		pagerItemList.add(livingFragment);

		mIndicator.setTabItemTitles(pagerTitles);
		mAdapter = new MyPagerAdapter(getSupportFragmentManager(), pagerItemList);
		viewPager.setAdapter(mAdapter);
		// With two pages, a limit of 1 keeps both fragments alive while the user swipes.
		viewPager.setOffscreenPageLimit(1);
		// The pager starts on the guide tab; initView may then move it to the channel tab.
		mIndicator.setViewPager(viewPager, 0);
		viewPager.setCurrentItem(0);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			System.out.println(mVideoView.getLayoutParams().width + " ? "
					+ mVideoView.getLayoutParams().height);
			if(fullScreenImg!=null)
				fullScreenImg.setImageResource(R.drawable.video_return);
			// 横屏时的视频布局模式
			mVideoView.setVideoLayout(2, 0);
			mVideoView.getHolder().setFixedSize(
					mVideoView.getLayoutParams().width,
					mVideoView.getLayoutParams().height);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			System.out.println(mVideoView.getLayoutParams().width + " ? "
					+ mVideoView.getLayoutParams().height);
			if(fullScreenImg!=null)
				fullScreenImg.setImageResource(R.drawable.video_full_screen);
			// 竖屏时的视频布局模式
			mVideoView.setVideoLayout(1, 0);
			mVideoView.getHolder().setFixedSize(
					mVideoView.getLayoutParams().width,
					mVideoView.getLayoutParams().height);
		}
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> fragmentList;

		public MyPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int index) {
			// An empty list yields null instead of throwing, though getCount then reports 0 pages.
			if (fragmentList == null || fragmentList.size() == 0) {
				return null;
			}
			return fragmentList.get(index);
		}

		@Override
		public int getCount() {
			return fragmentList == null ? 0 : fragmentList.size();
		}

	}

	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int percent) {
		// The buffered percent is shown as text, for example 45 becomes "45%".
		loadRateView.setText(percent + "%");
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			// The video is paused only while it is playing, so a repeated buffering start does
			// nothing. The rate labels are cleared so stale numbers are not shown.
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
			// Buffering end always restarts playback, even when no buffering start paused it.
			mVideoView.start();
			proBar.setVisibility(View.GONE);
			downloadRateView.setVisibility(View.GONE);
			loadRateView.setVisibility(View.GONE);
			break;
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
			// extra is shown as the rate, for example 128 becomes "128kb/s  "; the trailing spaces
			// pad the label.
			downloadRateView.setText(extra + "kb/s" + "  ");
			break;
		}
		// Every info code is reported as handled, including codes the switch ignores.
		return true;
	}

	/** 返回键监听 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first leaves landscape; it is consumed here, so the default handling does not
		// finish the activity as well.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			returnBtnClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void returnBtnClick() {
		// In landscape, back only returns to portrait. The activity finishes only from portrait,
		// so leaving full screen takes two presses.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else 
		this.finish();
	}

	@Override
	public void OnFullScreenOnClick(ImageView view) {
		// Toggles orientation: landscape goes to portrait, and any other orientation goes to
		// landscape.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else 
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/** 更改视频播放源 */
	public void refreshVideo(MAMShelves videoInfo) {
		this.videoInfo=videoInfo;
		// The view is looked up before the URL check, so rotation finds it even without a usable URL.
		mVideoView = (VideoView) findViewById(R.id.live_videoview);
		// Only the first URL is used; an empty urls list shows the error toast.
		if (videoInfo.getUrls() != null && videoInfo.getUrls().size() > 0 && videoInfo.getUrls().get(0) != null && videoInfo.getUrls().get(0).getUrl() != null) {
			path = videoInfo.getUrls().get(0).getUrl();
			// Its listeners are set again on every program change.
			mVideoView.setmFullScreenListener(this);
			// A URL that is present but empty shows a long toast and leaves the previous source in
			// place.
			if ("".equals(path)) {
				Toast.makeText(
						this,
						"Please edit VideoBuffer Activity, and set path"
								+ " variable to your media file URL/path",
						Toast.LENGTH_LONG).show();
			} else {
				uri = Uri.parse(path);
				mVideoView.setVideoURI(uri);
				// Every source change installs a new MediaController.
				mVideoView.setMediaController(new MediaController(this));
				mVideoView.requestFocus();
				mVideoView.setOnInfoListener(this);
				mVideoView.setOnBufferingUpdateListener(this);
				mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mediaPlayer) {
						mediaPlayer.setPlaybackSpeed(1.0f);
						// The view size is read once the player is prepared, when the layout is in
						// place.
						defaultHeight = mVideoView.getHeight();
						defaultWidth = mVideoView.getWidth();
					}
				});

			}
		} else {
			ToastUtil.showToast(LiveDetailActivity.this,"播放地址错误");
		}

		
	}

	/*
	 * 刷新界面的回调接口
	 */
	private OnChangeProgramListener onChangeProgramListener = new OnChangeProgramListener() {

		@Override
		public void onProgramChanged(MAMShelves videoinfo) {
			// refreshVideo replaces this.videoInfo, so the poster block below reads the new
			// program through the field.
			refreshVideo(videoinfo);
			// Guide refresh, poster update and tab choice happen only when the guide fragment
			// exists.
			if (guidesFragment != null) {
				guidesFragment.refreshData(videoinfo);
				if (viewPager != null) {
					if (isTvLive != null) {
						brocastBg.setVisibility(View.VISIBLE);
						if (videoInfo.getCatalog() != null &&videoInfo.getCatalog().getPosters() != null && videoInfo.getCatalog().getPosters().getSmall() != null)
							imageLoader
							.displayImage(videoInfo.getCatalog()
									.getPosters().getSmall(), brocastBg);
						viewPager.setCurrentItem(1);
					} else {
						brocastBg.setVisibility(View.GONE);
						viewPager.setCurrentItem(0);
					}
				}
				
			}
		}
	};

	/** 更新横竖屏切换按钮对象 */
	@Override
	public void onGetFullScreenImg(ImageView view) {
		// The button is kept so onConfigurationChanged can swap its icon later. The icon is set
		// now to match the current orientation.
		this.fullScreenImg = view;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if(fullScreenImg!=null)
			fullScreenImg.setImageResource(R.drawable.video_return);
		}else{
			if(fullScreenImg!=null)
			fullScreenImg.setImageResource(R.drawable.video_full_screen);
		}
	}

	/** 刷新动作总接口 */
	private void refresh() {
		if (videoInfo != null) {
			NetRequest.getInstance()
					.requestEPGList(this, videoInfo.getUuid());
		}
	}

	
	/** EPG列表回调 */
	public void callbackEPG(MAMChannelEPGEntity epgList) {
		Log.v("tvlog", "callbackEPG");
		
	}

	/** 调用子接口回调接口 */
	public interface OnChangeProgramListener {
		void onProgramChanged(MAMShelves videoInfo);
	}
}
