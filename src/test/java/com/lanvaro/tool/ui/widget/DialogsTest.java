/*
 * Robolectric tests of the confirm and hint dialogs shown over a plain activity. Each test sets
 * the text, shows the dialog and clicks its buttons. It then checks the text views, the callbacks
 * recorded in order in a list, and whether the dialog still shows.
 */
package com.lanvaro.tool.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.lanvaro.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * A fresh activity for each test, since JUnit makes a new instance of the class for every test
     * method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void confirmDialogShowsItsMessageAndCallsBackEachButton() {
        List<String> calls = new ArrayList<>();
        ConfirmDialog dialog = new ConfirmDialog(activity, false);
        dialog.setMsg("Exit?");
        dialog.setCallback(new ConfirmDialog.DialogCallback() {
            @Override
            public void onPositive() {
                calls.add("positive");
            }

            @Override
            public void onNegative() {
                calls.add("negative");
            }
        });
        dialog.show();
        assertEquals("Exit?", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        // The positive button calls back but leaves the confirm dialog showing; only cancel
        // dismisses it here.
        dialog.findViewById(R.id.tv_sure).performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Each button called back exactly once, positive first.
        assertEquals(List.of("positive", "negative"), calls);
    }

    @Test
    public void hintDialogShowsTitleAndMessageAndClosesAfterItsCallback() {
        List<String> calls = new ArrayList<>();
        HintDialog dialog = new HintDialog(activity, false);
        dialog.setTitle("Unpair failed");
        dialog.setMsg("Unpair it in the settings");
        dialog.setCallback(() -> calls.add("positive"));
        dialog.show();
        assertEquals("Unpair failed", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Unpair it in the settings", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        // The hint dialog's single button both calls back and dismisses, unlike the confirm
        // dialog's positive button.
        dialog.findViewById(R.id.tv_sure).performClick();
        assertEquals(List.of("positive"), calls);
        assertFalse(dialog.isShowing());
    }
}
