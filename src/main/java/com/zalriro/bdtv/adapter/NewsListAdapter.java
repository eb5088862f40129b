/*
 * Binds news entries to rows with an image, a title, a subtitle and a badge for the entry's type,
 * and routes taps by type. Types 1 and 2 open a news details screen with the whole entry. Type 3
 * opens a subject screen with only the entry's id, and any other type ignores taps. setData
 * replaces the list and redraws, and a null list gives no rows.
 */
package com.zalriro.bdtv.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriro.bdtv.R;
import com.zalriro.bdtv.activity.NewsDetailsActivity;
import com.zalriro.bdtv.activity.SubjectActivity;
import com.zalriro.bdtv.bean.News;
import com.zalriro.bdtv.util.MImageLoader;

import java.util.List;

public class NewsListAdapter extends BaseAdapter {
	
	/**
	 * Null until setData is called, and getCount reports zero rows while it is null.
	 */
	private List<News> newsList ;
	private Context context;
	private LayoutInflater mInflater;
	private MImageLoader imageLoader;

	public NewsListAdapter(Context context) {
		this.context=context;
		this.mInflater = LayoutInflater.from(context);
		imageLoader = new MImageLoader(context, true);
	}

	@Override
	public int getCount() {

		return this.newsList == null ? 0:this.newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its views are cached in a holder set as the tag; recycled rows
		// reuse that holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_head_news_item, null);
			holder = new ViewHolder();
			holder.subjectImg = (ImageView) convertView.findViewById(R.id.down_right_corner_image);
			holder.lineView = convertView.findViewById(R.id.line_view);
			holder.hotrankImg = (ImageView) convertView.findViewById(R.id.item_img);
			holder.contentTitle = (TextView) convertView.findViewById(R.id.item_title);
			holder.subTitle = (TextView) convertView.findViewById(R.id.item_sub_title);
			holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.root_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A null entry is skipped entirely, including setting the click listener.
		if(this.newsList != null && newsList.get(position)!=null){
			// With a null image URL the loader shows only its placeholder, so a recycled row does
			// not keep the previous picture.
			imageLoader.displayImage(newsList.get(position).getImg(),holder.hotrankImg);
			holder.contentTitle.setText(newsList.get(position).getTitle());
			holder.subTitle.setText(newsList.get(position).getFtitle());
			// The type badge is set only for "1", "2" and "3"; other types get none, so a recycled
			// row does not keep its badge.
			if("1".equals(newsList.get(position).getType())){
				holder.subjectImg.setImageResource(R.drawable.icon_type_news);
			}else if("2".equals(newsList.get(position).getType())){
				holder.subjectImg.setImageResource(R.drawable.icon_type_video);
			}else if("3".equals(newsList.get(position).getType())){
				holder.subjectImg.setImageResource(R.drawable.icon_type_specific);
			}else{
				holder.subjectImg.setImageDrawable(null);
			}
			
			// The listener is replaced on every bind and looks up the entry and its type only when
			// tapped, so it follows the list held at tap time. For example, an entry of type 3
			// sends its news id under the news key, while types 1 and 2 send the whole entry under
			// that same key.
			holder.contentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if("1".equals(newsList.get(position).getType())||"2".equals(newsList.get(position).getType())){
						Intent intent = new Intent();
						intent.putExtra("news",newsList.get(position));
						intent.setClass(context, NewsDetailsActivity.class);
						context.startActivity(intent);
					}else if("3".equals(newsList.get(position).getType())){
						Intent intent = new Intent();
						intent.putExtra("news",newsList.get(position).getNewsid());
						intent.setClass(context, SubjectActivity.class);
						context.startActivity(intent);
					}
				}
			});
			
		}
		

		return convertView;
	}
	
	/**
	 * Keeps the caller's list reference and redraws the list.
	 */
	public void setData(List<News> newsList){
		this.newsList = newsList;
		this.notifyDataSetChanged();
	}

	final class ViewHolder {
		public ImageView subjectImg;
		public View lineView;
		public ImageView hotrankImg;
		public TextView contentTitle;
		public TextView subTitle;
		public RelativeLayout contentLayout;
	}

	
}
