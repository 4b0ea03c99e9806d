/*
 * Turns a view's raw touch stream into click, drag and long-press events. The owning view forwards
 * each MotionEvent to onTouchEvent. Drags and clicks go to the view itself if it implements
 * TouchCallback, and a held touch posts performLongClick. Each gesture's state lives in the start
 * point, the last point and the moved flag, which ACTION_UP or ACTION_CANCEL resets.
 */
package com.lanvaro.tool.tools;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class TouchDragProxy {

    private static final int MIN_TAP_TIME = 1000;
    private static final int MIN_DISTANCE_MOVE = 4;

    private View targetView;
    private TouchCallback mCallback;
    private Point mStartPoint = new Point();
    private Point mLastPoint = new Point();
    private Runnable mLongPressRunnable = () -> targetView.performLongClick();

    private boolean moved = false;

    public TouchDragProxy(View view) {
        targetView = view;
        if (view instanceof TouchCallback) {
            mCallback = (TouchCallback) view;
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        // The drag threshold is 4 dp in pixels; at density 2.0 that is 8 px.
        float minDistanceMove = ScreenUtil.getDpValue(targetView.getContext(), 1) * MIN_DISTANCE_MOVE;
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartPoint.set(x, y);
                mLastPoint.set(x, y);
                targetView.postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                // Once moved is set it stays set, so later small moves still count. Each onMove
                // gets the previous point and the step from it: going from (100,200) to (108,203)
                // gives dx 8, dy 3.
                if (Math.abs(x - mStartPoint.x) >= minDistanceMove
                        || Math.abs(y - mStartPoint.y) >= minDistanceMove
                        || moved) {
                    moved = true;
                    targetView.removeCallbacks(mLongPressRunnable);
                    if (mCallback != null) {
                        mCallback.onMove(mLastPoint.x, mLastPoint.y, x - mLastPoint.x, y - mLastPoint.y);
                    }
                    mLastPoint.set(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                targetView.removeCallbacks(mLongPressRunnable);
                // A click needs no drag and a press shorter than the long-press timeout. Its
                // coordinates are relative to the view, unlike the raw screen coordinates used for
                // dragging.
                if (!moved && (event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout())) {
                    // 触发 onClick
                    if (mCallback != null) {
                        mCallback.onClick((int) event.getX(), (int) event.getY());
                    }
                }
                moved = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A parent took the gesture: no long press, and the next touch starts unmoved.
                targetView.removeCallbacks(mLongPressRunnable);
                moved = false;
                break;
        }
        // Returning true consumes every event, so the view keeps getting the rest of the gesture.
        return true;
    }

    public interface TouchCallback {

        void onClick(int x, int y);

        void onMove(int lastX, int lastY, int dx, int dy);
    }
}
