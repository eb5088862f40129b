/*
 * Backs a grid of topic category labels taken from a SpecialSubjectEntity and highlights one
 * selected cell. setSpecialsortData stores the entity and its type list, then refreshes the grid.
 * getView renders each category name and attaches a click listener to the cell. A click stores the
 * position in pos, redraws so only that cell uses the highlight colour, and posts two messages to
 * the supplied Handler: what 0 carries the News list keyed by the category's cid, then what 1
 * carries the category name.
 */
package com.zalriro.bdtv.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriro.bdtv.R;
import com.zalriro.bdtv.bean.SpecialSubjectEntity;
import com.zalriro.bdtv.bean.SpecialType;
import com.zalriro.bdtv.util.MImageLoader;

import java.util.List;

/**
 * 专题
 */
public class SubjectGridAdapter extends BaseAdapter {

	// 专题分类数据
	private List<SpecialType> specialsort;

	private LayoutInflater mInflater;
	private Context context;
	private Handler mHandler;

	private MImageLoader imageLoader;
	/**
	 * Selected index; it starts at 0, so the first category is highlighted before any click.
	 */
	private int pos = 0;

	private SpecialSubjectEntity entityData;

	public SubjectGridAdapter(Context context, Handler handler) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		imageLoader = new MImageLoader(context, true);
		this.mHandler = handler;
	}

	@Override
	public int getCount() {
		// Zero until setSpecialsortData supplies the type list, so the grid stays empty until
		// then.
		return specialsort == null ? 0 : specialsort.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Recycled cells reuse the ViewHolder stored in their tag, which skips inflating the
		// layout and calling findViewById again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_subject_txt_item,
					null);
			holder = new ViewHolder();
			holder.subjectText = (TextView) convertView
					.findViewById(R.id.subject_txt);
			holder.rootLayout = (RelativeLayout) convertView
					.findViewById(R.id.root_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (specialsort != null) {

			holder.subjectText.setText(specialsort.get(position).getCname());
			// The colour is set in both branches because a recycled view may still carry the
			// previous highlight.
			if (position == pos) {
				holder.subjectText.setTextColor(context.getResources().getColor(
						R.color.top_title_yellow));
			} else {
				holder.subjectText.setTextColor(context.getResources().getColor(
						R.color.bottom_txt_gray));
			}

			holder.rootLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Moves the highlight first; the handler then gets the list before the name. A
					// cid missing from the map sends a null object.
					pos = position;
					notifyDataSetChanged();

					// 按该分类id取出对应的列表
					mHandler.obtainMessage(0,
							entityData.getData().getList()
									.get(specialsort.get(position).getCid()))
							.sendToTarget();

					mHandler.obtainMessage(1, specialsort.get(position).getCname())
					.sendToTarget();
				}
			});

		}

		return convertView;
	}

	public void setSpecialsortData(SpecialSubjectEntity specialsubjectentity) {
		this.entityData = specialsubjectentity;
		// getData() is dereferenced directly, so the entity must carry data. entityData is kept
		// for the cid-keyed list lookups made on click.
		this.specialsort = specialsubjectentity.getData().getType();

		notifyDataSetChanged();

	}

	final class ViewHolder {
		public TextView subjectText;
		public RelativeLayout rootLayout;
	}

}
