/*
 * Builds a tabbed news screen whose columns come from the server. When the screen becomes visible
 * it calls requestNewsList. The reply arrives through the FragmentCallBack from getCallBack, which
 * collects the column names as tab titles. It then creates one NewsSubListFragment per column and
 * binds the pages to the pager and the indicator.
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
import com.zalriro.bdtv.bean.MAMNewsColumnEntity;
import com.zalriro.bdtv.client.net.NetRequest;
import com.zalriro.bdtv.util.ToastUtil;
import com.zalriro.bdtv.view.ControlScrollPager;
import com.zalriro.bdtv.view.ViewPagerNormalIndicator;

import java.util.ArrayList;

/**
 * fragment of News
 * 
 */
public class NewsFragment extends Fragment {
	private ViewPagerNormalIndicator mIndicator;
	private ControlScrollPager viewPager;
	private MyPagerAdapter mAdapter;
	private ArrayList<String> pagerTitles = new ArrayList<String>();
	/**
	 * Shared with MyPagerAdapter by reference, so clearing it here also empties the adapter's
	 * list.
	 */
	private ArrayList<Fragment> pagerItemList = new ArrayList<Fragment>();
	private NewsSubListFragment newsItemFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_news, null);

		initView(rootView);
		initEvent();
		setUserVisibleHint(getUserVisibleHint());

		return rootView;
	}

	private void initView(View view) {
		mIndicator = (ViewPagerNormalIndicator) view.findViewById(R.id.indicator);
		viewPager = (ControlScrollPager) view.findViewById(R.id.pager);
	}

	private void initEvent() {

	}

	/**
	 * Titles and pages line up by index: page i uses the classid of column i, and pagerTitles was
	 * filled from the same data just before this call.
	 */
	private void setupTabIndicator(MAMNewsColumnEntity entity) {
		if (pagerItemList != null) {
			pagerItemList.clear();
		}

		for (int i = 0; i < pagerTitles.size(); i++) {
			newsItemFragment = NewsSubListFragment.newInstance(entity.getData().get(i).getClassid());
			pagerItemList.add(newsItemFragment);
		}

		mIndicator.setTabItemTitles(pagerTitles);
		mIndicator.setVisibleTabCount(6);
		// A new adapter is built for every reply, so a second reply rebuilds the whole pager and
		// returns it to the first tab.
		mAdapter = new MyPagerAdapter(getChildFragmentManager(), pagerItemList);
		viewPager.setAdapter(mAdapter);
		mIndicator.setViewPager(viewPager, 0);
		viewPager.setCurrentItem(0);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser && getActivity() != null) {
			NetRequest.getInstance().requestNewsList(getActivity());
		}
	}

	private FragmentCallBack mCallBack = new FragmentCallBack() {

		@Override
		public void callbackNewsList(MAMNewsColumnEntity entity) {

			// Titles are cleared before the null check, so a failed reply still empties them while
			// the old pages stay.
			if (pagerTitles != null) {
				pagerTitles.clear();
			}

			if (entity != null && entity.getData() != null) {
				for (int i = 0; i < entity.getData().size(); i++) {
					pagerTitles.add(entity.getData().get(i).getClassname());
				}
				setupTabIndicator(entity);
			} else {
				ToastUtil.showToast(getActivity(), "数据错误");
			}
		}
	};

	public FragmentCallBack getCallBack() {
		return mCallBack;
	}

	public static interface FragmentCallBack {
		void callbackNewsList(MAMNewsColumnEntity entity);
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> fragmentList;

		public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int index) {
			// An empty list returns null rather than throwing; getCount is 0 in that case.
			if (fragmentList == null || fragmentList.size() == 0)
				return null;
			return fragmentList.get(index);
		}

		@Override
		public int getCount() {
			return fragmentList == null ? 0 : fragmentList.size();
		}
	}

}
