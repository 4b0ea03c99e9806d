/*
 * Edits one stick's action in an overlay window and hands the result back through a callback.
 * onCreate takes a StickProperty from the overlay bundle. onCreateView builds the form and
 * restores the spinner, switch and seek bars from that property. The confirm button turns the
 * controls back into a new StickProperty, passes it in a Bundle to OverlayCallback and then calls
 * finish. Three spinner positions stand for four action codes, and the scope bar holds the saved
 * scope minus 50 both on load and on save.
 */
package com.lanvaro.tool.ui.p30;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.lanvaro.tool.R;
import com.lanvaro.tool.constant.BundleKey;
import com.lanvaro.tool.ui.overlay.BaseOverlay;

public class StickPropertyOverlay extends BaseOverlay implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private View root;
    private Spinner sp_action;
    private TextView tv_view_switch_label,tv_scope_label,tv_sense_label,tv_range_label;
    private Switch sw_view;
    private TextView tv_scope_value,tv_sense_value,tv_range_value;
    private SeekBar sb_scope,sb_sense,sb_range;

    /**
     * Set once in onCreate and only read afterwards. onClick copies type, code, stick and position
     * from it into a fresh StickProperty, so this object itself is never modified here.
     */
    private StickProperty property;
    /**
     * Receives the result Bundle on confirm. It may stay null, and then the edit is dropped but
     * the overlay still finishes.
     */
    private OverlayCallback callback;

    public void setCallback(OverlayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Context context) {
        // onCreateView and onClick read the field set here, so this must run first. A missing key
        // leaves property null: the form then opens with default controls, and confirm does
        // nothing.
        property = (StickProperty) getBundle().getSerializable(BundleKey.PROPERTY_DATA);
    }

    @NonNull
    @Override
    protected View onCreateView(Context context) {
        // Inflated with a null parent, so the root's layout_ attributes from XML are not applied;
        // the window size comes from onLayoutParamsCreated instead.
        this.root = LayoutInflater.from(context).inflate(R.layout.fragment_p30_stick_setting,null);

        root.findViewById(R.id.tv_back).setOnClickListener(this);
        root.findViewById(R.id.tv_sure).setOnClickListener(this);

        sp_action = root.findViewById(R.id.sp_action);
        tv_view_switch_label = root.findViewById(R.id.tv_view_switch_label);
        sw_view = root.findViewById(R.id.sw_view);
        tv_scope_label = root.findViewById(R.id.tv_scope_label);
        sb_scope = root.findViewById(R.id.sb_scope);
        tv_scope_value = root.findViewById(R.id.tv_scope_value);

        tv_sense_label = root.findViewById(R.id.tv_sense_label);
        sb_sense = root.findViewById(R.id.sb_sense);
        tv_sense_value = root.findViewById(R.id.tv_sense_value);

        tv_range_label = root.findViewById(R.id.tv_range_label);
        sb_range = root.findViewById(R.id.sb_range);
        tv_range_value = root.findViewById(R.id.tv_range_value);

        // Each call registers this class as the bar's change listener. This must come before the
        // restore below so that setProgress can refresh the value labels through onProgressChanged
        // when the progress changes.
        setSeekBarColor(sb_scope);
        setSeekBarColor(sb_sense);
        setSeekBarColor(sb_range);



        // Only spinner positions 0, 1 and 2 are mapped to action codes, here and in onClick, so
        // the order of the string array has to match that mapping.
        ArrayAdapter adapter = new ArrayAdapter(context, R.layout.item_spinner_select, context.getResources().getStringArray(R.array.gamepad_stick_action));
        adapter.setDropDownViewResource(R.layout.item_spinner_drop);
        sp_action.setAdapter(adapter);
        sp_action.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 shows the view switch, sensitivity and range labels, and positions 0
                // and 2 show only the scope label. Only the labels are toggled, and requestLayout
                // re-measures the root after the change.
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




        if(property != null){
            // the scope seek bar is shown offset by 50
            switch (property.getAction()){
                // Action codes 2 and 6 both map to spinner position 1, and the switch tells them
                // apart: 6 checks it and 2 clears it. Any other code leaves the spinner and the
                // bars at their defaults.
                case 2:
                case 6:
                    sp_action.setSelection(1);
                    sw_view.setChecked(property.getAction() == 6);
                    sb_sense.setProgress(property.getMoveSensitivity());
                    sb_range.setProgress(property.getMoveDistance());
                    break;
                case 1:
                    sp_action.setSelection(0);
                    // Example: an axle scope of 80 gives progress 30, which onProgressChanged
                    // displays as 80 again.
                    sb_scope.setProgress(property.getAxleScope() - 50);
                    break;
                case 5:
                    sp_action.setSelection(2);
                    sb_scope.setProgress(property.getAxleScope() - 50);
                    break;
            }
        }

        return root;
    }

    /**
     * Tints the progress and thumb drawables with colorPrimary. SRC_ATOP keeps each drawable's
     * shape and alpha and replaces only its color.
     */
    private void setSeekBarColor(SeekBar seekBar){
        int color = ContextCompat.getColor(seekBar.getContext(), R.color.colorPrimary);
        seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    protected void onLayoutParamsCreated(WindowManager.LayoutParams params) {
        // The flag is assigned, not ORed in, so it is the only window flag; with it the window
        // never takes key focus. The window fills the screen from the origin.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.x = 0;
        params.y = 0;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_back:
                // Back closes without calling the callback, so the caller gets no result.
                finish();
                break;
            case R.id.tv_sure:
                // Type, code, stick and position are copied unchanged, and only the action fields
                // come from the controls. Without a loaded property nothing is saved.
                if (property == null) return;
                StickProperty newProperty = new StickProperty(property.getType(),property.getCode());
                newProperty.setStick(property.getStick());
                newProperty.setX(property.getX());
                newProperty.setY(property.getY());
                // This reverses the mapping in onCreateView. Position 0 gives action 1, position 1
                // gives 6 with the switch on or 2 with it off, and position 2 gives 5. Only the
                // fields of the chosen action are set on the new property.
                switch (sp_action.getSelectedItemPosition()){
                    case 0:
                        newProperty.setAction(1);
                        // Adds back the 50 taken off on load, so progress 30 saves as 80.
                        newProperty.setAxleScope(sb_scope.getProgress() + 50);
                        break;
                    case 1:
                        newProperty.setAction(sw_view.isChecked()? 6 : 2);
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

                if(callback != null){
                    callback.onOverlayResult(bundle);
                }
                // Runs whether or not a callback was set.
                finish();

                break;
        }


    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        String value = String.valueOf(progress);
        switch (seekBar.getId()){
            case R.id.sb_scope:
                // Sensitivity and range show the raw progress, while scope shows progress plus 50
                // to match the saved value; for example, progress 0 reads 50.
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
     * Nothing happens at drag start or end; labels change only through onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


}
