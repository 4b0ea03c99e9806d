package com.lanvaro.tool.ui.widget;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.lanvaro.tool.R;

/**
 * Dialog that can be shown as a system overlay window, above other apps, when isOverlay is true.
 * All dialogs use the CustomDialog theme.
 */
public class BaseDialog extends AlertDialog {

    private boolean isOverlay;

    protected BaseDialog(@NonNull Context context, boolean isOverlay) {
        super(context, R.style.CustomDialog);
        this.isOverlay = isOverlay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window type must be set before the window is added. That happens inside show(),
        // after onCreate. TYPE_APPLICATION_OVERLAY is the required type from Android O. Older
        // versions fall back to TYPE_PHONE.
        if (getWindow() != null && isOverlay) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
            }
        }
    }

    /**
     * Hides the status and navigation bars. Sticky immersive mode lets a swipe reveal them briefly
     * without clearing these flags.
     */
    private void fullScreenImmersive(View view) {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        view.setSystemUiVisibility(uiOptions);
    }

    @Override
    public void show() {
        // Keep the window unfocusable while showing so the system bars stay hidden
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        if (isOverlay) {
            fullScreenImmersive(getWindow().getDecorView());
        }
        // Cleared only after the immersive flags are applied, so the dialog's buttons can take
        // focus and input again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
