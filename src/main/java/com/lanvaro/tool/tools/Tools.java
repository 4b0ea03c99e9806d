package com.lanvaro.tool.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Tools {

    /**
     * 文件名用的时间格式
     */
    public static final DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

    /**
     * Lets the activity's window extend into the display cutout on the short edges, as BaseOverlay
     * does for overlays, so view coordinates equal real screen coordinates.
     */
    public static void fixScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
    }

    public static boolean isChineseLocale() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    /**
     * 读取assets下的文本文件
     */
    public static String readJsonFromAssets(Context context, String fileName) throws IOException {
        try (InputStream is = context.getAssets().open(fileName)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toString("UTF-8");
        }
    }

    /**
     * Same as readJsonFromAssets, with null when the file can't be read.
     */
    public static String readAssetsJson(String fileName, Context context) {
        try {
            return readJsonFromAssets(context, fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
