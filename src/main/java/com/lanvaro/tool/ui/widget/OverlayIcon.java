/*
 * A view the size of one logo bitmap that can slide the bitmap halfway out of its own bounds and
 * dim it, then slide it back. expand resets the offset and the full opacity at once, while shrink
 * applies its offset and lower opacity one second later.
 */
package com.lanvaro.tool.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.lanvaro.tool.R;

public class OverlayIcon extends View {

    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int TOP = 3;
    public static final int BOTTOM = 4;
    private Bitmap icon;
    private int width, height;
    private Paint paint;
    private int mShrinkDirection;
    private int left, top;

    public OverlayIcon(Context context) {
        this(context, null);
    }

    public OverlayIcon(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public OverlayIcon(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        icon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_overlay_logo);
        width = icon.getWidth();
        height = icon.getHeight();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawBitmap(icon, left, top, paint);
    }

    public void expand() {
        left = 0;
        top = 0;
        paint.setAlpha(255);
        invalidate();
    }

    /**
     * The delayed task reads mShrinkDirection when it runs. So two shrink calls within a second
     * both apply the later direction, and an expand during that second is undone when the task
     * fires. Each direction moves only one axis, so the other axis keeps its last offset unless
     * expand ran first. Example with a 100-pixel-wide icon: LEFT draws it from x -50, leaving only
     * its right half inside the view.
     */
    public void shrink(int direction) {
        mShrinkDirection = direction;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (mShrinkDirection) {
                    case LEFT:
                        left = -(width / 2);
                        break;
                    case RIGHT:
                        left = width / 2;
                        break;
                    case TOP:
                        top = -(height / 2);
                        break;
                    case BOTTOM:
                        top = height / 2;
                        break;
                }
                paint.setAlpha(150);
                invalidate();
            }
        }, 1000);
    }
}
