/*
 * Runs one Robolectric test that prepares the host through AndroidHost, creates a DeviceStandIn
 * advertising PXN-K30 in Android mode, launches the app and captures what it shows at up to three
 * points. Each capture goes through show, which uses collect to gather the text of the visible
 * views, prints it on one line and draws the same view tree into a PNG under target/screens. The
 * main screen is captured only after the top activity has become a MainActivity. The pairing
 * dialog is captured only when one was created and is still showing.
 */
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvaro.tool.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.AndroidHost;
import standin.DeviceStandIn;

/**
 * Starts the app under Robolectric as the launcher does, on a phone set up as a user's would be,
 * with a K30 stand-in in range. It prints what each screen shows and saves a screenshot of each
 * under target/screens/. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        AndroidHost.freshProcess();
        AndroidHost.phoneReady();
        AndroidHost.serveBluetooth();
        new DeviceStandIn("PXN-K30", DeviceStandIn.MODE_ANDROID, 13);

        Activity launch = AndroidHost.launchApp();
        AndroidHost.run(100);
        show("01-launch", launch.getWindow().getDecorView());

        // Blocks the test until the top activity is a MainActivity, because the 02 capture reads
        // that activity's window.
        AndroidHost.runUntil(() -> AndroidHost.top() instanceof MainActivity);
        AndroidHost.run(500);
        show("02-device-tab", AndroidHost.top().getWindow().getDecorView());

        // getLatestDialog is null when no dialog was created, and a dialog that was already
        // dismissed is still returned, hence both checks.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            show("03-pair-dialog", dialog.getWindow().getDecorView());
        }
    }

    /**
     * Prints before drawing, so the text log still appears even if writing the PNG throws.
     */
    private static void show(String name, View root) throws IOException {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + name + ": " + String.join(" | ", texts));
        // A view that has not been laid out has width or height 0, which createBitmap rejects, so
        // each side is at least 1 and such a capture is a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The name alone picks the file, so each run overwrites the PNG of the previous one.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks depth-first with each parent before its children, so texts come out in layout order;
     * an invisible or gone view hides its whole subtree, and empty texts are skipped.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
