/*
 * Indeterminate spinner drawn as a rotating arc that grows and shrinks. The constructor reads the
 * stroke width (in dp) and the color from XML attributes. initData fills in defaults and builds
 * the stroke Paint. Each onDraw advances the arc's start, sweep and rotation and then calls
 * invalidate, so it redraws on every frame.
 */
package com.zalriro.bdtv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalriro.bdtv.R;
import com.zalriro.bdtv.util.LittleUtil;

public class ProgressBarArc extends View {

    private static final float DEFAULT_ARC_WIDTH = 4;
    private static final int DEFAULT_ARC_COLOR = Color.parseColor("#1E88E5");

    private Context context;
    /**
     * Sweep angle in degrees; arcO is the start angle, and limite is the start angle where the
     * current grow phase began.
     */
    private int arcD = 1;
    private int arcO = 0;
    private float rotateAngle = 0;

    private float arcWidth;
    private int arcColor;
    private Paint paint;
    /**
     * Width of the arc's box as a fraction of the view width; onDraw inverts values above 1.
     */
    private float ratio;

    private RectF rectF;

    private int limite = 0;

    public ProgressBarArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressBarArc);
        // The width is given in dp.
        arcWidth = LittleUtil.dip2px(context, a.getFloat(R.styleable.ProgressBarArc_arcWidth, DEFAULT_ARC_WIDTH));
        arcColor = a.getColor(R.styleable.ProgressBarArc_arcColor, DEFAULT_ARC_COLOR);
        a.recycle();
        initData();
    }

    private void initData() {
        ratio = 1;
        // A zero width or a zero color (Color.TRANSPARENT is 0) falls back to the default.
        if (arcWidth == 0) {
            arcWidth = LittleUtil.dip2px(context, DEFAULT_ARC_WIDTH);
        }
        if (arcColor == 0) {
            arcColor = DEFAULT_ARC_COLOR;
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(arcColor);
        paint.setStrokeWidth(arcWidth);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setArcWidth(float arcWidth) {
        this.arcWidth = LittleUtil.dip2px(context, arcWidth);
        paint.setStrokeWidth(this.arcWidth);
    }

    /**
     * Recolors the arc stroke instead of the view background; super is not called, so the
     * background is left as it was.
     */
    @Override
    public void setBackgroundColor(int arcColor) {
        this.arcColor = arcColor;
        paint.setColor(this.arcColor);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The box is built only on the first draw, so later size changes or setRatio calls do not
        // move it.
        if (rectF == null) {
            if (ratio > 1) {
                ratio = 1 / ratio;
            }
            // Insets by half the stroke so the line stays inside the view, and narrows the box
            // horizontally by ratio. Example: width 100, ratio 0.8, stroke 4 gives left 2 + 10 =
            // 12 and right 100 - 2 - 10 = 88.
            rectF = new RectF(arcWidth / 2 + getWidth() * (1 - ratio) / 2,
                    arcWidth / 2,
                    getWidth() - arcWidth / 2 - getWidth() * (1 - ratio) / 2,
                    getHeight() - arcWidth / 2);
        }
        // While arcO equals limite, the sweep grows by 6 a frame: 1, 7, … up to 295. From then on
        // the start advances 6 and the sweep shrinks 6 each frame. After 49 such frames arcO is
        // limite + 294 and the sweep is back to 1, so limite moves to arcO and a new grow phase
        // starts.
        if (arcO == limite) {
            arcD += 6;
        }
        if (arcD >= 290 || arcO > limite) {
            arcO += 6;
            arcD -= 6;
        }
        if (arcO > limite + 290) {
            limite = arcO;
            arcO = limite;
            arcD = 1;
        }
        // An extra 4 degrees of canvas rotation per frame, on top of the start-angle advance,
        // makes the arc spin as well as sweep.
        rotateAngle = (rotateAngle + 4) % 360;
        canvas.rotate(rotateAngle, getWidth() / 2, getHeight() / 2);
        canvas.drawArc(rectF, arcO, arcD, false, paint);
        invalidate();
    }
}
