/*
 * Shows either a list of live TV channels or a list of broadcasts in one fragment, and the shared
 * isTvLive flag picks which list view is visible. When the fragment becomes visible it asks
 * NetRequest for both lists. The results come back through the FragmentCallBack handed out by
 * getCallBack, which swaps in the new data and refreshes the matching adapter. Tapping a row opens
 * LiveDetailActivity with that row's MAMShelves as the "video_info" extra. onCreateView builds the
 * views first, because cutTab and the callbacks touch them.
 */
package com.zalriro.bdtv.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalriro.bdtv.R;
import com.zalriro.bdtv.activity.LiveDetailActivity;
import com.zalriro.bdtv.adapter.BroadcastAdapter;
import com.zalriro.bdtv.bean.MAMShelves;
import com.zalriro.bdtv.bean.MAMShelvesEntity;
import com.zalriro.bdtv.client.net.NetRequest;
import com.zalriro.bdtv.common.AppData;
import com.zalriro.bdtv.util.MImageLoader;
import com.zalriro.bdtv.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * fragment of Live
 * 
 */
public class LiveFragment extends Fragment {

	/**
	 * Static, so every instance and the tab callback share one value, and the latest argument or
	 * tab switch wins.
	 */
	public static boolean isTvLive = true;
	/**
	 * Replaced wholesale by callbackBroadcastList; the broadcast click handler reads it by row
	 * position.
	 */
	private List<MAMShelves> broadCastList = new ArrayList<MAMShelves>();
	/**
	 * Replaced wholesale by callbackLivingList; LiveAdapter reads this field directly, so swapping
	 * the reference and notifying is enough to redraw.
	 */
	private List<MAMShelves> liveDataList = new ArrayList<MAMShelves>();
	private ListView liveList;
	private ListView broadcastList;
	private BroadcastAdapter broadcastAdapter;

	private LiveAdapter liveAdapter;
	private MImageLoader imageLoader;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Only instances made by newInstance carry the flag; without arguments the static value
		// already set is kept.
		Bundle args = getArguments();
		if (args != null) {
			isTvLive = args.getBoolean("isTvLive");
		}

		View rootView = inflater.inflate(R.layout.fragment_live, null);
		imageLoader = new MImageLoader(getActivity(), true);

		initView(rootView);
		cutTab(isTvLive);

		initEvent();
		// Re-applies the current hint so that a fragment already visible at creation fires its
		// requests now, once getActivity is set.
		setUserVisibleHint(getUserVisibleHint());

		return rootView;
	}

	public static LiveFragment newInstance(boolean isTvLive) {
		LiveFragment fragm = new LiveFragment();
		Bundle args = new Bundle();
		args.putBoolean("isTvLive", isTvLive);
		fragm.setArguments(args);
		return fragm;
	}

	private void initView(View view) {
		liveAdapter = new LiveAdapter(getActivity());
		broadcastAdapter = new BroadcastAdapter(getActivity());

		broadcastList = (ListView) view.findViewById(R.id.broadcast_list);
		broadcastList.setAdapter(broadcastAdapter);
		liveList = (ListView) view.findViewById(R.id.live_listview);
		liveList.setAdapter(liveAdapter);
	}

	private void initEvent() {
		liveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The position indexes the same list the adapter counts, so each row maps directly
				// to its entry.
				if (liveDataList.get(position) != null) {
					Intent intent = new Intent(getActivity(), LiveDetailActivity.class);
					intent.putExtra("video_info", liveDataList.get(position));

					startActivity(intent);
				} else {
					ToastUtil.showToast(getActivity(), "数据错误");
				}

			}
		});

		broadcastList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (broadCastList.get(position) != null) {
					Intent intent = new Intent(getActivity(), LiveDetailActivity.class);
					// Only broadcast rows add this flag, and they add it as the string "true";
					// live rows send just the item.
					intent.putExtra("isTvLive", "true");
					intent.putExtra("video_info", broadCastList.get(position));

					startActivity(intent);
				} else {
					ToastUtil.showToast(getActivity(), "数据错误");
				}
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// The activity check skips requests made before attachment, such as a hint set before
		// onCreateView.
		if (isVisibleToUser && getActivity() != null) {
			NetRequest.getInstance().requestLivingChannelList(getActivity());
			NetRequest.getInstance().requestBroadcastList(getActivity());
		}
	}

	private FragmentCallBack mCallBack = new FragmentCallBack() {

		@Override
		public void callbackLivingList(MAMShelvesEntity livingEntity) {
			// A response with no data leaves the current list and adapter untouched.
			if (livingEntity.getData() != null) {
				liveDataList = livingEntity.getData();
				if (liveDataList != null && liveAdapter != null) {
					liveAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void callbackBroadcastList(MAMShelvesEntity entity) {

			if (entity.getData() != null) {
				broadCastList = entity.getData();
				// 缓存广播列表
				AppData.broadcastRadioList = broadCastList;
				if (broadcastAdapter != null) {
					// BroadcastAdapter is handed the list itself, unlike LiveAdapter, which reads
					// the outer field.
					broadcastAdapter.setDataNotify(entity.getData());
				}
			}
		}

		@Override
		public void callbackTabCut(boolean isTV) {
			isTvLive = isTV;
			cutTab(isTV);
		}
	};

	public FragmentCallBack getCallBack() {
		return mCallBack;
	}

	public static interface FragmentCallBack {
		void callbackLivingList(MAMShelvesEntity livingEntity);

		void callbackBroadcastList(MAMShelvesEntity entity);
		
		void callbackTabCut(boolean isTV);
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void cutTab(boolean isTvLive) {
		// Exactly one of the two lists is visible at a time: true shows channels, false shows
		// broadcasts.
		if (isTvLive) {
			liveList.setVisibility(View.VISIBLE);
			broadcastList.setVisibility(View.GONE);
			
		} else {
			liveList.setVisibility(View.GONE);
			broadcastList.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Renders the rows of liveDataList, each with a logo, the channel name and the current
	 * programme name taken from the channel's first EPG list.
	 */
	class LiveAdapter extends BaseAdapter {
		LayoutInflater mInflater;

		public LiveAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return liveDataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the item; the click handlers fetch the data from the lists
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Child views are looked up once per new row and cached in the tag; recycled rows
			// reuse that holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_live_item, null);

				holder = new ViewHolder();
				holder.timeText = (TextView) convertView.findViewById(R.id.live_program_time);
				holder.titleText = (TextView) convertView.findViewById(R.id.live_program_title);
				holder.programNameText = (TextView) convertView.findViewById(R.id.live_program_name);
				holder.leftImage = (ImageView) convertView.findViewById(R.id.live_porgram_img);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (liveDataList.get(position) != null) {
				imageLoader.displayImage(liveDataList.get(position).getCatalog().getPosters().getSmall(),
						holder.leftImage);
				holder.leftImage.setBackgroundResource(R.drawable.imageview_border);
				holder.titleText.setText(liveDataList.get(position).getCatalog().getChannelName());
				// Cleared first, so a recycled row keeps no other channel's programme.
				holder.programNameText.setText("");
				// liveEpgMap maps a channel uuid to the index of its current programme, and a
				// missing entry leaves the name blank. For example, index 2 shows the name of the
				// third entry in getEpgs().get(0).getEpg().
				if (AppData.liveEpgMap.get(liveDataList.get(position).getUuid()) != null) {
					int posi = AppData.liveEpgMap.get(liveDataList.get(position).getUuid());
					if (liveDataList.get(position).getEpgs() != null && liveDataList.get(position).getEpgs().size() > 0) {
						// posi is -1 while no programme has started yet.
						if (liveDataList.get(position).getEpgs().get(0) != null  && liveDataList.get(position).getEpgs().get(0).getEpg() != null && posi >= 0) {
							holder.programNameText.setText(liveDataList.get(position).getEpgs().get(0).getEpg().get(posi).getName());
						}
					}
				} else {
					holder.programNameText.setText("");
				}
			}
			return convertView;
		}
	}
	
	/**
	 * Holds a row's looked-up child views so getView avoids repeating findViewById on recycled
	 * rows.
	 */
	final class ViewHolder {
		private TextView timeText;
		private TextView titleText;
		private TextView programNameText;
		private ImageView leftImage;
	}

}
