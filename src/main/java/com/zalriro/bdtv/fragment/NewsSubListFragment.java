/*
 * Shows one news column as a paged list with pull-to-refresh and load-more. Requests go out
 * through NetRequest with the column id and a page number. The replies arrive as a broadcast,
 * handled by a receiver registered in onResume and removed in onPause. Each non-empty reply is
 * merged into totalNewList without duplicates and advances currentPage, so the next footer load
 * fetches the following page. A banner header is built at a 16:9 size but kept hidden.
 */
package com.zalriro.bdtv.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriro.bdtv.R;
import com.zalriro.bdtv.adapter.ImageAdapter;
import com.zalriro.bdtv.adapter.NewsListAdapter;
import com.zalriro.bdtv.bean.News;
import com.zalriro.bdtv.bean.NewsListEntity;
import com.zalriro.bdtv.client.net.NetRequest;
import com.zalriro.bdtv.util.LittleUtil;
import com.zalriro.bdtv.util.MImageLoader;
import com.zalriro.bdtv.util.ToastUtil;
import com.zalriro.bdtv.view.CircleFlowIndicator;
import com.zalriro.bdtv.view.MViewFlow;
import com.zalriro.bdtv.view.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * sub news-item fragment of NewsFragment
 * 
 */
@SuppressLint({ "ValidFragment", "HandlerLeak", "NewApi" })
public class NewsSubListFragment extends Fragment{
		
	private MViewFlow viewFlow;
	private CircleFlowIndicator indic;
	private RelativeLayout bannerLayout;
	
	private ListView newsList;
	private NewsListAdapter specificNewsAdapter;
	
	private ImageAdapter imageAdapter;
	
	private View infoFlowLayout;
	private int screenWidth;
	// Banner height over width; on a 1080-pixel-wide screen the header is (int)(1080 * 0.5625) =
	// 607 pixels tall.
	private float viewFlowRatio = 0.5625f;//16:9
	
	private String catagory_id;
	private RefreshableView refreshableView;
	// Next page to request; it starts at 1 and rises by one after each reply that has items.
	private int currentPage = 1;
	// Collects every page fetched since the last reset; this list is what the adapter is given.
	private List<News> totalNewList = new ArrayList<News>();
	
	private MImageLoader imageLoader;
	private TextView tvTopic;


	// Static, so it is shared by all column pages; it keeps the first non-empty reply for each
	// column id and never overwrites it.
	private static Map<String , NewsListEntity> dataMap = new HashMap<String , NewsListEntity>();
	
	public static NewsSubListFragment newInstance(String catagory_id) {
		NewsSubListFragment fragm = new NewsSubListFragment();
		Bundle args = new Bundle();
		args.putString("catagory_id" ,catagory_id);
		fragm.setArguments(args);
		return fragm;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The width is read before initView because the banner size depends on it.
		screenWidth = LittleUtil.getScreenWidth(getActivity().getWindowManager());
		View view = inflater.inflate(R.layout.fragment_news_sub_page, null);
		
		initView(view ,inflater);
		initEvent();
		setUserVisibleHint(getUserVisibleHint());

		return view;
	}

	private void initView(View view ,LayoutInflater inflater) {
		bannerLayout = (RelativeLayout) view.findViewById(R.id.banner_layout);
		infoFlowLayout = inflater.inflate(R.layout.item_info_view_flow, null);
		infoFlowLayout.setLayoutParams(new AbsListView.LayoutParams(screenWidth ,(int)(screenWidth * viewFlowRatio)));
		viewFlow = (MViewFlow) infoFlowLayout.findViewById(R.id.viewflow);
		indic = (CircleFlowIndicator) infoFlowLayout.findViewById(R.id.viewflowindic);
		tvTopic = (TextView) infoFlowLayout.findViewById(R.id.tv_topic);
		bannerLayout.addView(infoFlowLayout);
		bannerLayout.setVisibility(View.GONE);
		
		//news-list 
		newsList = (ListView) view.findViewById(R.id.head_news_list);
		
		specificNewsAdapter = new NewsListAdapter(getActivity());
		newsList.setAdapter(specificNewsAdapter);
		refreshableView = (RefreshableView) view.findViewById(R.id.refresh_root);
		refreshableView.addRefreshBottomView();

	}

	private void initEvent() {
		refreshableView.setRefreshListener(new RefreshableView.RefreshListener() {
			
			@Override
			public void onRefresh(RefreshableView view) {
				// A pull-down restarts from page 1 and drops earlier pages, so the reply replaces
				// the list.
				currentPage = 1;
				totalNewList.clear();
				refresh(currentPage);		
			}
		});
		refreshableView.setRefreshFooterListener(new RefreshableView.RefreshFooterListener() {			
			@Override
			public void onRefresh(RefreshableView view) {
				// A footer load asks for currentPage, which already points past the last page
				// received.
				refresh(currentPage);
			}
		});
	}
	
 	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		// Each time the page becomes visible it starts over from page 1 with an emptied adapter.
		// The column id is read only here, so refresh has an id only after the page has been shown
		// once.
		if (isVisibleToUser && getActivity() != null) {
			currentPage = 1;
			totalNewList.clear();
			Bundle args = getArguments();
			if (args != null) {
				catagory_id = args.getString("catagory_id");
			}
			
			if (specificNewsAdapter != null) {
				specificNewsAdapter.setData(new ArrayList<News>());
			}
			
			refresh(currentPage);
		}
	}
 	
 	private void refresh(int page){
 		// A null or empty id sends no request.
 		if (catagory_id != null && !"".equals(catagory_id)) {
			NetRequest.getInstance().requestSpecificNewsList(getActivity(), catagory_id ,page);
			Log.v("NewsSubList", "refresh..");
		}
 	}

	private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the page shown takes the list: it alone requests, and the pager keeps its
			// neighbours resumed too.
			if ("com.zalriro.bdtv.activity.udpatelist".equals(action) && getUserVisibleHint()) {
				// Any reply ends a running refresh, even an empty one.
				if (refreshableView.isRefreshing()) {
					refreshableView.finishRefresh();
				}
				NewsListEntity newsEntity = (NewsListEntity) intent.getSerializableExtra("NewsList");
				if (newsEntity.getData() != null && newsEntity.getData().size() > 0) {
					//缓存
					if (catagory_id != null) {
						if (dataMap.get(catagory_id) == null) {
							dataMap.put(catagory_id, newsEntity);
						}
					}
					
					Log.v("NewsSubList", "callbackSpecificNewsList。。。catagory_id："+catagory_id);
					for (int i = 0; i < newsEntity.getData().size(); i++) {
						// contains relies on News.equals, so a News item repeated across pages is
						// added once.
						if (!totalNewList.contains(newsEntity.getData().get(i))) {
							totalNewList.add(newsEntity.getData().get(i));
						}
					}
					if (specificNewsAdapter != null) {
						Log.v("NewsSubList", "newsListAdapter.setData(newsEntity.getData())..");
						// The page advances only when the adapter exists, so it counts pages
						// actually shown.
						currentPage++;
						specificNewsAdapter.setData(totalNewList);
					}
				} else {
					// A missing or empty data list is treated as the end of the column.
					ToastUtil.showToast(getActivity(), "没有更多内容了哦");
				}
				
			}
		}
	};

	private static IntentFilter makeUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zalriro.bdtv.activity.udpatelist");
		return intentFilter;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registered only while resumed, so replies that arrive while paused are not received;
		// onPause unregisters the same receiver to balance this.
		getActivity().registerReceiver(mUpdateReceiver, makeUpdateIntentFilter());
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(mUpdateReceiver);
	}

	

	
}
