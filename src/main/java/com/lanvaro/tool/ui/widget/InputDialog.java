/*
 * Shows a dialog with one text field and a save button, filled from setText and setHint. onCreate
 * reads those values once, so they must be set before the dialog is created. Pressing save hands
 * the live EditText to the callback, not its text, so the callback reads and checks the input
 * itself. Nothing here dismisses the dialog on save.
 */
package com.lanvaro.tool.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanvaro.tool.R;

public class InputDialog extends BaseDialog {

    private String text, hint;
    private DialogCallback callback;
    private EditText editText;

    public InputDialog(@NonNull Context context, boolean isOverlay) {
        super(context, isOverlay);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the window work with the input method, so the
            // soft keyboard can type into the field.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        setContentView(R.layout.dialog_input);
        editText = findViewById(R.id.edit_text);
        final TextView tv_save = findViewById(R.id.tv_save);

        if (editText != null) {
            editText.requestFocus();
            // A null or empty value leaves the layout's own text or hint in place.
            if (!TextUtils.isEmpty(text)) {
                editText.setText(text);
            }
            if (!TextUtils.isEmpty(hint)) {
                editText.setHint(hint);
            }
        }

        if (tv_save != null) {
            tv_save.setOnClickListener(v -> {
                // Without a callback, a save press does nothing.
                if (callback != null && editText != null) {
                    callback.onInput(editText);
                }
            });
        }

    }


    public interface DialogCallback {
       void onInput(EditText editText);
   }

}
