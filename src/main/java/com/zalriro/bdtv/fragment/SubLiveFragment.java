/*
 * Shows a programme list for the live detail screen through a SubLiveAdapter, which is given the
 * program-change listener when the view is created.
 */
package com.zalriro.bdtv.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalriro.bdtv.R;
import com.zalriro.bdtv.activity.LiveDetailActivity;
import com.zalriro.bdtv.adapter.SubLiveAdapter;
import com.zalriro.bdtv.view.ControlScrollPager;

/**
 * List fragment of LiveDetails
 */
public class SubLiveFragment extends Fragment {
	protected  Context context;
	protected View contentView = null;
	private ListAdapter mAdapter;
	private ListView programList;
	
	ControlScrollPager viewpager;	
	private LiveDetailActivity.OnChangeProgramListener programChangeListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_sub_live_list, null);
		programList = (ListView) rootView.findViewById(R.id.live_program_list);
		initView(rootView);
		initData();
		
		return rootView;
	}

	private void initView(View v){
	
	}
	
	private void initData(){
		// The listener is passed in at creation, so setChangedProgram must be called before
		// onCreateView; a later call does not reach this adapter.
		mAdapter = new SubLiveAdapter(getActivity(),programChangeListener);
		programList.setAdapter(mAdapter);	
	}
	
	public void setViewPager(ControlScrollPager viewpager){
		this.viewpager = viewpager;
	}
	
	/**
	 * Only stores the listener; it takes effect through initData on the next view creation.
	 */
	public void setChangedProgram(LiveDetailActivity.OnChangeProgramListener listener){
		programChangeListener = listener;
	}
}
