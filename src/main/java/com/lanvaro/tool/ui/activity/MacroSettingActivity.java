/*
 * Edits one macro step: it reads a count and a MacroSetting from the launching intent, shows them
 * on a spinner, three seek bars and a count stepper, and hands the edited values back when the
 * user confirms. getCallingIntent builds the intent whose extra keys getExtra reads. onCreate must
 * run getExtra before initView, because initView dereferences setting. The seek bar listeners only
 * refresh the value labels. The setting object is changed only in the confirm branch of onClick,
 * which mutates it in place and returns the count through setResult. Back finishes without calling
 * setResult.
 */
package com.lanvaro.tool.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.lanvaro.tool.R;
import com.lanvaro.tool.tools.Tools;
import com.lanvaro.tool.ui.widget.HintDialogFragment;
import com.lanvaro.tool.ui.widget.MacroHintView;
import com.lanvaro.tool.ui.widget.MacroSetting;

public class MacroSettingActivity extends AppCompatActivity
        implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * Starts from the intent extra, or 1 when that extra is absent; the stepper buttons are
     * disabled at 1 and at 10, so taps cannot move it past either end.
     */
    private int count;
    private MacroSetting setting;
    private ConstraintLayout root;
    private TextView tv_count_label;
    private ImageView img_count_decrease;
    private TextView tv_count_value;
    private ImageView img_count_increase;
    private Spinner sp_action;
    private SeekBar sb_delay;
    private TextView tv_delay_value;
    private SeekBar sb_duration;
    private TextView tv_duration_value;
    private TextView tv_distance_label;
    private SeekBar sb_distance;
    private TextView tv_distance_value;
    private HintDialogFragment delayDialog;
    private HintDialogFragment durationDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView; keep that order if this block is
        // rearranged.
        Tools.fixScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_macro_setting);
        // Must come before initView, which reads setting straight away.
        getExtra();
        initView();
    }

    private void getExtra() {
        Intent intent = getIntent();
        count = intent.getIntExtra("count", 1);
        // initView uses this without a null check, so every caller must supply the extra, as
        // getCallingIntent does.
        setting = (MacroSetting) intent.getSerializableExtra("setting");
    }

    private void initView() {
        root = findViewById(R.id.root);
        tv_count_label = findViewById(R.id.tv_count_label);
        img_count_decrease = findViewById(R.id.img_count_decrease);
        tv_count_value = findViewById(R.id.tv_count_value);
        img_count_increase = findViewById(R.id.img_count_increase);
        sp_action = findViewById(R.id.sp_action);
        sb_delay = findViewById(R.id.sb_delay);
        tv_delay_value = findViewById(R.id.tv_delay_value);
        sb_duration = findViewById(R.id.sb_duration);
        tv_duration_value = findViewById(R.id.tv_duration_value);
        tv_distance_label = findViewById(R.id.tv_distance_label);
        sb_distance = findViewById(R.id.sb_distance);
        tv_distance_value = findViewById(R.id.tv_distance_value);
        MacroHintView macro_hint_major = findViewById(R.id.macro_hint_major);
        MacroHintView macro_hint_minor = findViewById(R.id.macro_hint_minor);

        // Any index above 0 shows the minor hint view; index 0 shows the major one, and each view
        // gets the same setting to render.
        if (setting.getIndex() > 0) {
            macro_hint_minor.setSetting(setting);
            macro_hint_minor.setVisibility(View.VISIBLE);
        } else {
            macro_hint_major.setSetting(setting);
            macro_hint_major.setVisibility(View.VISIBLE);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner_select,
                getResources().getStringArray(R.array.macro_action));
        adapter.setDropDownViewResource(R.layout.item_spinner_drop);
        sp_action.setAdapter(adapter);
        sp_action.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the spinner's current position, which equals the callback's position;
                // position 0 (action 1) hides the distance label and every later position shows
                // it.
                tv_distance_label.setVisibility(sp_action.getSelectedItemPosition() > 0 ?
                        View.VISIBLE : View.GONE);
                // Asks the root layout to reflow after the label's visibility changes.
                root.requestLayout();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_sure).setOnClickListener(this);
        findViewById(R.id.img_delay_hint).setOnClickListener(this);
        findViewById(R.id.img_duration_hint).setOnClickListener(this);
        img_count_decrease.setOnClickListener(this);
        img_count_increase.setOnClickListener(this);

        sb_delay.setOnSeekBarChangeListener(this);
        sb_duration.setOnSeekBarChangeListener(this);
        sb_distance.setOnSeekBarChangeListener(this);

        setSeekBarColor(sb_delay);
        setSeekBarColor(sb_duration);
        setSeekBarColor(sb_distance);

        // Delay spans 0–255, shown as 0.00–2.55; duration spans 0–1000, shown as 0.00–10.00;
        // distance spans 0–100, shown as is.
        sb_delay.setMax(255);
        sb_duration.setMax(1000);
        sb_distance.setMax(100);

        // The maximums must be set before these calls because setProgress clamps to the current
        // max, which defaults to 100; for example, a duration of 500 set first would become 100.
        // Actions are stored one-based and spinner positions are zero-based, so action 1 selects
        // position 0.
        sp_action.setSelection(setting.getAction() - 1);
        sb_delay.setProgress(setting.getDelay());
        sb_duration.setProgress(setting.getDuration());
        sb_distance.setProgress(setting.getDistance());

        // Only index 0 keeps the count label visible.
        if (setting.getIndex() != 0) {
            tv_count_label.setVisibility(View.GONE);
        }
        updateCount();
    }

    private void setSeekBarColor(SeekBar seekBar) {
        int color = ContextCompat.getColor(this, R.color.colorPrimary);
        // SRC_ATOP tints both the track and the thumb in the primary colour while keeping their
        // shapes.
        seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Shows the count and enables each stepper button only while a step in its direction stays
     * within 1..10; for example, at 10 the increase button is disabled.
     */
    private void updateCount() {
        tv_count_value.setText(String.valueOf(count));
        img_count_decrease.setEnabled(count > 1);
        img_count_increase.setEnabled(count < 10);
    }

    /**
     * Pairs with getExtra: it uses the same "count" and "setting" keys that getExtra reads.
     */
    public static Intent getCallingIntent(Context context, int count, MacroSetting setting) {
        Intent intent = new Intent(context, MacroSettingActivity.class);
        intent.putExtra("count", count);
        intent.putExtra("setting", setting);
        return intent;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        String progressText;
        // Also fires for the programmatic setProgress calls in initView, so the labels show the
        // initial values; for example, a delay progress of 150 is formatted as 1.50 with two
        // decimals.
        switch (seekBar.getId()) {
            case R.id.sb_delay:
                progressText = String.format("%.2f秒", progress * 0.01);
                tv_delay_value.setText(progressText);
                break;
            case R.id.sb_duration:
                progressText = String.format("%.2f秒", progress * 0.01);
                tv_duration_value.setText(progressText);
                break;
            case R.id.sb_distance:
                progressText = String.valueOf(progress);
                tv_distance_value.setText(progressText);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_sure:
                // Puts the count back on the launching intent and writes the edited values into
                // the same setting object. The +1 undoes the one-based to zero-based shift made at
                // setSelection.
                Intent data = getIntent();
                data.putExtra("count", count);
                setting.setAction(sp_action.getSelectedItemPosition() + 1);
                setting.setDelay(sb_delay.getProgress());
                setting.setDuration(sb_duration.getProgress());
                setting.setDistance(sb_distance.getProgress());
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.img_duration_hint:
                showDurationDialog();
                break;
            case R.id.img_delay_hint:
                showDelayDialog();
                break;
            // The counter does no bounds check here; it relies on updateCount having disabled the
            // button at the limit.
            case R.id.img_count_decrease:
                count--;
                updateCount();
                break;
            case R.id.img_count_increase:
                count++;
                updateCount();
                break;
        }
    }

    /**
     * Creates the dialog on the first tap and reuses it afterwards. The isAdded check stops a
     * second show while the dialog is already attached.
     */
    private void showDelayDialog() {
        if (delayDialog == null) {
            delayDialog = HintDialogFragment.newInstance(
                    getString(R.string.dialog_macro_delay_title),
                    getString(R.string.dialog_macro_delay_intro)
            );
        }

        if (delayDialog.isAdded()) {
            return;
        }
        delayDialog.show(getSupportFragmentManager(), "delayHint");
    }

    private void showDurationDialog() {
        if (durationDialog == null) {
            durationDialog = HintDialogFragment.newInstance(
                    getString(R.string.dialog_macro_duration_title),
                    getString(R.string.dialog_macro_duration_intro)
            );
        }

        if (durationDialog.isAdded()) {
            return;
        }
        durationDialog.show(getSupportFragmentManager(), "durationHint");
    }
}
