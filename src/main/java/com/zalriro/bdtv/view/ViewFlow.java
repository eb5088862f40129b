/*
 * Horizontal pager that takes page views from an Adapter, keeps only the pages within mSideBuffer
 * of the current index as children, and lays them side by side. Touch handling drags the scroll
 * position and, on release, picks a target page by fling velocity or by half-page distance. moveTo
 * then updates the index, refills the pages, notifies the FlowIndicator and the BannerInterface
 * listener, and animates with a Scroller stepped by a main-looper Handler. The same handler runs
 * an optional auto-advance, which is paused during touches and while detached, and a
 * DataSetObserver rebuilds all pages when the adapter's data changes.
 */
package com.zalriro.bdtv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.zalriro.bdtv.R;
import com.zalriro.bdtv.callback.BannerInterface;

/**
 * 横向翻页控件（banner）：每页占满宽度，页面从 adapter 取（convertView 为 null）。
 * Page i is laid out at x = i * width and the view scrolls to currentIndex * width. The page
 * switch (index, indicator, listener) happens when a snap starts; the Scroller only animates.
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * With 2, current page 5 keeps pages 3 through 7 loaded, five children at most.
	 */
	private static final int DEFAULT_SIDE_BUFFER = 2;
	/** 自动翻页间隔 */
	private static final long AUTO_FLOW_DELAY = 4000;
	/** 快速滑动判定速度（dp/s） */
	private static final int SNAP_VELOCITY_DP = 500;
	private static final int MAX_SNAP_DURATION = 600;
	private static final long FRAME_DELAY = 16;

	private Adapter mAdapter;
	private DataSetObserver mDataObserver;
	/** 已加载的页：position -> view */
	private final SparseArray<View> mLoadedViews = new SparseArray<View>();
	/** 当前页两侧各保留的页数 */
	private int mSideBuffer = DEFAULT_SIDE_BUFFER;
	/**
	 * Stays within 0..count-1 whenever the adapter has items; setAdapter and the data observer
	 * reset it to 0.
	 */
	private int mCurrentIndex = 0;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mSnapVelocity;
	private float mDownX;
	private float mLastMotionX;
	/**
	 * True once a horizontal move passes the touch slop; while set, the auto-flow tick skips and
	 * onLayout leaves the scroll alone.
	 */
	private boolean mDragging;

	private FlowIndicator mIndicator;
	private BannerInterface mFlowListener;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mAutoFlow;
	private final Runnable mAutoFlowRunnable = new Runnable() {
		@Override
		public void run() {
			int count = getItemCount();
			if (count > 1 && !mDragging) {
				// At index 2 of three pages, next is 3, so the flow wraps to page 0 without
				// animation.
				int next = mCurrentIndex + 1;
				if (next >= count) {
					// 最后一页之后直接回到第一页
					moveTo(0, false);
				} else {
					moveTo(next, true);
				}
			}
			// Always reschedules, so the timer keeps ticking even when a tick skipped the move.
			scheduleAutoFlow();
		}
	};

	/**
	 * 页面切换回调
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	public ViewFlow(Context context) {
		super(context);
		init();
	}

	public ViewFlow(Context context, int sideBuffer) {
		super(context);
		mSideBuffer = Math.max(1, sideBuffer);
		init();
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		mSideBuffer = Math.max(1, a.getInt(R.styleable.ViewFlow_sidebuffer, DEFAULT_SIDE_BUFFER));
		a.recycle();
		init();
	}

	private void init() {
		mScroller = new Scroller(getContext());
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		mSnapVelocity = (int) (SNAP_VELOCITY_DP * getResources().getDisplayMetrics().density);
	}

	// ---------------------------------------------------------------- adapter

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null && mDataObserver != null) {
			// Detaches from the old adapter so its changes stop reloading this view.
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			if (mDataObserver == null) {
				mDataObserver = new FlowDataObserver();
			}
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mCurrentIndex = 0;
		reloadViews();
		if (mIndicator != null) {
			// The indicator is refreshed, but the flow listener is not told of this reset.
			mIndicator.onSwitched(getSelectedView(), mCurrentIndex);
		}
	}

	@Override
	public View getSelectedView() {
		return mLoadedViews.get(mCurrentIndex);
	}

	@Override
	public void setSelection(int position) {
		moveTo(position, false);
	}

	/**
	 * 设置当前页两侧保留的页数（不少于 1）
	 */
	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = Math.max(1, sideBuffer);
		fillViews();
	}

	public void setFlowIndicator(FlowIndicator indicator) {
		mIndicator = indicator;
		if (mIndicator != null) {
			mIndicator.setViewFlow(this);
			mIndicator.onSwitched(getSelectedView(), mCurrentIndex);
		}
	}

	public void setFlowListener(BannerInterface listener) {
		mFlowListener = listener;
	}

	/**
	 * 开始自动翻页；再次调用只会重新计时，不会叠加
	 */
	public void startAutoFlowTimer() {
		mAutoFlow = true;
		scheduleAutoFlow();
	}

	private int getItemCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	private class FlowDataObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			int old = mCurrentIndex;
			// If the data shrank past the current page, the flow falls back to page 0: at index 4
			// with three items left, the index becomes 0 and the listeners are notified.
			if (mCurrentIndex >= getItemCount()) {
				mCurrentIndex = 0;
			}
			reloadViews();
			if (old != mCurrentIndex) {
				notifySwitched();
			} else if (mIndicator != null) {
				mIndicator.onSwitched(getSelectedView(), mCurrentIndex);
			}
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	}

	// ---------------------------------------------------------------- pages

	/** 丢掉所有页并重新从 adapter 取 */
	private void reloadViews() {
		// The in-layout variants skip a layout request for each child; fillViews requests one at
		// the end.
		removeAllViewsInLayout();
		mLoadedViews.clear();
		stopScroll();
		// Before the first layout the width is 0, so this scrolls to 0; onLayout realigns once the
		// sizes are known.
		scrollTo(mCurrentIndex * getWidth(), 0);
		fillViews();
	}

	/** 加载 [current - side, current + side] 内的页，移除其余的页 */
	private void fillViews() {
		int count = getItemCount();
		int from = Math.max(0, mCurrentIndex - mSideBuffer);
		// Ten items, index 0, buffer 2: pages 0 to 2. With no items, to is -1, so nothing is
		// loaded and the adapter is never asked.
		int to = Math.min(count - 1, mCurrentIndex + mSideBuffer);
		for (int i = mLoadedViews.size() - 1; i >= 0; i--) {
			int pos = mLoadedViews.keyAt(i);
			if (pos < from || pos > to) {
				removeViewInLayout(mLoadedViews.valueAt(i));
				mLoadedViews.removeAt(i);
			}
		}
		for (int pos = from; pos <= to; pos++) {
			if (mLoadedViews.get(pos) != null) {
				continue;
			}
			// No convertView is passed, so pages are not recycled; each missing page is built
			// anew.
			View child = mAdapter.getView(pos, null, this);
			// Skips a null page or one that is already a child of this view.
			if (child == null || child.getParent() == this) {
				continue;
			}
			ViewParent parent = child.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(child);
			}
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, lp, true);
			mLoadedViews.put(pos, child);
		}
		requestLayout();
		invalidate();
	}

	/**
	 * 切换到 index 页（越界时取边界）。animate 为 false 或尚未布局时直接跳过去。
	 */
	private void moveTo(int index, boolean animate) {
		int count = getItemCount();
		if (count == 0) {
			return;
		}
		// With three items, 5 becomes 2 and -1 becomes 0.
		index = Math.max(0, Math.min(index, count - 1));
		boolean changed = index != mCurrentIndex;
		mCurrentIndex = index;
		if (changed) {
			// Pages are filled before the listeners run, so getSelectedView already returns the
			// new page.
			fillViews();
		}
		int width = getWidth();
		// Measured from the current scroll, so a snap after a drag starts from where the finger
		// left the page.
		int dx = index * width - getScrollX();
		stopScroll();
		if (animate && width > 0 && dx != 0) {
			// At width 1000, dx 500 takes 350 ms and dx 1000 takes 500 ms; dx 2000 would take 800
			// and is capped at 600.
			int duration = Math.min(MAX_SNAP_DURATION, 200 + Math.abs(dx) * 300 / width);
			mScroller.startScroll(getScrollX(), 0, dx, 0, duration);
			mHandler.post(mScrollStep);
		} else {
			scrollTo(index * width, 0);
		}
		if (changed) {
			notifySwitched();
		}
	}

	private void notifySwitched() {
		if (mIndicator != null) {
			mIndicator.onSwitched(getSelectedView(), mCurrentIndex);
		}
		if (mFlowListener != null) {
			mFlowListener.viewFlow(mCurrentIndex);
		}
	}

	// ---------------------------------------------------------------- measure / layout

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// An unspecified width falls back to the screen width.
			width = getResources().getDisplayMetrics().widthPixels;
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childHeightSpec;
			if (heightMode == MeasureSpec.EXACTLY) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
			} else {
				// Otherwise each child's own layout height decides; every loaded page, not just
				// the visible one, is measured.
				childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height);
			}
			child.measure(childWidthSpec, childHeightSpec);
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(maxChildHeight, heightSize);
		} else {
			height = maxChildHeight;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < mLoadedViews.size(); i++) {
			// At width 720, page 3 starts at 2160.
			int left = mLoadedViews.keyAt(i) * width;
			View child = mLoadedViews.valueAt(i);
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
		}
		// 尺寸变化或静止时，对齐到当前页
		if (changed || (mScroller.isFinished() && !mDragging)) {
			// Unless the size changed, the scroll is left alone during a drag or a running
			// animation, so the layouts that fillViews requests do not interrupt the motion.
			stopScroll();
			scrollTo(mCurrentIndex * width, 0);
		}
	}

	/**
	 * 滚动动画：driven by a main-thread runnable every frame rather than computeScroll, so it also
	 * runs where nothing is drawn (e.g. under Robolectric).
	 */
	private final Runnable mScrollStep = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
				mHandler.postDelayed(this, FRAME_DELAY);
			}
		}
	};

	private void stopScroll() {
		mHandler.removeCallbacks(mScrollStep);
		mScroller.forceFinished(true);
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			mIndicator.onScrolled(h, v, oldh, oldv);
		}
	}

	// ---------------------------------------------------------------- touch

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getItemCount() == 0) {
			return false;
		}
		// Tracked here too, since DOWN and the early MOVEs reach only this method until the
		// gesture is intercepted.
		trackVelocity(ev);
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mLastMotionX = x;
			pauseAutoFlow();
			// 正在滚动时按下：停住并接管手势
			mDragging = !mScroller.isFinished();
			stopScroll();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
				mDragging = true;
				// Resetting the last x starts the drag from here, so the page does not jump by the
				// slop.
				mLastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			break;
		}
		// Returning true takes the rest of the gesture away from the children, which then receive
		// CANCEL.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getItemCount() == 0) {
			return false;
		}
		trackVelocity(ev);
		float x = ev.getX();
		int width = getWidth();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			stopScroll();
			mDownX = x;
			mLastMotionX = x;
			pauseAutoFlow();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
				mDragging = true;
				mLastMotionX = x;
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
			}
			if (mDragging) {
				int delta = (int) (mLastMotionX - x);
				// Subtracting the whole-pixel delta keeps the fraction: last 100.0 and x 97.6 give
				// delta 2 and last 98.0, so 0.6 carries over to the next move.
				mLastMotionX -= delta;
				// Three pages at width 720 allow a scroll from 0 to 1440, so there is no
				// overscroll.
				int maxX = Math.max(0, (getItemCount() - 1) * width);
				scrollTo(Math.max(0, Math.min(maxX, getScrollX() + delta)), 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Without a drag, such as a tap, the view snaps back to the current page.
			int target = mCurrentIndex;
			if (mDragging && width > 0) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocityX = mVelocityTracker.getXVelocity();
				// Width 720, scroll 900: a left fling gives 900/720+1 = 2, a right fling gives 1,
				// and a slow release gives (900+360)/720 = 1.
				if (velocityX < -mSnapVelocity) {
					// 向左快速滑：下一页
					target = getScrollX() / width + 1;
				} else if (velocityX > mSnapVelocity) {
					// 向右快速滑：上一页
					target = getScrollX() / width;
				} else {
					// 拖过半页即翻页
					target = (getScrollX() + width / 2) / width;
				}
			}
			// moveTo clamps, so a fling past the last page stays on it.
			moveTo(target, true);
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			moveTo(width > 0 ? (getScrollX() + width / 2) / width : mCurrentIndex, true);
			endTouch();
			break;
		}
		return true;
	}

	private void trackVelocity(MotionEvent ev) {
		if (mVelocityTracker == null) {
			// A tracker lives only from the first event of a gesture until endTouch, which
			// recycles it.
			mVelocityTracker = VelocityTracker.obtain();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// 新手势（DOWN 可能先后经过 intercept 和 onTouchEvent）
			mVelocityTracker.clear();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void endTouch() {
		mDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
		// Auto-advance resumes one delay after the finger lifts.
		scheduleAutoFlow();
	}

	// ---------------------------------------------------------------- auto flow

	private void scheduleAutoFlow() {
		mHandler.removeCallbacks(mAutoFlowRunnable);
		if (mAutoFlow && isAttachedToWindow()) {
			mHandler.postDelayed(mAutoFlowRunnable, AUTO_FLOW_DELAY);
		}
	}

	private void pauseAutoFlow() {
		mHandler.removeCallbacks(mAutoFlowRunnable);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		scheduleAutoFlow();
	}

	@Override
	protected void onDetachedFromWindow() {
		pauseAutoFlow();
		stopScroll();
		// Realigns to the current page so a reattached view never shows two half-scrolled pages.
		scrollTo(mCurrentIndex * getWidth(), 0);
		super.onDetachedFromWindow();
	}
}
