/*
 * Draws one filled circle for each adapter item of the attached ViewFlow, centered horizontally,
 * and paints the circle at mCurrent with the active paint. ViewFlow calls setViewFlow, onSwitched
 * and onScrolled; only onSwitched moves the active dot, while scrolling just redraws. The size is
 * measured from the item count and the radius, and a count change seen on a switch triggers a new
 * measure.
 */
package com.zalriro.bdtv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalriro.bdtv.R;

/**
 * ViewFlow 的圆点指示器：每页一个点，当前页用另一种颜色
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private static final int DEFAULT_ACTIVE_COLOR = Color.WHITE;
	/**
	 * Alpha 0x88 makes inactive dots white at about 53 percent opacity.
	 */
	private static final int DEFAULT_INACTIVE_COLOR = 0x88FFFFFF;
	private static final float DEFAULT_RADIUS_DP = 4f;

	private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;
	private ViewFlow mViewFlow;
	private int mCurrent = 0;
	/** 上次测量时的点数，点数变了要重新测量 */
	private int mMeasuredCount = -1;

	public CircleFlowIndicator(Context context) {
		super(context);
		// Radius in pixels: 4dp at density 2 is 8px.
		init(DEFAULT_ACTIVE_COLOR, DEFAULT_INACTIVE_COLOR,
				DEFAULT_RADIUS_DP * getResources().getDisplayMetrics().density);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		int activeColor = a.getColor(R.styleable.CircleFlowIndicator_activeColor, DEFAULT_ACTIVE_COLOR);
		int inactiveColor = a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, DEFAULT_INACTIVE_COLOR);
		float radius = a.getDimension(R.styleable.CircleFlowIndicator_radius,
				DEFAULT_RADIUS_DP * getResources().getDisplayMetrics().density);
		a.recycle();
		init(activeColor, inactiveColor, radius);
	}

	private void init(int activeColor, int inactiveColor, float radius) {
		mActivePaint.setStyle(Paint.Style.FILL);
		mActivePaint.setColor(activeColor);
		mInactivePaint.setStyle(Paint.Style.FILL);
		mInactivePaint.setColor(inactiveColor);
		mRadius = radius;
	}

	private int getCount() {
		if (mViewFlow == null || mViewFlow.getAdapter() == null) {
			return 0;
		}
		return mViewFlow.getAdapter().getCount();
	}

	/** 相邻两点圆心距离 */
	private float getDotDistance() {
		return mRadius * 3;
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		mViewFlow = view;
		mCurrent = 0;
		requestLayout();
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		mCurrent = position;
		// The adapter may have grown or shrunk since the last measure; a new layout is requested
		// only in that case.
		if (getCount() != mMeasuredCount) {
			requestLayout();
		}
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		mMeasuredCount = count;
		// Two radii plus a gap of 3r for each extra dot: radius 8 with three dots gives
		// 16+48=64px.
		int dotsWidth = count == 0 ? 0 : (int) Math.ceil(2 * mRadius + (count - 1) * getDotDistance());
		int width = resolveSize(dotsWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize((int) Math.ceil(2 * mRadius) + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// 点居中排列
		float dotsWidth = 2 * mRadius + (count - 1) * getDotDistance();
		float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// Centers the row, and when the row is wider than the content it starts at the left
		// padding. Width 100, no padding, row 64: the first center is 18+8=26, then 50 and 74.
		float left = getPaddingLeft() + Math.max(0, (contentWidth - dotsWidth) / 2) + mRadius;
		float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		float cy = getPaddingTop() + contentHeight / 2;
		for (int i = 0; i < count; i++) {
			// If mCurrent is not below count, no dot is drawn as active.
			canvas.drawCircle(left + i * getDotDistance(), cy, mRadius,
					i == mCurrent ? mActivePaint : mInactivePaint);
		}
	}
}
