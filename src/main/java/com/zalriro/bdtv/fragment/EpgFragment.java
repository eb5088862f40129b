/*
 * Shows a channel's programme guide as two lists, today's and tomorrow's, built from the first and
 * second day entries of the MAMShelves passed in the "videoInfo" argument. onCreateView reads that
 * argument, then initView creates one adapter per list and calls refreshData, and initEvent adds a
 * layout listener that scrolls the enclosing ScrollView to the programme now airing. refreshData
 * can be called again later with new data. It stores the shelf, feeds it to today's adapter, and
 * shows or hides each day's title and list depending on whether that day has entries.
 */
package com.zalriro.bdtv.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.zalriro.bdtv.R;
import com.zalriro.bdtv.adapter.EpgListAdapter;
import com.zalriro.bdtv.bean.MAMShelves;
import com.zalriro.bdtv.common.AppData;

import java.util.Arrays;

@SuppressLint("NewApi")
public class EpgFragment extends Fragment {
	
	private ListView programbillTodayList;
	private ListView programbillTomorrowList;
	public EpgListAdapter mAdapter;	
	private EpgListAdapter mTomorrowAdapter;
	private RelativeLayout todayTitleLayout, tomorrowTitleLayout;	
	private MAMShelves videoInfo;
	protected Context context;
	protected View contentView = null;
	private ScrollView mScrollView ;
	
	/**
	 * Any message moves today's list to row 5; nothing in this class sends one.
	 */
	Handler mHandler = new Handler(){
	@Override
	public void handleMessage(Message msg) {
		if(programbillTodayList!=null){
			programbillTodayList.setSelection(5);
		}
	}
		
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		View rootView = inflater.inflate(R.layout.fragment_epg_list, null);
		Bundle data = getArguments();
		// Without arguments videoInfo stays null, and refreshData then hides both sections.
		if(data != null){
	        videoInfo = (MAMShelves) data.getSerializable("videoInfo");
		}
		initView(rootView);
		initEvent();	
		return rootView;
	}
	
	private void initView(View v) {
		programbillTodayList = (ListView) v.findViewById(R.id.programbill_today);
		programbillTomorrowList = (ListView) v.findViewById(R.id.programbill_tomorrow);
		mScrollView = (ScrollView) v.findViewById(R.id.scrollView);
		// Today's adapter gets the whole shelf, uuid included.
		mAdapter = new EpgListAdapter(getActivity(),videoInfo);
		programbillTodayList.setAdapter(mAdapter);
		mAdapter.notifyDataSetInvalidated();
		// Tomorrow's adapter starts with no data and is filled by refreshData only when a second
		// day has entries.
		mTomorrowAdapter = new EpgListAdapter(getActivity(), null);
		programbillTomorrowList.setAdapter(mTomorrowAdapter);
		todayTitleLayout = (RelativeLayout) v.findViewById(R.id.program_bill_today_layout);
		tomorrowTitleLayout  = (RelativeLayout) v.findViewById(R.id.program_bill_tomorrow_layout);
		// This runs after both title layouts are found, because refreshData leaves visibility
		// untouched while either one is null.
		refreshData(videoInfo);
	}
	
	private void initEvent() {
		programbillTodayList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				
				int desH = v.getHeight();
				
				Log.v("chuxl","onLayoutChange:"+v.getHeight()/32);
				
				// This guard keeps the division below from dividing by zero and from dereferencing
				// null at each level of the shelf.
				if((videoInfo!=null)&&(videoInfo.getEpgs()!=null)&&(videoInfo.getEpgs().size()>0)&&(videoInfo.getEpgs().get(0)!=null)&&(videoInfo.getEpgs().get(0).getEpg()!=null)&&(videoInfo.getEpgs().get(0).getEpg().size()>0)){
				// Assumes rows of equal height. For example, a 640px list with 20 entries gives
				// 32px per row, and if liveEpgMap maps this uuid to 7, the scroll goes to y = 224.
				int itemHeight =	desH/videoInfo.getEpgs().get(0).getEpg().size();
				
				// scroll so that the currently airing programme is in view
				if(AppData.liveEpgMap.get(videoInfo.getUuid())!=null){
					
					int currPos = AppData.liveEpgMap.get(videoInfo.getUuid());
					mScrollView.smoothScrollTo(0, currPos*itemHeight);
					
				}
				}
			}
			
			
		});
		
		programbillTodayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/**
			 * @param arg0 ：The AdapterView where the click happened.
			 * @param arg1 ：The view within the AdapterView that was clicked.
			 * @param arg2 ：The position of the view in the list.
			 * @param arg3 ：The row id of the item that was clicked.
			 */
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {				
			}
			
		});

		
		programbillTomorrowList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/**
			 * @param arg0 ：The AdapterView where the click happened.
			 * @param arg1 ：The view within the AdapterView that was clicked.
			 * @param arg2 ：The position of the view in the list.
			 * @param arg3 ：The row id of the item that was clicked.
			 */
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
			}
			
		});
	}
	
	/**
	 * May be called before onCreateView. In that case only videoInfo is stored, and initView later
	 * builds the adapter from it.
	 */
	public void refreshData(MAMShelves videoinfo){
		
		videoInfo = videoinfo;
		
		if(mAdapter!=null){
		    mAdapter.setData(videoinfo);
		}
			
		// Before the views exist, the data is kept but no visibility changes are made.
		if(todayTitleLayout != null && tomorrowTitleLayout != null ){				
			// getEpgs() must not be null here; the first entry's getEpg() must not be null either.
			if (videoInfo != null && videoInfo.getEpgs().size() > 0) {
				if(videoInfo.getEpgs().size()>0 && videoInfo.getEpgs().get(0).getEpg().size()>0){
					todayTitleLayout.setVisibility(View.VISIBLE);
					programbillTodayList.setVisibility(View.VISIBLE);
				}else {
					todayTitleLayout.setVisibility(View.GONE);
					programbillTodayList.setVisibility(View.GONE);
				}

				// Tomorrow appears only if the shelf has a second day with at least one programme;
				// otherwise its adapter keeps its previous data but is hidden.
				if(videoInfo.getEpgs().size()>1 && videoInfo.getEpgs().get(1).getEpg().size()>0){
					tomorrowTitleLayout.setVisibility(View.VISIBLE);
					programbillTomorrowList.setVisibility(View.VISIBLE);
					// Tomorrow's day alone, in a shelf without uuid, so every row is upcoming.
					MAMShelves tomorrow = new MAMShelves();
					tomorrow.setEpgs(Arrays.asList(videoInfo.getEpgs().get(1)));
					mTomorrowAdapter.setData(tomorrow);
				}else {
					tomorrowTitleLayout.setVisibility(View.GONE);
					programbillTomorrowList.setVisibility(View.GONE);
				}
			}else{
				todayTitleLayout.setVisibility(View.GONE);
				tomorrowTitleLayout.setVisibility(View.GONE);
				programbillTodayList.setVisibility(View.GONE);
				programbillTomorrowList.setVisibility(View.GONE);
			}
		}
	}	
}
