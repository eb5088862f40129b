/*
 * Hosts the click-play screen: a pager with a tab indicator whose pages are
 * ClickPlaySubjectListFragment instances, one per column title. The tabs show either channel
 * columns or program columns, chosen by the static flag isCutTabIsChannel, which the pages also
 * read to decide what to request. On creation, getData builds tabs from lists cached in AppData or
 * asks NetRequest to fetch them. Results come back through the FragmentCallBack handed out by
 * getCallBack, which stores them in AppData and rebuilds the tabs for the current mode.
 */
package com.zalriro.bdtv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalriro.bdtv.R;
import com.zalriro.bdtv.bean.ClickPlayChannelColumnsEntity;
import com.zalriro.bdtv.bean.ClickPlayProgramColumnEntity;
import com.zalriro.bdtv.bean.ClickPlayProgramColumnListEntity;
import com.zalriro.bdtv.client.net.NetRequest;
import com.zalriro.bdtv.common.AppData;
import com.zalriro.bdtv.util.ToastUtil;
import com.zalriro.bdtv.view.ControlScrollPager;
import com.zalriro.bdtv.view.ViewPagerNormalIndicator;

import java.util.ArrayList;
import java.util.List;

public class ClickPlayFragment extends Fragment {
	public View rootView;

	private ViewPagerNormalIndicator mIndicator;
	private ControlScrollPager viewPager;
	private ArrayList<Fragment> pagerItemList = new ArrayList<Fragment>();
	private MyPagerAdapter mAdapter;
	private ClickPlaySubjectListFragment clickItemFragment;
	/**
	 * Static, so it outlives this fragment and is read directly by each page; it starts true, so
	 * channel tabs show first.
	 */
	public static boolean isCutTabIsChannel = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_click_play, null);
		initView(rootView);
		initEvent();
		// Must run after initView, since both setup methods use mIndicator and viewPager.
		getData();

		return rootView;
	}

	private void initView(View view) {
		mIndicator = (ViewPagerNormalIndicator) view.findViewById(R.id.indicator);
		viewPager = (ControlScrollPager) view.findViewById(R.id.pager);

	}

	private void initEvent() {

	}

	/**
	 * Replaces every page: it clears pagerItemList, makes one page per title with its index as the
	 * argument, installs a new adapter and jumps to the first tab. A page gets only its index, so
	 * titleList order must match AppData.channelColumnList, where pages look up their names.
	 */
	private void setupChannelTabIndicator(List<String> titleList) {

		if (rootView != null) {
			initView(rootView);
		}
		pagerItemList.clear();
		for (int i = 0; i < titleList.size(); i++) {
			clickItemFragment = ClickPlaySubjectListFragment.newInstance(i);
			pagerItemList.add(clickItemFragment);
		}

		mIndicator.setTabItemTitles(titleList);
		mAdapter = new MyPagerAdapter(getChildFragmentManager(), pagerItemList);
		viewPager.setAdapter(mAdapter);
		mIndicator.setViewPager(viewPager, 0);
		mIndicator.resumeIndicator(0);

		viewPager.setCurrentItem(0);
	}

	/**
	 * Same rebuild as the channel tabs, but titles come from each entity's getName, and page i
	 * later requests the id of entry i in AppData.programConlumnList.
	 */
	private void setupProgramTabIndicator(List<ClickPlayProgramColumnEntity> titleList) {
		if (rootView != null) {
			initView(rootView);
		}
		pagerItemList.clear();
		List<String> titleName = new ArrayList<String>();
		for (int i = 0; i < titleList.size(); i++) {
			clickItemFragment = ClickPlaySubjectListFragment.newInstance(i);
			titleName.add(titleList.get(i).getName());
			pagerItemList.add(clickItemFragment);
		}

		mIndicator.setTabItemTitles(titleName);
		mAdapter = new MyPagerAdapter(getChildFragmentManager(), pagerItemList);
		viewPager.setAdapter(mAdapter);
		mIndicator.setViewPager(viewPager, 0);
		mIndicator.resumeIndicator(0);
		viewPager.setCurrentItem(0);
	}

	/**
	 * Serves pages straight from the shared pagerItemList, so clearing that list changes what this
	 * adapter reports.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> fragmentList;

		public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int index) {
			if (fragmentList == null || fragmentList.size() == 0)
				return null;

			return fragmentList.get(index);
		}

		@Override
		public int getCount() {
			if (fragmentList == null) {
				return 0;
			}
			return fragmentList.size();
		}
	}

	public interface FragmentCallBack {
		/**频道栏目列表*/
		void callbackClickChannelTopList(ClickPlayChannelColumnsEntity res);

		/**节目栏目列表*/
		void callbackColumnClassList(ClickPlayProgramColumnListEntity res);

		/**切换频道或者节目*/
		void callbackTabCut(boolean isTabIsChannel);
	}

	private FragmentCallBack mCallBack = new FragmentCallBack() {

		@Override
		public void callbackClickChannelTopList(ClickPlayChannelColumnsEntity res) {
			if (res != null && res.getData() != null) {
				// Appends rather than replaces, so the channel list grows with each response.
				AppData.channelColumnList.addAll(res.getData());
				// Rebuilds whichever mode is current, so a channel response that arrives while the
				// program tab is shown redraws the program tabs from AppData.
				if (isCutTabIsChannel) {

					setupChannelTabIndicator(AppData.channelColumnList);
				} else {

					setupProgramTabIndicator(AppData.programConlumnList);
				}
			} else {
				ToastUtil.showToast(ClickPlayFragment.this.getActivity(), "数据错误");
			}

		}

		@Override
		public void callbackColumnClassList(ClickPlayProgramColumnListEntity res) {
			if (res != null && res.getData() != null) {
				// Replaces the cached program columns outright, unlike the channel list above.
				AppData.programConlumnList = res.getData();
				if (isCutTabIsChannel) {
					setupChannelTabIndicator(AppData.channelColumnList);
				} else {
					setupProgramTabIndicator(AppData.programConlumnList);
				}
			} else {
				ToastUtil.showToast(ClickPlayFragment.this.getActivity(), "数据错误");
			}

		}

		@Override
		public void callbackTabCut(boolean isTabIsChannel) {
			// Stores the mode before rebuilding, so the pages created by cutTab already read the
			// new value when they request data.
			isCutTabIsChannel = isTabIsChannel;
			cutTab(isTabIsChannel);
		}
	};

	public FragmentCallBack getCallBack() {
		return mCallBack;
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// Cached channel columns skip the network; otherwise the tabs are built later, in
		// callbackClickChannelTopList.
		if (AppData.channelColumnList != null && AppData.channelColumnList.size() > 0) {
			setupChannelTabIndicator(AppData.channelColumnList);

		} else {
			NetRequest.getInstance().requestSpecificClickList(getActivity());
		}
		if (AppData.programConlumnList != null && AppData.programConlumnList.size() > 0) {
			// Only when the program tab is selected, so the channel tabs just built stay.
			if (!isCutTabIsChannel) {
				setupProgramTabIndicator(AppData.programConlumnList);
			}
		} else {
			NetRequest.getInstance().requestColumnClassList(getActivity());
		}

	}

	/**
	 * Rebuilds from cache; only the program branch falls back to a request, and an empty channel
	 * list leaves the tabs as they are.
	 */
	private void cutTab(boolean isTabIsChannel) {

		if (isTabIsChannel) {
			if (AppData.channelColumnList != null && AppData.channelColumnList.size() > 0) {
				setupChannelTabIndicator(AppData.channelColumnList);
			}
		} else {
			if (AppData.programConlumnList != null && AppData.programConlumnList.size() > 0) {
				setupProgramTabIndicator(AppData.programConlumnList);
			} else {
				NetRequest.getInstance().requestColumnClassList(getActivity());
			}

		}
	}

}
