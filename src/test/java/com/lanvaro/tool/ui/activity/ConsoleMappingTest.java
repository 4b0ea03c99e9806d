/*
 * Robolectric tests of the console mapping screen that opens after a device is paired. They cover
 * the mode chooser, keeping the host tabs and the pager in step, assigning pressed codes to
 * mapping items, and the frames sent on save, which are shown again after reopening. The list
 * helper fetches and lays out one host page's list, and label reads an item's text from it. Both
 * are called again after each step, so every check reads the latest views.
 */
package com.lanvaro.tool.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanvaro.tool.AppFlow;
import com.lanvaro.tool.R;
import com.lanvaro.tool.constant.SupportDevice;
import com.lanvaro.tool.ui.fragment.MappingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.AndroidHost;
import standin.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class ConsoleMappingTest {

    /**
     * Finds the MappingFragment whose "host" argument matches and lays its list out at 300x1000,
     * so that RecyclerView creates child rows; getChildAt depends on this layout. If no page has
     * that host, it throws AssertionError.
     */
    private static RecyclerView list(ConsoleMappingActivity activity, int host, int id) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MappingFragment && fragment.getArguments().getInt("host") == host) {
                RecyclerView list = fragment.getView().findViewById(id);
                list.measure(0, 0);
                list.layout(0, 0, 300, 1000);
                return list;
            }
        }
        throw new AssertionError("no page for host " + host);
    }

    private static String label(RecyclerView list, int row) {
        // Rows of rv_left show their text in tv_left, and rows of any other list show it in
        // tv_right.
        int id = list.getId() == R.id.rv_left ? R.id.tv_left : R.id.tv_right;
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void theK6ModeChoiceOpensKeyMapsOrTheConsoleMapping() {
        AppFlow.phone();
        // pair returns the activity that opens for the paired device, here the mode chooser.
        K6ModeActivity mode = (K6ModeActivity) AppFlow.pair(new DeviceStandIn("PXN K6", DeviceStandIn.MODE_ANDROID, 3));
        AppFlow.tap(R.id.tv_mobile);
        assertTrue(AndroidHost.top() instanceof ConfigManagerK30Activity);
        // The mobile choice opens the config manager with SupportDevice.K6 as the serializable
        // "model" extra. The console choice below passes the int 2 instead.
        assertEquals(SupportDevice.K6, AndroidHost.top().getIntent().getSerializableExtra("model"));
        // Each opened screen is finished and the looper is run, so the mode chooser is on top
        // again for the next tap.
        AndroidHost.top().finish();
        AndroidHost.run(20);
        AppFlow.tap(R.id.tv_console);
        assertTrue(AndroidHost.top() instanceof ConsoleMappingActivity);
        assertEquals(2, AndroidHost.top().getIntent().getIntExtra("model", 0));
        AndroidHost.top().finish();
        AndroidHost.run(20);
        AppFlow.tap(R.id.img_back);
        assertTrue(mode.isFinishing());
    }

    @Test
    public void pagesFollowTheHostTabsAndTouchIsPausedWhileShown() {
        AppFlow.phone();
        DeviceStandIn k5 = new DeviceStandIn("PXN-K5", DeviceStandIn.MODE_ANDROID, 2);
        ConsoleMappingActivity activity = (ConsoleMappingActivity) AppFlow.pair(k5);
        // Opening the screen sends a 0x26 frame ending in 1, and closing it sends one ending in 2.
        // The first is received(0x26).get(0) and the second is get(1).
        assertArrayEquals(new byte[]{0x26, 1}, k5.received(0x26).get(0));
        RadioGroup tabs = activity.findViewById(R.id.rg_host);
        ViewPager pages = activity.findViewById(R.id.vp_mapping);
        assertEquals(0, pages.getCurrentItem());
        // The tabs and pager are kept in step both ways: checking rb_xbox moves the pager to item
        // 2, and moving the pager to item 3 checks rb_switch.
        tabs.check(R.id.rb_xbox);
        assertEquals(2, pages.getCurrentItem());
        pages.setCurrentItem(3);
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_switch)).isChecked());
        activity.finish();
        AndroidHost.run(20);
        assertArrayEquals(new byte[]{0x26, 2}, k5.received(0x26).get(1));
    }

    @Test
    public void itemsTakeThePressedCodeAndTheSavedMappingIsSentAndShownAgain() {
        AppFlow.phone();
        DeviceStandIn k5 = new DeviceStandIn("PXN-K5", DeviceStandIn.MODE_ANDROID, 2);
        ConsoleMappingActivity activity = (ConsoleMappingActivity) AppFlow.pair(k5);
        // Both lists belong to the page whose host argument is 4.
        RecyclerView left = list(activity, 4, R.id.rv_left);
        RecyclerView right = list(activity, 4, R.id.rv_right);

        // L1 takes a free mouse button, though the direction keys hold keyboard code 4.
        left.getChildAt(1).performClick();
        // Mouse button 4 is free on this page, so row 1 of the left list takes it even though
        // keyboard code 4 is already used.
        k5.mouse(4, true, 0, 0);
        AndroidHost.run(20);
        // The list is fetched and laid out again so the label is read from the rebound row.
        assertEquals("鼠标4键", label(list(activity, 4, R.id.rv_left), 1));

        // A key another item holds is refused.
        list(activity, 4, R.id.rv_left).getChildAt(2).performClick();
        // Keyboard code 5 is held by another item on this page, so the selection is refused with a
        // toast.
        k5.keyboard(5, true);
        AndroidHost.run(20);
        assertEquals("该键已被占用", ShadowToast.getTextOfLatestToast());

        // Pressing the item's own key just ends the selection.
        ShadowToast.reset();
        list(activity, 4, R.id.rv_right).getChildAt(1).performClick();
        // Code 6 is this row's own code, so pressing it raises no refusal toast. The later press
        // of 7 leaves the row labelled F.
        k5.keyboard(6, true);
        AndroidHost.run(20);
        assertNotEquals("该键已被占用", ShadowToast.getTextOfLatestToast());
        k5.keyboard(7, true);
        AndroidHost.run(20);
        assertEquals("F", label(list(activity, 4, R.id.rv_right), 1));

        // Clearing the frames received so far leaves only the ones sent by saving.
        k5.clearReceived();
        activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.tv_save).performClick();
        // Waits on the looper until the completion toast appears, since the frames go out over
        // several looper turns.
        AndroidHost.runUntil(() -> "发送完毕".equals(ShadowToast.getTextOfLatestToast()));
        List<Integer> cmds = new ArrayList<>();
        for (byte[] frame : k5.received()) {
            // Masking with 0xFF keeps command bytes 0x80 and above from becoming negative ints;
            // only each frame's first byte is kept.
            cmds.add(frame[0] & 0xFF);
        }
        assertEquals(List.of(0x45, 0x49, 0x49, 0x49, 0x49, 0x4A, 0x4A, 0x44, 0x49, 0x4A, 0x49, 0x49), cmds);
        // Frame index 5, the sixth frame, is 0x4A followed by 4, 1, 5, so the page's host number 4
        // is its second byte.
        assertArrayEquals(new byte[]{0x4A, 4, 1, 5}, k5.received().get(5));

        activity.finish();
        AndroidHost.run(20);
        // The screen is restarted from its own intent by whatever activity is now on top, so the
        // left row 1 label must come back from the saved mapping.
        AndroidHost.top().startActivity(activity.getIntent());
        AndroidHost.run(50);
        ConsoleMappingActivity reopened = (ConsoleMappingActivity) AndroidHost.top();
        assertEquals("鼠标4键", label(list(reopened, 4, R.id.rv_left), 1));
    }

    @Test
    public void aPageShownAgainFreesTheCodeItsItemGaveUp() {
        AppFlow.phone();
        DeviceStandIn k5 = new DeviceStandIn("PXN-K5", DeviceStandIn.MODE_ANDROID, 2);
        ConsoleMappingActivity activity = (ConsoleMappingActivity) AppFlow.pair(k5);
        // Records the label that right row 1 starts with, which the earlier test shows is code 6,
        // before the page is shown again.
        String six = label(list(activity, 4, R.id.rv_right), 1);
        ViewPager pages = activity.findViewById(R.id.vp_mapping);
        // Moving to item 3 and back without smooth scrolling makes the host-4 page be shown again.
        pages.setCurrentItem(3, false);
        AndroidHost.run(20);
        pages.setCurrentItem(0, false);
        AndroidHost.run(20);

        list(activity, 4, R.id.rv_right).getChildAt(1).performClick();
        k5.keyboard(7, true);
        AndroidHost.run(20);
        // Row 1 has moved to code 7, so row 3 may take code 6. It then shows the label row 1 had
        // at the start.
        list(activity, 4, R.id.rv_right).getChildAt(3).performClick();
        k5.keyboard(6, true);
        AndroidHost.run(20);
        assertEquals(six, label(list(activity, 4, R.id.rv_right), 3));
    }
}
