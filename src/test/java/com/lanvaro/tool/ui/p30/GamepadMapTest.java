/*
 * Exercises the P30 config manager, the gamepad map editor ConfigSettingP30Activity and
 * PropertySettingActivity as full activities. A DeviceStandIn is paired through AppFlow.pair, and
 * the tests act with AppFlow taps and the touch and drag helpers. rows forces a layout of the
 * manager's list before reading rows, name reads a row's alias, and placed lists the map's views
 * in child order. An applied config is checked by the command bytes AppFlow.cmds reports and by
 * the config the device's database contract points to.
 */
package com.lanvaro.tool.ui.p30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvaro.tool.AppFlow;
import com.lanvaro.tool.R;
import com.lanvaro.tool.app.PxnApp;
import com.lanvaro.tool.db.DeviceConfig;
import com.lanvaro.tool.greendao.DeviceConfigDao;
import com.lanvaro.tool.service.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.AndroidHost;
import standin.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class GamepadMapTest {


    /**
     * measure(0, 0) is an unspecified measure and the layout is a fixed 240x600; this runs on
     * every call so rows reflect deletes and tab switches.
     */
    private static RecyclerView rows() {
        RecyclerView list = AndroidHost.top().findViewById(R.id.rv_config);
        list.measure(0, 0);
        list.layout(0, 0, 240, 600);
        return list;
    }

    private static String name(int row) {
        return ((TextView) rows().getChildAt(row).findViewById(R.id.tv_alias)).getText().toString();
    }

    /**
     * Every map child is cast to ButtonView, so any other view type there would fail the cast.
     */
    private static List<ButtonView> placed(Activity editor) {
        ViewGroup map = editor.findViewById(R.id.map_layout);
        List<ButtonView> views = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            views.add((ButtonView) map.getChildAt(i));
        }
        return views;
    }

    /**
     * The event is dispatched to the whole activity with the same down and event time, and run(20)
     * lets posted work finish.
     */
    private static void touch(Activity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        AndroidHost.run(20);
    }

    /**
     * Drags the picker item of the code from the open picker to the point.
     */
    private static void drag(Activity editor, int listId, int code, int x, int y) {
        // Only children the picker has laid out are searched; the down lands at the item's centre,
        // and an AssertionError is thrown if no item has the code.
        RecyclerView list = editor.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            ButtonView item = (ButtonView) list.getChildAt(i);
            if (item.getProperty().getCode() == code) {
                int[] at = new int[2];
                item.getLocationOnScreen(at);
                touch(editor, MotionEvent.ACTION_DOWN, at[0] + item.getWidth() / 2f, at[1] + item.getHeight() / 2f);
                touch(editor, MotionEvent.ACTION_MOVE, x, y);
                touch(editor, MotionEvent.ACTION_UP, x, y);
                return;
            }
        }
        throw new AssertionError("no picker item " + code);
    }

    @Test
    public void theManagerSeedsRecommendedConfigsAndUseSendsTheSelectedOne() {
        AppFlow.phone();
        DeviceStandIn p30 = new DeviceStandIn("PXN-P30", DeviceStandIn.MODE_ANDROID, 0x19);
        Activity manager = AppFlow.pair(p30);
        assertTrue(((RadioButton) manager.findViewById(R.id.rb_recommend)).isChecked());
        // The recommended tab starts checked, with "Shooter" seeded above "Racing".
        assertEquals("Shooter", name(0));
        assertEquals("Racing", name(1));

        // The empty custom tab, opened while the config is sent, leaves it the one applied.
        p30.clearReceived();
        manager.findViewById(R.id.tv_use).performClick();
        // The custom tab is opened before the send finishes, and the apply must still complete
        // with Shooter.
        manager.findViewById(R.id.rb_custom).performClick();
        AndroidHost.runUntil(() -> manager.getString(R.string.toast_apply_complete).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of(0x27, 0x22, 0x95, 0x93, 0x93, 0xFE), AppFlow.cmds(p30));
        DeviceConfig applied = DBHelper.queryConfigById(DBHelper.queryContractByAddress(p30.getAddress()).getConfigId());
        assertEquals("Shooter", applied.getConfigName());

        AppFlow.tap(R.id.tv_test);
        assertTrue(AndroidHost.top() instanceof ButtonTestActivity);
    }

    @Test
    public void deletingCustomConfigsKeepsTheSelectedOneApplied() {
        AppFlow.phone();
        DeviceStandIn p30 = new DeviceStandIn("PXN-P30", DeviceStandIn.MODE_ANDROID, 0x19);
        DeviceConfigDao dao = PxnApp.getInstance().getDaoSession().getDeviceConfigDao();
        for (String name : List.of("A", "B", "C", "D", "E")) {
            // A null id lets the DAO assign one, and the empty JSON lists give each config nothing
            // placed.
            dao.insert(new DeviceConfig(null, name, "", "", "{\"sticks\":[],\"buttons\":[],\"macros\":[]}", 2, 3, false, false));
        }
        Activity manager = AppFlow.pair(p30);
        // None of them selected: the tabs switch and a row goes.
        AppFlow.tap(R.id.rb_recommend);
        AppFlow.tap(R.id.rb_custom);
        // With none selected, deleting row 4 removes E and leaves A, B, C, D.
        rows().getChildAt(4).findViewById(R.id.tv_del).performClick();
        // B selected: C below it goes, then A above it.
        rows().getChildAt(1).findViewById(R.id.content).performClick();
        // With B selected, row 2 is C; after it goes, row 0 is A, leaving B and D.
        rows().getChildAt(2).findViewById(R.id.tv_del).performClick();
        rows().getChildAt(0).findViewById(R.id.tv_del).performClick();
        AndroidHost.run(20);
        assertEquals("B", name(0));
        AppFlow.tap(R.id.tv_use);
        AndroidHost.runUntil(() -> manager.getString(R.string.toast_apply_complete).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("B", DBHelper.queryConfigById(DBHelper.queryContractByAddress(p30.getAddress()).getConfigId()).getConfigName());

        // The selected B goes, and D after it is the one applied.
        rows().getChildAt(0).findViewById(R.id.tv_del).performClick();
        // The earlier apply-complete toast is cleared so the wait needs a new one from this apply.
        ShadowToast.reset();
        AppFlow.tap(R.id.tv_use);
        AndroidHost.runUntil(() -> manager.getString(R.string.toast_apply_complete).equals(ShadowToast.getTextOfLatestToast()));
        // Deleting the selected B moves the selection to D, the row after it.
        assertEquals("D", DBHelper.queryConfigById(DBHelper.queryContractByAddress(p30.getAddress()).getConfigId()).getConfigName());
    }

    @Test
    public void aRecommendedConfigIsAdjustedWithPickedItemsAndTheirPropertiesThenSavedAsACopy() {
        AppFlow.phone();
        DeviceStandIn p30 = new DeviceStandIn("PXN-P30", DeviceStandIn.MODE_ANDROID, 0x19);
        Activity manager = AppFlow.pair(p30);
        AppFlow.tap(R.id.tv_adjust);
        ConfigSettingP30Activity editor = (ConfigSettingP30Activity) AndroidHost.top();
        // The recommended config opens with 3 placed views, so the button dropped next is at index
        // 3.
        assertEquals(3, placed(editor).size());

        // A button: picked, placed, and made a direction axis on the right stick.
        AppFlow.tap(R.id.img_add);
        drag(editor, R.id.rv_buttons, 3, 300, 200);
        ButtonView x = placed(editor).get(3);
        assertEquals(3, x.getProperty().getCode());
        x.performLongClick();
        AndroidHost.run(50);
        Activity property = AndroidHost.top();
        assertTrue(property instanceof PropertySettingActivity);
        ((Spinner) property.findViewById(R.id.sp_action)).setSelection(1);
        ((RadioButton) property.findViewById(R.id.rb_right_stick)).setChecked(true);
        AppFlow.tap(R.id.tv_sure);
        ButtonProperty axis = (ButtonProperty) x.getProperty();
        // Spinner position 1 with the right stick picked is stored as action 3 and axle stick 2.
        assertEquals(3, axis.getAction());
        assertEquals(2, axis.getAxleStick());

        // A macro of two steps.
        AppFlow.tap(R.id.img_add_macro);
        drag(editor, R.id.rv_macro, 5, 200, 150);
        placed(editor).get(4).performLongClick();
        AndroidHost.run(50);
        AppFlow.tap(R.id.img_count_increase);
        AppFlow.tap(R.id.tv_sure);
        // After the macro count is raised to two steps the map holds 6 views, one more than the 5
        // placed so far.
        assertEquals(6, placed(editor).size());

        p30.clearReceived();
        AppFlow.tap(R.id.img_sure);
        ((EditText) AppFlow.showing().findViewById(R.id.edit_text)).setText("Mine");
        AppFlow.click(R.id.tv_save);
        AndroidHost.runUntil(() -> AndroidHost.top() == manager);
        // Compared with a plain recommended config, the sequence has one more 0x93 entry and two
        // 0x97 entries.
        assertEquals(List.of(0x27, 0x22, 0x95, 0x93, 0x93, 0x93, 0x97, 0x97, 0xFE), AppFlow.cmds(p30));
        // Saving an adjusted recommended config adds a copy to the custom tab, which is then
        // checked and shows "Mine" first.
        assertTrue(((RadioButton) manager.findViewById(R.id.rb_custom)).isChecked());
        assertEquals("Mine", name(0));
        assertEquals("Mine", DBHelper.queryConfigById(DBHelper.queryContractByAddress(p30.getAddress()).getConfigId()).getConfigName());
    }

    @Test
    public void aMacroPlacedAfterARemovalTakesAFreeIdAndAPickerTapPlacesNothing() {
        AppFlow.phone();
        AppFlow.pair(new DeviceStandIn("PXN-P30", DeviceStandIn.MODE_ANDROID, 0x19));
        AppFlow.tap(R.id.tv_adjust);
        ConfigSettingP30Activity editor = (ConfigSettingP30Activity) AndroidHost.top();
        AppFlow.tap(R.id.img_add_macro);
        drag(editor, R.id.rv_macro, 5, 200, 150);
        drag(editor, R.id.rv_macro, 6, 300, 150);
        // With the picker closed, a tap on the first macro's remove badge takes it away.
        AppFlow.tap(R.id.img_add_macro);
        ButtonView first = placed(editor).get(3);
        int[] at = new int[2];
        first.getLocationOnScreen(at);
        touch(editor, MotionEvent.ACTION_DOWN, at[0] + first.getWidth() * 4 / 5f, at[1] + first.getHeight() / 5f);
        touch(editor, MotionEvent.ACTION_UP, at[0] + first.getWidth() * 4 / 5f, at[1] + first.getHeight() / 5f);
        // The map starts with 3 views, so removing one of the two macros leaves 4.
        assertEquals(4, placed(editor).size());
        AppFlow.tap(R.id.img_add_macro);
        drag(editor, R.id.rv_macro, 7, 250, 250);
        assertEquals(1, ((MacroProperty) placed(editor).get(3).getProperty()).getId());
        // The newest macro takes the freed id 0, while the one left at index 3 keeps id 1.
        assertEquals(0, ((MacroProperty) placed(editor).get(4).getProperty()).getId());

        // An item tapped, not dragged, leaves nothing for a later drag on the map to place.
        RecyclerView macros = editor.findViewById(R.id.rv_macro);
        int[] item = new int[2];
        macros.getChildAt(7).getLocationOnScreen(item);
        touch(editor, MotionEvent.ACTION_DOWN, item[0] + 5, item[1] + 5);
        touch(editor, MotionEvent.ACTION_UP, item[0] + 5, item[1] + 5);
        touch(editor, MotionEvent.ACTION_DOWN, 100, 300);
        touch(editor, MotionEvent.ACTION_MOVE, 140, 300);
        touch(editor, MotionEvent.ACTION_UP, 140, 300);
        // The picker tap and the later map drag add nothing, so the count stays at 5.
        assertEquals(5, placed(editor).size());
    }

    @Test
    public void thePropertyPageShowsTheEditorOfItsIndexAndEndsWithItsResult() {
        AppFlow.phone();
        StickProperty stick = new StickProperty(1, -1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PropertySettingActivity.class)
                .putExtra("com.lanvaro.p30.EXTRA_FRAGMENT_INDEX", 2)
                .putExtra("com.lanvaro.p30.EXTRA_PROPERTY_DATA", stick);
        Activity page = Robolectric.buildActivity(PropertySettingActivity.class, intent).setup().get();
        ((Spinner) page.findViewById(R.id.sp_action)).setSelection(1);
        ((Switch) page.findViewById(R.id.sw_view)).setChecked(true);
        page.findViewById(R.id.tv_sure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        StickProperty result = (StickProperty) shadowOf(page).getResultIntent().getSerializableExtra("com.lanvaro.p30.EXTRA_PROPERTY_DATA");
        // Page index 2 opens the stick editor; spinner position 1 with the switch on returns
        // action 6.
        assertEquals(6, result.getAction());

        // The same intent is reused, and putExtra with the same keys overwrites the index and
        // property.
        intent.putExtra("com.lanvaro.p30.EXTRA_FRAGMENT_INDEX", 3)
                .putExtra("com.lanvaro.p30.EXTRA_PROPERTY_DATA", new MacroProperty(2, 5))
                .putExtra("com.lanvaro.p30.EXTRA_MACRO_COUNT", 1);
        page = Robolectric.buildActivity(PropertySettingActivity.class, intent).setup().get();
        page.findViewById(R.id.tv_back).performClick();
        assertTrue(page.isFinishing());
        // Back on the macro page ends with RESULT_CANCELED rather than a result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());

        // Opened without a property, each page has nothing to save.
        for (int index = 1; index <= 3; index++) {
            Intent bare = new Intent(RuntimeEnvironment.getApplication(), PropertySettingActivity.class)
                    .putExtra("com.lanvaro.p30.EXTRA_FRAGMENT_INDEX", index);
            page = Robolectric.buildActivity(PropertySettingActivity.class, bare).setup().get();
            page.findViewById(R.id.tv_sure).performClick();
            // Indexes 1 to 3 without a property all stay open when confirm is pressed.
            assertFalse(page.isFinishing());
        }
    }
}
