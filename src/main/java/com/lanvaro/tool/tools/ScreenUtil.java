package com.lanvaro.tool.tools;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

/**
 * ScreenUtil 是一个工具类，提供一些屏幕相关的方法
 */
public class ScreenUtil {
    /**
     * 获取屏幕尺寸的方法
     *
     * @param context 应用程序上下文
     * @return 包含屏幕宽度和高度的 Point 对象
     */
    public static Point getScreenSize(Context context) {
        // 获取窗口管理器
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // 创建一个 Point 对象来存储屏幕尺寸
        Point point = new Point(0, 0);

        // Without a window manager the size stays 0x0.
        if (windowManager != null) {
            // 获取默认显示设备（一般是主显示屏）
            Display display = windowManager.getDefaultDisplay();

            // 获取实际屏幕尺寸，包括导航栏和状态栏等系统装饰
            display.getRealSize(point);
        }

        return point;
    }

    /**
     * 获取设备的宽高比
     *
     * @param context 应用程序上下文
     * @return 屏幕的宽高比
     */
    public static float getScreenRatio(Context context) {
        Point point = getScreenSize(context);
        // Width over height in real pixels, e.g. 1080x2400 gives 0.45; a 0x0 size yields NaN.
        return (float) point.x / (float) point.y;
    }

    /**
     * 将dp转换为像素
     *
     * @param context 上下文
     * @param dpValue dp值
     *
     * @return px值
     */
    public static float getDpValue(final Context context, final float dpValue) {
        // Scales by display density, e.g. 4 dp at density 2.75 gives 11 px.
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dpValue,
                context.getResources().getDisplayMetrics()
        );
    }

    /**
     * 将sp转换为像素
     *
     * @param context 上下文
     * @param spValue sp值
     *
     * @return px值
     */
    public static float getSpValue(final Context context, final float spValue) {
        // Like the dp version but also applies the user's font scale, so results follow text size
        // settings.
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                spValue,
                context.getResources().getDisplayMetrics()
        );
    }
}
