/*
 * Exercises the key, dpad, mouse and macro setting screens under Robolectric in a landscape
 * 640x360dp configuration. Each test builds an intent with the screen's own getCallingIntent,
 * starts it through open, and changes widgets by clicking or by setting seek bar and spinner
 * values. It then calls sure to press confirm and read back the Serializable "setting" extra of
 * the result. key builds the KeySetting inputs, and the assertions compare the returned object's
 * fields with the values set on screen.
 */
package com.lanvaro.tool.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvaro.tool.R;
import com.lanvaro.tool.ui.widget.DpadSetting;
import com.lanvaro.tool.ui.widget.Key;
import com.lanvaro.tool.ui.widget.KeySetting;
import com.lanvaro.tool.ui.widget.MacroSetting;
import com.lanvaro.tool.ui.widget.MouseSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.Serializable;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class SettingPagesTest {

    /**
     * Chooses the activity class from the intent's component name, so any intent not naming
     * MacroSettingActivity is started as KeySettingActivity, including the dpad and mouse intents;
     * setup() runs create, start and resume so the views exist before the test touches them.
     */
    private static Activity open(Intent intent) {
        if (intent.getComponent().getClassName().equals(MacroSettingActivity.class.getName())) {
            return Robolectric.buildActivity(MacroSettingActivity.class, intent).setup().get();
        }
        return Robolectric.buildActivity(KeySettingActivity.class, intent).setup().get();
    }

    /**
     * The page must finish with RESULT_OK, so a page that refuses to close on confirm fails here;
     * callers cast the returned extra to the setting type they passed in.
     */
    private static Serializable sure(Activity page) {
        page.findViewById(R.id.tv_sure).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        return shadowOf(page).getResultIntent().getSerializableExtra("setting");
    }

    /**
     * Only key and type are set here, so the category asserted later comes from what the screen
     * writes.
     */
    private static KeySetting key(int code, int from, int type) {
        KeySetting setting = new KeySetting();
        setting.setKey(new Key(code, from));
        setting.setType(type);
        return setting;
    }

    @Test
    public void aKeyBecomesAnEyeOrAMouseKeyWithItsRowsShownOnlyForTheMouse() {
        Activity page = open(KeySettingActivity.getCallingIntent(RuntimeEnvironment.getApplication(), key(2, 2, 1)));
        assertEquals("Key right button settings", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        View root = page.findViewById(R.id.root);
        // Measuring the root at an exact 1280x720 forces a layout pass, so a measured height of 0
        // for the sense row shows it is collapsed before the mouse type is picked.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        assertEquals(0, page.findViewById(R.id.sb_sense).getMeasuredHeight());
        page.findViewById(R.id.tv_type_mouse).performClick();
        // Measured sizes only change on another measure pass, so the root is measured again after
        // the type click.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        assertTrue(page.findViewById(R.id.sb_sense).getMeasuredHeight() > 0);
        ((SeekBar) page.findViewById(R.id.sb_sense)).setProgress(70);
        ((SeekBar) page.findViewById(R.id.sb_width)).setProgress(40);
        // Choosing the mouse type comes back as category 2 and type 3, with the two seek bar
        // values copied unchanged.
        KeySetting mouse = (KeySetting) sure(page);
        assertEquals(2, mouse.getCategory());
        assertEquals(3, mouse.getType());
        assertEquals(70, mouse.getSensitivity());
        assertEquals(40, mouse.getWidth());

        page = open(KeySettingActivity.getCallingIntent(RuntimeEnvironment.getApplication(), key(5, 1, 1)));
        page.findViewById(R.id.tv_type_eye).performClick();
        KeySetting eye = (KeySetting) sure(page);
        assertEquals(1, eye.getCategory());
        // No seek bar was moved on this page, so a sensitivity of 50 is what the eye type returns
        // when untouched.
        assertEquals(50, eye.getSensitivity());

        // With type 2 passed in, the general option is disabled and the eye option is removed from
        // the layout.
        page = open(KeySettingActivity.getCallingIntent(RuntimeEnvironment.getApplication(), key(5, 1, 2)));
        assertFalse(page.findViewById(R.id.tv_type_general).isEnabled());
        assertEquals(View.GONE, page.findViewById(R.id.tv_type_eye).getVisibility());
    }

    @Test
    public void theDpadTakesItsRadiusAndTheMouseAreaItsSizeAndSpeed() {
        DpadSetting dpad = new DpadSetting();
        dpad.setRadius(50);
        Activity page = open(KeySettingActivity.getCallingIntent(RuntimeEnvironment.getApplication(), dpad));
        ((SeekBar) page.findViewById(R.id.sb_width)).setProgress(80);
        // The width bar drives the dpad radius: a radius of 50 in and a bar set to 80 gives 80
        // back.
        assertEquals(80, ((DpadSetting) sure(page)).getRadius());

        MouseSetting stored = new MouseSetting();
        stored.setHeight(45);
        page = open(KeySettingActivity.getCallingIntent(RuntimeEnvironment.getApplication(), stored));
        // The stored height of 45 appears as the bar's starting progress, so saved values are
        // loaded into the bars.
        assertEquals(45, ((SeekBar) page.findViewById(R.id.sb_height)).getProgress());
        ((SeekBar) page.findViewById(R.id.sb_sense)).setProgress(30);
        ((SeekBar) page.findViewById(R.id.sb_width)).setProgress(60);
        ((SeekBar) page.findViewById(R.id.sb_height)).setProgress(20);
        ((SeekBar) page.findViewById(R.id.sb_speed)).setProgress(9);
        MouseSetting mouse = (MouseSetting) sure(page);
        assertEquals(30, mouse.getSensitivity());
        assertEquals(60, mouse.getWidth());
        assertEquals(20, mouse.getHeight());
        assertEquals(9, mouse.getSpeed());
    }

    @Test
    public void aMacroStepTakesItsActionTimesAndCountWithinOneToTen() {
        MacroSetting step = new MacroSetting();
        step.setKey(new Key(6, 1));
        Activity page = open(MacroSettingActivity.getCallingIntent(RuntimeEnvironment.getApplication(), 10, step));
        // Opened with a count of 10, the increase button starts disabled, and one decrease gives
        // "9".
        assertEquals(0, ((Spinner) page.findViewById(R.id.sp_action)).getSelectedItemPosition());
        assertFalse(page.findViewById(R.id.img_count_increase).isEnabled());
        page.findViewById(R.id.img_count_decrease).performClick();
        assertEquals("9", ((TextView) page.findViewById(R.id.tv_count_value)).getText().toString());
        ((Spinner) page.findViewById(R.id.sp_action)).setSelection(2);
        ((SeekBar) page.findViewById(R.id.sb_delay)).setProgress(150);
        ((SeekBar) page.findViewById(R.id.sb_duration)).setProgress(900);
        ((SeekBar) page.findViewById(R.id.sb_distance)).setProgress(40);
        page.findViewById(R.id.img_delay_hint).performClick();
        // Idling the main looper lets the fragment transaction commit before the tag lookup.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(((androidx.fragment.app.FragmentActivity) page).getSupportFragmentManager().findFragmentByTag("delayHint"));
        MacroSetting result = (MacroSetting) sure(page);
        // Spinner position 2 is returned as action 3.
        assertEquals(3, result.getAction());
        assertEquals(150, result.getDelay());
        assertEquals(900, result.getDuration());
        assertEquals(40, result.getDistance());
        // The step count travels as a separate "count" int extra rather than inside the setting;
        // the default of 0 makes a missing extra fail.
        assertEquals(9, shadowOf(page).getResultIntent().getIntExtra("count", 0));
    }
}
