package com.lanvaro.tool.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanvaro.tool.R;

/**
 * Two-button confirm dialog. msg must be set before the first show(), because onCreate reads it
 * only once.
 */
public class ConfirmDialog extends BaseDialog implements View.OnClickListener {
    private String msg;
    private DialogCallback callback;

    public ConfirmDialog(@NonNull Context context, boolean isOverlay) {
        super(context, isOverlay);
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DialogCallback getCallback() {
        return callback;
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        TextView tv_msg = findViewById(R.id.tv_msg);
        TextView tv_sure = findViewById(R.id.tv_sure);
        TextView tv_cancel = findViewById(R.id.tv_cancel);
        // A null or empty message keeps the text from the layout.
        if (tv_msg != null && !TextUtils.isEmpty(msg)) {
            tv_msg.setText(msg);
        }
        if (tv_sure != null) {
            tv_sure.setOnClickListener(this);
        }
        if (tv_cancel != null) {
            tv_cancel.setOnClickListener(this);
        }
        // Back and outside touches do nothing, so the dialog closes only through its buttons.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                if (callback != null) {
                    // The positive button does not dismiss the dialog. The callback must close it
                    // if needed. Cancel, below, dismisses after its callback.
                    callback.onPositive();
                }
                break;
            case R.id.tv_cancel:
                if (callback != null) {
                    callback.onNegative();
                }
                dismiss();
                break;
        }
    }

    public interface DialogCallback {
        void onPositive();

        void onNegative();
    }
}
