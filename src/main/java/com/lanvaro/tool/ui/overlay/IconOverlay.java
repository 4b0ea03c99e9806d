/*
 * Shows a small draggable floating icon that snaps to the nearest screen edge and opens a settings
 * overlay when tapped. The touch listener handles three things: a press expands the icon, a move
 * of at least 50 px turns the gesture into a drag, and a release either counts as a tap or starts
 * the edge-snap animation. The animator created in onCreate reads the shared direction field to
 * pick the axis to move. When it ends, it saves the position and shrinks the icon toward that
 * edge. A tap looks up the connected device's config, opens the matching settings overlay, hides
 * the gamepad hint overlay and hides this icon.
 */
package com.lanvaro.tool.ui.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.lanvaro.tool.app.Constants;
import com.lanvaro.tool.constant.DeviceCons;
import com.lanvaro.tool.db.DeviceConfig;
import com.lanvaro.tool.db.DeviceConfigContract;
import com.lanvaro.tool.service.DBHelper;
import com.lanvaro.tool.service.DeviceHelper;
import com.lanvaro.tool.tools.ScreenUtil;
import com.lanvaro.tool.tools.SpUtil;
import com.lanvaro.tool.ui.p30.ConfigSettingP30Overlay;
import com.lanvaro.tool.ui.widget.OverlayIcon;

@SuppressLint("ClickableViewAccessibility")
public class IconOverlay extends BaseOverlay {

    private WindowManager windowManager;
    /**
     * Longer side of the screen, taken regardless of the current rotation; it is the right-hand
     * bound when snapping.
     */
    private int screenWidth;
    /**
     * Shorter side of the screen; it is the bottom bound when snapping.
     */
    private int screenHeight;
    private OverlayIcon overlayIcon;
    private ValueAnimator animator;
    /**
     * Set in ACTION_UP before animator.start(). The update listener reads it to choose the x or y
     * axis, and the end listener reads it to pick the shrink side.
     */
    private int direction;

    @Override
    public void onCreate(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Point point = ScreenUtil.getScreenSize(context);
        screenWidth = Math.max(point.x, point.y);
        screenHeight = Math.min(point.x, point.y);

        animator = new ValueAnimator();
        // The edge snap takes 200 ms.
        animator.setDuration(200);
        animator.addUpdateListener(animation -> {
            // The animator is only fed through setIntValues, so the boxed value is always an
            // Integer.
            int value = (int) animation.getAnimatedValue();
            // The left and right edges move x; top and bottom move y.
            if (direction == OverlayIcon.LEFT || direction == OverlayIcon.RIGHT) {
                getLayoutParams().x = value;
            } else {
                getLayoutParams().y = value;
            }
            // Each frame moves the actual window; changing the layout params alone would not
            // reposition it.
            windowManager.updateViewLayout(getRootView(), getLayoutParams());
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Saving the final position lets onLayoutParamsCreated restore it the next time
                // the overlay is created.
                SpUtil.setParam(getContext(), Constants.SP_OVERLAY_ICON_X, getLayoutParams().x);
                SpUtil.setParam(getContext(), Constants.SP_OVERLAY_ICON_Y, getLayoutParams().y);
                overlayIcon.shrink(direction);
            }
        });
    }

    @Override
    protected void onLayoutParamsCreated(WindowManager.LayoutParams layoutParams) {
        // The window is not focusable, so key input keeps going to the windows behind it while the
        // icon still receives touches. The saved position defaults to 0,0.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.x = SpUtil.getParam(getContext(), Constants.SP_OVERLAY_ICON_X, 0).intValue();
        layoutParams.y = SpUtil.getParam(getContext(), Constants.SP_OVERLAY_ICON_Y, 0).intValue();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @NonNull
    @Override
    protected View onCreateView(Context context) {
        overlayIcon = new OverlayIcon(context);
        overlayIcon.setOnClickListener(v -> {
            // No contract for the connected device's address means the tap does nothing and the
            // icon stays visible.
            DeviceConfigContract contract = DBHelper.queryContractByAddress(DeviceHelper.getInstance().getDevice().getAddress());
            if (contract == null){
                return;
            }
            DeviceConfig config= DBHelper.queryConfigById(contract.getConfigId());
            // The keyboard category opens ConfigOverlay and hides the key hints; every other
            // category opens the P30 settings and hides the gamepad hints. The icon hides itself
            // in both cases.
            if (config.getConfigCategory() == DeviceCons.CATEGORY_KEYBOARD){
                OverlayIntent intent = new OverlayIntent(getContext(), ConfigOverlay.class);
                intent.flag = OverlayIntent.FLAG_SINGLE_INSTANCE;
                ConfigOverlay configOverlay = OverlayManager.getInstance().startOverlay(intent);
                configOverlay.onEnterForeground();
                GamePadHintOverlay keyHintOverlay = OverlayManager.getInstance().get(GamePadHintOverlay.class);
                keyHintOverlay.onEnterBackground();
            }else {
                OverlayIntent intent = new OverlayIntent(getContext(), ConfigSettingP30Overlay.class);
                intent.flag = OverlayIntent.FLAG_SINGLE_INSTANCE;
                ConfigSettingP30Overlay configOverlay = OverlayManager.getInstance().startOverlay(intent);
                configOverlay.onEnterForeground();
                GamePadHintOverlay hintOverlay = OverlayManager.getInstance().get(GamePadHintOverlay.class);
                hintOverlay.onEnterBackground();
            }
            onEnterBackground();
        });
        overlayIcon.setOnTouchListener(new View.OnTouchListener() {
            // down keeps the press point used for the 50 px drag threshold. last keeps the
            // previous pointer point so each move applies only the change since then.
            PointF down = new PointF();
            PointF last = new PointF();
            // Cleared on every ACTION_DOWN and latched once the threshold is crossed, so a small
            // wobble later in a drag does not cancel it.
            boolean isMove;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getRawX();
                float y = event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // 处理点击事件
                        if (!isMove && event.getEventTime() - event.getDownTime() < 1000)
                            v.performClick();

                        // Snap example: on a 2400x1080 screen, a 100x100 icon at x=2200, y=500
                        // gives left 2200, right 100, top 500 and bottom 480. The minimum, 100, is
                        // right, so x animates from 2200 to 2300.
                        if (isMove) {
                            int left = getLayoutParams().x;
                            int right = screenWidth - getLayoutParams().x - getRootView().getMeasuredWidth();
                            int top = getLayoutParams().y;
                            int bottom = screenHeight - getLayoutParams().y - getRootView().getMeasuredHeight();
                            int min = Math.min(Math.min(left, right), Math.min(top, bottom));
                            // These are separate ifs, not else-ifs. On a tie the later check wins;
                            // for example, equal left and bottom distances snap to the bottom.
                            if (min == left) {
                                direction = OverlayIcon.LEFT;
                                animator.setIntValues(getLayoutParams().x, 0);
                            }
                            if (min == right) {
                                direction = OverlayIcon.RIGHT;
                                animator.setIntValues(getLayoutParams().x, screenWidth - getRootView().getMeasuredWidth());
                            }
                            if (min == top) {
                                direction = OverlayIcon.TOP;
                                animator.setIntValues(getLayoutParams().y, 0);
                            }
                            if (min == bottom) {
                                direction = OverlayIcon.BOTTOM;
                                animator.setIntValues(getLayoutParams().y, screenHeight - getRootView().getMeasuredHeight());
                            }
                            animator.start();
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // The icon expands on every press, before it is known whether the gesture
                        // is a tap or a drag.
                        overlayIcon.expand();

                        down.set(x, y);
                        last.set(x, y);

                        isMove = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The gesture becomes a drag once the pointer is 50 px or more from the
                        // down point on either axis. Below that, the event is ignored and last is
                        // not advanced.
                        if (isMove || (Math.abs(x - down.x) >= 50 || Math.abs(y - down.y) >= 50)) {
                            if (!isMove) {
                                isMove = true;
                            }
                        } else {
                            break;
                        }
                        // Because last still equals the down point when the threshold is first
                        // crossed, the first drag step covers the whole distance since the press
                        // and the icon catches up to the finger. The int cast drops fractional
                        // pixels.
                        int offsetX = (int) (x - last.x);
                        int offsetY = (int) (y - last.y);

                        getLayoutParams().x += offsetX;
                        getLayoutParams().y += offsetY;

                        windowManager.updateViewLayout(getRootView(), getLayoutParams());
                        last.set(x, y);
                        break;
                }
                // Every event is consumed, so the click listener runs only through the explicit
                // performClick above.
                return true;
            }
        });
        return overlayIcon;
    }

    @Override
    public void onEnterBackground() {
        getRootView().setVisibility(View.GONE);
    }

    @Override
    public void onEnterForeground() {
        getRootView().setVisibility(View.VISIBLE);
    }
}
