/*
 * Full-screen overlay for editing one macro step. onCreate reads a step count and a MacroSetting
 * from the bundle built by getCallingIntent. onCreateView inflates the form and loads those values
 * into a spinner, three seek bars and a count stepper, and the listener methods keep the value
 * labels in step with the controls. Confirming writes the controls back into the setting, stores
 * the count in the bundle and hands that bundle to the registered Callback before closing; going
 * back closes without writing. onCreate must run before onCreateView, which reads the setting
 * field.
 */
package com.lanvaro.tool.ui.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.lanvaro.tool.R;
import com.lanvaro.tool.ui.widget.HintDialog;
import com.lanvaro.tool.ui.widget.MacroHintView;
import com.lanvaro.tool.ui.widget.MacroSetting;

@SuppressLint("ClickableViewAccessibility")
public class MacroSettingOverlay extends BaseOverlay implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * Value shown by the count stepper; onClick changes it by one, and updateCount keeps it within
     * 1 to 10 by disabling the button at each end.
     */
    private int count;
    /**
     * Read from the bundle in onCreate and edited in place on confirm; onCreateView assumes it is
     * non-null.
     */
    private MacroSetting setting;
    private Callback callback;
    /**
     * Both hint dialogs are built on first tap and reused afterwards.
     */
    private HintDialog delayDialog;
    private HintDialog durationDialog;

    private TextView tv_count_label;
    private ImageView img_count_decrease, img_count_increase;
    private TextView tv_count_value;
    private Spinner sp_action;
    private SeekBar sb_delay, sb_duration, sb_distance;
    private TextView tv_delay_value, tv_duration_value, tv_distance_value, tv_distance_label;

    /**
     * If no callback is set, confirming still writes into the setting and closes, but no result is
     * reported.
     */
    public void setCallback(Callback cb) {
        this.callback = cb;
    }

    @Override
    public void onCreate(Context context) {
        // Defaults to 1 when the bundle holds no count.
        count = getBundle().getInt("count", 1);
        setting = (MacroSetting) getBundle().getSerializable("setting");
    }

    @NonNull
    @Override
    protected View onCreateView(Context context) {
        @SuppressLint("InflateParams") View root = LayoutInflater.from(context).inflate(R.layout.activity_macro_setting, null);
        tv_count_label = root.findViewById(R.id.tv_count_label);
        img_count_decrease = root.findViewById(R.id.img_count_decrease);
        tv_count_value = root.findViewById(R.id.tv_count_value);
        img_count_increase = root.findViewById(R.id.img_count_increase);
        sp_action = root.findViewById(R.id.sp_action);
        sb_delay = root.findViewById(R.id.sb_delay);
        tv_delay_value = root.findViewById(R.id.tv_delay_value);
        sb_duration = root.findViewById(R.id.sb_duration);
        tv_duration_value = root.findViewById(R.id.tv_duration_value);
        tv_distance_label = root.findViewById(R.id.tv_distance_label);
        sb_distance = root.findViewById(R.id.sb_distance);
        tv_distance_value = root.findViewById(R.id.tv_distance_value);

        MacroHintView hintMajor = root.findViewById(R.id.macro_hint_major);
        MacroHintView hintMinor = root.findViewById(R.id.macro_hint_minor);
        // A positive index shows the minor hint, while zero or below shows the major one; only one
        // of the two is made visible.
        if (setting.getIndex() > 0) {
            hintMinor.setSetting(setting);
            hintMinor.setVisibility(View.VISIBLE);
        } else {
            hintMajor.setSetting(setting);
            hintMajor.setVisibility(View.VISIBLE);
        }

        String[] actionArr = context.getResources().getStringArray(R.array.macro_action);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.item_spinner_select, actionArr);
        adapter.setDropDownViewResource(R.layout.item_spinner_drop);
        sp_action.setAdapter(adapter);
        sp_action.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinner positions are 0-based while actions are 1-based, so the distance label
                // shows for position 1 and up (action 2 and up) and hides for action 1. The root
                // is re-laid out so the space it takes opens or closes.
                tv_distance_label.setVisibility(sp_action.getSelectedItemPosition() > 0 ? View.VISIBLE : View.GONE);
                if (getRootView() != null) getRootView().requestLayout();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Every click is routed to onClick, which tells the views apart by id.
        root.findViewById(R.id.tv_back).setOnClickListener(this);
        root.findViewById(R.id.tv_sure).setOnClickListener(this);
        root.findViewById(R.id.img_delay_hint).setOnClickListener(this);
        root.findViewById(R.id.img_duration_hint).setOnClickListener(this);
        img_count_decrease.setOnClickListener(this);
        img_count_increase.setOnClickListener(this);
        sb_delay.setOnSeekBarChangeListener(this);
        sb_duration.setOnSeekBarChangeListener(this);
        sb_distance.setOnSeekBarChangeListener(this);

        setSeekBarColor(sb_delay, context);
        setSeekBarColor(sb_duration, context);
        setSeekBarColor(sb_distance, context);

        // Maxima are set before the progress values below because a SeekBar clamps progress to its
        // current max, which is 100 by default; a saved duration of 500 would otherwise become
        // 100.
        sb_delay.setMax(255);
        sb_duration.setMax(1000);
        sb_distance.setMax(100);

        // Action 1 maps to spinner position 0, and tv_sure applies the reverse +1. The seek bar
        // listeners are already attached, so progress changes here fill the value labels through
        // onProgressChanged.
        sp_action.setSelection(setting.getAction() - 1);
        sb_delay.setProgress(setting.getDelay());
        sb_duration.setProgress(setting.getDuration());
        sb_distance.setProgress(setting.getDistance());

        // Only the step with index 0 shows the count label, but updateCount still fills the
        // stepper for every step.
        if (setting.getIndex() != 0) {
            tv_count_label.setVisibility(View.GONE);
        }
        updateCount();

        return root;
    }

    /**
     * Tints both track and thumb with the primary color; SRC_ATOP keeps each drawable's shape and
     * alpha while replacing its color.
     */
    private void setSeekBarColor(SeekBar seekBar, Context context) {
        int color = ContextCompat.getColor(context, R.color.colorPrimary);
        seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Disables decrease at 1 and increase at 10, so count 10 leaves only decrease enabled; these
     * states are what keep onClick inside the range.
     */
    private void updateCount() {
        tv_count_value.setText(String.valueOf(count));
        img_count_decrease.setEnabled(count > 1);
        img_count_increase.setEnabled(count < 10);
    }

    @Override
    protected void onLayoutParamsCreated(WindowManager.LayoutParams params) {
        // Assigning flags replaces any flags set before. The window does not take key focus, sits
        // at the origin and fills the screen.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onEnterBackground() {
        // Hidden rather than removed, so the form keeps its state; OverlayManager.notifyBackground
        // calls this for each open overlay.
        getRootView().setVisibility(View.GONE);
    }

    @Override
    public void onEnterForeground() {
        getRootView().setVisibility(View.VISIBLE);
    }

    /**
     * With FLAG_SINGLE_INSTANCE, an already open MacroSettingOverlay is returned as it is, and
     * this bundle's count and setting are not applied to it.
     */
    public static OverlayIntent getCallingIntent(Context context, int count, MacroSetting setting) {
        Bundle bundle = new Bundle();
        bundle.putInt("count", count);
        bundle.putSerializable("setting", setting);
        OverlayIntent intent = new OverlayIntent(context, MacroSettingOverlay.class);
        intent.flag = OverlayIntent.FLAG_SINGLE_INSTANCE;
        intent.bundle = bundle;
        return intent;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Delay and duration both show progress as hundredths with the unit suffix, so progress
        // 150 reads 1.50. Distance shows the raw value from 0 to 100.
        switch (seekBar.getId()) {
            case R.id.sb_delay:
                String delay = String.format("%.2f秒", progress * 0.01);
                tv_delay_value.setText(delay);
                break;
            case R.id.sb_duration:
                String duration = String.format("%.2f秒", progress * 0.01);
                tv_duration_value.setText(duration);
                break;
            case R.id.sb_distance:
                tv_distance_value.setText(String.valueOf(progress));
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_count_decrease:
                // The buttons are disabled at the bounds, so these steps stay within 1 to 10.
                count--;
                updateCount();
                break;
            case R.id.img_count_increase:
                count++;
                updateCount();
                break;
            case R.id.img_delay_hint:
                showDelayDialog();
                break;
            case R.id.img_duration_hint:
                showDurationDialog();
                break;
            // Closes without touching the setting or the bundle.
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_sure:
                // The count goes into the overlay's own bundle, and the other values are written
                // into the setting object; the callback receives only the bundle.
                Bundle bundle = getBundle();
                bundle.putInt("count", count);

                // Converts the position back to a 1-based action, so position 2 gives action 3.
                setting.setAction(sp_action.getSelectedItemPosition() + 1);
                setting.setDelay(sb_delay.getProgress());
                setting.setDuration(sb_duration.getProgress());
                setting.setDistance(sb_distance.getProgress());

                if (callback != null) {
                    callback.onResult(bundle);
                }
                finish();
                break;
        }
    }

    private void showDelayDialog() {
        if (delayDialog == null) {
            delayDialog = new HintDialog(getContext(), getString(R.string.dialog_macro_delay_title),
                    getString(R.string.dialog_macro_delay_intro));
        }
        delayDialog.show();
    }

    private void showDurationDialog() {
        if (durationDialog == null) {
            durationDialog = new HintDialog(getContext(), getString(R.string.dialog_macro_duration_title),
                    getString(R.string.dialog_macro_duration_intro));
        }
        durationDialog.show();
    }

    /**
     * Receives the overlay's bundle, carrying the updated count, when the user confirms.
     */
    public interface Callback {
        void onResult(Bundle data);
    }
}
