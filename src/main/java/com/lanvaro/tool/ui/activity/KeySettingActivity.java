/*
 * Lets the user edit one serialized control setting passed in under the "setting" extra, then
 * hands the same object back as the activity result. getExtra picks a style from the extra's
 * runtime type. initView then hides the controls that do not apply and seeds the seek bars. The
 * confirm button writes the checkbox and seek bar state back into that object and returns it with
 * RESULT_OK. Callers should build the launch Intent with getCallingIntent and read "setting" from
 * the result Intent.
 */
package com.lanvaro.tool.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.lanvaro.tool.R;
import com.lanvaro.tool.protocol.ProtocolCons;
import com.lanvaro.tool.tools.Tools;
import com.lanvaro.tool.ui.widget.DpadSetting;
import com.lanvaro.tool.ui.widget.KeySetting;
import com.lanvaro.tool.ui.widget.MouseSetting;

import java.io.Serializable;

public class KeySettingActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * The three values style can take; getExtra picks one from the class of the received setting.
     */
    public static final int STYLE_KEY = 1;
    public static final int STYLE_DPAD = 2;
    public static final int STYLE_MOUSE = 3;
    private int style;
    /**
     * The received object is changed in place by the confirm handler and put back into the result,
     * so edits reach the caller only through the result Intent.
     */
    private Serializable setting;

    private ConstraintLayout root;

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

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Tools.fixScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_setting);
        // getExtra must run before initView, because initView switches on style and casts setting
        // to the matching class.
        getExtra();
        initView();
    }

    private void getExtra() {
        Intent intent = getIntent();
        // Anything that is neither a MouseSetting nor a DpadSetting keeps STYLE_KEY and is later
        // cast to KeySetting.
        style = STYLE_KEY;
        setting = intent.getSerializableExtra("setting");
        if (setting instanceof MouseSetting) {
            style = STYLE_MOUSE;
        }
        if (setting instanceof DpadSetting) {
            style = STYLE_DPAD;
        }
    }

    private void initView() {
        root = findViewById(R.id.root);

        tv_title = findViewById(R.id.tv_title);

        tv_type_general = findViewById(R.id.tv_type_general);
        tv_type_eye = findViewById(R.id.tv_type_eye);
        tv_type_mouse = findViewById(R.id.tv_type_mouse);

        tv_sense_label = findViewById(R.id.tv_sense_label);
        sb_sense = findViewById(R.id.sb_sense);
        tv_sense_value = findViewById(R.id.tv_sense_value);

        tv_width_label = findViewById(R.id.tv_width_label);
        sb_width = findViewById(R.id.sb_width);
        tv_width_value = findViewById(R.id.tv_width_value);

        tv_height_label = findViewById(R.id.tv_height_label);
        sb_height = findViewById(R.id.sb_height);
        tv_height_value = findViewById(R.id.tv_height_value);

        tv_speed_label = findViewById(R.id.tv_speed_label);
        sb_speed = findViewById(R.id.sb_speed);
        tv_speed_value = findViewById(R.id.tv_speed_value);
        tv_speed_hint = findViewById(R.id.tv_speed_hint);

        // The indexes 0, 1 and 2 are the KeySetting categories that the confirm handler and
        // initView use (0 general, 1 eye, 2 mouse).
        tv_type_general.setOnClickListener(v -> checkType(0));
        tv_type_eye.setOnClickListener(v -> checkType(1));
        tv_type_mouse.setOnClickListener(v -> checkType(2));

        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_sure).setOnClickListener(v -> {
            // The result reuses the launching Intent, so its other extras go back too; only
            // "setting" is overwritten with the edited object.
            Intent data = getIntent();
            switch (style) {
                case STYLE_KEY:
                    KeySetting keySetting = (KeySetting) setting;
                    // Only the checked box's block applies; if no box is checked, the key setting
                    // is returned without changes.
                    if (tv_type_general.isChecked()) {
                        // General: category 0 and type 1, with sensitivity, width and height
                        // cleared to 0 whatever the seek bars show.
                        keySetting.setCategory(0);
                        keySetting.setType(1);
                        keySetting.setSensitivity(0);
                        keySetting.setWidth(0);
                        keySetting.setHeight(0);
                    }
                    if (tv_type_eye.isChecked()) {
                        // Eye: fixed values (type 3, sensitivity 50, width 50); the seek bars are
                        // ignored.
                        keySetting.setCategory(1);
                        keySetting.setType(3);
                        keySetting.setSensitivity(50);
                        keySetting.setWidth(50);
                        keySetting.setHeight(0);
                    }
                    if (tv_type_mouse.isChecked()) {
                        // Mouse-like key: sensitivity and width come from the seek bars, so their
                        // ranges bound the stored values; height is always 0.
                        keySetting.setCategory(2);
                        keySetting.setType(3);
                        keySetting.setSensitivity(sb_sense.getProgress());
                        keySetting.setWidth(sb_width.getProgress());
                        keySetting.setHeight(0);
                    }
                    data.putExtra("setting", keySetting);
                    break;
                case STYLE_DPAD:
                    DpadSetting dpadSetting = (DpadSetting) setting;
                    // A dpad has no width of its own; the width seek bar carries its radius.
                    dpadSetting.setRadius(sb_width.getProgress());
                    data.putExtra("setting", dpadSetting);
                    break;
                case STYLE_MOUSE:
                    MouseSetting mouseSetting = (MouseSetting) setting;
                    mouseSetting.setSensitivity(sb_sense.getProgress());
                    mouseSetting.setWidth(sb_width.getProgress());
                    mouseSetting.setHeight(sb_height.getProgress());
                    mouseSetting.setSpeed(sb_speed.getProgress());
                    data.putExtra("setting", mouseSetting);
                    break;
            }
            // Only this path sets RESULT_OK; the back button finishes without a result, which
            // Android reports to the caller as RESULT_CANCELED.
            setResult(RESULT_OK, data);
            finish();
        });

        // The listeners are registered before the setProgress calls below, so seeding a bar with a
        // new value also updates its value label.
        sb_sense.setOnSeekBarChangeListener(this);
        sb_width.setOnSeekBarChangeListener(this);
        sb_height.setOnSeekBarChangeListener(this);
        sb_speed.setOnSeekBarChangeListener(this);

        setSeekBarColor(sb_sense);
        setSeekBarColor(sb_width);
        setSeekBarColor(sb_height);
        setSeekBarColor(sb_speed);

        // Each style fills in title; it is then formatted into key_setting_setting at the end,
        // except in the mouse-button branch, which sets the title itself and returns.
        String title = "";
        switch (style) {
            case STYLE_DPAD:
                DpadSetting dpadSetting = (DpadSetting) setting;
                // A dpad keeps only the width row for its radius; the type checkboxes and the
                // sense, height and speed labels are hidden.
                tv_type_general.setVisibility(View.GONE);
                tv_type_eye.setVisibility(View.GONE);
                tv_type_mouse.setVisibility(View.GONE);
                tv_sense_label.setVisibility(View.GONE);
                tv_height_label.setVisibility(View.GONE);
                tv_speed_label.setVisibility(View.GONE);
                tv_speed_hint.setVisibility(View.GONE);
                sb_width.setProgress(dpadSetting.getRadius());
                title = getString(R.string.key_setting_dpad);
                break;
            case STYLE_MOUSE:
                MouseSetting mouseSetting = (MouseSetting) setting;
                tv_type_general.setVisibility(View.GONE);
                tv_type_eye.setVisibility(View.GONE);
                tv_type_mouse.setVisibility(View.GONE);
                sb_sense.setProgress(mouseSetting.getSensitivity());
                sb_width.setProgress(mouseSetting.getWidth());
                sb_height.setProgress(mouseSetting.getHeight());
                sb_speed.setProgress(mouseSetting.getSpeed());
                title = getString(R.string.key_setting_mouse);
                break;
            case STYLE_KEY:
                tv_speed_label.setVisibility(View.GONE);
                tv_speed_hint.setVisibility(View.GONE);
                KeySetting keySetting = (KeySetting) setting;
                // type 2: multi-point key
                if (keySetting.getType() == 2) {
                    tv_type_general.setText(getString(R.string.key_setting_type_multi_point));
                    // For a multi-point key the type cannot be changed, and checkType is never
                    // called, so the confirm handler sees the checkboxes exactly as the layout
                    // left them.
                    tv_type_general.setEnabled(false);
                    tv_type_eye.setVisibility(View.GONE);
                    tv_type_mouse.setVisibility(View.GONE);
                    tv_sense_label.setVisibility(View.GONE);
                    tv_width_label.setVisibility(View.GONE);
                    tv_height_label.setVisibility(View.GONE);
                } else {
                    // checkType shows the sense and width rows only for category 2, and the height
                    // row is hidden afterwards for every category.
                    checkType(keySetting.getCategory());
                    tv_height_label.setVisibility(View.GONE);
                    switch (keySetting.getCategory()) {
                        // Categories 0 and 1 show defaults rather than stored values, because
                        // their confirm blocks ignore the bars. Switching to the mouse type
                        // therefore starts at sensitivity 30 and width 50.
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

                // from 1: keyboard key; otherwise codes 1-3 are mouse buttons
                if (keySetting.getKey().getFrom() == 1) {
                    // For a keyboard key, the code is looked up in KEYBOARD_MAP and the title is
                    // set at the end of the method.
                    title = getString(R.string.key_setting_key, ProtocolCons.KEYBOARD_MAP.get(keySetting.getKey().getCode()));
                } else {
                    // Codes 1 to 3 name the left, right and middle mouse buttons; any other code
                    // falls back to the keyboard map. Each case sets tv_title itself, because its
                    // return skips the final setText.
                    switch (keySetting.getKey().getCode()) {
                        case 1:
                            title = getString(R.string.key_setting_key, getString(R.string.key_setting_mouse_left));
                            tv_title.setText(getString(R.string.key_setting_setting, title));
                            return;
                        case 2:
                            title = getString(R.string.key_setting_key, getString(R.string.key_setting_mouse_right));
                            tv_title.setText(getString(R.string.key_setting_setting, title));
                            return;
                        case 3:
                            title = getString(R.string.key_setting_key, getString(R.string.key_setting_mouse_mid));
                            tv_title.setText(getString(R.string.key_setting_setting, title));
                            return;
                        default:
                            title = getString(R.string.key_setting_key, ProtocolCons.KEYBOARD_MAP.get(keySetting.getKey().getCode()));
                            tv_title.setText(getString(R.string.key_setting_setting, title));
                            return;
                    }
                }
                break;
        }
        tv_title.setText(getString(R.string.key_setting_setting, title));
    }

    private void setSeekBarColor(SeekBar seekBar) {
        // One color tints both the track and the thumb; SRC_ATOP keeps each drawable's own
        // transparent areas.
        int color = ContextCompat.getColor(this, R.color.colorPrimary);
        seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Checks only the box whose index matches type and shows the sense and width rows only for 2.
     * A type outside 0 to 2 leaves every box unchecked and both rows hidden.
     */
    private void checkType(int type) {
        tv_type_general.setChecked(type == 0);
        tv_type_eye.setChecked(type == 1);
        tv_type_mouse.setChecked(type == 2);
        tv_sense_label.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        tv_width_label.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        root.requestLayout();//重新布局
    }

    /**
     * 当跳转该页面需要传递参数
     *
     * @param context 启动页面的上下文
     * @param setting 传递的参数
     * @return 启动参数
     */
    public static Intent getCallingIntent(Context context, Serializable setting) {
        // The extra key must match the one read in getExtra and written back by the confirm
        // handler.
        Intent intent = new Intent(context, KeySettingActivity.class);
        intent.putExtra("setting", setting);
        return intent;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        String progressText = String.valueOf(progress);
        // The view id routes the progress to the matching value label. fromUser is ignored, so
        // changes made with setProgress update the labels too.
        switch (seekBar.getId()) {
            case R.id.sb_sense:
                tv_sense_value.setText(progressText);
                break;
            case R.id.sb_width:
                tv_width_value.setText(progressText);
                break;
            case R.id.sb_height:
                tv_height_value.setText(progressText);
                break;
            case R.id.sb_speed:
                tv_speed_value.setText(progressText);
                break;
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
