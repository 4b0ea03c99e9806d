/*
 * Renders a view into a bitmap on its own thread, saves it as a timestamped preview file, and
 * delivers the path to the handler that owns the given Message. The previous preview file is
 * deleted only after a new one has been saved.
 */
package com.lanvaro.tool.ui.p30;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Message;
import android.view.View;

import com.lanvaro.tool.tools.FileTools;
import com.lanvaro.tool.tools.Tools;

import java.io.File;
import java.util.Date;

import timber.log.Timber;

public class PreviewImgCapturer extends Thread {

    private Message message;
    private View target;
    private String olderFile;
    private static final String FILE_PREFIX = "preview_";

    public PreviewImgCapturer(Message message, View target, String olderFile) {
        this.message = message;
        this.target = target;
        this.olderFile = olderFile;
    }

    @Override
    public void run() {
        super.run();
        // The size comes from the last measure pass, so the view must already be measured; a zero
        // width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(target.getMeasuredWidth(), target.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        target.draw(canvas);
        String fileName = FILE_PREFIX + Tools.format.format(new Date());
        // If saving fails, the older file is kept and its path is sent.
        String filePath = "";
        try {
            filePath = FileTools.saveBitmap(bitmap, fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The && short-circuits, so no delete is attempted after a failed save and result is
            // then false.
            boolean result = !filePath.isEmpty() && new File(olderFile).delete();
            Timber.d("Delete older preview image %s", result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        message.obj = filePath.isEmpty() ? olderFile : filePath;
        message.sendToTarget();
    }
}
