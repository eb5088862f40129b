package com.zalriro.bdtv.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 适应高度的ListView（放在 ScrollView 里时展开全部行）
 *
 */
public class AdaptListView extends ListView {

	/**
	 * Transparent selector as in AdaptGridView, set by every constructor.
	 */
	public AdaptListView(Context context) {
		super(context);
		this.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	public AdaptListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	public AdaptListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * AT_MOST with a huge bound makes the list lay out every row, so a scrolling parent can
	 * scroll it; the shift by 2 keeps the size inside the bits MeasureSpec allows.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 以最大高度测量，使所有行都展开显示
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
