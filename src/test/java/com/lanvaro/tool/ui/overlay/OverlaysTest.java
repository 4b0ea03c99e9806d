/*
 * Exercises the overlays shown over other apps while a device is paired: the icon, hint, cursor,
 * key-map editor and gamepad editor overlays that OverlayManager holds. playing pairs a device,
 * applies the first recommended config, reports a game package in the foreground through the
 * usage-stats shadow, and waits until an IconOverlay exists. Tests then feed touches through touch
 * and press, and device input through DeviceStandIn's keyboard, gamepad, mouse and pointerMode
 * calls. They read back overlay visibility, saved preferences, database rows and the bytes the
 * device received. Reflection reaches OverlayService's private orientation listener and
 * onForeground flag, so renaming those fields breaks these tests.
 */
package com.lanvaro.tool.ui.overlay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.Spinner;

import com.lanvaro.tool.AppFlow;
import com.lanvaro.tool.R;
import com.lanvaro.tool.service.DBHelper;
import com.lanvaro.tool.service.OverlayService;
import com.lanvaro.tool.tools.SpUtil;
import com.lanvaro.tool.ui.p30.ButtonProperty;
import com.lanvaro.tool.ui.p30.ButtonPropertyOverlay;
import com.lanvaro.tool.ui.p30.ButtonView;
import com.lanvaro.tool.ui.p30.ConfigSettingP30Overlay;
import com.lanvaro.tool.ui.p30.MacroProperty;
import com.lanvaro.tool.ui.widget.GamepadHintView;
import com.lanvaro.tool.ui.widget.HintDialog;
import com.lanvaro.tool.ui.widget.KeyHintView;
import com.lanvaro.tool.ui.widget.KeySetView;
import com.lanvaro.tool.ui.widget.MacroView;
import com.lanvaro.tool.ui.widget.MouseyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import standin.AndroidHost;
import standin.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class OverlaysTest {

    /**
     * Adds a MOVE_TO_FOREGROUND usage event at the current wall time; the app notices it off the
     * main thread, so callers wait with runUntil or a polling loop afterwards.
     */
    private static void onTop(String packageName) {
        UsageStatsManager usage = (UsageStatsManager) RuntimeEnvironment.getApplication().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    /**
     * A device paired from the device tab with the first recommended config applied, and a game
     * on top.
     */
    private static DeviceStandIn playing(String name, int version) {
        AppFlow.phone();
        DeviceStandIn device = new DeviceStandIn(name, DeviceStandIn.MODE_ANDROID, version);
        Activity manager = AppFlow.pair(device);
        AppFlow.tap(R.id.tv_use);
        // The apply-complete toast marks the end of sending the config; waiting for it keeps the
        // game switch from racing the send.
        AndroidHost.runUntil(() -> manager.getString(R.string.toast_apply_complete).equals(ShadowToast.getTextOfLatestToast()));
        onTop("com.example.game");
        AndroidHost.runUntil(() -> OverlayManager.getInstance().get(IconOverlay.class) != null);
        return device;
    }

    @Test
    public void hintsIconAndCursorShowOverAGameAndARotationIsSent() throws ReflectiveOperationException {
        DeviceStandIn k30 = playing("PXN-K30", 13);
        // A K30 gets a KeyHintView as its hint root, while a P30 gets a GamepadHintView.
        assertTrue(OverlayManager.getInstance().get(GamePadHintOverlay.class).getRootView() instanceof KeyHintView);
        assertTrue(OverlayManager.getInstance().get(CursorOverlay.class) != null);

        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // The display rotation is set before the listener is called, so the service reads
        // ROTATION_270 when it handles the change.
        shadowOf(windows.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        Field field = OverlayService.class.getDeclaredField("mOrientationEventListener");
        field.setAccessible(true);
        // Clearing first makes index 0 the message sent for the rotation, whose first byte must be
        // 0x22 and whose byte 5 must be 1.
        k30.clearReceived();
        ((OrientationEventListener) field.get(AndroidHost.started(OverlayService.class))).onOrientationChanged(270);
        AndroidHost.run(20);
        assertEquals(0x22, k30.received().get(0)[0]);
        assertEquals(1, k30.received().get(0)[5]);

        // Bringing the app's own package to the front removes the icon and hint overlays.
        onTop(RuntimeEnvironment.getApplication().getPackageName());
        AndroidHost.runUntil(() -> OverlayManager.getInstance().get(IconOverlay.class) == null);
        assertNull(OverlayManager.getInstance().get(GamePadHintOverlay.class));
    }

    @Test
    public void aVisibilityChangeQueuedWhenTheServiceStopsAddsNoOverlays() throws InterruptedException {
        playing("PXN-K30", 13);
        // The timer thread takes another game for the top app; what it posts is not run yet.
        onTop("com.example.other");
        // Polls for up to 500 x 10ms = 5s until the main looper has work pending, so the
        // foreground change is already posted but not yet run when the service stops.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        Context app = RuntimeEnvironment.getApplication();
        app.stopService(new Intent(app, OverlayService.class));
        AndroidHost.run(20);
        // After the queued post runs, the stopped service is gone and neither overlay was added
        // back.
        assertNull(AndroidHost.started(OverlayService.class));
        assertNull(OverlayManager.getInstance().get(IconOverlay.class));
        assertNull(OverlayManager.getInstance().get(GamePadHintOverlay.class));
    }

    @Test
    public void startAndSelectPressedBeforeTheOverlaysAreBackOpenTheEditorAndHideTheHints() throws ReflectiveOperationException, InterruptedException {
        DeviceStandIn p30 = playing("PXN-P30", 0x19);
        onTop(RuntimeEnvironment.getApplication().getPackageName());
        AndroidHost.runUntil(() -> OverlayManager.getInstance().get(IconOverlay.class) == null);
        // Each press is followed by a release with all buttons 0; 0x08 and then 0x04 are sent
        // while the app itself is in front, before the overlays return.
        p30.gamepad(128, 128, 128, 128, 8, 0, 0x08);
        p30.gamepad(128, 128, 128, 128, 8, 0, 0);
        p30.gamepad(128, 128, 128, 128, 8, 0, 0x04);
        p30.gamepad(128, 128, 128, 128, 8, 0, 0);
        // The timer thread takes the game for the top app after the presses are queued.
        onTop("com.example.game");
        Field foreground = OverlayService.class.getDeclaredField("onForeground");
        foreground.setAccessible(true);
        // Waits up to 1500 x 10ms = 15s for the service to flag the game as foreground, then runs
        // the queued presses.
        for (int i = 0; i < 1500 && !foreground.getBoolean(AndroidHost.started(OverlayService.class)); i++) {
            Thread.sleep(10);
        }
        AndroidHost.run(20);
        assertTrue(OverlayManager.getInstance().get(ConfigSettingP30Overlay.class) != null);
        assertEquals(View.GONE, OverlayManager.getInstance().get(GamePadHintOverlay.class).getRootView().getVisibility());
        // The hint setting is stored as false, and true is the default when it is missing.
        assertFalse(SpUtil.getParam(RuntimeEnvironment.getApplication(), "com.lanvaro.tool.SP_SHOW_OVERLAY_HINT", true));
    }

    /**
     * Every event of one gesture shares downTime, and run(20) after each lets the overlay's posted
     * work complete.
     */
    private static void touch(View view, int action, long downTime, long time, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0));
        AndroidHost.run(20);
    }

    /**
     * A down and an up at the same point 100ms apart, with no move, reads as a tap on the icon.
     */
    private static void tapIcon() {
        View icon = OverlayManager.getInstance().get(IconOverlay.class).getRootView();
        long now = SystemClock.uptimeMillis();
        touch(icon, MotionEvent.ACTION_DOWN, now, now, 10, 10);
        touch(icon, MotionEvent.ACTION_UP, now, now + 100, 10, 10);
    }

    /**
     * The return type is inferred from the caller, so asking for the wrong view type fails with a
     * ClassCastException at the call site.
     */
    private static <T extends View> T find(BaseOverlay overlay, int id) {
        return overlay.getRootView().findViewById(id);
    }

    private static void click(BaseOverlay overlay, int id) {
        find(overlay, id).performClick();
        AndroidHost.run(20);
    }

    /**
     * Scans the map's children from last to first, so it returns the most recently added view of
     * that type, or null if there is none.
     */
    private static <T extends View> T child(BaseOverlay overlay, Class<T> type) {
        ViewGroup map = find(overlay, R.id.map);
        for (int i = map.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(map.getChildAt(i))) {
                return type.cast(map.getChildAt(i));
            }
        }
        return null;
    }

    @Test
    public void theIconSnapsToAnEdgeAndItsTapOpensTheKeyMapEditorWhoseSaveIsSentAndShown() {
        DeviceStandIn k30 = playing("PXN-K30", 13);
        IconOverlay icon = OverlayManager.getInstance().get(IconOverlay.class);
        long now = SystemClock.uptimeMillis();
        touch(icon.getRootView(), MotionEvent.ACTION_DOWN, now, now, 100, 100);
        touch(icon.getRootView(), MotionEvent.ACTION_MOVE, now, now + 50, 400, 110);
        touch(icon.getRootView(), MotionEvent.ACTION_UP, now, now + 1200, 400, 110);
        // run(300) lets the snap finish; a drag from (100,100) to (400,110) is stored as X 300 and
        // Y 0, not the raw end point.
        AndroidHost.run(300);
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(0, (int) SpUtil.getParam(app, "com.lanvaro.tool.SP_OVERLAY_ICON_Y", -1));
        assertEquals(300, (int) SpUtil.getParam(app, "com.lanvaro.tool.SP_OVERLAY_ICON_X", -1));

        tapIcon();
        ConfigOverlay editor = OverlayManager.getInstance().get(ConfigOverlay.class);
        // Opening the editor hides both the icon and the hints until the editor closes.
        assertEquals(View.GONE, icon.getRootView().getVisibility());
        assertEquals(View.GONE, OverlayManager.getInstance().get(GamePadHintOverlay.class).getRootView().getVisibility());

        click(editor, R.id.img_add);
        // After img_add, a device key press supplies the key for the new KeySetView.
        k30.keyboard(7, true);
        AndroidHost.run(20);
        child(editor, KeySetView.class).performLongClick();
        AndroidHost.run(20);
        KeySettingOverlay keyPage = OverlayManager.getInstance().get(KeySettingOverlay.class);
        click(keyPage, R.id.tv_type_eye);
        click(keyPage, R.id.tv_sure);
        // Picking the eye type on the overlay page gives the view's setting type 3.
        assertEquals(3, child(editor, KeySetView.class).getSetting().getType());

        child(editor, MouseyView.class).performLongClick();
        AndroidHost.run(20);
        KeySettingOverlay mousePage = OverlayManager.getInstance().get(KeySettingOverlay.class);
        // The mouse area's height bar starts at 50 here, and setting it to 33 is written back to
        // the MouseyView.
        assertEquals(50, ((SeekBar) find(mousePage, R.id.sb_height)).getProgress());
        ((SeekBar) find(mousePage, R.id.sb_height)).setProgress(33);
        click(mousePage, R.id.tv_sure);
        assertEquals(33, child(editor, MouseyView.class).getSettings().getHeight());

        click(editor, R.id.img_add_macro);
        k30.keyboard(8, true);
        AndroidHost.run(20);
        child(editor, MacroView.class).performLongClick();
        AndroidHost.run(20);
        MacroSettingOverlay macroPage = OverlayManager.getInstance().get(MacroSettingOverlay.class);
        click(macroPage, R.id.img_delay_hint);
        // On the overlay page the delay hint is a HintDialog, closed with its own tv_sure before
        // the count is raised.
        assertTrue(AppFlow.showing() instanceof HintDialog);
        AppFlow.click(R.id.tv_sure);
        click(macroPage, R.id.img_count_increase);
        click(macroPage, R.id.tv_sure);

        // Clearing here limits the checks to what the save sends: a first message 0x27 and two
        // messages of type 0x31.
        k30.clearReceived();
        click(editor, R.id.img_sure);
        ((EditText) AppFlow.showing().findViewById(R.id.edit_text)).setText("Game");
        AppFlow.click(R.id.tv_save);
        AndroidHost.runUntil(() -> OverlayManager.getInstance().get(ConfigOverlay.class) == null);
        assertEquals(0x27, k30.received().get(0)[0]);
        assertEquals(2, k30.received(0x31).size());
        // The saved name is found by following the device address to its contract and then to the
        // config id it points to.
        assertEquals("Game", DBHelper.queryConfigById(DBHelper.queryContractByAddress(k30.getAddress()).getConfigId()).getConfigName());
        assertEquals(View.VISIBLE, icon.getRootView().getVisibility());
        assertEquals(View.VISIBLE, OverlayManager.getInstance().get(GamePadHintOverlay.class).getRootView().getVisibility());
    }

    @Test
    public void cancellingTheKeyMapEditorBringsTheIconAndHintsBack() {
        playing("PXN-K30", 13);
        tapIcon();
        click(OverlayManager.getInstance().get(ConfigOverlay.class), R.id.img_back);
        // Going back asks for confirmation, and its tv_sure closes the editor and restores the
        // icon and hints.
        AppFlow.click(R.id.tv_sure);
        assertNull(OverlayManager.getInstance().get(ConfigOverlay.class));
        assertEquals(View.VISIBLE, OverlayManager.getInstance().get(IconOverlay.class).getRootView().getVisibility());
        assertEquals(View.VISIBLE, OverlayManager.getInstance().get(GamePadHintOverlay.class).getRootView().getVisibility());
    }

    @Test
    public void theGamepadsStartOpensAndClosesItsEditorAndSelectTogglesTheHints() {
        DeviceStandIn p30 = playing("PXN-P30", 0x19);
        GamePadHintOverlay hints = OverlayManager.getInstance().get(GamePadHintOverlay.class);
        assertTrue(hints.getRootView() instanceof GamepadHintView);
        // A press of 0x08 followed by a release opens the gamepad editor and hides the hints; the
        // same pair later closes it.
        p30.gamepad(128, 128, 128, 128, 8, 0, 0x08);
        p30.gamepad(128, 128, 128, 128, 8, 0, 0);
        AndroidHost.run(20);
        ConfigSettingP30Overlay editor = OverlayManager.getInstance().get(ConfigSettingP30Overlay.class);
        assertEquals(View.GONE, hints.getRootView().getVisibility());

        ViewGroup map = find(editor, R.id.map_layout);
        map.getChildAt(1).performLongClick();
        AndroidHost.run(20);
        ButtonPropertyOverlay page = OverlayManager.getInstance().get(ButtonPropertyOverlay.class);
        ((Spinner) find(page, R.id.sp_action)).setSelection(4);
        click(page, R.id.tv_sure);
        // Spinner position 4 on the button page is stored as action 15.
        assertEquals(15, ((ButtonProperty) ((ButtonView) map.getChildAt(1)).getProperty()).getAction());

        p30.gamepad(128, 128, 128, 128, 8, 0, 0x08);
        p30.gamepad(128, 128, 128, 128, 8, 0, 0);
        AndroidHost.run(20);
        assertNull(OverlayManager.getInstance().get(ConfigSettingP30Overlay.class));
        assertEquals(View.VISIBLE, hints.getRootView().getVisibility());

        // A press of 0x04 followed by a release hides the hints and stores the hint setting as
        // false.
        p30.gamepad(128, 128, 128, 128, 8, 0, 0x04);
        p30.gamepad(128, 128, 128, 128, 8, 0, 0);
        AndroidHost.run(20);
        assertEquals(View.GONE, hints.getRootView().getVisibility());
        assertFalse(SpUtil.getParam(RuntimeEnvironment.getApplication(), "com.lanvaro.tool.SP_SHOW_OVERLAY_HINT", true));
    }

    /**
     * Touches the overlay at a point of the screen.
     */
    private static void press(BaseOverlay overlay, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        touch(overlay.getRootView(), action, now, now, x, y);
    }

    /**
     * Drags the macro item of the code from the open picker to the point.
     */
    private static void dragMacro(ConfigSettingP30Overlay editor, int code, int x, int y) {
        // Only children the RecyclerView has laid out are searched, so the item must be on screen;
        // the down lands at the item's centre, and an AssertionError is thrown if no item matches.
        RecyclerView list = find(editor, R.id.rv_macro);
        for (int i = 0; i < list.getChildCount(); i++) {
            ButtonView item = (ButtonView) list.getChildAt(i);
            if (item.getProperty().getCode() == code) {
                int[] at = new int[2];
                item.getLocationOnScreen(at);
                press(editor, MotionEvent.ACTION_DOWN, at[0] + item.getWidth() / 2f, at[1] + item.getHeight() / 2f);
                press(editor, MotionEvent.ACTION_MOVE, x, y);
                press(editor, MotionEvent.ACTION_UP, x, y);
                return;
            }
        }
        throw new AssertionError("no picker item " + code);
    }

    @Test
    public void aMacroPlacedOverTheGameAfterARemovalTakesAFreeIdAndAPickerTapPlacesNothing() {
        playing("PXN-P30", 0x19);
        tapIcon();
        ConfigSettingP30Overlay editor = OverlayManager.getInstance().get(ConfigSettingP30Overlay.class);
        ViewGroup map = find(editor, R.id.map_layout);
        // Counting first keeps the assertions independent of how many views the applied config
        // placed.
        int placed = map.getChildCount();
        click(editor, R.id.img_add_macro);
        dragMacro(editor, 5, 200, 150);
        dragMacro(editor, 6, 300, 150);
        // Tapping img_add_macro again closes the picker, so the next touch reaches the placed view
        // rather than the picker.
        click(editor, R.id.img_add_macro);
        ButtonView first = (ButtonView) map.getChildAt(placed);
        int[] at = new int[2];
        first.getLocationOnScreen(at);
        // The point 4/5 across and 1/5 down lands on the placed macro's upper-right corner, and
        // the tap there removes it.
        press(editor, MotionEvent.ACTION_DOWN, at[0] + first.getWidth() * 4 / 5f, at[1] + first.getHeight() / 5f);
        press(editor, MotionEvent.ACTION_UP, at[0] + first.getWidth() * 4 / 5f, at[1] + first.getHeight() / 5f);
        assertEquals(placed + 1, map.getChildCount());
        click(editor, R.id.img_add_macro);
        dragMacro(editor, 7, 250, 250);
        // Ids are reused: the first two macros took 0 and 1, removing the first freed 0, so the
        // newest takes 0 instead of 2 and the remaining one keeps 1.
        assertEquals(1, ((MacroProperty) ((ButtonView) map.getChildAt(placed)).getProperty()).getId());
        assertEquals(0, ((MacroProperty) ((ButtonView) map.getChildAt(placed + 1)).getProperty()).getId());

        // An item tapped, not dragged, leaves nothing for a later drag on the map to place.
        int[] item = new int[2];
        ((RecyclerView) find(editor, R.id.rv_macro)).getChildAt(7).getLocationOnScreen(item);
        press(editor, MotionEvent.ACTION_DOWN, item[0] + 5, item[1] + 5);
        press(editor, MotionEvent.ACTION_UP, item[0] + 5, item[1] + 5);
        press(editor, MotionEvent.ACTION_DOWN, 100, 300);
        press(editor, MotionEvent.ACTION_MOVE, 140, 300);
        press(editor, MotionEvent.ACTION_UP, 140, 300);
        // Only the two macros remain, so the tapped picker item left nothing for the later map
        // drag to place.
        assertEquals(placed + 2, map.getChildCount());
    }

    @Test
    public void pointerModeShowsTheCursorIsAnsweredAndTheMouseMovesIt() {
        DeviceStandIn k30 = playing("PXN-K30", 13);
        CursorOverlay cursor = OverlayManager.getInstance().get(CursorOverlay.class);
        k30.clearReceived();
        k30.pointerMode(true);
        AndroidHost.run(20);
        // Turning pointer mode on is answered to the device with {0x1F, 0x01}, and turning it off
        // with {0x1F, 0x02}.
        assertArrayEquals(new byte[]{0x1F, 0x01}, k30.received().get(0));
        assertEquals(View.VISIBLE, cursor.getRootView().getVisibility());
        k30.mouse(0, false, 100, 500);
        AndroidHost.run(20);
        // The cursor is centred on the reported position: its window x is 500 minus half its
        // measured width.
        assertEquals(500 - cursor.getRootView().getMeasuredWidth() / 2, cursor.getLayoutParams().x);
        k30.pointerMode(false);
        AndroidHost.run(20);
        assertArrayEquals(new byte[]{0x1F, 0x02}, k30.received().get(1));
        assertEquals(View.GONE, cursor.getRootView().getVisibility());
    }

    @Test
    public void aGamepadConfigSavedOverTheGameIsSentAndListedInTheManager() {
        DeviceStandIn p30 = playing("PXN-P30", 0x19);
        // The manager is kept now because the overlay save leaves it as the activity the custom
        // tab is later tapped on.
        Activity manager = AndroidHost.top();
        tapIcon();
        ConfigSettingP30Overlay editor = OverlayManager.getInstance().get(ConfigSettingP30Overlay.class);
        p30.clearReceived();
        click(editor, R.id.img_sure);
        ((EditText) AppFlow.showing().findViewById(R.id.edit_text)).setText("Pad");
        AppFlow.click(R.id.tv_save);
        AndroidHost.runUntil(() -> OverlayManager.getInstance().get(ConfigSettingP30Overlay.class) == null);
        // Saving over the game sends the same command sequence that applying the recommended
        // config sends in GamepadMapTest.
        assertEquals(List.of(0x27, 0x22, 0x95, 0x93, 0x93, 0xFE), AppFlow.cmds(p30));
        assertEquals("Pad", DBHelper.queryConfigById(DBHelper.queryContractByAddress(p30.getAddress()).getConfigId()).getConfigName());

        onTop(RuntimeEnvironment.getApplication().getPackageName());
        AndroidHost.runUntil(() -> OverlayManager.getInstance().get(IconOverlay.class) == null);
        AppFlow.tap(R.id.rb_custom);
        RecyclerView list = manager.findViewById(R.id.rv_config);
        // The list is measured and laid out by hand so the RecyclerView binds rows that can be
        // read.
        list.measure(0, 0);
        list.layout(0, 0, 240, 600);
        assertEquals("Pad", ((TextView) list.getChildAt(0).findViewById(R.id.tv_alias)).getText().toString());
    }
}
