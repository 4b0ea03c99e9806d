/*
 * Robolectric tests that start the app as a user would and check each screen it reaches. Every
 * test first calls AppFlow.phone(), then launches through AndroidHost or AppFlow and reads views,
 * dialogs and Robolectric shadows. The tests cover the splash screen, the Bluetooth and permission
 * prompts, the main tabs, the exit confirmation and the older device tab. The shown helper reports
 * which tab fragment is on screen, because tabs are switched by hiding and showing fragments
 * rather than replacing them.
 */
package com.lanvaro.tool.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Process;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanvaro.tool.AppFlow;
import com.lanvaro.tool.R;
import com.lanvaro.tool.service.OverlayService;
import com.lanvaro.tool.ui.fragment.DeviceMgrFragment;
import com.lanvaro.tool.ui.fragment.DeviceMgrV2Fragment;
import com.lanvaro.tool.ui.fragment.InfoFragment;
import com.lanvaro.tool.ui.fragment.MallFragment;
import com.lanvaro.tool.ui.p30.P30Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import standin.AndroidHost;
import standin.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Returns the first fragment in the manager's list that is not hidden, or null when the list
     * is empty or every fragment is hidden; it names the current tab only while exactly one tab is
     * unhidden.
     */
    private static Fragment shown(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void launchShowsTheSplashThenTheDeviceTabWithTheFourModels() {
        // The launch and every later assert rely on the state that AppFlow.phone() prepares, so it
        // must run before anything is launched.
        AppFlow.phone();
        Activity launch = AndroidHost.launchApp();
        assertTrue(launch instanceof LaunchActivity);
        ImageView slogan = launch.findViewById(R.id.img_slogan);
        // Under the default locale the splash uses the English slogan drawable; the zh-qualified
        // test below checks the other one.
        assertEquals(R.drawable.ic_launch_slogan_en, shadowOf(slogan.getDrawable()).getCreatedFromResId());

        MainActivity main = AppFlow.launch();
        // The splash finishes itself once the main screen is up, so only MainActivity remains.
        assertTrue(launch.isFinishing());
        assertTrue(shown(main) instanceof DeviceMgrV2Fragment);
        RecyclerView list = AppFlow.deviceRows();
        // Five adapter items are the banner plus the four model rows the test name refers to,
        // which is why row index 1 holds the first model.
        assertEquals(5, list.getAdapter().getItemCount());
        assertNotNull(list.findViewById(R.id.banner));
        TextView name = list.getChildAt(1).findViewById(R.id.tv_name);
        TextView state = list.getChildAt(1).findViewById(R.id.tv_state);
        assertEquals("K30", name.getText().toString());
        assertEquals("State: disconnected", state.getText().toString());
        // By the time the main screen shows, a BLE scan is already active and the overlay service
        // has been started.
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty());
        assertNotNull(AndroidHost.started(OverlayService.class));
    }

    @Test
    public void backDuringTheSplashClosesTheApp() {
        AppFlow.phone();
        Activity launch = AndroidHost.launchApp();
        // Back is pressed 500 ms into the splash, and the following 4000 ms lets any pending
        // splash timer fire; no top activity and no next started activity show the back press
        // stopped the move to the main screen.
        AndroidHost.run(500);
        launch.onBackPressed();
        AndroidHost.run(4000);
        assertNull(AndroidHost.top());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "zh")
    public void aChinesePhoneShowsTheChineseSlogan() {
        AppFlow.phone();
        ImageView slogan = AndroidHost.launchApp().findViewById(R.id.img_slogan);
        assertEquals(R.drawable.ic_launch_slogan, shadowOf(slogan.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void bluetoothOffIsAskedForAndCancelClosesTheApp() {
        AppFlow.phone();
        // With Bluetooth disabled before launch, the app shows its enable dialog instead of moving
        // on, and Cancel on that dialog finishes the splash.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Activity launch = AndroidHost.launchApp();
        AndroidHost.run(100);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_message_bluetooth_enable),
                ((TextView) AppFlow.showing().findViewById(R.id.tv_msg)).getText().toString());
        AppFlow.click(R.id.tv_cancel);
        assertTrue(launch.isFinishing());
    }

    @Test
    public void overlayAndUsageAccessAreAskedOneAtATimeAndCheckedAgainOnReturn() {
        AppFlow.phone();
        // Overlay drawing is denied here, and usage access is denied next, so both prompts are
        // due; the test checks they come in order rather than together.
        ShadowSettings.setCanDrawOverlays(false);
        Context app = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        AndroidHost.launchApp();
        AndroidHost.run(100);
        assertEquals(app.getString(R.string.dialog_message_overlay_permission),
                ((TextView) AppFlow.showing().findViewById(R.id.tv_msg)).getText().toString());
        AppFlow.click(R.id.tv_sure);
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", AndroidHost.systemRequest().getAction());
        // The grant must be set before the settings screen returns, because the app checks again
        // on return and only then moves on to the next prompt.
        ShadowSettings.setCanDrawOverlays(true);
        AndroidHost.answer(Activity.RESULT_OK, null);
        // 600 ms gives the app time to recheck and show the usage-access dialog.
        AndroidHost.run(600);
        assertEquals(app.getString(R.string.dialog_message_usage_access),
                ((TextView) AppFlow.showing().findViewById(R.id.tv_msg)).getText().toString());
        AppFlow.click(R.id.tv_sure);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, AndroidHost.systemRequest().getAction());
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        AndroidHost.answer(Activity.RESULT_OK, null);
        // With both permissions granted, the flow ends on MainActivity; runUntil keeps running the
        // looper until that holds instead of waiting a fixed time.
        AndroidHost.runUntil(() -> AndroidHost.top() instanceof MainActivity);
    }

    @Test
    public void tabsKeepTheirFragmentsAndBackAsksBeforeClosing() {
        AppFlow.phone();
        MainActivity main = AppFlow.launch();
        // The device tab fragment is kept here so assertSame can later prove that going back to
        // that tab reuses the same instance.
        Fragment device = shown(main);
        AppFlow.tap(R.id.rb_info);
        assertTrue(shown(main) instanceof InfoFragment);
        // The Info tab shows the app version as 1.0 and the system field as Build.VERSION.RELEASE.
        assertEquals("1.0", ((TextView) main.findViewById(R.id.tv_app_version)).getText().toString());
        assertEquals(android.os.Build.VERSION.RELEASE, ((TextView) main.findViewById(R.id.tv_system)).getText().toString());
        AppFlow.tap(R.id.rb_mall);
        assertTrue(shown(main) instanceof MallFragment);
        AppFlow.tap(R.id.rb_device);
        assertSame(device, shown(main));

        // Back on the main screen does not close it directly; it first opens the dialog_main_exit
        // confirmation.
        main.onBackPressed();
        assertEquals(main.getString(R.string.dialog_main_exit),
                ((TextView) AppFlow.showing().findViewById(R.id.tv_msg)).getText().toString());
        AppFlow.click(R.id.tv_sure);
        assertTrue(main.isFinishing());
        // After the activity finishes, 20 ms lets teardown run, and OverlayService is then no
        // longer reported as started.
        AndroidHost.run(20);
        assertEquals(null, AndroidHost.started(OverlayService.class));
    }

    @Test
    public void theOlderDeviceTabOpensWithItsPages() {
        AppFlow.phone();
        MainActivity main = AppFlow.launch();
        // DeviceMgrFragment is not one of the tabs, so it is added to fl_content by hand.
        DeviceMgrFragment older = new DeviceMgrFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.fl_content, older).commitNow();
        AndroidHost.run(20);
        assertNotNull(main.findViewById(R.id.vp_device));
        // Its view made again, it keeps its three pages.
        main.getSupportFragmentManager().beginTransaction().detach(older).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(older).commitNow();
        // getView() is read after attach, so the pager checked is the one built for the recreated
        // view.
        assertEquals(3, ((ViewPager) older.getView().findViewById(R.id.vp_device)).getAdapter().getCount());
        assertNotNull(main.findViewById(R.id.tv_device_connection));
        // P30Fragment is added into the same container, and its keymap config entry must be
        // present.
        main.getSupportFragmentManager().beginTransaction().add(R.id.fl_content, new P30Fragment()).commitNow();
        assertNotNull(main.findViewById(R.id.tv_config_keymap));
    }
}
