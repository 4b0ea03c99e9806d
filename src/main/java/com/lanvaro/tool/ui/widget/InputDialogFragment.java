/*
 * Wraps the same input layout in a DialogFragment. newInstance stores hint and text in the
 * arguments bundle. onCreate sets a titleless style and copies the arguments back into fields, and
 * onCreateView inflates the layout and fills the field from them. The callback is a plain field
 * that is not stored in the arguments, so it must be set again on any new instance. Save hands the
 * EditText itself to the callback.
 */
package com.lanvaro.tool.ui.widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lanvaro.tool.R;

public class InputDialogFragment extends DialogFragment implements View.OnClickListener {

    private View mRootView;
    private EditText edit_text;
    private String text, hint;
    private DialogCallback callback;

   public static InputDialogFragment newInstance(@NonNull String hint, @Nullable String text){
       InputDialogFragment dialog = new InputDialogFragment();
       Bundle argument = new Bundle();
       argument.putString("text", text);
       argument.putString("hint", hint);
       dialog.setArguments(argument);
       return dialog;
   }

   public void setDialogCallback(DialogCallback callback){
       this.callback = callback;
   }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.dialog_input, null);
        edit_text = mRootView.findViewById(R.id.edit_text);
        // The hint is set even when null, which clears any hint the layout declares.
        edit_text.setHint(hint);
        if (!TextUtils.isEmpty(text)){
            edit_text.setText(text);
        }
        mRootView.findViewById(R.id.tv_save).setOnClickListener(this);
        return mRootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.CustomDialog);
        // getParams runs before onCreateView, so text and hint are ready when the field is filled.
        // With arguments present, it replaces any value given to setText before this point.
        getParams();
    }

    private void getParams(){
        Bundle arguments = getArguments();
        if (arguments != null){
            text = arguments.getString("text");
            hint = arguments.getString("hint");
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        // The id check limits the callback to the save view, and a press with no callback set is
        // ignored.
        if (v.getId() == R.id.tv_save && callback != null){
            callback.onInput(edit_text);
        }
    }

    public interface DialogCallback {
        void onInput(EditText editText);
    }

}
