/*
 * A BaseDialog that shows the progress layout: an animated progress image loaded through Glide
 * plus an optional message.
 */
package com.lanvaro.tool.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanvaro.tool.R;
import com.lanvaro.tool.app.GlideApp;

/**
 * 进度对话框
 */
public class ProgressDialog extends BaseDialog {
    private String msg;

    public ProgressDialog(@NonNull Context context, boolean overlay) {
        super(context, overlay);
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        ImageView img_progress = findViewById(R.id.img_progress);
        TextView tv_msg = findViewById(R.id.tv_msg);
        // The message is read only here, so setMsg has to run before the dialog is first created.
        // A null or empty message keeps the layout's own text.
        if (!TextUtils.isEmpty(msg) && tv_msg != null) {
            tv_msg.setText(msg);
        }
        if (img_progress != null) {
            GlideApp.with(getContext()).load(R.drawable.progress).into(img_progress);
        }
    }
}
