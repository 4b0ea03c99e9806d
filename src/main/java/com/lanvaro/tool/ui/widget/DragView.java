package com.lanvaro.tool.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanvaro.tool.tools.TouchDragProxy;

/**
 * Base for draggable views. TouchDragProxy turns touches into onClick and onMove calls. The layout
 * params must be ConstraintLayout params, because onMove casts to them.
 */
public class DragView extends View implements TouchDragProxy.TouchCallback {
    private TouchDragProxy touchProxy;
    private Paint mainPaint;

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchProxy = new TouchDragProxy(this);
        mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mainPaint.setDither(true);
    }

    public DragView(Context context) {
        this(context, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchProxy.onTouchEvent(event);
    }

    @Override
    public void onClick(int x, int y) {

    }

    @Override
    public void onMove(int x, int y, int dx, int dy) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) getLayoutParams();
        layoutParams.leftMargin += dx;
        layoutParams.topMargin += dy;
        // Changing the margins in place does not trigger a layout pass, so one is requested.
        requestLayout();
    }

    public Paint getMainPaint() {
        return mainPaint;
    }


    public interface OnKeySelectedListener {
        void onSelected(DragView view);
    }

    public interface OnKeyRemoveListener {
        void onRemove(DragView view);
    }
}
