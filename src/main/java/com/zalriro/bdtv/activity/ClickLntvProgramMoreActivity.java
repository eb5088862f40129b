/*
 * Shows a paged list of click-to-play items for the uuid and title passed in the launching intent,
 * with pull-down refresh and a footer "load more". onCreate reads the extras, builds the views,
 * wires the listeners, and then either fills the list from AppData.moreProgramMap or requests page
 * 1. Each request passes this activity to NetRequest, and callbackClickMoreList handles the
 * result: it merges new items into programTotalList, stores that list in the shared map under
 * uuid, and advances currentPage.
 */
package com.zalriro.bdtv.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalriro.bdtv.R;
import com.zalriro.bdtv.adapter.ClickCommonAdapter;
import com.zalriro.bdtv.bean.CommonClickPlayEntity;
import com.zalriro.bdtv.bean.CommonClickPlayItem;
import com.zalriro.bdtv.client.net.NetRequest;
import com.zalriro.bdtv.common.AppData;
import com.zalriro.bdtv.common.Constants;
import com.zalriro.bdtv.util.ToastUtil;
import com.zalriro.bdtv.view.RefreshableView;

import java.util.ArrayList;
import java.util.List;

/** 更多落地页面 */
public class ClickLntvProgramMoreActivity extends Activity {
	
	private TextView titleView;
	private ImageView back;
	private ListView programMoreList;
	private ClickCommonAdapter programMoreListAdapter;
	private Intent intent;
	private String title;
	private String uuid;
	private RefreshableView refreshableView;
	public int currentPage = 1;
	
	public List<CommonClickPlayItem> programTotalList = new ArrayList<CommonClickPlayItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or Android throws when the
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_click_channel_more);
		intent = getIntent();
		if(intent != null){
			title = intent.getStringExtra("title");
			uuid = intent.getStringExtra("uuid");
		}
		// initView must run before the cache branch below, because that branch calls setData on
		// the adapter that initView creates.
		initView();
		initEvent();
		
		// A non-empty cached list for this uuid is copied into the working list and shown without a
		// request, and currentPage stays 1, so the next footer load asks for page 1 again; entries
		// already in the list are skipped, so nothing is shown twice and no cached page is lost.
		if (AppData.moreProgramMap.get(uuid) != null && AppData.moreProgramMap.get(uuid).size() > 0) {
			programTotalList.addAll(AppData.moreProgramMap.get(uuid));
			programMoreListAdapter.setData(AppData.moreProgramMap.get(uuid));
		} else {
			refresh(currentPage);
		}
			
		
	}

	/* 初始化事件 */
	private void initEvent() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		refreshableView.setRefreshListener(new RefreshableView.RefreshListener() {

			@Override
			public void onRefresh(RefreshableView view) {
				// Pull-down only resets the page number and does not clear programTotalList. Page
				// 1 items already held are skipped by the merge, so the list never shrinks on
				// refresh.
				currentPage = 1;
				refresh(currentPage);
			}
		});

		refreshableView
				.setRefreshFooterListener(new RefreshableView.RefreshFooterListener() {

					@Override
					public void onRefresh(RefreshableView view) {
						// Asks for currentPage, which the callback advances only after a page that
						// brought data.
						refresh(currentPage);

					}
				});

	}

	/* 初始化页面 */
	@SuppressLint("InflateParams")
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		programMoreList = (ListView) findViewById(R.id.head_click_more_list);
		
		programMoreListAdapter = new ClickCommonAdapter(this);
		programMoreList.setAdapter(programMoreListAdapter);

		titleView = (TextView) findViewById(R.id.title_view);
		// title is read from the intent before initView runs, so it is already set here; a missing
		// extra leaves it null.
		titleView.setText(title);
		refreshableView = (RefreshableView) findViewById(R.id.refresh_root);
		refreshableView.addRefreshBottomView();
	}
	


	private void refresh(int page) {
		NetRequest.getInstance().requestClickPlayMoreList(this, uuid, page);
	}
	
	/**
	 * 更多独播
	 * @param programList
	 */
	public void callbackClickMoreList(CommonClickPlayEntity programList){
		// The refresh indicator is stopped before the status switch, so it ends for every status
		// code, including errors.
		if (refreshableView.isRefreshing()) {
			refreshableView.finishRefresh();
		}
		// programList is dereferenced here, so the null test inside the success case comes too late to
		// guard a null response.
		switch (programList.getStatusCode()) {
		case Constants.STATUS_SUCCESS:
			if (programList != null && programList.getData() != null && programList.getData().size() > 0) {
				
				// Duplicates are found with contains, which uses the item's equals. For example, a
				// list holding A,B that receives page B,C becomes A,B,C.
				for (int i=0; i< programList.getData().size(); i++) {
					if (!programTotalList.contains(programList.getData().get(i))) {
						programTotalList.add(programList.getData().get(i));
					}
				}
				// The map keeps this activity's own list object, so the next screen opened for the
				// same uuid starts from every page loaded here.
				AppData.moreProgramMap.put(uuid,programTotalList);
				if (programMoreListAdapter != null) {
					programMoreListAdapter.setData(programTotalList);
					// Only a page with data moves the counter. An empty success page leaves it
					// unchanged, so the next footer pull requests the same page again.
					currentPage++;
				}
	
			} else {
				ToastUtil.showToast(getApplicationContext(), "没有更多内容了哦~");
			}
			
			break;
		case Constants.STATUS_DATA_SIZE_IS_0:
			ToastUtil.showToast(getApplicationContext(), "没有更多内容了哦~");
			break;
		// An expired session token is only logged, and the user sees no message.
		case Constants.STATUS_SESSION_TOKEN_ERROR:
			Log.v("tvlog", "会话token已过期");
			break;
		case Constants.STATUS_USER_SERVER_INNER_ERROR:
			ToastUtil.showToast(getApplicationContext(), "服务器内部错误");
			break;
		default:
			ToastUtil.showToast(this, "未知错误:"+programList.getStatusCode()+"/msg:"+programList.getMessage());
			break;
		}
	}
}
