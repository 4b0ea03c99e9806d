/*
 * Keeps the list of open overlays and adds or removes their root views through the system
 * WindowManager. init must run before any start or remove call, since those calls use the
 * WindowManager it fetches. startOverlay creates an overlay by reflection, passes on the intent's
 * tag and bundle, runs its create step and adds its view. Each remove path takes the view out of
 * the window, destroys the overlay and drops it from the list. The notify methods forward
 * visibility changes to every listed overlay.
 */
package com.lanvaro.tool.ui.overlay;

import android.content.Context;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OverlayManager {
    private List<BaseOverlay> mOverlays = new ArrayList<>();
    private WindowManager mWindowManager;

    /**
     * The instance is built the first time getInstance touches Holder, and JVM class
     * initialization creates it only once.
     */
    private static class Holder {
        private static OverlayManager INSTANCE = new OverlayManager();
    }

    public static OverlayManager getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Context context) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public <T extends BaseOverlay> T startOverlay(OverlayIntent intent) {
        try {
            // This exception type is not caught below, so an incomplete intent reaches the caller
            // instead of returning null.
            if (intent.targetClass == null || intent.context == null) {
                throw new RuntimeException("Intent illegal.");
            }
            // isInstance also matches subclasses, and when a match is found the intent's tag and
            // bundle are ignored.
            if (intent.flag == OverlayIntent.FLAG_SINGLE_INSTANCE) {
                for (BaseOverlay overlay : mOverlays) {
                    if (intent.targetClass.isInstance(overlay)) {
                        //noinspection unchecked
                        return (T) overlay;
                    }
                }
            }

            // Needs an accessible no-argument constructor; otherwise the catches below return
            // null.
            BaseOverlay overlay = intent.targetClass.newInstance();

            overlay.setTag(intent.tag);
            overlay.setBundle(intent.bundle);
            mOverlays.add(overlay);


            overlay.performCreate(intent.context);
            mWindowManager.addView(overlay.getRootView(), overlay.getLayoutParams());

            //noinspection unchecked
            return (T) overlay;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first match in opening order, including subclasses, or null.
     */
    public <T extends BaseOverlay> T get(Class<T> overlayClass) {
        for (BaseOverlay overlay : mOverlays) {
            if (overlayClass.isInstance(overlay)) {
                //noinspection unchecked
                return (T) overlay;
            }
        }
        return null;
    }

    public void remove(BaseOverlay overlay) {
        mWindowManager.removeView(overlay.getRootView());
        overlay.performDestroy();
        mOverlays.remove(overlay);
    }

    public void remove(Class<? extends BaseOverlay> overlayClass) {
        // Removing through the iterator lets every matching overlay be dropped inside the loop
        // without a ConcurrentModificationException.
        Iterator<BaseOverlay> iterator = mOverlays.iterator();
        while (iterator.hasNext()) {
            BaseOverlay overlay = iterator.next();
            if (overlayClass.isInstance(overlay)) {
                mWindowManager.removeView(overlay.getRootView());
                overlay.performDestroy();
                iterator.remove();
            }
        }
    }

    public void removeAll() {
        Iterator<BaseOverlay> iterator = mOverlays.iterator();
        while (iterator.hasNext()) {
            BaseOverlay overlay = iterator.next();
            mWindowManager.removeView(overlay.getRootView());
            overlay.performDestroy();
            iterator.remove();
        }
    }

    public void notifyBackground() {
        for (BaseOverlay overlay : mOverlays) {
            overlay.onEnterBackground();
        }
    }

    public void notifyForeground() {
        for (BaseOverlay overlay : mOverlays) {
            overlay.onEnterForeground();
        }
    }
}
