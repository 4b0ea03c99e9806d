/*
 * Sets up each activity's system bars as the app's activities are created, resumed and destroyed.
 * On creation every activity first passes through Tools.fixScreen, then a portrait-locked activity
 * gets a transparent status bar through ImmersionBar, while any other requested orientation is put
 * into full-screen immersive mode. Immersive activities keep that state through a system UI
 * listener and, if locked to landscape, by reapplying the flags on every resume. ImmersionBar
 * state is released on destroy only for the portrait activities that created it.
 */
package com.lanvaro.tool.app;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.gyf.barlibrary.ImmersionBar;
import com.lanvaro.tool.tools.Tools;

public class ActivityLifecycleImpl implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Tools.fixScreen(activity);
        // Only an exact SCREEN_ORIENTATION_PORTRAIT request takes this branch; landscape,
        // unspecified (-1), sensor and every other value fall to the immersive path.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            ImmersionBar.with(activity)
                    .transparentStatusBar()
                    .init();
        } else {
            initImmersive(activity);
        }

    }

    private void initImmersive(Activity activity) {
        // Whenever the system reports the FULLSCREEN bit cleared, meaning the status bar came
        // back, the flags are set again so the activity returns to immersive mode.
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                fullscreen(activity);
            }
        });
        // 首次沉浸式设置
        fullscreen(activity);
    }

    private void fullscreen(Activity activity) {
        // The three LAYOUT flags let content draw under the bars, so the layout does not jump when
        // they show or hide; IMMERSIVE_STICKY shows bars only briefly after a swipe.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        );
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only an exact LANDSCAPE request is refreshed here; other non-portrait orientations rely
        // on the listener set in initImmersive.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            fullscreen(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // This mirrors the portrait branch in onActivityCreated, the only place ImmersionBar.init
        // is called.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            ImmersionBar.with(activity).destroy();
        }
    }
}
