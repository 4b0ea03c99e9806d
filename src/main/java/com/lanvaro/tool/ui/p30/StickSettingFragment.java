/*
 * Offers the same stick action form as a fragment, and the host activity returns the edit as its
 * result. onViewCreated finds the controls and wires the spinner and seek bars. It then reads a
 * StickProperty from the fragment arguments and restores the controls from it. Confirm builds a
 * new StickProperty from the controls, sets it as RESULT_OK data and finishes the activity, while
 * back sets RESULT_CANCELED. The action codes and the scope offset of 50 map exactly as in
 * StickPropertyOverlay.
 */
package com.lanvaro.tool.ui.p30;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

public class StickSettingFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private View root;
    private Spinner sp_action;
    private TextView tv_view_switch_label,tv_scope_label,tv_sense_label,tv_range_label;
    private Switch sw_view;
    private TextView tv_scope_value,tv_sense_value,tv_range_value;
    private SeekBar sb_scope,sb_sense,sb_range;

    /**
     * Stays null when the arguments are missing or lack the key, and confirm then returns without
     * setting a result. When loaded, it is only read, never changed.
     */
    private StickProperty property;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_p30_stick_setting;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {



        // Kept so the spinner listener can request a relayout after it changes label visibility.
        this.root = view;

        view.findViewById(R.id.tv_back).setOnClickListener(this);
        view.findViewById(R.id.tv_sure).setOnClickListener(this);

        sp_action = view.findViewById(R.id.sp_action);
        tv_view_switch_label = view.findViewById(R.id.tv_view_switch_label);
        sw_view = view.findViewById(R.id.sw_view);
        tv_scope_label = view.findViewById(R.id.tv_scope_label);
        sb_scope = view.findViewById(R.id.sb_scope);
        tv_scope_value = view.findViewById(R.id.tv_scope_value);

        tv_sense_label = view.findViewById(R.id.tv_sense_label);
        sb_sense = view.findViewById(R.id.sb_sense);
        tv_sense_value = view.findViewById(R.id.tv_sense_value);

        tv_range_label = view.findViewById(R.id.tv_range_label);
        sb_range = view.findViewById(R.id.sb_range);
        tv_range_value = view.findViewById(R.id.tv_range_value);

        // These calls attach the seek bar listener before the restore below, so restored progress
        // changes reach the value labels.
        setSeekBarColor(sb_scope);
        setSeekBarColor(sb_sense);
        setSeekBarColor(sb_range);



        // Only spinner positions 0 to 2 are mapped to actions, here and in onClick, so the order
        // of the string array has to match that mapping.
        ArrayAdapter adapter = new ArrayAdapter(view.getContext(),R.layout.item_spinner_select,getResources().getStringArray(R.array.gamepad_stick_action));
        adapter.setDropDownViewResource(R.layout.item_spinner_drop);
        sp_action.setAdapter(adapter);
        sp_action.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 shows the view switch, sensitivity and range labels, and positions 0
                // and 2 show the scope label; only the labels change visibility.
                tv_view_switch_label.setVisibility(position==1?View.VISIBLE:View.GONE);
                tv_scope_label.setVisibility(position==0||position==2?View.VISIBLE:View.GONE);
                tv_sense_label.setVisibility(position==1?View.VISIBLE:View.GONE);
                tv_range_label.setVisibility(position==1?View.VISIBLE:View.GONE);
                root.requestLayout();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // These early returns skip only the restore, because every listener is already attached.
        // The form stays usable, but confirm saves nothing.
        Bundle bundle = getArguments();
        if(bundle == null){
            return;
        }
        property = (StickProperty) bundle.getSerializable(BundleKey.PROPERTY_DATA);

        if(property == null){
            return;
        }

        // the scope seek bar is shown offset by 50
        switch (property.getAction()){
            // Codes 2 and 6 share position 1, and the switch records which one it was (checked for
            // 6). Any unlisted code leaves every control at its default.
            case 2:
            case 6:
                sp_action.setSelection(1);
                sw_view.setChecked(property.getAction() == 6);
                sb_sense.setProgress(property.getMoveSensitivity());
                sb_range.setProgress(property.getMoveDistance());
                break;
            case 1:
                sp_action.setSelection(0);
                // Example: a saved scope of 75 sets progress 25, and the label shows 75.
                sb_scope.setProgress(property.getAxleScope() - 50);
                break;
            case 5:
                sp_action.setSelection(2);
                sb_scope.setProgress(property.getAxleScope() - 50);
                break;
        }


    }

    /**
     * Tints the bar and thumb with colorPrimary, keeping their shapes, and registers this fragment
     * as the change listener.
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
                // Back finishes the host activity with RESULT_CANCELED and an empty Intent. While
                // detached, back does nothing.
                if(getActivity() != null){
                    getActivity().setResult(Activity.RESULT_CANCELED,new Intent());
                    getActivity().finish();
                }
                break;
            case R.id.tv_sure:
                // When the fragment is detached there is no activity to return to, or when no
                // property was loaded, nothing is saved.
                if(getActivity() == null || property == null){
                    return;
                }
                StickProperty newProperty = new StickProperty(property.getType(),property.getCode());
                newProperty.setStick(property.getStick());
                newProperty.setX(property.getX());
                newProperty.setY(property.getY());
                // Position 0 gives action 1, position 1 gives 6 or 2 by the switch, and position 2
                // gives action 5. This is the inverse of the restore in onViewCreated, and each
                // case sets only the fields of its action.
                switch (sp_action.getSelectedItemPosition()){
                    case 0:
                        newProperty.setAction(1);
                        // Restores the offset of 50, so progress 25 saves as 75.
                        newProperty.setAxleScope(sb_scope.getProgress() + 50);
                        break;
                    case 1:
                        newProperty.setAction(sw_view.isChecked()?6:2);
                        newProperty.setMoveSensitivity(sb_sense.getProgress());
                        newProperty.setMoveDistance(sb_range.getProgress());

                        break;
                    case 2:
                        newProperty.setAction(5);
                        newProperty.setAxleScope(sb_scope.getProgress() + 50);
                        break;
                }

                Bundle bundle = new Bundle();
                bundle.putSerializable(BundleKey.PROPERTY_DATA,newProperty);
                // The new property travels as an extra under BundleKey.PROPERTY_DATA, the same key
                // used to read it from the arguments.
                Intent intent = new Intent();
                intent.putExtras(bundle);

                getActivity().setResult(Activity.RESULT_OK,intent);
                getActivity().finish();
                break;
        }


    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        String value = String.valueOf(progress);
        switch (seekBar.getId()){
            case R.id.sb_scope:
                // Only scope adds 50 for display. Sensitivity and range show the raw progress.
                tv_scope_value.setText(String.valueOf(progress + 50));
                break;
            case R.id.sb_sense:
                tv_sense_value.setText(value);
                break;
            case R.id.sb_range:
                tv_range_value.setText(value);
                break;
        }

    }

    /**
     * Drag start and end need no handling; labels follow onProgressChanged alone.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
