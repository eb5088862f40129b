/*
 * One page of the click-play pager. When the page becomes visible, its tab index from the "pos"
 * argument selects a channel name or program column from AppData, and the page asks NetRequest for
 * that column's home page. Results arrive as broadcasts, which are received only while the
 * fragment is resumed and acted on only while it is the visible page. Each data item then becomes
 * a section with a title, a more link that opens ClickLntvProgramMoreActivity, and a grid of
 * videos that open ProgramDetailActivity.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriro.bdtv.R;
import com.zalriro.bdtv.activity.ClickLntvProgramMoreActivity;
import com.zalriro.bdtv.activity.ProgramDetailActivity;
import com.zalriro.bdtv.adapter.ClickGridAdapter;
import com.zalriro.bdtv.bean.CommonClickPlayEntity;
import com.zalriro.bdtv.client.net.NetRequest;
import com.zalriro.bdtv.common.AppData;
import com.zalriro.bdtv.common.Constants;
import com.zalriro.bdtv.util.ToastUtil;
import com.zalriro.bdtv.view.AdaptGridView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@SuppressLint({ "ValidFragment", "HandlerLeak", "NewApi" })
public class ClickPlaySubjectListFragment extends Fragment {

	private LinearLayout clickPlayAlllayout;
	private RelativeLayout itemLayout;
	private TextView titleTxt;
	private AdaptGridView mGridView;
	private RelativeLayout titleTxtmore;
	private ClickGridAdapter mGridAdapter;

	// 上下文
	protected Context context;
	// 请求参数
	private String requestParm;
	// page位置
	private int pos = -1;

	private LayoutInflater mInflater;

	// Stores only "params"; setUserVisibleHint reads "pos", which Bundle.getInt returns as 0 when
	// absent, so such a page behaves as tab 0.
	@SuppressLint("ValidFragment")
	public static ClickPlaySubjectListFragment newInstance(String params) {
		ClickPlaySubjectListFragment fragm = new ClickPlaySubjectListFragment();
		Bundle args = new Bundle();
		args.putString("params", params);
		fragm.setArguments(args);
		return fragm;
	}

	@SuppressLint("ValidFragment")
	public static ClickPlaySubjectListFragment newInstance(int pos) {
		ClickPlaySubjectListFragment fragm = new ClickPlaySubjectListFragment();
		Bundle args = new Bundle();
		args.putInt("pos", pos);
		fragm.setArguments(args);
		return fragm;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Kept for addClickGridItem, which adds nothing while this is still null.
		mInflater = inflater;
		View view = inflater.inflate(R.layout.fragment_click_play_sub_page, null);
		initView(view);
		initEvent();
		// Re-applies the current hint now that the view and activity exist, so a page already
		// visible before onCreateView still sends its request.
		setUserVisibleHint(getUserVisibleHint());
		return view;
	}

	private void initView(View view) {

		clickPlayAlllayout = (LinearLayout) view.findViewById(R.id.click_item_layout);
	}

	private void initEvent() {

	}

	// Here pos indexes sections in entity.getData(), not the page's tab index; each call inflates
	// one section and appends it to container.
	private void addClickGridItem(LinearLayout container, final CommonClickPlayEntity entity, final int pos) {
		if (mInflater != null) {
			itemLayout = (RelativeLayout) mInflater
					.inflate(R.layout.item_click_play_sub_page, null);
			titleTxt = (TextView) itemLayout.findViewById(R.id.title_item_txt);
			titleTxt.setText(entity.getData().get(pos).getCatalog().getTitle());
			titleTxtmore = (RelativeLayout) itemLayout.findViewById(R.id.more_layout);
			titleTxtmore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), ClickLntvProgramMoreActivity.class);
					intent.putExtra("title", entity.getData().get(pos).getCatalog().getTitle());
					// The more screen gets the section's title and uuid, e.g. section 1 passes the
					// title and uuid of getData().get(1).
					intent.putExtra("uuid", entity.getData().get(pos).getUuid());
					startActivity(intent);

				}
			});
			mGridView = (AdaptGridView) itemLayout.findViewById(R.id.click_grid);
			mGridAdapter = new ClickGridAdapter(getActivity());
			mGridAdapter.setData(entity.getData().get(pos).getVideos());
			mGridView.setAdapter(mGridAdapter);
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent();
					// position is the tapped grid cell, so it picks the matching video of this
					// section.
					intent.putExtra("programDetailInfo",
							entity.getData().get(pos).getVideos().get(position));
					intent.setClass(getActivity(), ProgramDetailActivity.class);
					startActivity(intent);

				}
			});
			container.addView(itemLayout);

		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && getActivity() != null) {
			Bundle args = getArguments();
			if (args != null) {
				pos = args.getInt("pos");
			}

			if (ClickPlayFragment.isCutTabIsChannel) {
				Log.v("devtag", "请求点播频道首页:" + pos);
				// Stays as initialised if encoding throws, though every Java platform must support
				// UTF-8.
				String encodedName = "";
				if (AppData.channelColumnList.size() > 0 && AppData.channelColumnList.get(pos) != null) {
					try {
						encodedName = URLEncoder.encode(AppData.channelColumnList.get(pos), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// URLEncoder turns spaces into + and escapes other unsafe characters, e.g. the
					// name "a b" is sent as "a+b".
					NetRequest.getInstance().requestClickPlayChannelHomePageList(getActivity(), encodedName);
				}

			} else {
				Log.v("devtag", "请求点播节目首页:" + pos);
				// Sends the id of program column pos; with pos 1 that is
				// AppData.programConlumnList.get(1).getId().
				NetRequest.getInstance().requestClickPlayProgramHomePageList(getActivity(),
						AppData.programConlumnList.get(pos).getId());
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered in onResume and removed in onPause, so broadcasts sent while the page is
		// paused are not received.
		getActivity().registerReceiver(mUpdateReceiver, makeUpdateIntentFilter());
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(mUpdateReceiver);
	}

	private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
		@SuppressWarnings("static-access")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the page shown takes the sections: it alone requests them.
			if (!getUserVisibleHint()) {
				return;
			}
			if (Constants.BROADBASE_CLICK_PLAY_CHANNEL_HOMEPAGE_DATA.equals(action)) {
				CommonClickPlayEntity entity = (CommonClickPlayEntity) intent
						.getSerializableExtra("channel_home_data");
				// Three outcomes: a non-empty list rebuilds the sections, an empty list shows 暂无数据
				// (no data), and a null entity or null list shows 数据错误 (data error).
				if (entity != null && entity.getData() != null && entity.getData().size() > 0) {

					updateData(entity);
				} else {
					if (entity != null && entity.getData() != null) {
						ToastUtil.showToast(ClickPlaySubjectListFragment.this.getActivity(), "暂无数据");
					} else {
						ToastUtil.showToast(ClickPlaySubjectListFragment.this.getActivity(), "数据错误");
					}

				}

			} else if (Constants.BROADBASE_CLICK_PLAY_PROGRAM_HOMEPAGE_DATA.equals(action)) {
				CommonClickPlayEntity entity = (CommonClickPlayEntity) intent
						.getSerializableExtra("program_home_data");
				if (entity != null && entity.getData() != null && entity.getData().size() > 0) {

					// Same handling as the channel branch, reading the extra program_home_data
					// instead.
					updateData(entity);
				} else {
					if (entity != null && entity.getData() != null) {
						ToastUtil.showToast(ClickPlaySubjectListFragment.this.getActivity(), "暂无数据");
					} else {
						ToastUtil.showToast(ClickPlaySubjectListFragment.this.getActivity(), "数据错误");
					}
				}

			}
		}
	};

	// Listens for both result actions; onReceive tells them apart by the intent's action.
	private static IntentFilter makeUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.BROADBASE_CLICK_PLAY_CHANNEL_HOMEPAGE_DATA);
		intentFilter.addAction(Constants.BROADBASE_CLICK_PLAY_PROGRAM_HOMEPAGE_DATA);
		return intentFilter;
	}

	private void updateData(CommonClickPlayEntity entity) {
		// Clears the old sections first, so a repeated result replaces the page's content instead
		// of adding to it.
		clickPlayAlllayout.removeAllViews();
		for (int i = 0; i < entity.getData().size(); i++) {
			addClickGridItem(clickPlayAlllayout, entity, i);
		}
	}

}
