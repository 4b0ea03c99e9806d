/*
 * Base class for floating views shown in a system overlay window. performCreate runs onCreate,
 * then onCreateView to build the root view, then builds default WindowManager.LayoutParams and
 * passes them to onLayoutParamsCreated for subclass changes. performDestroy clears the root view
 * before calling onDestroy, so getContext and getString, which both go through the root view, work
 * only between those two calls. finish hands this overlay to OverlayManager's remove, and the tag
 * and bundle are plain holders set from outside.
 */
package com.lanvaro.tool.ui.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

//Android 浮动组件基类
public abstract class BaseOverlay {

    private View mRootView;
    private WindowManager.LayoutParams mLayoutParams;
    private Bundle mBundle;
    private String mTag;

    /**
     * Runs after onCreate, so subclasses can use state prepared there; the returned view becomes
     * the root and must not be null.
     */
    protected abstract @NonNull
    View onCreateView(Context context);

    protected void onLayoutParamsCreated(WindowManager.LayoutParams params) {
    }

    public void onEnterBackground() {
    }

    public void onEnterForeground() {
    }

    public void finish() {
        OverlayManager.getInstance().remove(this);
    }


    public void onDestroy() {
    }

    public void onCreate(Context context) {
    }


    public void performCreate(Context context) {
        onCreate(context);
        mRootView = onCreateView(context);
        mLayoutParams = new WindowManager.LayoutParams();
        // From Android O on, app overlays must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // A transparent format lets areas the view does not draw show what lies beneath.
        mLayoutParams.format = PixelFormat.TRANSPARENT;
        mLayoutParams.gravity = Gravity.TOP | Gravity.START;
        // Short-edges cutout mode lets the window extend into the display cutout, so overlay
        // coordinates start at the physical screen edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mLayoutParams.layoutInDisplayCutoutMode
                    = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // Runs last, so values a subclass sets here, such as flags, position and size, override
        // the defaults above.
        onLayoutParamsCreated(mLayoutParams);
    }


    public void performDestroy() {
        // From here on getContext and getString throw, because they dereference mRootView.
        mRootView = null;
        onDestroy();
    }

    public View getRootView() {
        return mRootView;
    }

    public Context getContext() {
        return mRootView.getContext();
    }

    public String getString(@StringRes int id, Object... formatArg) {
        return getContext().getString(id, formatArg);
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return mLayoutParams;
    }


    public String getTag() {
        return mTag;
    }

    public void setTag(String mTag) {
        this.mTag = mTag;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public void setBundle(Bundle bundle) {
        this.mBundle = bundle;
    }
}
