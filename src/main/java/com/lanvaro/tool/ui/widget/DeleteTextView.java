package com.lanvaro.tool.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lanvaro.tool.R;
import com.lanvaro.tool.tools.ScreenUtil;

import timber.log.Timber;

/**
 * Draws a filled body circle with a smaller delete circle on its upper-right edge, on a white
 * background.
 */
public class DeleteTextView extends View {
    private boolean deletable = false;
    private Paint mPaint;
    private float mDelCx;
    private float mDelCy;
    private float mBodyCx;
    private float mBodyCy;
    private float mDelRadius;
    private float mBodyRadius;
    private double angle = 45;

    public DeleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DeleteTextView(Context context) {
        this(context, null);
    }

    public DeleteTextView(Context context, boolean deletable) {
        this(context);
        this.deletable = deletable;
    }

    private void init() {
        // The delete circle radius is 8 dp, truncated to whole pixels.
        mDelRadius = (int) ScreenUtil.getDpValue(getContext(), 8);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(ScreenUtil.getDpValue(getContext(), 1));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Subtracts the stroke width so the outline, which is centred on the circle's edge, stays
        // inside the view.
        mBodyRadius = (Math.min(w, h) - mPaint.getStrokeWidth()) / 2;
        double hypot = Math.hypot(mBodyRadius, mBodyRadius);
        // The gap between the circle and the corner of its square is r(√2 - 1), about 0.414r.
        // Example: w = h = 101 with a 1 px stroke gives r = 50 and a gap of about 20.7. That fits
        // a 16 px delete radius, so the delete circle goes on the body's rim.
        if (hypot - mBodyRadius >= mDelRadius) {
            mBodyCx = w >> 1;
            mBodyCy = h >> 1;
            // The angle is measured clockwise from the top. 45 places the delete circle at the
            // upper right.
            mDelCx = (float) (mBodyCx + mBodyRadius * Math.sin(Math.toRadians(angle)));
            mDelCy = (float) (mBodyCy - mBodyRadius * Math.cos(Math.toRadians(angle)));
            Timber.d("大的");
        } else {
            Timber.d("小的");
            // Too small for that layout, so the delete circle is pinned to the top-right corner
            // and the body circle is sized from it. The body's centre sits mBodyRadius in from the
            // left and bottom edges.
            mDelCx = w - mDelRadius - mPaint.getStrokeWidth() / 2;
            mDelCy = mDelRadius + mPaint.getStrokeWidth() / 2;
            // The delete centre lies on the body's rim at the angle, so mDelCx = r + r·sin(angle).
            // Example: w = 40, delete radius 16 and stroke 2 give mDelCx = 23, so the radius is
            // 23 / 1.707 ≈ 13.5.
            mBodyRadius = (float) (mDelCx / (1 + Math.sin(Math.toRadians(angle))));
            mBodyCx = mBodyRadius;
            mBodyCy = h - mBodyRadius;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        drawBackground(canvas);
    }

    /**
     * One Paint is shared, so colour and style are reset before each shape. Draw order matters:
     * later shapes cover earlier ones, so the delete circle sits on top of the body.
     */
    private void drawBackground(Canvas canvas) {
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);

        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(mBodyCx, mBodyCy, mBodyRadius, mPaint);

        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(mBodyCx, mBodyCy, mBodyRadius, mPaint);

        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(mDelCx, mDelCy, mDelRadius, mPaint);

        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(mDelCx, mDelCy, mDelRadius, mPaint);
    }
}
