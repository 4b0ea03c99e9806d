package com.lanvaro.tool.ui.widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lanvaro.tool.R;

/**
 * Single-button notice dialog. Title and message go through the arguments Bundle, so they survive
 * recreation. The callback is not restored.
 */
public class HintDialogFragment extends DialogFragment implements View.OnClickListener {

    private String title;
    private String msg;
    private DialogCallback callback;
    private TextView tv_title;
    private TextView tv_sure;
    private TextView tv_msg;
    private View mRootView;

    public static HintDialogFragment newInstance(String title, String msg) {
        HintDialogFragment dialog = new HintDialogFragment();
        Bundle argument = new Bundle();
        // These keys must match the ones read in getParams().
        argument.putString("title", title);
        argument.putString("msg", msg);
        dialog.setArguments(argument);
        return dialog;
    }

    public void setDialogCallback(DialogCallback callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the dialog window decides the size.
        mRootView = inflater.inflate(R.layout.dialog_hint, null);
        tv_title = mRootView.findViewById(R.id.tv_title);
        tv_msg = mRootView.findViewById(R.id.tv_msg);
        tv_sure = mRootView.findViewById(R.id.tv_sure);
        // An empty title or message keeps the text from the layout.
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
        if (!TextUtils.isEmpty(msg)) {
            tv_msg.setText(msg);
        }
        tv_sure.setOnClickListener(this);
        return mRootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog);
        // Unlike ConfirmDialogFragment, back and outside touches close this dialog. onPositive is
        // not called in that case.
        setCancelable(true);
        getParams();
    }

    private void getParams() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            title = arguments.getString("title");
            msg = arguments.getString("msg");
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_sure) {
            if (callback != null) {
                callback.onPositive();
            }
            // Always dismissed after the callback, whether or not a callback is set.
            dismiss();
        }
    }

    public interface DialogCallback {
        void onPositive();
    }
}
