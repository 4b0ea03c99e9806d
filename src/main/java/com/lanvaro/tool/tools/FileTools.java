package com.lanvaro.tool.tools;

import android.graphics.Bitmap;

import com.lanvaro.tool.app.PxnApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileTools {

    /**
     * Saves the bitmap as name.png in the app's own storage and returns its path.
     */
    public static String saveBitmap(Bitmap bitmap, String name) throws IOException {
        File file = new File(PxnApp.getInstance().getFilesDir(), name + ".png");
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return file.getAbsolutePath();
    }
}
