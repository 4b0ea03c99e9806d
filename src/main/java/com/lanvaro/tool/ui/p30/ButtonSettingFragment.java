/*
 * Edits the mapping of one gamepad button. It receives a ButtonProperty through the fragment
 * arguments and shows a spinner of action types, and the selected type decides which option rows
 * are visible. On confirm it builds a fresh ButtonProperty from the controls and returns it to the
 * host activity as the OK result. Spinner positions 0 to 5 pair with stored action codes 1, 3, 4
 * or 17, 14, 15 and 16. onViewCreated decodes that pairing and onClick encodes it back, so the two
 * switches must change together.
 */
package com.lanvaro.tool.ui.p30;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.lanvaro.tool.R;
import com.lanvaro.tool.constant.BundleKey;
import com.lanvaro.tool.ui.fragment.BaseFragment;

/**
 * Registered as the listener for the back and confirm views and for all five seek bars, so onClick
 * and onProgressChanged both dispatch on the view id.
 */
public class ButtonSettingFragment extends BaseFragment implements View.OnClickListener,SeekBar.OnSeekBarChangeListener {

    private View root;

    private Spinner sp_action;

    private TextView tv_hits_switch_label;
    private Switch sw_hits;
    private TextView tv_hits_count_label;
    private SeekBar sb_hits_count;
    private TextView tv_hits_count_value;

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
     * The property read from the arguments. It stays null when none was passed, and then the
     * confirm button does nothing. Its type, code, position and index are copied into every saved
     * result.
     */
    private ButtonProperty property;
    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_p30_button_setting;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Kept so the spinner and switch listeners can request a new layout after they change row
        // visibility.
        root = view;
        sp_action = view.findViewById(R.id.sp_action);

        tv_hits_switch_label = view.findViewById(R.id.tv_hits_switch_label);
        sw_hits = view.findViewById(R.id.sw_hits);

        tv_hits_count_label = view.findViewById(R.id.tv_hits_count_label);
        sb_hits_count = view.findViewById(R.id.sb_hits_count);
        tv_hits_count_value = view.findViewById(R.id.tv_hits_count_value);

        tv_view_switch_label = view.findViewById(R.id.tv_view_switch_label);
        sw_view = view.findViewById(R.id.sw_view);

        rg_stick = view.findViewById(R.id.rg_stick);

        rb_left_stick_reverse = view.findViewById(R.id.rb_left_stick_reverse);
        rb_right_stick_reverse = view.findViewById(R.id.rb_right_stick_reverse);

        tv_scope_label = view.findViewById(R.id.tv_scope_label);
        sb_scope = view.findViewById(R.id.sb_scope);
        tv_scope_value = view.findViewById(R.id.tv_scope_value);

        tv_sense_label = view.findViewById(R.id.tv_sense_label);
        sb_sense = view.findViewById(R.id.sb_sense);
        tv_sense_value = view.findViewById(R.id.tv_sense_value);

        tv_range_label = view.findViewById(R.id.tv_range_label);
        sb_range = view.findViewById(R.id.sb_range);
        tv_range_value = view.findViewById(R.id.tv_range_value);

        tv_speed_label = view.findViewById(R.id.tv_speed_label);
        sb_speed = view.findViewById(R.id.sb_speed);
        tv_speed_value = view.findViewById(R.id.tv_speed_value);

        view.findViewById(R.id.tv_back).setOnClickListener(this);
        view.findViewById(R.id.tv_sure).setOnClickListener(this);

        // Besides tinting, setSeekBarColor attaches this fragment as the change listener. That
        // happens before the setProgress calls further down, so the value labels follow the loaded
        // property.
        setSeekBarColor(sb_hits_count);
        setSeekBarColor(sb_scope);
        setSeekBarColor(sb_sense);
        setSeekBarColor(sb_range);
        setSeekBarColor(sb_speed);



        ArrayAdapter adapter = new ArrayAdapter(view.getContext(),
                R.layout.item_spinner_select, getResources().getStringArray(R.array.gamepad_button_action));
        adapter.setDropDownViewResource(R.layout.item_spinner_drop);
        sp_action.setAdapter(adapter);
        sp_action.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 shows the hits switch and, when it is on, the hit count. Position 1
                // shows the stick group with its reverse options plus scope. Position 2 shows the
                // view switch, the stick group without reverse options, sensitivity and range.
                // Position 3 shows scope and position 5 shows speed. Position 4 shows none of
                // these rows.
                tv_hits_switch_label.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                tv_hits_count_label.setVisibility(position == 0 && sw_hits.isChecked() ? View.VISIBLE : View.GONE);

                tv_view_switch_label.setVisibility(position == 2 ? View.VISIBLE : View.GONE);

                rg_stick.setVisibility(position == 1 || position == 2 ? View.VISIBLE : View.GONE);
                rb_left_stick_reverse.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
                rb_right_stick_reverse.setVisibility(position == 1 ? View.VISIBLE : View.GONE);

                tv_scope_label.setVisibility(position == 1 || position == 3 ? View.VISIBLE : View.GONE);

                tv_sense_label.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
                tv_range_label.setVisibility(position == 2 ? View.VISIBLE : View.GONE);

                tv_speed_label.setVisibility(position == 5 ? View.VISIBLE : View.GONE);


                // Reverse options are hidden for this action, so fall back to the left stick
                if(position == 2 && (rb_left_stick_reverse.isChecked() || rb_right_stick_reverse.isChecked()))
                    rg_stick.check(R.id.rb_left_stick);

                root.requestLayout();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Turning hits off hides the count row but keeps the seek bar value; onClick then saves a
        // count of 0.
        sw_hits.setOnCheckedChangeListener((buttonView, isChecked) -> {
            tv_hits_count_label.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            root.requestLayout();
        });

        // Without arguments or a property, the controls keep their layout defaults and the spinner
        // keeps its first position.
        Bundle data = getArguments();
        if (data == null)
            return;

        property = (ButtonProperty) data.getSerializable(BundleKey.PROPERTY_DATA);
        if(property == null)
            return;


        // Maps the stored action code to a spinner position and fills in that action's controls.
        // An action code not listed here leaves the spinner unchanged. Changing the selection
        // fires onItemSelected, which applies the row visibility.
        switch (property.getAction()){
            case 1:
                // A positive hit count means the option is on. Otherwise the bar is preset to 8,
                // so turning the switch on starts from that value.
                sw_hits.setChecked(property.getHitsCount() > 0);
                if(sw_hits.isChecked())
                    sb_hits_count.setProgress(property.getHitsCount());
                else
                    sb_hits_count.setProgress(8);
                sp_action.setSelection(0);
                break;
            case 3:
                // Stick codes 1 and 2 select the left or right stick, and 17 and 18 select their
                // reverse variants. Any other value leaves the group as it is.
                if(property.getAxleStick() == 1){
                    rg_stick.check(R.id.rb_left_stick);
                }
                if(property.getAxleStick() == 2){
                    rg_stick.check(R.id.rb_right_stick);
                }

                if(property.getAxleStick() == 17){
                    rg_stick.check(R.id.rb_left_stick_reverse);
                }
                if(property.getAxleStick() == 18){
                    rg_stick.check(R.id.rb_right_stick_reverse);
                }
                // Scope is stored 50 above the bar progress. For example, a scope of 80 sets
                // progress 30, and onClick and onProgressChanged add the 50 back.
                sb_scope.setProgress(property.getStickAxleScope() - 50);
                sp_action.setSelection(1);
                break;
            case 4:
            // Codes 4 and 17 share spinner position 2 and differ only in the view switch, which is
            // on for 17.
            case 17:
                sw_view.setChecked(property.getAction() == 17);

                if(property.getMoveStick() == 1){
                    rg_stick.check(R.id.rb_left_stick);
                }
                if(property.getMoveStick() == 2){
                    rg_stick.check(R.id.rb_right_stick);
                }
                sb_sense.setProgress(property.getStickMoveSensitivity());
                sb_range.setProgress(property.getStickMoveDistance());
                sp_action.setSelection(2);
                break;
            case 14:
                sb_scope.setProgress(property.getStickAxleScope() - 50);
                sp_action.setSelection(3);
                break;
            case 15:
                sp_action.setSelection(4);
                break;
            case 16:
                sb_speed.setProgress(property.getAssistSpeed());
                sp_action.setSelection(5);
                break;
        }

    }

    /**
     * Tints both the progress track and the thumb with the primary colour, then attaches the
     * shared change listener, so every bar passed here has its value label kept current.
     */
    private void setSeekBarColor(SeekBar seekBar){
        int color = ContextCompat.getColor(seekBar.getContext(), R.color.colorPrimary);
        seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_back:
                if(getActivity() != null){
                    // Cancel returns an empty intent, so the caller receives no property.
                    getActivity().setResult(Activity.RESULT_CANCELED, new Intent());
                    getActivity().finish();
                }
                break;
            case R.id.tv_sure:
                if(getActivity() != null && property != null){
                    // A new object is built instead of editing the received one, so fields that
                    // belong to other actions are not carried over. Only type, code, position and
                    // index are copied.
                    ButtonProperty result = new ButtonProperty(property.getType(), property.getCode());
                    result.setX(property.getX());
                    result.setY(property.getY());
                    result.setIndex(property.getIndex());

                    switch (sp_action.getSelectedItemPosition()){
                        case 0:
                            result.setAction(1);
                            // A switched-off hits option is saved as count 0, which onViewCreated
                            // reads back as off.
                            result.setHitsCount(sw_hits.isChecked() ? sb_hits_count.getProgress() : 0);
                            break;
                        case 1:
                            result.setAction(3);
                            // Each radio id maps back to the code that onViewCreated decoded. If
                            // none of the four is checked, no stick code is set.
                            if(rg_stick.getCheckedRadioButtonId() == R.id.rb_left_stick)
                                result.setAxleStick(1);
                            if(rg_stick.getCheckedRadioButtonId() == R.id.rb_right_stick)
                                result.setAxleStick(2);

                            if(rg_stick.getCheckedRadioButtonId() == R.id.rb_left_stick_reverse)
                                result.setAxleStick(17);
                            if(rg_stick.getCheckedRadioButtonId() == R.id.rb_right_stick_reverse)
                                result.setAxleStick(18);

                            result.setStickAxleScope(sb_scope.getProgress() + 50);
                            break;
                        case 2:
                            // The view switch chooses between the two codes that share this
                            // spinner position.
                            result.setAction(sw_view.isChecked() ? 17 : 4);
                            if(rg_stick.getCheckedRadioButtonId() == R.id.rb_left_stick)
                                result.setMoveStick(1);
                            if(rg_stick.getCheckedRadioButtonId() == R.id.rb_right_stick)
                                result.setMoveStick(2);
                            result.setStickMoveSensitivity(sb_sense.getProgress());
                            result.setStickMoveDistance(sb_range.getProgress());
                            break;
                        case 3:
                            result.setAction(14);
                            result.setStickAxleScope(sb_scope.getProgress() + 50);
                            break;
                        case 4:
                            result.setAction(15);
                            break;
                        case 5:
                            result.setAction(16);
                            result.setAssistSpeed(sb_speed.getProgress());
                            break;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putSerializable(BundleKey.PROPERTY_DATA, result);

                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    // The result is stored as a Serializable under the same key the fragment read
                    // its input from.
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
                break;


        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and for the setProgress calls in onViewCreated. Each bar writes its
        // own value label, and scope shows progress plus 50, so progress 30 reads 80 to match the
        // saved value.
        String progressStr = String.valueOf(progress);
        switch (seekBar.getId()){
            case R.id.sb_hits_count:
                tv_hits_count_value.setText(progressStr);
                break;
            case R.id.sb_scope:
                tv_scope_value.setText(String.valueOf(progress + 50));
                break;
            case R.id.sb_sense:
                tv_sense_value.setText(progressStr);
                break;
            case R.id.sb_range:
                tv_range_value.setText(progressStr);
                break;
            case R.id.sb_speed:
                tv_speed_value.setText(progressStr);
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
