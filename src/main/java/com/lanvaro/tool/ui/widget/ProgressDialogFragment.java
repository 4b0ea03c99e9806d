/*
 * DialogFragment form of the progress dialog. The message travels in the fragment arguments;
 * onCreate reads it back and sets the style and non-cancelable state, and onCreateView fills the
 * inflated layout with it.
 */
package com.lanvaro.tool.ui.widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lanvaro.tool.R;
import com.lanvaro.tool.app.GlideApp;

public class ProgressDialogFragment extends DialogFragment {

    private View mRootView;
    private ImageView img_progress;
    private TextView tv_msg;
    private String msg;

    /**
     * Keeping msg in the arguments instead of only a field lets the framework hand it back when
     * the fragment is recreated.
     */
    public static ProgressDialogFragment newInstance(String msg) {
        ProgressDialogFragment dialog = new ProgressDialogFragment();
        Bundle argument = new Bundle();
        argument.putString("msg", msg);
        dialog.setArguments(argument);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.dialog_progress, null);
        img_progress = mRootView.findViewById(R.id.img_progress);
        tv_msg = mRootView.findViewById(R.id.tv_msg);
        GlideApp.with(this).load(R.drawable.progress).into(img_progress);
        // onCreate runs before onCreateView, so msg has already been read here. A null or empty
        // message leaves the layout's text unchanged.
        if (!TextUtils.isEmpty(msg)) {
            tv_msg.setText(msg);
        }
        return mRootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog);
        // Back presses and outside taps do not dismiss it, so it has to be dismissed in code.
        setCancelable(false);
        getParams();
    }

    private void getParams() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            msg = arguments.getString("msg");
        }
    }
}
