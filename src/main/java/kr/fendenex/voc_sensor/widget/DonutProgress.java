/*
 * Draws a grey full ring, a blue arc over it for mProgress, and the percent text centred inside,
 * all recomputed from the view's size on every draw. setProgress stores the value and invalidates
 * the view so that onDraw runs again.
 */
package kr.fendenex.voc_sensor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top to the given percent, with the number in its middle;
 * the log download dialog shows the transfer with it.
 */
public class DonutProgress extends View {
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress = 0;

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 10 dp stroke converted to pixels, shared by both rings.
        float stroke = 10 * getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(stroke);
        mRingPaint.setColor(Color.rgb(224, 224, 224));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setColor(Color.rgb(33, 150, 243));
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on the oval's edge, so insetting by half its width keeps the ring
        // inside the view.
        float inset = mRingPaint.getStrokeWidth() / 2;
        mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The grey track is drawn first so that the progress arc covers it.
        canvas.drawArc(mOval, 0, 360, false, mRingPaint);
        // -90 degrees is twelve o'clock, and the sweep is progress times 3.6 degrees, so 25 gives
        // 90, a quarter turn clockwise.
        canvas.drawArc(mOval, -90, mProgress * 360f / 100, false, mProgressPaint);
        // ascent is negative, so this moves the baseline down by half the glyph height and centres
        // the text vertically.
        float textY = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mProgress + "%", getWidth() / 2f, textY, mTextPaint);
    }
}
