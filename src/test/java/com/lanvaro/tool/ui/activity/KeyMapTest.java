/*
 * Robolectric tests of the key-map screens: the config manager opened by pairing, the editor that
 * places keys, pads, mouse areas and macros on a picture, and the older manager and editor. Tests
 * seed configs through the DAO or the picker and press device codes, then read the listed names,
 * the frames the device received and the saved DeviceConfig rows. The configs and name helpers
 * re-lay the current top activity's list on every call, so each read follows whichever screen is
 * on top.
 */
package com.lanvaro.tool.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvaro.tool.AppFlow;
import com.lanvaro.tool.R;
import com.lanvaro.tool.app.PxnApp;
import com.lanvaro.tool.db.DeviceConfig;
import com.lanvaro.tool.greendao.DeviceConfigDao;
import com.lanvaro.tool.service.DBHelper;
import com.lanvaro.tool.tools.SpUtil;
import com.lanvaro.tool.ui.p30.TouchTestActivity;
import com.lanvaro.tool.ui.widget.DpadView;
import com.lanvaro.tool.ui.widget.KeyMapView;
import com.lanvaro.tool.ui.widget.KeySetView;
import com.lanvaro.tool.ui.widget.MacroView;
import com.lanvaro.tool.ui.widget.MouseyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import standin.AndroidHost;
import standin.DeviceStandIn;

/**
 * Every test runs on a 640x360 dp landscape screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class KeyMapTest {


    /**
     * Lays out the top activity's rv_config at 240x600 so its rows exist, which getChildAt needs.
     */
    private static RecyclerView configs() {
        RecyclerView list = AndroidHost.top().findViewById(R.id.rv_config);
        list.measure(0, 0);
        list.layout(0, 0, 240, 600);
        return list;
    }

    private static String name(int row) {
        return ((TextView) configs().getChildAt(row).findViewById(R.id.tv_alias)).getText().toString();
    }

    /**
     * Collects the map's direct children of the given type in child order; views nested deeper are
     * not found.
     */
    private static <T extends View> List<T> views(KeyMapView map, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            if (type.isInstance(map.getChildAt(i))) {
                list.add(type.cast(map.getChildAt(i)));
            }
        }
        return list;
    }

    /**
     * After the press, 20 ms of looper time lets the app handle the code before the next step.
     */
    private static void press(DeviceStandIn device, int keycode) {
        device.keyboard(keycode, true);
        AndroidHost.run(20);
    }

    /**
     * A picture in the phone's gallery, as the image picker returns it.
     */
    private static Intent pickedPicture() throws IOException {
        // Copies a bundled image into the cache directory so a file Uri can be returned the way an
        // image picker would.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "screen.png");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("recommend_k30_racing.png");
             FileOutputStream out = new FileOutputStream(file)) {
            out.write(in.readAllBytes());
        }
        return new Intent().setData(Uri.fromFile(file));
    }

    @Test
    public void theManagerSeedsRecommendedConfigsAndUseSendsTheSelectedOne() {
        AppFlow.phone();
        DeviceStandIn k30 = new DeviceStandIn("PXN-K30", DeviceStandIn.MODE_ANDROID, 13);
        Activity manager = AppFlow.pair(k30);
        // The recommended tab starts checked, and its two seeded configs are listed as Shooter
        // then Racing.
        assertTrue(((RadioButton) manager.findViewById(R.id.rb_recommend)).isChecked());
        assertEquals("Shooter", name(0));
        assertEquals("Racing", name(1));

        // The empty custom tab, opened while the config is sent, leaves it the one applied.
        k30.clearReceived();
        manager.findViewById(R.id.tv_use).performClick();
        // The custom tab is tapped right after Use, while the config is still being sent.
        manager.findViewById(R.id.rb_custom).performClick();
        AndroidHost.runUntil(() -> manager.getString(R.string.toast_apply_complete).equals(ShadowToast.getTextOfLatestToast()));
        // Ten frames in this order make up one apply, and the config linked to the device's
        // address is still Shooter.
        assertEquals(List.of(0x27, 0x22, 0x23, 0x23, 0x23, 0x23, 0x25, 0x24, 0x23, 0x23), AppFlow.cmds(k30));
        DeviceConfig applied = DBHelper.queryConfigById(DBHelper.queryContractByAddress(k30.getAddress()).getConfigId());
        assertEquals("Shooter", applied.getConfigName());

        AppFlow.tap(R.id.tv_test);
        assertTrue(AndroidHost.top() instanceof TouchTestActivity);
    }

    @Test
    public void aConfigMadeFromAPictureIsEditedSavedSentAndListed() throws IOException {
        AppFlow.phone();
        DeviceStandIn k30 = new DeviceStandIn("PXN-K30", DeviceStandIn.MODE_ANDROID, 13);
        Activity manager = AppFlow.pair(k30);
        AppFlow.tap(R.id.tv_add_config);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, AndroidHost.systemRequest().getData());
        AndroidHost.answer(Activity.RESULT_OK, pickedPicture());
        AndroidHost.run(50);
        ConfigSettingK30Activity editor = (ConfigSettingK30Activity) AndroidHost.top();

        // The first-run guide steps through its pages and goes.
        for (int i = 0; i < 7; i++) {
            AppFlow.tap(R.id.img_next);
        }
        // The condition counts the guide as shown only when both the next button and its parent
        // are visible, so the assert passes when either one is hidden.
        assertEquals(View.GONE, editor.findViewById(R.id.img_next).getVisibility() == View.VISIBLE
                && ((View) editor.findViewById(R.id.img_next).getParent()).getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);

        KeyMapView map = editor.findViewById(R.id.map);
        AppFlow.tap(R.id.img_add);
        // Code 23 is refused with the direction-key toast, and code 5 then binds the first key.
        press(k30, 23);
        assertEquals(editor.getString(R.string.toast_direction_key), ShadowToast.getTextOfLatestToast());
        press(k30, 5);
        // The second key is also given code 5, and it ends up with type 2.
        AppFlow.tap(R.id.img_add);
        press(k30, 5);
        AppFlow.tap(R.id.img_add_dpad);
        AppFlow.tap(R.id.img_add_mouse);
        AppFlow.tap(R.id.img_add_macro);
        // The macro is refused code 5, which keys already hold, and takes 6.
        press(k30, 5);
        assertEquals(editor.getString(R.string.toast_normal_occupied), ShadowToast.getTextOfLatestToast());
        press(k30, 6);
        assertEquals(2, views(map, KeySetView.class).size());
        assertEquals(2, views(map, KeySetView.class).get(1).getSetting().getType());
        assertEquals(1, views(map, DpadView.class).size());
        assertEquals(1, views(map, MouseyView.class).size());

        // A long press opens the macro page, whose count adds a step.
        views(map, MacroView.class).get(0).performLongClick();
        AndroidHost.run(20);
        assertTrue(AndroidHost.top() instanceof MacroSettingActivity);
        AppFlow.tap(R.id.img_count_increase);
        AppFlow.tap(R.id.tv_sure);
        assertEquals(2, views(map, MacroView.class).size());

        // A long press on the map itself picks a new background.
        map.performLongClick();
        AndroidHost.run(20);
        assertEquals(Intent.ACTION_PICK, AndroidHost.systemRequest().getAction());
        // Cancelling the picker leaves the background unchanged.
        AndroidHost.answer(Activity.RESULT_CANCELED, null);

        k30.clearReceived();
        AppFlow.tap(R.id.img_sure);
        AppFlow.click(R.id.tv_save);
        // Saving with an empty name is refused with the toast; the name is then set to Mine and
        // saving succeeds.
        assertEquals(editor.getString(R.string.toast_config_name_cant_null), ShadowToast.getTextOfLatestToast());
        ((EditText) AppFlow.showing().findViewById(R.id.edit_text)).setText("Mine");
        AppFlow.click(R.id.tv_save);
        AndroidHost.runUntil(() -> AndroidHost.top() == manager);
        // Saving sends these twelve frames and then returns to the manager, where the custom tab
        // is checked and lists Mine first.
        assertEquals(List.of(0x27, 0x22, 0x23, 0x23, 0x23, 0x23, 0x25, 0x23, 0x2A, 0x31, 0x31, 0x26), AppFlow.cmds(k30));
        assertTrue(((RadioButton) manager.findViewById(R.id.rb_custom)).isChecked());
        assertEquals("Mine", name(0));
        DeviceConfig saved = DBHelper.queryConfigById(DBHelper.queryContractByAddress(k30.getAddress()).getConfigId());
        assertEquals("Mine", saved.getConfigName());
        // The preview image path stored with the saved config points to a file that exists.
        assertTrue(new File(saved.getPreviewImg()).exists());

        // Opened again in a later run of the app, the manager starts from the saved config, selected.
        PxnApp.getInstance().getDaoSession().clear();
        manager.finish();
        AndroidHost.run(20);
        AppFlow.deviceRows().getChildAt(1).performClick();
        AndroidHost.run(50);
        // Switching tabs away and back rebuilds the custom list from what was stored.
        AppFlow.tap(R.id.rb_recommend);
        AppFlow.tap(R.id.rb_custom);
        assertEquals("Mine", name(0));
        assertFalse(AndroidHost.top().isFinishing());
    }

    @Test
    public void customConfigsAreRenamedDeletedAndGetANewPicture() throws IOException {
        AppFlow.phone();
        DeviceStandIn k30 = new DeviceStandIn("PXN-K30", DeviceStandIn.MODE_ANDROID, 13);
        DeviceConfigDao dao = PxnApp.getInstance().getDaoSession().getDeviceConfigDao();
        // Three custom configs are inserted, and the test expects First to be listed first.
        dao.insert(new DeviceConfig(null, "First", "", "file:///android_asset/recommend_k30_racing.png", "{}", 1, 1, true, false));
        dao.insert(new DeviceConfig(null, "Second", "", "file:///android_asset/recommend_k30_racing.png", "{}", 1, 1, false, false));
        dao.insert(new DeviceConfig(null, "Third", "", "file:///android_asset/recommend_k30_racing.png", "{}", 1, 1, false, false));
        Activity manager = AppFlow.pair(k30);
        assertEquals("First", name(0));

        // A row below the selected one goes, and the selected one stays the one applied.
        configs().getChildAt(1).findViewById(R.id.content).performClick();
        configs().getChildAt(2).findViewById(R.id.tv_del).performClick();
        AndroidHost.run(20);
        AppFlow.tap(R.id.tv_use);
        AndroidHost.runUntil(() -> manager.getString(R.string.toast_apply_complete).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Second", DBHelper.queryConfigById(DBHelper.queryContractByAddress(k30.getAddress()).getConfigId()).getConfigName());

        // The pencil opens the rename dialog, found by its inputName tag, and saving there renames
        // the row in place.
        configs().getChildAt(1).findViewById(R.id.img_edit).performClick();
        AndroidHost.run(20);
        androidx.fragment.app.DialogFragment input = (androidx.fragment.app.DialogFragment)
                ((androidx.fragment.app.FragmentActivity) AndroidHost.top()).getSupportFragmentManager().findFragmentByTag("inputName");
        ((EditText) input.getView().findViewById(R.id.edit_text)).setText("Renamed");
        input.getView().findViewById(R.id.tv_save).performClick();
        AndroidHost.run(20);
        assertEquals("Renamed", name(1));

        // Deleting row 0 leaves one row, and its name now heads the list.
        configs().getChildAt(0).findViewById(R.id.tv_del).performClick();
        AndroidHost.run(20);
        assertEquals(1, configs().getAdapter().getItemCount());
        assertEquals("Renamed", name(0));
        // unique() expects at most one match, so this also shows that only one non-recommended
        // config is left in the database.
        assertEquals(List.of("Renamed"), List.of(dao.queryBuilder().where(DeviceConfigDao.Properties.Recommended.eq(false)).unique().getConfigName()));

        // A new picture keeps the custom config's row and name.
        AppFlow.tap(R.id.tv_change_pic);
        AndroidHost.answer(Activity.RESULT_OK, pickedPicture());
        AndroidHost.run(50);
        // Changing the picture opens the editor with the same config id and name, and its source
        // image is copied under the app's files directory.
        DeviceConfig edited = (DeviceConfig) AndroidHost.top().getIntent().getSerializableExtra("com.lanvaro.tool.constant.CONFIG_BEAN");
        assertEquals("Renamed", edited.getConfigName());
        assertEquals(dao.queryBuilder().where(DeviceConfigDao.Properties.Recommended.eq(false)).unique().getId(), edited.getId());
        assertTrue(edited.getSourceImg().startsWith(RuntimeEnvironment.getApplication().getFilesDir().getPath()));
    }

    /**
     * Sends a single MotionEvent of the given action at the point, then runs 20 ms so any delayed
     * handling can happen.
     */
    private static void touch(View view, int action, float[] at) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0], at[1], 0));
        AndroidHost.run(20);
    }

    /**
     * A point of the key's remove badge, on its body too or not.
     */
    private static float[] badge(KeySetView key, boolean onBody) {
        // Scans a 200x200 grid column by column and returns the first point inside the delete
        // badge whose body test matches onBody, or throws if none does.
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                if (key.touchDel(x, y) && key.touchBody(x, y) == onBody) {
                    return new float[]{x, y};
                }
            }
        }
        throw new AssertionError("no such point");
    }

    @Test
    public void removedKeysBindNothingAndLoadedMacrosCountTowardsTheCap() {
        AppFlow.phone();
        DeviceStandIn k30 = new DeviceStandIn("PXN-K30", DeviceStandIn.MODE_ANDROID, 13);
        StringBuilder macros = new StringBuilder();
        // Builds five one-step macros for codes 10 to 14, each with x = code * 30, from 300 to
        // 420, and puts a comma before every entry but the first.
        for (int code = 10; code < 15; code++) {
            macros.append(code == 10 ? "" : ",").append("[{\"key\":{\"code\":").append(code)
                    .append(",\"from\":1},\"index\":0,\"x\":").append(code * 30).append(",\"y\":100}]");
        }
        // The config holds one key with code 5 and type 1 at (300, 250), plus the five macros.
        String json = "{\"keySettings\":[{\"key\":{\"code\":5,\"from\":1},\"type\":1,\"x\":300,\"y\":250}],\"macrosSettings\":[" + macros + "]}";
        PxnApp.getInstance().getDaoSession().getDeviceConfigDao().insert(
                new DeviceConfig(null, "Mine", "", "file:///android_asset/recommend_k30_racing.png", json, 1, 1, true, false));
        AppFlow.pair(k30);
        AppFlow.tap(R.id.img_preview);
        KeyMapView map = AndroidHost.top().findViewById(R.id.map);

        // Five loaded macros are as many as there can be.
        AppFlow.tap(R.id.img_add_macro);
        assertEquals(5, views(map, MacroView.class).size());

        // A touch that a parent takes back neither long-presses the key nor spoils its next tap.
        KeySetView key = views(map, KeySetView.class).get(0);
        touch(key, MotionEvent.ACTION_DOWN, new float[]{20, 20});
        touch(key, MotionEvent.ACTION_CANCEL, new float[]{20, 20});
        // A full second passes after the cancel, yet the editor stays on top, so no long-press
        // action fired.
        AndroidHost.run(1000);
        assertTrue(AndroidHost.top() instanceof ConfigSettingK30Activity);
        touch(key, MotionEvent.ACTION_DOWN, new float[]{20, 20});
        touch(key, MotionEvent.ACTION_MOVE, new float[]{60, 60});
        touch(key, MotionEvent.ACTION_CANCEL, new float[]{60, 60});

        // Tapped where its badge lies on its body, the key goes and is not armed.
        touch(key, MotionEvent.ACTION_DOWN, badge(key, true));
        touch(key, MotionEvent.ACTION_UP, badge(key, true));
        assertEquals(0, views(map, KeySetView.class).size());
        press(k30, 9);

        // A new key, armed and then removed, is not bound by the next press either.
        AppFlow.tap(R.id.img_add);
        KeySetView added = views(map, KeySetView.class).get(0);
        // This time the badge is tapped at a point off the key's body.
        touch(added, MotionEvent.ACTION_DOWN, badge(added, false));
        touch(added, MotionEvent.ACTION_UP, badge(added, false));
        press(k30, 8);
        // Neither later press has bound anything, so the map's key settings list is empty.
        assertTrue(map.getSettings().getKeySettings().isEmpty());
    }

    @Test
    public void theOlderManagerAndEditorOpenWithTheirLayouts() {
        AppFlow.phone();
        DeviceConfigDao dao = PxnApp.getInstance().getDaoSession().getDeviceConfigDao();
        for (String name : List.of("A", "B", "C", "D")) {
            dao.insert(new DeviceConfig(null, name, "", "", "{}", 1, 1, false, false));
        }
        // The stored top index of 2 is set before the manager opens; deleting row 0, above it,
        // must lower it to 1.
        SpUtil.setParam(RuntimeEnvironment.getApplication(), "com.lanvaro.tool.SP_TOP_INDEX", 2);
        // The older manager is built directly with Robolectric instead of being reached through
        // pairing.
        ConfigMgrActivity manager = Robolectric.buildActivity(ConfigMgrActivity.class).setup().get();
        RecyclerView list = manager.findViewById(R.id.rv_config);
        list.measure(0, 0);
        list.layout(0, 0, 240, 600);
        // A row above the selected one goes, and the selection stays with its config.
        list.getChildAt(0).findViewById(R.id.tv_del).performClick();
        assertEquals(1, (int) SpUtil.getParam(RuntimeEnvironment.getApplication(), "com.lanvaro.tool.SP_TOP_INDEX", -1));
        DeviceConfig config = new DeviceConfig(null, "Old", "", "file:///android_asset/recommend_k30_racing.png", "{}", 1, 1, false, false);
        // The older editor reads its config from the EXTRA_CONFIG_BEAN extra and must still lay
        // out a KeyMapView.
        Intent intent = new Intent(manager, ConfigActivity.class).putExtra("com.lanvaro.tool.EXTRA_CONFIG_BEAN", config);
        ConfigActivity editor = Robolectric.buildActivity(ConfigActivity.class, intent).setup().get();
        assertTrue(editor.findViewById(R.id.map) instanceof KeyMapView);
    }
}
