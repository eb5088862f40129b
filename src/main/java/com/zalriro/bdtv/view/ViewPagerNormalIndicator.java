/*
 * Shows a row of page titles above a ViewPager, colours the selected one and draws an underline
 * that slides with the pager. setTabItemTitles builds one TextView per title, and onMeasure gives
 * each of them the content width divided by getTabCountOnScreen. The page listener sends
 * fractional scroll positions to moveLine and selections to highlight, while title clicks move the
 * pager. mLinePos is shared by updateScroll, which scrolls long rows, and by dispatchDraw, which
 * paints the underline at that many tab widths from the left.
 */
package com.zalriro.bdtv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalriro.bdtv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 的标题指示器：一行标题，选中的变色，下划线跟随 ViewPager 滑动；点击标题切页。
 * Each tab is 1/visibleCount of the width (when there are fewer titles than that, they share the
 * whole width); with more titles the row scrolls to keep the selected one in view.
 */
public class ViewPagerNormalIndicator extends LinearLayout {

	/**
	 * Used when the tab_count attribute is absent.
	 */
	private static final int DEFAULT_VISIBLE_COUNT = 4;
	/**
	 * Converted to pixels in the constructor, rounded to the nearest pixel; at density 2.0 this
	 * gives 4 px.
	 */
	private static final float LINE_HEIGHT_DP = 2f;

	private int mVisibleCount;
	private int mSelectColor;
	private int mNormalColor;
	private int mLineHeight;
	/**
	 * Underline paint; its colour comes from line_color and falls back to the selected text
	 * colour.
	 */
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final List<String> mTitles = new ArrayList<String>();
	private ViewPager mViewPager;
	/**
	 * Index last passed to highlight; setTabItemTitles keeps it if it still fits the new titles.
	 */
	private int mSelected = 0;
	/** 下划线位置，以 tab 为单位（滑动中带小数） */
	private float mLinePos = 0;

	/**
	 * Registered by setViewPager. Scroll callbacks move the underline continuously, and the
	 * selection callback only recolours titles.
	 */
	private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Position 1 with offset 0.25 puts the underline a quarter of the way from tab 1
			// toward tab 2.
			moveLine(position + positionOffset);
		}

		@Override
		public void onPageSelected(int position) {
			highlight(position);
		}
	};

	public ViewPagerNormalIndicator(Context context) {
		this(context, null);
	}

	public ViewPagerNormalIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// Fallback colours for when the layout sets no text colours.
		int defSelect = getResources().getColor(R.color.top_title_yellow);
		int defNormal = getResources().getColor(R.color.bottom_txt_gray);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);
		mSelectColor = a.getColor(R.styleable.ViewPagerIndicator_text_select_color, defSelect);
		mNormalColor = a.getColor(R.styleable.ViewPagerIndicator_text_normal_color, defNormal);
		int lineColor = a.getColor(R.styleable.ViewPagerIndicator_line_color, mSelectColor);
		// Clamped to at least 1 because getTabWidth and onMeasure divide by it.
		mVisibleCount = Math.max(1, a.getInt(R.styleable.ViewPagerIndicator_tab_count, DEFAULT_VISIBLE_COUNT));
		a.recycle();
		mLineHeight = (int) (LINE_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
		mLinePaint.setStyle(Paint.Style.FILL);
		mLinePaint.setColor(lineColor);
	}

	/**
	 * 设置标题（复制一份，调用方之后改自己的 list 不影响这里）
	 */
	public void setTabItemTitles(List<String> titles) {
		// Copies the titles; a null list leaves the indicator with no tabs.
		mTitles.clear();
		if (titles != null) {
			mTitles.addAll(titles);
		}
		// Replaces every child, so click listeners and colours from a previous call are dropped.
		removeAllViews();
		for (int i = 0; i < mTitles.size(); i++) {
			// Final copy of i for the click listener to capture.
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(mTitles.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setEllipsize(TextUtils.TruncateAt.END);
			// The width of 0 is a placeholder; onMeasure sets the real tab width before measuring.
			tab.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT));
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks made before a pager is bound do nothing.
					if (mViewPager != null) {
						mViewPager.setCurrentItem(index);
					}
				}
			});
			addView(tab);
		}
		// A selection beyond the new titles falls back to tab 0, which also holds when the list is
		// empty.
		if (mSelected >= mTitles.size()) {
			mSelected = 0;
		}
		// The new children need their colours, and the underline and scroll must match the kept
		// selection.
		resumeIndicator(mSelected);
	}

	/**
	 * 一屏显示的 tab 数
	 */
	public void setVisibleTabCount(int count) {
		mVisibleCount = Math.max(1, count);
		// requestLayout lets onMeasure recompute child widths; invalidate redraws the underline at
		// the new tab width.
		requestLayout();
		invalidate();
	}

	/**
	 * 绑定 ViewPager 并选中 pos；可重复调用，旧的监听会先移除
	 */
	public void setViewPager(ViewPager viewPager, int pos) {
		// Detaches from the previous pager, so that pager no longer moves this indicator.
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(mPageListener);
		}
		mViewPager = viewPager;
		if (mViewPager != null) {
			mViewPager.addOnPageChangeListener(mPageListener);
			// Moves the pager only when pos is a valid page of an existing adapter.
			if (mViewPager.getAdapter() != null && pos >= 0 && pos < mViewPager.getAdapter().getCount()) {
				mViewPager.setCurrentItem(pos);
			}
		}
		// Runs even if the pager is null or pos is out of range, so the indicator always shows
		// pos.
		resumeIndicator(pos);
	}

	/**
	 * 把选中标题和下划线直接放到 pos
	 */
	public void resumeIndicator(int pos) {
		highlight(pos);
		moveLine(pos);
	}

	/**
	 * Tabs that share the width: min(visible count, titles), but at least 1. With 4 visible and 3
	 * titles each tab takes 1/3; with 6 titles each takes 1/4 and the row scrolls. With no titles,
	 * mVisibleCount is used.
	 */
	private int getTabCountOnScreen() {
		if (mTitles.isEmpty()) {
			return mVisibleCount;
		}
		return Math.max(1, Math.min(mVisibleCount, mTitles.size()));
	}

	private int getTabWidth() {
		// This is 0 before the first layout, which updateScroll checks for.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / getTabCountOnScreen();
	}

	/**
	 * A pos outside the children leaves every title in the normal colour.
	 */
	private void highlight(int pos) {
		mSelected = pos;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The selected state also drives any state-list drawables on the tab.
			child.setSelected(i == pos);
			if (child instanceof TextView) {
				((TextView) child).setTextColor(i == pos ? mSelectColor : mNormalColor);
			}
		}
	}

	private void moveLine(float pos) {
		mLinePos = pos;
		updateScroll();
		invalidate();
	}

	/** 标题多于一屏时滚动，让选中的标题停在倒数第二格 */
	private void updateScroll() {
		int onScreen = getTabCountOnScreen();
		int tabWidth = getTabWidth();
		// Resets the scroll when every title fits, or before layout when the width is still 0.
		if (mTitles.size() <= onScreen || tabWidth <= 0) {
			scrollTo(0, 0);
			return;
		}
		// Example: 8 titles, 4 on screen, tab width 100, line at 5. first = 5 − 2 = 3, which is
		// clamped to [0, 4] and scrolls to 300, showing tabs 3 to 6 with tab 5 second from the
		// end. A line at 7 gives 5, clamped to 4; a line at 1 gives −1, clamped to 0.
		float first = mLinePos - Math.max(0, onScreen - 2);
		first = Math.max(0, Math.min(first, mTitles.size() - onScreen));
		scrollTo((int) (first * tabWidth), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// An UNSPECIFIED width carries no usable size, so the screen width is used instead.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = getResources().getDisplayMetrics().widthPixels;
		}
		int tabWidth = (width - getPaddingLeft() - getPaddingRight()) / getTabCountOnScreen();
		for (int i = 0; i < getChildCount(); i++) {
			// Fixed before super.onMeasure so that LinearLayout measures each child at exactly the
			// tab width.
			getChildAt(i).getLayoutParams().width = tabWidth;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Earlier calls made before the width was known reset the scroll to 0; this reapplies it
		// with the real tab width.
		updateScroll();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first so the underline lies on top of the titles.
		super.dispatchDraw(canvas);
		if (mTitles.isEmpty()) {
			return;
		}
		int tabWidth = getTabWidth();
		// Uses content coordinates, so the line scrolls along with the tabs. With padding 10, line
		// at 1.5 and tab width 100, it spans x 160 to 260 along the bottom mLineHeight pixels.
		float left = getPaddingLeft() + mLinePos * tabWidth;
		canvas.drawRect(left, getHeight() - mLineHeight, left + tabWidth, getHeight(), mLinePaint);
	}
}
