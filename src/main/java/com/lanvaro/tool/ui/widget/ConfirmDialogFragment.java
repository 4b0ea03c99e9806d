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
 * Fragment form of the confirm dialog. The message goes through the arguments Bundle, so it
 * survives recreation. The callback is a plain field and is null after recreation. Neither button
 * dismisses the dialog itself.
 */
public class ConfirmDialogFragment extends DialogFragment implements View.OnClickListener {
    private DialogCallback callback;
    private String msg;

    private TextView tv_msg;
    private TextView tv_sure;
    private TextView tv_cancel;
    private View mRootView;

    public static ConfirmDialogFragment newInstance(String msg) {
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        Bundle argument = new Bundle();
        // Key "msg" must match the key read in getParams().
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
        // Inflated without a parent, so the root layout params from the XML are not applied. The
        // dialog window sizes the view instead.
        mRootView = inflater.inflate(R.layout.dialog_confirm, null);
        tv_msg = mRootView.findViewById(R.id.tv_msg);
        tv_sure = mRootView.findViewById(R.id.tv_sure);
        tv_cancel = mRootView.findViewById(R.id.tv_cancel);
        if (!TextUtils.isEmpty(msg)) {
            tv_msg.setText(msg);
        }
        tv_sure.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        return mRootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created. onCreate also runs before onCreateView,
        // so msg is loaded before the view reads it.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog);
        setCancelable(false);
        getParams();
    }

    private void getParams() {
        Bundle arguments = getArguments();
        if (arguments!=null){
            msg = arguments.getString("msg");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_sure:
                if (callback!=null){
                    callback.onPositive();
                }
                break;
            case R.id.tv_cancel:
                if (callback!=null){
                    // Unlike ConfirmDialog, cancel also leaves dismissal to the callback.
                    callback.onNegative();
                }
                break;
        }
    }

    public interface DialogCallback {
        void onPositive();
        void onNegative();
    }
}
