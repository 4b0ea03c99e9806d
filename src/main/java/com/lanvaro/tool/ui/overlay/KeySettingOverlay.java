/*
 * Edits one key, d-pad or mouse setting that arrives serialized under "setting" in the overlay
 * bundle. onCreate picks the style from the object's runtime type, and onCreateView shows or hides
 * the type boxes and seek bar labels for that style and fills in the current values. Confirming
 * copies the seek bar and checkbox choices back into that same setting object. It then puts the
 * style and the setting into the bundle, hands the bundle to the callback, and closes.
 * getCallingIntent builds the single-instance intent that carries the setting in.
 */
package com.lanvaro.tool.ui.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.lanvaro.tool.R;
import com.lanvaro.tool.protocol.ProtocolCons;
import com.lanvaro.tool.ui.widget.DpadSetting;
import com.lanvaro.tool.ui.widget.KeySetting;
import com.lanvaro.tool.ui.widget.MouseSetting;

import java.io.Serializable;

@SuppressLint("ClickableViewAccessibility")
public class KeySettingOverlay extends BaseOverlay implements SeekBar.OnSeekBarChangeListener {
    /**
     * These values also go into the result bundle under "style", which tells the receiver which
     * class "setting" holds.
     */
    public static final int STYLE_KEY = 1;
    public static final int STYLE_DPAD = 2;
    public static final int STYLE_MOUSE = 3;

    private TextView tv_title;
    private CheckBox tv_type_general;
    private CheckBox tv_type_eye;
    private CheckBox tv_type_mouse;

    private TextView tv_sense_label;
    private SeekBar sb_sense;
    private TextView tv_sense_value;

    private TextView tv_width_label;
    private SeekBar sb_width;
    private TextView tv_width_value;

    private TextView tv_height_label;
    private SeekBar sb_height;
    private TextView tv_height_value;

    private TextView tv_speed_label;
    private SeekBar sb_speed;
    private TextView tv_speed_value;

    private TextView tv_speed_hint;

    /**
     * This object is changed in place on confirm and then returned in the result.
     */
    private Serializable setting;

    private int style;

    /**
     * If no callback is set, the result is dropped, but the overlay still closes on confirm.
     */
    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Context context) {
        // Any setting that is neither a MouseSetting nor a DpadSetting keeps the key style and is
        // later cast to KeySetting.
        style = STYLE_KEY;
        setting = getBundle().getSerializable("setting");
        if (setting instanceof MouseSetting) {
            style = STYLE_MOUSE;
        }
        if (setting instanceof DpadSetting) {
            style = STYLE_DPAD;
        }
    }

    @NonNull
    @Override
    protected View onCreateView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.activity_key_setting, null);
        tv_title = rootView.findViewById(R.id.tv_title);

        tv_type_general = rootView.findViewById(R.id.tv_type_general);
        tv_type_eye = rootView.findViewById(R.id.tv_type_eye);
        tv_type_mouse = rootView.findViewById(R.id.tv_type_mouse);

        tv_sense_label = rootView.findViewById(R.id.tv_sense_label);
        sb_sense = rootView.findViewById(R.id.sb_sense);
        tv_sense_value = rootView.findViewById(R.id.tv_sense_value);

        tv_width_label = rootView.findViewById(R.id.tv_width_label);
        sb_width = rootView.findViewById(R.id.sb_width);
        tv_width_value = rootView.findViewById(R.id.tv_width_value);

        tv_height_label = rootView.findViewById(R.id.tv_height_label);
        sb_height = rootView.findViewById(R.id.sb_height);
        tv_height_value = rootView.findViewById(R.id.tv_height_value);

        tv_speed_label = rootView.findViewById(R.id.tv_speed_label);
        sb_speed = rootView.findViewById(R.id.sb_speed);
        tv_speed_value = rootView.findViewById(R.id.tv_speed_value);
        tv_speed_hint = rootView.findViewById(R.id.tv_speed_hint);

        // The three checkboxes work as a radio group. A click reruns checkType, which re-checks
        // the clicked box even if the click had just unchecked it, so exactly one stays checked.
        tv_type_general.setOnClickListener(v -> checkType(0));
        tv_type_eye.setOnClickListener(v -> checkType(1));
        tv_type_mouse.setOnClickListener(v -> checkType(2));
        rootView.findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        rootView.findViewById(R.id.tv_sure).setOnClickListener(v -> {
            // The result is written into the same bundle returned by getBundle(), replacing the
            // incoming "setting" entry and adding "style".
            Bundle result = getBundle();
            result.putInt("style", style);
            switch (style) {
                case STYLE_DPAD:
                    DpadSetting dpadSetting = (DpadSetting) setting;
                    // For a d-pad, the width bar carries the radius.
                    dpadSetting.setRadius(sb_width.getProgress());
                    result.putSerializable("setting", dpadSetting);
                    break;
                case STYLE_MOUSE:
                    MouseSetting mouseSetting = (MouseSetting) setting;
                    mouseSetting.setSensitivity(sb_sense.getProgress());
                    mouseSetting.setWidth(sb_width.getProgress());
                    mouseSetting.setHeight(sb_height.getProgress());
                    mouseSetting.setSpeed(sb_speed.getProgress());
                    result.putSerializable("setting", mouseSetting);
                    break;
                case STYLE_KEY:
                    KeySetting keySetting = (KeySetting) setting;
                    // The checked box sets the category and type. General and eye use fixed
                    // values; mouse takes sensitivity and width from the bars. Height is always 0.
                    // If no box is checked, the key setting goes back unchanged.
                    if (tv_type_general.isChecked()) {
                        keySetting.setCategory(0);
                        keySetting.setType(1);
                        keySetting.setSensitivity(0);
                        keySetting.setWidth(0);
                        keySetting.setHeight(0);
                    }
                    if (tv_type_eye.isChecked()) {
                        keySetting.setCategory(1);
                        keySetting.setType(3);
                        keySetting.setSensitivity(50);
                        keySetting.setWidth(50);
                        keySetting.setHeight(0);
                    }
                    if (tv_type_mouse.isChecked()) {
                        keySetting.setCategory(2);
                        keySetting.setType(3);
                        keySetting.setSensitivity(sb_sense.getProgress());
                        keySetting.setWidth(sb_width.getProgress());
                        keySetting.setHeight(0);
                    }
                    result.putSerializable("setting", keySetting);
                    break;
            }
            if (callback != null)
                callback.onResult(result);
            finish();
        });
        // Listeners are attached before the setProgress calls below, so filling in the stored
        // values also updates the number labels through onProgressChanged.
        sb_sense.setOnSeekBarChangeListener(this);
        sb_width.setOnSeekBarChangeListener(this);
        sb_height.setOnSeekBarChangeListener(this);
        sb_speed.setOnSeekBarChangeListener(this);
        setSeekBarColor(sb_sense, context);
        setSeekBarColor(sb_width, context);
        setSeekBarColor(sb_height, context);
        setSeekBarColor(sb_speed, context);

        String title = "";
        switch (style) {
            case STYLE_KEY:
                tv_speed_label.setVisibility(View.GONE);
                tv_speed_hint.setVisibility(View.GONE);
                KeySetting keySetting = (KeySetting) setting;
                // A key setting of type 2 gets one fixed, disabled option labelled multi-point.
                // The other type boxes and the sense, width and height labels are hidden.
                if (keySetting.getType() == 2) {
                    tv_type_general.setText(context.getString(R.string.key_setting_type_multi_point));
                    tv_type_general.setEnabled(false);
                    tv_type_eye.setVisibility(View.GONE);
                    tv_type_mouse.setVisibility(View.GONE);
                    tv_sense_label.setVisibility(View.GONE);
                    tv_width_label.setVisibility(View.GONE);
                    tv_height_label.setVisibility(View.GONE);
                } else {
                    // getRootView() is not set yet while the view is being built, so checkType
                    // skips its relayout and rootView is laid out here instead.
                    checkType(keySetting.getCategory());
                    rootView.requestLayout();
                    tv_height_label.setVisibility(View.GONE);
                    switch (keySetting.getCategory()) {
                        // Categories 0 and 1 do not read their stored values back. Their bars are
                        // reset to 30, 50 and 50, and confirming overwrites these with fixed
                        // values anyway.
                        case 0:
                        case 1:
                            sb_sense.setProgress(30);
                            sb_width.setProgress(50);
                            sb_height.setProgress(50);
                            break;

                        case 2:
                            sb_sense.setProgress(keySetting.getSensitivity());
                            sb_width.setProgress(keySetting.getWidth());
                            break;
                    }
                }
                // A key with from == 1 is named through KEYBOARD_MAP. Otherwise codes 1, 2 and 3
                // map to the left, right and middle mouse strings, and any other code falls back
                // to KEYBOARD_MAP. Each of these branches sets the title and returns by itself.
                if (keySetting.getKey().getFrom() == 1) {
                    title = context.getString(R.string.key_setting_key, ProtocolCons.KEYBOARD_MAP.get(keySetting.getKey().getCode()));
                } else {
                    switch (keySetting.getKey().getCode()){
                        case 1:
                            title = context.getString(R.string.key_setting_key, context.getString(R.string.key_setting_mouse_left));
                            tv_title.setText(context.getString(R.string.key_setting_setting,title));
                            return rootView;
                        case 2:
                            title = context.getString(R.string.key_setting_key, context.getString(R.string.key_setting_mouse_right));
                            tv_title.setText(context.getString(R.string.key_setting_setting,title));
                            return rootView;
                        case 3:
                            title = context.getString(R.string.key_setting_key, context.getString(R.string.key_setting_mouse_mid));
                            tv_title.setText(context.getString(R.string.key_setting_setting,title));
                            return rootView;
                        default:
                            title = context.getString(R.string.key_setting_key, ProtocolCons.KEYBOARD_MAP.get(keySetting.getKey().getCode()));
                            tv_title.setText(context.getString(R.string.key_setting_setting,title));
                            return rootView;
                    }
                }
                break;
            case STYLE_DPAD:
                DpadSetting dpadSetting = (DpadSetting) setting;
                tv_type_general.setVisibility(View.GONE);
                tv_type_eye.setVisibility(View.GONE);
                tv_type_mouse.setVisibility(View.GONE);
                tv_sense_label.setVisibility(View.GONE);
                tv_height_label.setVisibility(View.GONE);
                tv_speed_label.setVisibility(View.GONE);
                tv_speed_hint.setVisibility(View.GONE);
                // Only the width bar stays in use for a d-pad, loaded with its radius.
                sb_width.setProgress(dpadSetting.getRadius());
                title = context.getString(R.string.key_setting_dpad);
                break;
            case STYLE_MOUSE:
                MouseSetting mouseSetting = (MouseSetting) setting;
                tv_type_general.setVisibility(View.GONE);
                tv_type_eye.setVisibility(View.GONE);
                tv_type_mouse.setVisibility(View.GONE);
                // Mouse settings show all four bars, each loaded from the stored value.
                sb_sense.setProgress(mouseSetting.getSensitivity());
                sb_width.setProgress(mouseSetting.getWidth());
                sb_height.setProgress(mouseSetting.getHeight());
                sb_speed.setProgress(mouseSetting.getSpeed());
                title = context.getString(R.string.key_setting_mouse);
                break;
        }
        tv_title.setText(context.getString(R.string.key_setting_setting, title));
        return rootView;
    }

    /**
     * Tints both the track and the thumb with colorPrimary. SRC_ATOP keeps each drawable's shape
     * and alpha.
     */
    private void setSeekBarColor(SeekBar seekBar, Context context) {
        int color = ContextCompat.getColor(context, R.color.colorPrimary);
        seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }


    /**
     * Checks only the box whose index matches the category: 0 general, 1 eye, 2 mouse. The sense
     * and width labels are shown only for category 2.
     */
    private void checkType(int category) {
        tv_type_general.setChecked(category == 0);
        tv_type_eye.setChecked(category == 1);
        tv_type_mouse.setChecked(category == 2);
        tv_sense_label.setVisibility(category == 2 ? View.VISIBLE : View.GONE);
        tv_width_label.setVisibility(category == 2 ? View.VISIBLE : View.GONE);
        // The null check covers calls made from onCreateView before the root view is attached.
        if (getRootView() != null) getRootView().requestLayout();
    }


    @Override
    protected void onLayoutParamsCreated(WindowManager.LayoutParams layoutParams) {
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onEnterBackground() {
        getRootView().setVisibility(View.GONE);
    }

    @Override
    public void onEnterForeground() {
        getRootView().setVisibility(View.VISIBLE);
    }

    /**
     * The setting must be Serializable because it travels in the bundle under "setting", which
     * onCreate reads back. Single-instance mode keeps only one editor open.
     */
    public static OverlayIntent getCallingIntent(Context context, Serializable setting) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("setting", setting);

        OverlayIntent intent = new OverlayIntent(context, KeySettingOverlay.class);
        intent.flag = OverlayIntent.FLAG_SINGLE_INSTANCE;
        intent.bundle = bundle;

        return intent;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        String value = String.valueOf(progress);
        switch (seekBar.getId()) {
            case R.id.sb_sense:
                tv_sense_value.setText(value);
                break;
            case R.id.sb_width:
                tv_width_value.setText(value);
                break;
            case R.id.sb_height:
                tv_height_value.setText(value);
                break;
            case R.id.sb_speed:
                tv_speed_value.setText(value);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Receives the bundle holding "style" and the edited "setting" when the user confirms; backing
     * out never calls it.
     */
    public interface Callback {
        void onResult(Bundle bundle);
    }
}
