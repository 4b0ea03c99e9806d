package com.lanvaro.tool.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanvaro.tool.R;

/**
 * Single-button notice dialog, the window twin of HintDialogFragment. Title and message must be
 * set before the first show(), because onCreate reads them only once.
 */
public class HintDialog extends BaseDialog {
    private String title;
    private String msg;
    private DialogCallback callback;

    public HintDialog(@NonNull Context context, boolean isOverlay) {
        super(context, isOverlay);
    }

    /**
     * Shown over other apps, as the overlays that use it are.
     */
    public HintDialog(@NonNull Context context, String title, String msg) {
        super(context, true);
        this.title = title;
        this.msg = msg;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hint);
        TextView tv_title = findViewById(R.id.tv_title);
        TextView tv_msg = findViewById(R.id.tv_msg);
        // An empty title or message keeps the text from the layout.
        if (tv_title != null && !TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
        if (tv_msg != null && !TextUtils.isEmpty(msg)) {
            tv_msg.setText(msg);
        }
        findViewById(R.id.tv_sure).setOnClickListener(v -> {
            // Always dismissed after the callback, as HintDialogFragment does.
            if (callback != null) {
                callback.onPositive();
            }
            dismiss();
        });
        setCancelable(true);
    }

    public interface DialogCallback {
        void onPositive();
    }
}
