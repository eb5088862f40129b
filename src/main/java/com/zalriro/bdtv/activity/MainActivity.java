/*
 * Hosts a five-page tab screen: tapping one of the bottom layouts moves the pager to that page,
 * highlights that tab, and rebuilds the centered title. Network results arrive through the public
 * callback methods, and each one funnels into dispatchResult. dispatchResult reads the status code
 * from the entity and, on success, passes the entity to the matching fragment's callback or sends
 * it as a broadcast; any other status shows a toast or writes a log line. The live channel list is
 * also stored in AppData and scanned on a background thread, which records an EPG index per
 * channel uuid in AppData.liveEpgMap. Leaving the app takes two back presses within two seconds.
 */
package com.zalriro.bdtv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriro.bdtv.R;
import com.zalriro.bdtv.bean.ClickPlayChannelColumnsEntity;
import com.zalriro.bdtv.bean.ClickPlayProgramColumnListEntity;
import com.zalriro.bdtv.bean.CommonClickPlayEntity;
import com.zalriro.bdtv.bean.MAMNewsColumnEntity;
import com.zalriro.bdtv.bean.MAMShelves;
import com.zalriro.bdtv.bean.MAMShelvesEntity;
import com.zalriro.bdtv.bean.NewsEntity;
import com.zalriro.bdtv.bean.NewsListEntity;
import com.zalriro.bdtv.common.AppData;
import com.zalriro.bdtv.common.Constants;
import com.zalriro.bdtv.fragment.CircleFragment;
import com.zalriro.bdtv.fragment.ClickPlayFragment;
import com.zalriro.bdtv.fragment.HeadFragment;
import com.zalriro.bdtv.fragment.LiveFragment;
import com.zalriro.bdtv.fragment.NewsFragment;
import com.zalriro.bdtv.util.AppManager;
import com.zalriro.bdtv.util.LittleUtil;
import com.zalriro.bdtv.util.ToastUtil;
import com.zalriro.bdtv.view.ControlScrollPager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements View.OnClickListener{

	/**
	 * Fragments are kept in fields so dispatchResult and the title tab handlers can reach their
	 * callbacks directly; all are created in initViewPage before any callback can use them.
	 */
	private LiveFragment liveFragment;
	private CircleFragment circleFragment;
	private NewsFragment newsFragment;
	private ClickPlayFragment clickPlayFragment;
	private HeadFragment headFragment;

	/**
	 * Bottom tab containers; the index each one maps to in onClick matches the fragmentList order:
	 * head 0, live 1, news 2, click play 3, circle 4.
	 */
	private LinearLayout main_head, main_live, main_news,
			main_click_play, main_circle;
	private TextView headTxtView, liveTxtView
			,newsTxtView, circleTxtView, clickPlayTxtView;
	private ControlScrollPager mViewPager;
	private ArrayList<Fragment> fragmentList;
	private PagerAdapter mPagerAdapter;
	/**
	 * These always point at the most recently inflated two-tab title, and cutTab recolors that
	 * pair, so they are reassigned each time page 1 or 3 is shown.
	 */
	private TextView tabLeft,tabRight;
	private TextView titleCenter;
	private LinearLayout titleCenterLayout;
	private LayoutInflater mInflater;
	/**
	 * Longest gap in milliseconds between two back presses that still exits the app.
	 */
	private static final long WAIT_TIME = 2000;
	/**
	 * Time of the last back press that showed the hint; it starts at 0, so the first press always
	 * shows the hint because the current time minus 0 far exceeds 2000.
	 */
	private long firstTimeTapBack;
	/**
	 * Holds -1 until onCreate resolves the real colors, which must happen before initView because
	 * updateFrameUi(0) applies them.
	 */
	private int COLOR_SELECTED = -1;
	private int COLOR_NOT_SELECTED = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before setContentView, as Android requires window
		// features to be set before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// Colors are resolved before initView runs, since initView ends by calling
		// updateFrameUi(0), which uses them.
		COLOR_SELECTED = getResources().getColor(R.color.bottom_txt_selected);
		COLOR_NOT_SELECTED = getResources().getColor(R.color.bottom_txt_gray);
		setContentView(R.layout.activity_main);
		initView();
		initEvent();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Only the DOWN action of the back key is consumed here; every other key and action falls
		// through to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& KeyEvent.KEYCODE_BACK == keyCode) {
			finishApp();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	private void finishApp() {
		long secondTime = System.currentTimeMillis();
		// Example: a press at 10000 with firstTimeTapBack 0 shows the hint and stores 10000; a
		// press at 11500 gives 1500 < 2000 and exits, while a press at 13000 gives 3000, shows the
		// hint again and stores 13000.
		if (secondTime - firstTimeTapBack >= WAIT_TIME) {
			ToastUtil.showToast(MainActivity.this, "再按一次退出");
			firstTimeTapBack = secondTime;
		} else {
			AppManager.getAppManager().AppExit(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Maps each bottom layout id to its page index; clicks from any other view are ignored.
		switch (v.getId()) {
		case R.id.head_layout:
			updateFrameUi(0);
			break;
		case R.id.live_layout:
			updateFrameUi(1);
			break;
		case R.id.news_layout:
			updateFrameUi(2);
			break;
		case R.id.click_play_layout:
			updateFrameUi(3);
			break;
		case R.id.circle_layout:
			updateFrameUi(4);
			break;
		default:
			break;
		}
	}

	/**
	 * Moves the pager, rebuilds the title, then marks exactly one bottom layout selected and
	 * colors only its label; for positions outside 0 to 4, the title is left empty and the tab
	 * highlight is not changed.
	 */
	private void updateFrameUi(int position){
		mViewPager.setCurrentItem(position);
		updateTitleCenterLayout(position);
		switch (position) {
		case 0:
			main_head.setSelected(true);
			headTxtView.setTextColor(COLOR_SELECTED);
			newsTxtView.setTextColor(COLOR_NOT_SELECTED);
			liveTxtView.setTextColor(COLOR_NOT_SELECTED);
			clickPlayTxtView.setTextColor(COLOR_NOT_SELECTED);
			circleTxtView.setTextColor(COLOR_NOT_SELECTED);
			main_live.setSelected(false);
			main_news.setSelected(false);
			main_click_play.setSelected(false);
			main_circle.setSelected(false);
			break;
		case 1:
			main_live.setSelected(true);
			liveTxtView.setTextColor(COLOR_SELECTED);
			newsTxtView.setTextColor(COLOR_NOT_SELECTED);
			headTxtView.setTextColor(COLOR_NOT_SELECTED);
			clickPlayTxtView.setTextColor(COLOR_NOT_SELECTED);
			circleTxtView.setTextColor(COLOR_NOT_SELECTED);
			main_head.setSelected(false);
			main_news.setSelected(false);
			main_click_play.setSelected(false);
			main_circle.setSelected(false);
			break;
		case 2:
			main_news.setSelected(true);
			newsTxtView.setTextColor(COLOR_SELECTED);
			headTxtView.setTextColor(COLOR_NOT_SELECTED);
			liveTxtView.setTextColor(COLOR_NOT_SELECTED);
			clickPlayTxtView.setTextColor(COLOR_NOT_SELECTED);
			circleTxtView.setTextColor(COLOR_NOT_SELECTED);
			main_head.setSelected(false);
			main_live.setSelected(false);
			main_click_play.setSelected(false);
			main_circle.setSelected(false);
			break;
		case 3:
			main_click_play.setSelected(true);
			clickPlayTxtView.setTextColor(COLOR_SELECTED);
			liveTxtView.setTextColor(COLOR_NOT_SELECTED);
			newsTxtView.setTextColor(COLOR_NOT_SELECTED);
			headTxtView.setTextColor(COLOR_NOT_SELECTED);
			circleTxtView.setTextColor(COLOR_NOT_SELECTED);
			main_head.setSelected(false);
			main_live.setSelected(false);
			main_news.setSelected(false);
			main_circle.setSelected(false);
			break;
		case 4:
			main_circle.setSelected(true);
			circleTxtView.setTextColor(COLOR_SELECTED);
			clickPlayTxtView.setTextColor(COLOR_NOT_SELECTED);
			liveTxtView.setTextColor(COLOR_NOT_SELECTED);
			newsTxtView.setTextColor(COLOR_NOT_SELECTED);
			headTxtView.setTextColor(COLOR_NOT_SELECTED);
			main_head.setSelected(false);
			main_live.setSelected(false);
			main_news.setSelected(false);
			main_click_play.setSelected(false);
			break;

		default:
			break;
		}
	}
	
	protected void initView() {
		// The pager and its adapter are set up first because updateFrameUi(0), called at the end,
		// sets the current item on the pager.
		mViewPager = (ControlScrollPager) findViewById(R.id.main_viewpager);
		initViewPage();
		main_head = (LinearLayout) findViewById(R.id.head_layout);
		main_live = (LinearLayout) findViewById(R.id.live_layout);
		main_news = (LinearLayout) findViewById(R.id.news_layout);
		main_click_play = (LinearLayout) findViewById(R.id.click_play_layout);
		main_circle = (LinearLayout) findViewById(R.id.circle_layout);
		
		// 底部TextView
		headTxtView = (TextView) findViewById(R.id.head_title_txt);
		liveTxtView = (TextView) findViewById(R.id.live_title_txt);
		newsTxtView = (TextView) findViewById(R.id.news_title_txt);
		clickPlayTxtView = (TextView) findViewById(R.id.click_play_title_txt);
		circleTxtView = (TextView) findViewById(R.id.circle_title_txt);
		
		titleCenterLayout = (LinearLayout) findViewById(R.id.title_center_layout);

		// Starts on page 0 with its tab highlighted and its title shown; this must come after all
		// bottom views are found, since updateFrameUi touches every one of them.
		updateFrameUi(0);
	}

	private void initEvent() {
		// The activity itself handles taps for all five tabs and turns each into an updateFrameUi
		// call.
		main_head.setOnClickListener(this);
		main_live.setOnClickListener(this);
		main_news.setOnClickListener(this);
		main_click_play.setOnClickListener(this);
		main_circle.setOnClickListener(this);
		
	}

	private void initViewPage() {
		// Scrolling is turned off on the pager so tab taps are the only way to change pages,
		// keeping the highlighted tab in step with the page shown.
		mViewPager.setScrollable(false);
		fragmentList = new ArrayList<Fragment>();
		headFragment = new HeadFragment();
		liveFragment = LiveFragment.newInstance(true);
		newsFragment = new NewsFragment();
		clickPlayFragment = new ClickPlayFragment();
		circleFragment = new CircleFragment();

		// The order of these adds fixes the page index of each fragment, which onClick,
		// updateFrameUi and updateTitleCenterLayout all rely on.
		fragmentList.add(headFragment);
		fragmentList.add(liveFragment);
		fragmentList.add(newsFragment);
		fragmentList.add(clickPlayFragment);
		fragmentList.add(circleFragment);

		// The adapter serves the pre-built instances from fragmentList, so the count is always the
		// list size, five here.
		mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return fragmentList.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragmentList.get(position);
			}
		};

		mViewPager.setAdapter(mPagerAdapter);

	}

	private void updateTitleCenterLayout(int pos) {
		// Old title views are removed first so the layout holds only the title for the new page.
		titleCenterLayout.removeAllViews();
		switch (pos) {
		case 0:
			 TextView headText = getTextView(getResources().getString(R.string.title_space_head));
			 titleCenterLayout.addView(headText);
			break;

		case 1:
			titleCenterLayout.addView(getLiveTabView());
			break;
		case 2:
			 TextView newsText = getTextView(getResources().getString(R.string.title_space_news));
			 titleCenterLayout.addView(newsText);
			break;
		case 3:
			titleCenterLayout.addView(getClickPlayTabView());
			break;
		case 4:
			TextView circleText = getTextView(getResources().getString(R.string.title_space_circle));
			titleCenterLayout.addView(circleText);
			break;
		}
	}

	/**
	 * Builds a centered white title. The large-text dimension in pixels is converted with
	 * LittleUtil.px2dip before setTextSize, which reads its argument in sp by default. The result
	 * is also stored in titleCenter.
	 */
	private TextView getTextView(String titleTxt) {
		titleCenter = new TextView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
		params.width = getResources().getDimensionPixelSize(R.dimen.add_text_width);
		titleCenter.setTextSize(LittleUtil.px2dip(this, getResources().getDimensionPixelSize(R.dimen.text_size_large)));
		titleCenter.setTextColor(getResources().getColor(R.color.white));
		titleCenter.setText(titleTxt);
		titleCenter.setGravity(Gravity.CENTER);
		titleCenter.setLayoutParams(params);
		titleCenter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		return titleCenter;
	}

	/**
	 * Each time the live page is shown, the fragment is reset to its left tab through
	 * callbackTabCut(true) and a fresh tab view is inflated with the left tab selected, so the
	 * fragment state and the highlight match. Later tab taps update both together.
	 */
	private RelativeLayout getLiveTabView() {
		liveFragment.getCallBack().callbackTabCut(true);
		mInflater = LayoutInflater.from(this);
		RelativeLayout tabLayout = (RelativeLayout) mInflater.inflate(R.layout.tab_item, null);
		tabLeft = (TextView) tabLayout.findViewById(R.id.tab_left);
		tabLeft.setText(getResources().getString(R.string.tab_live_left));
		tabRight = (TextView) tabLayout.findViewById(R.id.tab_right);
		tabRight.setText(getResources().getString(R.string.tab_live_right));
		// 默认选中左侧标签
		cutTab(0);
		tabLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cutTab(0);
				liveFragment.getCallBack().callbackTabCut(true);
			}
		});
		tabRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cutTab(1);
				liveFragment.getCallBack().callbackTabCut(false);
			}
		});
		return tabLayout;
	}

	/**
	 * Works like getLiveTabView, but for the click-play fragment and its own tab labels; it also
	 * resets the fragment to the left tab on every showing.
	 */
	private RelativeLayout getClickPlayTabView() {
		clickPlayFragment.getCallBack().callbackTabCut(true);
		mInflater = LayoutInflater.from(this);
		RelativeLayout tabLayout = (RelativeLayout) mInflater.inflate(R.layout.tab_item, null);
		tabLeft = (TextView) tabLayout.findViewById(R.id.tab_left);
		tabLeft.setText(getResources().getString(R.string.tab_click_play_left));
		tabRight = (TextView) tabLayout.findViewById(R.id.tab_right);
		tabRight.setText(getResources().getString(R.string.tab_click_play_right));
		// 默认选中左侧标签
		cutTab(0);
		tabLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cutTab(0);
				clickPlayFragment.getCallBack().callbackTabCut(true);
			}
		});
		tabRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cutTab(1);
				clickPlayFragment.getCallBack().callbackTabCut(false);
			}
		});
		
		return tabLayout;
	}
	/**
	 * Position 0 selects and yellows the left tab, and 1 does the same for the right tab; any
	 * other value changes nothing. It acts on whichever tab pair was inflated last.
	 */
	private void cutTab(int pos) {
		switch (pos) {
		case 0:
			tabLeft.setSelected(true);
			tabRight.setSelected(false);
			tabLeft.setTextColor(getResources().getColor(R.color.top_title_yellow));
			tabRight.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			tabLeft.setSelected(false);
			tabRight.setSelected(true);
			tabLeft.setTextColor(getResources().getColor(R.color.white));
			tabRight.setTextColor(getResources().getColor(R.color.top_title_yellow));
			break;
		}
	}

////////////////////////////////////////////////////////////////////////////////
	/**
	 * APP回调数据数据信息
	 */

	public void callbackLivingChannelList(MAMShelvesEntity entity) {
		// The list is stored in AppData before the scan starts, because the background thread
		// reads it from AppData.liveRadioList.
		AppData.liveRadioList = entity.getData();
		getLivePlayingPos();
		dispatchResult(Constants.ACTION_GET_LIVING_CHANNEL_LIST, entity);
	}
	
	/*
	 * 顶级栏目
	 */
	public void callbackNewsList(MAMNewsColumnEntity entity){
		dispatchResult(Constants.ACTION_GET_NEWS_CONTENT_LIST, entity);
	}
	/*
	 * 新闻顶级列表数据回调
	 */
	public void callbackNewsTop(NewsEntity newsentity) {
		dispatchResult(Constants.ACTION_GET_NEWS_TOP_LIST, newsentity);
	}
	/*
	 * 新闻二级列表
	 */
	public void callbackSpecificNewsList(NewsListEntity entity){
		dispatchResult(Constants.ACTION_GET_SPECIFIC_NEWS_LIST, entity);
	}
	
	public void callbackBroadcastList(MAMShelvesEntity entity){
		dispatchResult(Constants.ACTION_GET_BROAD_CAST_LIST, entity);
	}
	//click_play
	public void callbackClickChannelTopList(ClickPlayChannelColumnsEntity entity){
		dispatchResult(Constants.ACTION_GET_CLICK_CHANNEL_TOP_LIST, entity);
	}
	public void callbackColumnClassList(ClickPlayProgramColumnListEntity entity){
		dispatchResult(Constants.ACTION_GET_COLUMN_CLASS_LIST, entity);
	}
	public void callbackClickChannelHomePageList(CommonClickPlayEntity entity){
		dispatchResult(Constants.ACTION_GET_CLICK_CHANNEL_HOME_PAGE_LIST, entity);
	}
	public void callbackClickProgramHomePageList(CommonClickPlayEntity entity){
		dispatchResult(Constants.ACTION_GET_CLICK_PROGRAM_HOME_PAGE_LIST, entity);
	}
	//头页
	public void callbackNewsTopPageList(NewsEntity entity){
		dispatchResult(Constants.ACTION_GET_HEAD_NEWS_PAGE_LIST, entity);
	}
	
	/**
	 * Extracts the status code and message from whichever entity type res is; if res matches none
	 * of the checked types, the code stays -1 and the message stays empty, which ends in the
	 * unknown-error toast.
	 */
	private void dispatchResult(int type, Object res){
		int statusCode = -1;
		String msg = "";
		if (res instanceof MAMShelvesEntity) {
			statusCode = ((MAMShelvesEntity) res).getStatusCode();
			msg = ((MAMShelvesEntity) res).getMessage();
		}else if(res instanceof NewsListEntity){
			statusCode = ((NewsListEntity) res).getStatusCode();
			msg = ((NewsListEntity) res).getMessage();
		}else if(res instanceof NewsEntity){
			statusCode = ((NewsEntity) res).getStatusCode();
			msg = ((NewsEntity) res).getMessage();
		}else if(res instanceof MAMNewsColumnEntity){
			statusCode = ((MAMNewsColumnEntity) res).getStatusCode();
			msg = ((MAMNewsColumnEntity) res).getMessage();
		}else if(res instanceof ClickPlayChannelColumnsEntity){
			statusCode = ((ClickPlayChannelColumnsEntity) res).getStatusCode();
			msg = ((ClickPlayChannelColumnsEntity) res).getMessage();
		}else if(res instanceof ClickPlayProgramColumnListEntity){
			statusCode = ((ClickPlayProgramColumnListEntity) res).getStatusCode();
			msg = ((ClickPlayProgramColumnListEntity) res).getMessage();
		}else if(res instanceof CommonClickPlayEntity){
			statusCode = ((CommonClickPlayEntity) res).getStatusCode();
			msg = ((CommonClickPlayEntity) res).getMessage();
		}
		switch (statusCode) {
		case Constants.STATUS_SUCCESS:
			// On success, the action type chooses the receiver: a fragment callback, which is
			// skipped if that field is null, or a broadcast that carries the entity as an extra.
			// Each type must arrive with the entity class cast here, or the cast throws
			// ClassCastException.
			switch (type) {
			case Constants.ACTION_GET_LIVING_CHANNEL_LIST:
				if(liveFragment != null)
					liveFragment.getCallBack().callbackLivingList((MAMShelvesEntity)res);
				break;
			case Constants.ACTION_GET_NEWS_TOP_LIST:
				if(headFragment != null)
					headFragment.getCallBack().callbackNewsTopList((NewsEntity)res);
				break;
			case Constants.ACTION_GET_CLICK_CHANNEL_TOP_LIST:
				if(clickPlayFragment != null)
					clickPlayFragment.getCallBack().callbackClickChannelTopList((ClickPlayChannelColumnsEntity)res);
				break;
			case Constants.ACTION_GET_CLICK_CHANNEL_HOME_PAGE_LIST:
				Intent mIntent = new Intent(Constants.BROADBASE_CLICK_PLAY_CHANNEL_HOMEPAGE_DATA);
				mIntent.putExtra("channel_home_data", (CommonClickPlayEntity)res);
				sendBroadcast(mIntent);
				break;
			case Constants.ACTION_GET_NEWS_CONTENT_LIST:
				if(newsFragment != null)
					newsFragment.getCallBack().callbackNewsList((MAMNewsColumnEntity)res);
				break;
			case Constants.ACTION_GET_BROAD_CAST_LIST:
				if(liveFragment != null)
					liveFragment.getCallBack().callbackBroadcastList((MAMShelvesEntity)res);
				break;
			case Constants.ACTION_GET_COLUMN_CLASS_LIST:
				if(clickPlayFragment != null)
					clickPlayFragment.getCallBack().callbackColumnClassList((ClickPlayProgramColumnListEntity)res);
				break;
			case Constants.ACTION_GET_SPECIFIC_NEWS_LIST:
				Intent intent = new Intent("com.zalriro.bdtv.activity.udpatelist");
				intent.putExtra("NewsList", (NewsListEntity)res);
				sendBroadcast(intent);
				break;
			case Constants.ACTION_GET_CLICK_PROGRAM_HOME_PAGE_LIST:
				Intent nIntent = new Intent(Constants.BROADBASE_CLICK_PLAY_PROGRAM_HOMEPAGE_DATA);
				nIntent.putExtra("program_home_data", (CommonClickPlayEntity)res);
				sendBroadcast(nIntent);
				break;
			case Constants.ACTION_GET_HEAD_NEWS_PAGE_LIST:
				if(headFragment != null)
					headFragment.getCallBack().callbackNewsPageList((NewsEntity)res);
				break;
			}
			break;
		// Non-success codes are handled the same way whatever the action type is; the session
		// token error only writes a log line and shows nothing to the user.
		case Constants.STATUS_DATA_SIZE_IS_0:
			ToastUtil.showToast(this.getApplicationContext(), "没有更多内容了哦~");
			break;
		case Constants.STATUS_USER_SERVER_INNER_ERROR:
			ToastUtil.showToast(this.getApplicationContext(), "服务器内部错误");
			break;
		case Constants.STATUS_SESSION_TOKEN_ERROR:
			Log.v("devlog", "会话token已过期");
			break;
		default:
			// Example: status 7 with message "x" shows "未知错误:7/msg:x".
			ToastUtil.showToast(this, "未知错误:" + statusCode +"/msg:"+msg);
			break;
		}
	}
	
	
	/**
	 * On a new thread, it goes through each channel whose first epgs entry has an epg list and
	 * whose uuid is not yet in liveEpgMap. It stores the last index j whose start time gives a
	 * negative LittleUtil.getCurrentTime, or -1 if there is none. For values -5, -1, +3 it stores
	 * 1. A uuid already in the map is never recalculated, and a channel with an empty epg list
	 * gets no entry.
	 */
	public void getLivePlayingPos() {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The shared list is read once and scanned off the UI thread, while the UI thread
				// may read or write the same AppData fields at the same time.
				List<MAMShelves> temp = AppData.liveRadioList;
				long currentTimes = System.currentTimeMillis();
				for (int m = 0; m < temp.size(); m++) {
					
					if (temp.get(m).getEpgs() != null
							&& temp.get(m).getEpgs().size() > 0
							&& temp.get(m).getEpgs().get(0) != null
							&& temp.get(m).getEpgs().get(0).getEpg() != null) {
						int postion = -1;
						for (int i = 0; i < temp.get(m).getEpgs().get(0)
								.getEpg().size(); i++) {
							if(!AppData.liveEpgMap.containsKey(temp.get(m).getUuid())){
								for (int j = 0; j < temp.get(m).getEpgs().get(0)
										.getEpg().size(); j++) {
									if (LittleUtil.getCurrentTime(temp.get(m)
											.getEpgs().get(0).getEpg().get(j)
											.getStarttime(), currentTimes) < 0) {
										postion = j;
									}
								}// end for

								AppData.liveEpgMap.put(temp.get(m).getUuid(),
										postion);
							}
						}
					}
				}
			}
		}).start();
	
	}
}
