/*
 * Drives the news home tab: an auto-flowing image banner on top, and below it a pull-to-refresh
 * news list that loads more pages from the bottom. Requests go out through NetRequest:
 * requestNewsTopList returns the first page plus the banner slides, and requestNewsPageList
 * returns later pages. Responses arrive through the FragmentCallBack exposed by getCallBack. Both
 * callbacks merge new items into currentTotalNewsList, push the list to the adapter and advance
 * currentPage. Becoming visible or pulling down resets currentPage to 1 and clears the list before
 * reloading, while pulling up requests currentPage.
 */
package com.zalriro.bdtv.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalriro.bdtv.R;
import com.zalriro.bdtv.activity.NewsDetailsActivity;
import com.zalriro.bdtv.activity.SubjectActivity;
import com.zalriro.bdtv.adapter.ImageAdapter;
import com.zalriro.bdtv.adapter.NewsListAdapter;
import com.zalriro.bdtv.bean.News;
import com.zalriro.bdtv.bean.NewsEntity;
import com.zalriro.bdtv.callback.BannerInterface;
import com.zalriro.bdtv.client.net.NetRequest;
import com.zalriro.bdtv.util.LittleUtil;
import com.zalriro.bdtv.util.ToastUtil;
import com.zalriro.bdtv.view.AdaptListView;
import com.zalriro.bdtv.view.CircleFlowIndicator;
import com.zalriro.bdtv.view.MViewFlow;
import com.zalriro.bdtv.view.RefreshableView;

import java.util.ArrayList;
import java.util.List;

public class HeadFragment extends Fragment {

	private RelativeLayout bannerLayout;
	private View infoFlowLayout;
	private MViewFlow viewFlow;
	/**
	 * Banner height is the screen width times 9/16. For example, a 1080px width gives (int) 607.5
	 * = 607px.
	 */
	private float viewFlowRatio = 9f/16f;
	private TextView tvTopic;
	private CircleFlowIndicator indic;
	private ImageAdapter imageAdapter;
	
	private ImageView bannerTypeView;
	
	private AdaptListView newsList;
	
	private int type;
	
	private RefreshableView refreshableView;
	
	/**
	 * Holds the next page to request. The page-1 response raises it to 2, so the first footer pull
	 * asks for page 2.
	 */
	private int currentPage = 1;
	
	private NewsListAdapter newsListAdapter; 
	
	/**
	 * Accumulates every page loaded since the last reset; the adapter always receives this whole
	 * list.
	 */
	private List<News> currentTotalNewsList = new ArrayList<News>();
	private ScrollView mScrollView;
	
	private int screenWidth;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		screenWidth = LittleUtil.getScreenWidth(getActivity().getWindowManager());
		View rootView = inflater.inflate(R.layout.fragment_head, null);
		initView(rootView,inflater);
		initEvent();
		setUserVisibleHint(getUserVisibleHint());
		return rootView;
	}

	private void initView(View view,LayoutInflater inflater) {
		bannerLayout = (RelativeLayout) view.findViewById(R.id.banner_layout);
		infoFlowLayout = inflater.inflate(R.layout.item_info_view_flow, null);
		infoFlowLayout.setLayoutParams(new AbsListView.LayoutParams(screenWidth,(int)(screenWidth*viewFlowRatio)));
		viewFlow = (MViewFlow) infoFlowLayout.findViewById(R.id.viewflow);
		indic = (CircleFlowIndicator) infoFlowLayout.findViewById(R.id.viewflowindic);
		tvTopic = (TextView) infoFlowLayout.findViewById(R.id.tv_topic);
		bannerLayout.addView(infoFlowLayout);
		
		newsList = (AdaptListView) view.findViewById(R.id.head_news_list);
		newsListAdapter = new NewsListAdapter(getActivity());
		newsList.setAdapter(newsListAdapter);
		
		refreshableView = (RefreshableView) view.findViewById(R.id.refresh_root);
		refreshableView.addRefreshBottomView();
		mScrollView = (ScrollView) view.findViewById(R.id.my_scrollview);
		bannerTypeView = (ImageView) view.findViewById(R.id.type_img);
	}
	
	private void initEvent(){
		refreshableView.setRefreshListener(new RefreshableView.RefreshListener() {
			
			@Override
			public void onRefresh(RefreshableView view) {
				currentPage = 1;
				refresh();
			}
		});
		refreshableView.setRefreshFooterListener(new RefreshableView.RefreshFooterListener() {
			
			@Override
			public void onRefresh(RefreshableView view) {
				// currentPage is already one past the last page received, because each non-empty
				// response increments it.
				NetRequest.getInstance().requestNewsPageList(getActivity(), currentPage);
			}
		});
	}

	/**
	 * Fills the banner from the slides list. The caption and type icon start from the first slide,
	 * and types "1", "2" and "3" choose the news, video and specific icons. Any other type leaves
	 * the icon unchanged.
	 */
	private void updateBanner(final List<News> newsEntity) {

		if (viewFlow.getAdapter() == null) {
			if (imageAdapter == null) {
				imageAdapter = new ImageAdapter(getActivity());
			}
			viewFlow.setAdapter(imageAdapter);
		}
		viewFlow.setAdapter(imageAdapter);
		if(newsEntity != null && !newsEntity.isEmpty() && newsEntity.get(0) != null){
			tvTopic.setText(newsEntity.get(0).getTitle());
			if("1".equals(newsEntity.get(0).getType())){
				bannerTypeView.setImageResource(R.drawable.icon_type_news_banner);
			}else if("2".equals(newsEntity.get(0).getType())){
				bannerTypeView.setImageResource(R.drawable.icon_type_video_banner);
			}else if("3".equals(newsEntity.get(0).getType())){
				bannerTypeView.setImageResource(R.drawable.icon_type_specific_banner);
			}
		}
		
		viewFlow.setFlowListener(new BannerInterface() {
			
			@Override
			public void viewFlow(int currentIndex) {
				// Only pages 0 to 3 update the caption and icon; for any later page the previous
				// text and icon stay.
				if (currentIndex < 4) {
					tvTopic.setText(newsEntity.get(currentIndex).getTitle());
					if("1".equals(newsEntity.get(currentIndex).getType())){
						bannerTypeView.setImageResource(R.drawable.icon_type_news_banner);
					}else if("2".equals(newsEntity.get(currentIndex).getType())){
						bannerTypeView.setImageResource(R.drawable.icon_type_video_banner);
					}else if("3".equals(newsEntity.get(currentIndex).getType())){
						bannerTypeView.setImageResource(R.drawable.icon_type_specific_banner);
					}
				}
			}
		});
		
		// A null list yields zero image URLs, so the banner shows nothing.
		int infoNum = 0;
		if(newsEntity != null){
			infoNum = newsEntity.size();
		}
		String[] imgUrls = new String[infoNum];
		for (int i = 0; i < infoNum; i++) {
			imgUrls[i] = newsEntity.get(i).getImg();
		}

		imageAdapter.updateImageList(imgUrls);
		imageAdapter.setOnItemClickListener(new ImageAdapter.ItemClickListener() {

			@Override
			public void onItemClick(int position) {
				// Types "1" and "2" open NewsDetailsActivity with the whole News object as the
				// extra. Type "3" opens SubjectActivity with only the news id. Any other type does
				// nothing.
				if("1".equals(newsEntity.get(position).getType()) ||
					"2".equals(newsEntity.get(position).getType())){
					Intent intent = new Intent();
					intent.putExtra("news", newsEntity.get(position));
					intent.setClass(getActivity(), NewsDetailsActivity.class);
					getActivity().startActivity(intent);
				}else if("3".equals(newsEntity.get(position).getType())){
					Intent intent = new Intent();
					intent.putExtra("news", newsEntity.get(position).getNewsid());
					intent.setClass(getActivity(), SubjectActivity.class);
					getActivity().startActivity(intent);
				}
				
			}
		});
		imageAdapter.notifyDataSetChanged();
		
		
		// The side buffer is set to the number of images just loaded.
		viewFlow.setmSideBuffer(imageAdapter.getCount());
		viewFlow.setFlowIndicator(indic);
		// The auto-flow timer is started again on every banner update.
		viewFlow.startAutoFlowTimer();
		
	}
	
	public FragmentCallBack getCallBack(){
		return mCallBack;
	}
	
	private FragmentCallBack mCallBack = new FragmentCallBack() {
		@Override
		public void callbackNewsTopList(NewsEntity newsEntity) {
			
			// Ends the pull-down spinner whether or not the response carries data.
			if(refreshableView.isRefreshing()){
				refreshableView.finishRefresh();
			}
			scrollToTop(mScrollView);
			if(newsEntity.getData() != null){
				List<News> headData = newsEntity.getData().getNews();
				if(headData != null && headData.size() > 0){
					for(int i = 0 ; i < headData.size() ; i ++){
						// Duplicates are detected with News.equals, so items repeated across pages
						// are dropped. For example, a first page of 10 and a second of 10 sharing
						// 2 items leave 18 in the list.
						if(!currentTotalNewsList.contains(headData.get(i))){
							currentTotalNewsList.add(headData.get(i));
						}
					}
					if(newsListAdapter != null){
						// The page advances only when items arrived. After an empty response the
						// toast is shown and the next footer pull asks for the same page again.
						currentPage ++;
						newsListAdapter.setData(currentTotalNewsList);
					}else{
						ToastUtil.showToast(getActivity(), "数据错误");
					}
				}else{
					ToastUtil.showToast(getActivity(), "没有更多内容了哦");
				}
				// The banner is rebuilt only on this first-page response; callbackNewsPageList
				// never touches it.
				List<News> slidesData = newsEntity.getData().getSlides();
				if(slidesData != null){
					updateBanner(slidesData);
				}else{
					ToastUtil.showToast(getActivity(), "数据错误");
				}
			}else{
				ToastUtil.showToast(getActivity(), "数据错误");
			}
		}

		@Override
		public void callbackNewsPageList(NewsEntity newsEntity) {
			if(refreshableView.isRefreshing()){
				refreshableView.finishRefresh();
			}
			if(newsEntity.getData() != null){
				List<News> headData = newsEntity.getData().getNews();
				if(headData != null && headData.size() > 0){
					for(int i = 0 ; i < headData.size() ; i ++){
						if(!currentTotalNewsList.contains(headData.get(i))){
							currentTotalNewsList.add(headData.get(i));
						}
					}
					if(newsListAdapter != null){
						currentPage ++;
						newsListAdapter.setData(currentTotalNewsList);
					}else{
						ToastUtil.showToast(getActivity(), "数据错误");
					}
				}else{
					ToastUtil.showToast(getActivity(), "没有更多内容了哦");
				}
			}else{
				ToastUtil.showToast(getActivity(), "数据错误");
			}
		}
	};
	
	/**
	 * Clears the list so the first-page response rebuilds it from scratch. Both callers set
	 * currentPage to 1 first, so paging restarts from page 1.
	 */
	private void refresh(){
		currentTotalNewsList.clear();
		NetRequest.getInstance().requestNewsTopList(getActivity());
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Every time the fragment becomes visible, the list is cleared and reloaded from page 1.
		// The pager sets the hint before the fragment is attached; onCreateView repeats it.
		if(isVisibleToUser && getActivity() != null){
			currentPage = 1;
			refresh();
		}
	}
	
	public interface FragmentCallBack{
		public void callbackNewsTopList(NewsEntity videoEntity);
		public void callbackNewsPageList(NewsEntity videoEntity);
	}
	
	/**
	 * Posting delays the scroll until the current callback returns, so it runs after setData has
	 * changed the list below. The Handler binds to the calling thread's looper, so the caller must
	 * run on a looper thread.
	 */
	public static void scrollToTop(final View scroll) {
	      Handler mHandler = new Handler();
	      mHandler.post(new Runnable() {
	         @Override
	         public void run() {
	            scroll.scrollTo(0, 0);
	         }
	      });
	   }

}
