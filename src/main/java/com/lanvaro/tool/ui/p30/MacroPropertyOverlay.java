/*
 * Shows an overlay window for editing one macro step and hands the edited step back through a
 * callback. onCreate reads the step and the repeat count from the bundle, and onCreateView builds
 * the controls and fills them from that step. The action spinner decides which stick choices and
 * which labels are visible. On confirm, onClick builds a new step from the controls and passes it,
 * with the count, to the callback; then the overlay closes.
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
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.lanvaro.tool.R;
import com.lanvaro.tool.constant.BundleKey;
import com.lanvaro.tool.ui.overlay.BaseOverlay;

public class MacroPropertyOverlay extends BaseOverlay implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Step read from the bundle in onCreate. It is only read, never changed, and it may be null,
     * in which case the controls keep their defaults and confirm does nothing.
     */
    private MacroProperty property;

    /**
     * Repeat count, 1 when the bundle has none. The count buttons change it, and it goes back in
     * the result under MACRO_COUNT.
     */
    private int count;

    private View root;
    private TextView tv_count_value;
    private ImageView img_count_decrease, img_count_increase;

    private Spinner sp_action;
    private RadioGroup rg_stick;
    private RadioButton rb_left_stick_reverse;
    private RadioButton rb_right_stick_reverse;

    private TextView tv_scope_label;
    private SeekBar sb_scope;
    private TextView tv_scope_value;

    private TextView tv_range_label;
    private SeekBar sb_range;
    private TextView tv_range_value;

    private TextView tv_distance_label;
    private SeekBar sb_distance;
    private TextView tv_distance_value;

    private SeekBar sb_delay;
    private TextView tv_delay_value;

    private SeekBar sb_duration;
    private TextView tv_duration_value;

    /**
     * Receives the result bundle on confirm; while it is null the edit is dropped but the overlay
     * still closes.
     */
    private OverlayCallback callback;

    /**
     * Has to be set before the user confirms, or the result has nowhere to go.
     */
    public void setCallback(OverlayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Context context) {
        // Runs before onCreateView, which relies on property and count already being read here.
        property = (MacroProperty) getBundle().getSerializable(BundleKey.PROPERTY_DATA);
        count = getBundle().getInt(BundleKey.MACRO_COUNT, 1);
    }

    @NonNull
    @Override
    protected View onCreateView(Context context) {
        // Inflated with no parent because the view becomes the overlay window's content;
        // onLayoutParamsCreated supplies its size and position.
        root = LayoutInflater.from(context).inflate(R.layout.fragment_p30_macro_setting, null);
        TextView tv_count_label = root.findViewById(R.id.tv_count_label);
        img_count_decrease = root.findViewById(R.id.img_count_decrease);
        tv_count_value = root.findViewById(R.id.tv_count_value);
        img_count_increase = root.findViewById(R.id.img_count_increase);
        sp_action = root.findViewById(R.id.sp_action);
        rg_stick = root.findViewById(R.id.rg_stick);
        rb_left_stick_reverse = root.findViewById(R.id.rb_left_stick_reverse);
        rb_right_stick_reverse = root.findViewById(R.id.rb_right_stick_reverse);
        tv_scope_label = root.findViewById(R.id.tv_scope_label);
        sb_scope = root.findViewById(R.id.sb_scope);
        tv_scope_value = root.findViewById(R.id.tv_scope_value);
        tv_range_label = root.findViewById(R.id.tv_range_label);
        sb_range = root.findViewById(R.id.sb_range);
        tv_range_value = root.findViewById(R.id.tv_range_value);
        tv_distance_label = root.findViewById(R.id.tv_distance_label);
        sb_distance = root.findViewById(R.id.sb_distance);
        tv_distance_value = root.findViewById(R.id.tv_distance_value);
        sb_delay = root.findViewById(R.id.sb_delay);
        tv_delay_value = root.findViewById(R.id.tv_delay_value);
        sb_duration = root.findViewById(R.id.sb_duration);
        tv_duration_value = root.findViewById(R.id.tv_duration_value);
        // This class is the click listener for back, confirm and both count buttons, and onClick
        // tells them apart by view id.
        root.findViewById(R.id.tv_back).setOnClickListener(this);
        root.findViewById(R.id.tv_sure).setOnClickListener(this);
        img_count_decrease.setOnClickListener(this);
        img_count_increase.setOnClickListener(this);

        // Besides tinting, each call registers this class as the bar's change listener, which
        // keeps the value labels in step with the bars.
        setSeekBarColor(sb_scope);
        setSeekBarColor(sb_range);
        setSeekBarColor(sb_distance);
        setSeekBarColor(sb_delay);
        setSeekBarColor(sb_duration);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.item_spinner_select,
                context.getResources().getStringArray(R.array.gamepad_macro_action));
        adapter.setDropDownViewResource(R.layout.item_spinner_drop);
        sp_action.setAdapter(adapter);

        sp_action.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Item 1 shows the stick group with both reverse choices and the scope label, item
                // 2 shows the group without reverse and the range label, and items from 3 on show
                // only the distance label.
                rg_stick.setVisibility(position == 1 || position == 2 ? View.VISIBLE : View.GONE);
                rb_left_stick_reverse.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
                rb_right_stick_reverse.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
                tv_scope_label.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
                tv_range_label.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
                tv_distance_label.setVisibility(position > 2 ? View.VISIBLE : View.GONE);
                // Item 2 hides the reverse buttons, so a checked reverse button would be an
                // invisible choice; the group falls back to left stick instead.
                if (position == 2 && (rb_left_stick_reverse.isChecked() || rb_right_stick_reverse.isChecked())) {
                    rg_stick.check(R.id.rb_left_stick);
                }
                // Forces a new layout pass, because the visibility changes above alter the size of
                // the view tree.
                root.requestLayout();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (property != null) {
            // The count is shown only for the step at index 0; for later steps its label is hidden
            // and updateCount is not called.
            if (property.getIndex() > 0) {
                tv_count_label.setVisibility(View.GONE);
            } else {
                updateCount();
            }
            // Axle stick codes map to radio buttons: 1 left, 2 right, 17 left reverse, 18 right
            // reverse. Any other code leaves the group unchanged.
            if (property.getAction() == 3) {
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
                // The bar stores scope minus 50. A saved scope of 80 gives progress 30, and
                // onProgressChanged shows it as "80" again.
                sb_scope.setProgress(property.getAxleScope() - 50);
            }
            // A move stick has only left (1) and right (2); there are no reverse codes here.
            if (property.getAction() == 4) {
                if (property.getMoveStick() == 1) {
                    rg_stick.check(R.id.rb_left_stick);
                }
                if (property.getMoveStick() == 2) {
                    rg_stick.check(R.id.rb_right_stick);
                }
                sb_range.setProgress(property.getMoveRange());
            }
            // Every action above 4 uses a single distance value.
            if (property.getAction() > 4) {
                sb_distance.setProgress(property.getDistance());
            }
            // Delay and duration are restored for every action. setProgress calls
            // onProgressChanged when the value changes, and that fills the value labels.
            sb_delay.setProgress(property.getDelay());
            sb_duration.setProgress(property.getDuration());
            // Action 1 is spinner item 0; actions from 3 on map to item (action - 2)
            if (property.getAction() > 1) {
                sp_action.setSelection(property.getAction() - 2);
            } else {
                // Action 1 selects item 0.
                sp_action.setSelection(property.getAction() - 1);
            }
        }

        return root;
    }

    /**
     * The buttons are disabled at the bounds, so clicks alone keep the count between 1 and 10: at
     * 10 increase is off, and at 1 decrease is off.
     */
    private void updateCount() {
        tv_count_value.setText(String.valueOf(count));
        img_count_decrease.setEnabled(count > 1);
        img_count_increase.setEnabled(count < 10);
    }

    /**
     * Tints the track and thumb with the primary color using SRC_ATOP, so the drawable keeps its
     * shape and only its color changes.
     */
    private void setSeekBarColor(SeekBar seekBar) {
        int color = ContextCompat.getColor(seekBar.getContext(), R.color.colorPrimary);
        seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    protected void onLayoutParamsCreated(WindowManager.LayoutParams lp) {
        // Assigning flags replaces any flags set earlier. With FLAG_NOT_FOCUSABLE the window takes
        // no key input focus. It fills the screen from the top-left corner.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        lp.x = 0;
        lp.y = 0;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_count_decrease:
                count--;
                updateCount();
                break;
            case R.id.img_count_increase:
                count++;
                updateCount();
                break;
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_sure:
                // Only type, code, id, index, x and y carry over from the loaded step. Every other
                // field comes from the controls, and only the fields that belong to the chosen
                // action are set. Without a loaded step nothing is saved.
                if (property == null) return;
                MacroProperty master = new MacroProperty(property.getType(), property.getCode());
                master.setId(property.getId());
                master.setIndex(property.getIndex());
                master.setX(property.getX());
                master.setY(property.getY());
                // Reverse of the spinner mapping: item 0 becomes action 1, and item p becomes p +
                // 2, so item 3 is action 5. Action 2 is never produced.
                if (sp_action.getSelectedItemPosition() == 0) {
                    master.setAction(1);
                } else {
                    master.setAction(sp_action.getSelectedItemPosition() + 2);
                }
                // Delay and duration are copied for every action, whatever the action.
                master.setDelay(sb_delay.getProgress());
                master.setDuration(sb_duration.getProgress());
                switch (master.getAction()) {
                    case 3:
                        // If no radio button is checked, setAxleStick is never called for this
                        // step.
                        if (rg_stick.getCheckedRadioButtonId() == R.id.rb_left_stick) {
                            master.setAxleStick(1);
                        }
                        if (rg_stick.getCheckedRadioButtonId() == R.id.rb_left_stick_reverse) {
                            master.setAxleStick(17);
                        }
                        if (rg_stick.getCheckedRadioButtonId() == R.id.rb_right_stick) {
                            master.setAxleStick(2);
                        }
                        if (rg_stick.getCheckedRadioButtonId() == R.id.rb_right_stick_reverse) {
                            master.setAxleStick(18);
                        }
                        // Adds back the 50 removed on load; progress 30 is saved as scope 80.
                        master.setAxleScope(sb_scope.getProgress() + 50);
                        break;
                    case 4:
                        if (rg_stick.getCheckedRadioButtonId() == R.id.rb_left_stick) {
                            master.setMoveStick(1);
                        }
                        if (rg_stick.getCheckedRadioButtonId() == R.id.rb_right_stick) {
                            master.setMoveStick(2);
                        }
                        master.setMoveRange(sb_range.getProgress());
                        break;
                    // Spinner items from 3 on give actions 5 and up; each of them saves only the
                    // distance.
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        master.setDistance(sb_distance.getProgress());
                        break;
                    default:
                        break;
                }
                // Uses the same keys the overlay read on creation, so the receiver reads the
                // result the same way.
                Bundle bundle = new Bundle();
                bundle.putSerializable(BundleKey.PROPERTY_DATA, master);
                bundle.putInt(BundleKey.MACRO_COUNT, count);
                if (callback != null) {
                    callback.onOverlayResult(bundle);
                }
                finish();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Called on user drags and on programmatic setProgress alike. It updates only the label
        // that belongs to the moved bar.
        String value = String.valueOf(progress);
        switch (seekBar.getId()) {
            case R.id.sb_scope:
                // The scope label shows the stored value, which is progress plus 50.
                tv_scope_value.setText(String.valueOf(progress + 50));
                break;
            case R.id.sb_range:
                tv_range_value.setText(value);
                break;
            case R.id.sb_distance:
                tv_distance_value.setText(value);
                break;
            case R.id.sb_delay:
                tv_delay_value.setText(value);
                break;
            case R.id.sb_duration:
                tv_duration_value.setText(value);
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
