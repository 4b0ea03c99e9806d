/*
 * A full-screen overlay that edits one ButtonProperty. onCreate reads the property from the
 * bundle. onCreateView binds the widgets, sets up listeners that show only the rows belonging to
 * the selected action, then fills the widgets from the property and selects the matching spinner
 * position. Pressing confirm builds a new ButtonProperty from the widgets, hands it to the
 * callback in a Bundle and closes the overlay. Spinner positions 0 to 5 stand for the action codes
 * 1, 3, 4 or 17, 14, 15 and 16.
 */
package com.lanvaro.tool.ui.p30;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.lanvaro.tool.R;
import com.lanvaro.tool.constant.BundleKey;
import com.lanvaro.tool.ui.overlay.BaseOverlay;

/**
 * Serves as the single listener for both the back and confirm clicks and for all five seek bars,
 * so each callback tells its sources apart by view id.
 */
public class ButtonPropertyOverlay extends BaseOverlay implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private View root;
    private Spinner sp_action;
    private TextView tv_hits_switch_label;
    private TextView tv_hits_count_label;
    private TextView tv_hits_count_value;
    private SeekBar sb_hits_count;
    private Switch sw_hits;

    private TextView tv_view_switch_label;
    private Switch sw_view;

    private RadioGroup rg_stick;
    private RadioButton rb_left_stick_reverse;
    private RadioButton rb_right_stick_reverse;

    private TextView tv_scope_label;
    private TextView tv_scope_value;
    private SeekBar sb_scope;

    private TextView tv_sense_label;
    private TextView tv_sense_value;
    private SeekBar sb_sense;

    private TextView tv_range_label;
    private TextView tv_range_value;
    private SeekBar sb_range;

    private TextView tv_speed_label;
    private TextView tv_speed_value;
    private SeekBar sb_speed;

    /**
     * Read once in onCreate. onClick copies type, code, x, y and index from it but never writes
     * back to it.
     */
    private ButtonProperty property;

    /**
     * Optional. When it is null, confirming still closes the overlay and the result is dropped.
     */
    private OverlayCallback callback;

    public void setCallback(OverlayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Context context) {
        // A missing key gives null, and both onCreateView and onClick check for that before using
        // the property.
        property = (ButtonProperty) getBundle().getSerializable(BundleKey.PROPERTY_DATA);
    }

    @NonNull
    @Override
    protected View onCreateView(Context context) {
        // Inflated without a parent, so layout params on the XML root are not applied here; the
        // annotation silences lint about that.
        @SuppressLint("InflateParams")
        View root = LayoutInflater.from(context).inflate(R.layout.fragment_p30_button_setting, null);
        // Kept in a field so the spinner and switch listeners can call requestLayout after
        // changing visibilities.
        this.root = root;

        sp_action = root.findViewById(R.id.sp_action);

        tv_hits_switch_label = root.findViewById(R.id.tv_hits_switch_label);
        sw_hits = root.findViewById(R.id.sw_hits);
        tv_hits_count_label = root.findViewById(R.id.tv_hits_count_label);
        sb_hits_count = root.findViewById(R.id.sb_hits_count);
        tv_hits_count_value = root.findViewById(R.id.tv_hits_count_value);

        tv_view_switch_label = root.findViewById(R.id.tv_view_switch_label);
        sw_view = root.findViewById(R.id.sw_view);

        rg_stick = root.findViewById(R.id.rg_stick);
        rb_left_stick_reverse = root.findViewById(R.id.rb_left_stick_reverse);
        rb_right_stick_reverse = root.findViewById(R.id.rb_right_stick_reverse);

        tv_scope_label = root.findViewById(R.id.tv_scope_label);
        sb_scope = root.findViewById(R.id.sb_scope);
        tv_scope_value = root.findViewById(R.id.tv_scope_value);

        tv_sense_label = root.findViewById(R.id.tv_sense_label);
        sb_sense = root.findViewById(R.id.sb_sense);
        tv_sense_value = root.findViewById(R.id.tv_sense_value);

        tv_range_label = root.findViewById(R.id.tv_range_label);
        sb_range = root.findViewById(R.id.sb_range);
        tv_range_value = root.findViewById(R.id.tv_range_value);

        tv_speed_label = root.findViewById(R.id.tv_speed_label);
        sb_speed = root.findViewById(R.id.sb_speed);
        tv_speed_value = root.findViewById(R.id.tv_speed_value);

        root.findViewById(R.id.tv_back).setOnClickListener(this);
        root.findViewById(R.id.tv_sure).setOnClickListener(this);

        // Besides tinting, each call registers this overlay as the bar's listener. The calls come
        // before the setProgress calls below, so the loaded values reach the value labels.
        setSeekBarColor(sb_hits_count);
        setSeekBarColor(sb_scope);
        setSeekBarColor(sb_sense);
        setSeekBarColor(sb_range);
        setSeekBarColor(sb_speed);

        // Positions follow the order of the gamepad_button_action array. onItemSelected, the load
        // switch below and the save switch in onClick all assume positions 0 to 5 in that order.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.item_spinner_select, context.getResources().getStringArray(R.array.gamepad_button_action));
        adapter.setDropDownViewResource(R.layout.item_spinner_drop);
        sp_action.setAdapter(adapter);
        sp_action.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 shows the hits rows. Position 1 shows the stick group with its
                // reverse options and scope. Position 2 shows the view switch, the stick group
                // without reverse options, sense and range. Position 3 shows scope only, position
                // 4 adds nothing, and position 5 shows speed.
                tv_hits_switch_label.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                // The count row needs both position 0 and the hits switch on.
                tv_hits_count_label.setVisibility(position == 0 && sw_hits.isChecked() ? View.VISIBLE : View.GONE);
                tv_view_switch_label.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
                rg_stick.setVisibility(position == 1 || position == 2 ? View.VISIBLE : View.GONE);
                rb_left_stick_reverse.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
                rb_right_stick_reverse.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
                tv_scope_label.setVisibility(position == 1 || position == 3 ? View.VISIBLE : View.GONE);
                tv_sense_label.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
                tv_range_label.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
                tv_speed_label.setVisibility(position == 5 ? View.VISIBLE : View.GONE);

                // 移动控制不支持反向摇杆，切回左摇杆
                if (position == 2 && (rb_left_stick_reverse.isChecked() || rb_right_stick_reverse.isChecked())) {
                    rg_stick.check(R.id.rb_left_stick);
                }
                // Visibilities just changed, so the root is laid out again to resize the overlay.
                ButtonPropertyOverlay.this.root.requestLayout();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Flipping the switch only shows or hides the count row and then lays out again.
        sw_hits.setOnCheckedChangeListener((buttonView, isChecked) -> {
            tv_hits_count_label.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            this.root.requestLayout();
        });

        // Each case fills its widgets and then selects the matching spinner position. With a null
        // property the widgets keep whatever the layout defines.
        if (property != null) {
            switch (property.getAction()) {
                case 1:
                    // A positive count turns the switch on and loads the count. Otherwise the bar
                    // is set to 8, so turning the switch on later starts from 8.
                    sw_hits.setChecked(property.getHitsCount() > 0);
                    if (sw_hits.isChecked()) {
                        sb_hits_count.setProgress(property.getHitsCount());
                    } else {
                        sb_hits_count.setProgress(8);
                    }
                    sp_action.setSelection(0);
                    break;
                // Both codes map to position 2 and are told apart by the view switch, which is
                // checked only for 17.
                case 4:
                case 17:
                    sw_view.setChecked(property.getAction() == 17);
                    // A moveStick other than 1 or 2 leaves the radio group as the layout set it.
                    if (property.getMoveStick() == 1) {
                        rg_stick.check(R.id.rb_left_stick);
                    }
                    if (property.getMoveStick() == 2) {
                        rg_stick.check(R.id.rb_right_stick);
                    }
                    sb_sense.setProgress(property.getStickMoveSensitivity());
                    sb_range.setProgress(property.getStickMoveDistance());
                    sp_action.setSelection(2);
                    break;
                case 3:
                    if (property.getAxleStick() == 1) {
                        rg_stick.check(R.id.rb_left_stick);
                    }
                    if (property.getAxleStick() == 2) {
                        rg_stick.check(R.id.rb_right_stick);
                    }
                    if (property.getAxleStick() == 17) {
                        rg_stick.check(R.id.rb_left_stick_reverse);
                    }
                    if (property.getAxleStick() == 18) {
                        rg_stick.check(R.id.rb_right_stick_reverse);
                    }
                    // 灵敏度滑条的进度从 50 起算
                    sb_scope.setProgress(property.getStickAxleScope() - 50);
                    sp_action.setSelection(1);
                    break;
                case 14:
                    // Uses the same offset as action 3, so a stored 50 shows as progress 0.
                    sb_scope.setProgress(property.getStickAxleScope() - 50);
                    sp_action.setSelection(3);
                    break;
                case 15:
                    // Action 15 has no settings of its own, so only the spinner moves.
                    sp_action.setSelection(4);
                    break;
                case 16:
                    sb_speed.setProgress(property.getAssistSpeed());
                    sp_action.setSelection(5);
                    break;
            }
        }

        return root;
    }

    /**
     * Tints the track and thumb with colorPrimary using SRC_ATOP. This is also the only place a
     * bar gets its change listener, so a bar not passed here would never update its label.
     */
    private void setSeekBarColor(SeekBar seekBar) {
        int colorPrimary = ContextCompat.getColor(seekBar.getContext(), R.color.colorPrimary);
        seekBar.getProgressDrawable().setColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP);
        seekBar.getThumb().setColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    protected void onLayoutParamsCreated(WindowManager.LayoutParams layoutParams) {
        // Plain assignment replaces any flags set before. With FLAG_NOT_FOCUSABLE the window does
        // not take key input focus, and the size and origin make it cover the whole screen.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_sure:
                // A fresh property is built so that fields of other actions fall back to their
                // defaults. Only type, code, position and index carry over. Without the property
                // loaded in onCreate nothing is saved.
                if (ButtonPropertyOverlay.this.property == null) return;
                ButtonProperty property = new ButtonProperty(ButtonPropertyOverlay.this.property.getType(), ButtonPropertyOverlay.this.property.getCode());
                property.setX(ButtonPropertyOverlay.this.property.getX());
                property.setY(ButtonPropertyOverlay.this.property.getY());
                property.setIndex(ButtonPropertyOverlay.this.property.getIndex());
                // Maps spinner position to action code as the inverse of the load switch in
                // onCreateView: 0 gives 1, 1 gives 3, 2 gives 4 or 17, 3 gives 14, 4 gives 15 and
                // 5 gives 16.
                switch (sp_action.getSelectedItemPosition()) {
                    case 0:
                        property.setAction(1);
                        // With the switch off, 0 is saved whatever the bar shows.
                        property.setHitsCount(sw_hits.isChecked() ? sb_hits_count.getProgress() : 0);
                        break;
                    case 1:
                        property.setAction(3);
                        // The checked id is compared against all four radios. If none is checked,
                        // axleStick keeps its default of 0.
                        if (rg_stick.getCheckedRadioButtonId() == R.id.rb_left_stick) {
                            property.setAxleStick(1);
                        }
                        if (rg_stick.getCheckedRadioButtonId() == R.id.rb_right_stick) {
                            property.setAxleStick(2);
                        }
                        if (rg_stick.getCheckedRadioButtonId() == R.id.rb_left_stick_reverse) {
                            property.setAxleStick(17);
                        }
                        if (rg_stick.getCheckedRadioButtonId() == R.id.rb_right_stick_reverse) {
                            property.setAxleStick(18);
                        }
                        // Adds back the 50 that was taken off on load, so progress 30 saves 80.
                        property.setStickAxleScope(sb_scope.getProgress() + 50);
                        break;
                    case 2:
                        property.setAction(sw_view.isChecked() ? 17 : 4);
                        // Only the two plain sticks map here. moveStick stays 0 if neither is
                        // checked.
                        if (rg_stick.getCheckedRadioButtonId() == R.id.rb_left_stick) {
                            property.setMoveStick(1);
                        }
                        if (rg_stick.getCheckedRadioButtonId() == R.id.rb_right_stick) {
                            property.setMoveStick(2);
                        }
                        property.setStickMoveSensitivity(sb_sense.getProgress());
                        property.setStickMoveDistance(sb_range.getProgress());
                        break;
                    case 3:
                        property.setAction(14);
                        property.setStickAxleScope(sb_scope.getProgress() + 50);
                        break;
                    case 4:
                        property.setAction(15);
                        break;
                    case 5:
                        property.setAction(16);
                        property.setAssistSpeed(sb_speed.getProgress());
                        break;
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable(BundleKey.PROPERTY_DATA, property);
                // The callback receives the new instance, and the property loaded in onCreate
                // stays unchanged.
                if (callback != null) callback.onOverlayResult(bundle);
                finish();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Built once for the bars whose labels show the raw progress.
        String value = String.valueOf(progress);
        switch (seekBar.getId()) {
            case R.id.sb_hits_count:
                tv_hits_count_value.setText(value);
                break;
            case R.id.sb_scope:
                // The scope label shows progress plus 50, the same value onClick saves.
                tv_scope_value.setText(String.valueOf(progress + 50));
                break;
            case R.id.sb_sense:
                tv_sense_value.setText(value);
                break;
            case R.id.sb_range:
                tv_range_value.setText(value);
                break;
            case R.id.sb_speed:
                tv_speed_value.setText(value);
                break;
        }
    }

    /**
     * Required by SeekBar.OnSeekBarChangeListener; nothing happens when tracking starts or stops.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
