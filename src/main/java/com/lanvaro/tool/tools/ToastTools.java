/*
 * Shows short messages with Android Toasts in two ways. show(text) reuses one cached Toast built
 * on PxnApp.getInstance(). The Context overloads make a new Toast on each call, some with the
 * toast_info layout, and hide it after a delay on a Timer thread. The reset flag decides whether
 * the cached Toast is replaced or only updated on each show.
 */
package com.lanvaro.tool.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.lanvaro.tool.R;
import com.lanvaro.tool.app.PxnApp;

import java.util.Timer;
import java.util.TimerTask;

public class ToastTools {
    private static Handler handler = new Handler(Looper.myLooper());
    private static boolean reset;
    /**
     * Cached toast shared by show(text) and show(text, duration); cancel() clears it so the next
     * call builds a new one.
     */
    private static Toast toast;

    public static void cancel() {
        if (null != toast) {
            toast.cancel();
            toast = null;
        }
    }

    public static void show(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void show(CharSequence text, int duration) {
        // With reset on, each call cancels the visible toast and builds a new one. Otherwise the
        // same Toast gets the new text and duration.
        if (reset) cancel();
        if (null == toast) {
            toast = Toast.makeText(PxnApp.getInstance(), text, duration);
        } else {
            toast.setText(text);
            toast.setDuration(duration);
        }
        toast.show();
    }

    public static void reset(boolean isReset) {
        reset = isReset;
    }

    public static void show(Context context, CharSequence text){
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, @StringRes int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String msgStr) {
        showToast(context, msgStr, 2000);
    }

    public static void showToast(Context context, String msgStr, int delayTime) {
        Timer timer = new Timer();
        View inflate = LayoutInflater.from(context).inflate(R.layout.toast_info, null);
        TextView tv_msg = inflate.findViewById(R.id.tv_msg);
        tv_msg.setText(msgStr);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(inflate);
        toast.show();
        // The task cancels the toast after delayTime ms (2000 from the shorter overloads), then
        // cancels the timer so its background thread ends.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timer.cancel();
            }
        }, delayTime);
    }

    public static void show(Context context, @StringRes int resId) {
        show(context, context.getString(resId));
    }

    public static void show(Context context, String msgStr) {
        show(context, msgStr, 2000);
    }

    /**
     * Same delayed cancel as showToast, but with the default toast view instead of the inflated
     * layout.
     */
    public static void show(Context context, String msgStr, int delayTime) {
        Timer timer = new Timer();
        Toast toast = Toast.makeText(context, msgStr, Toast.LENGTH_SHORT);
        toast.show();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timer.cancel();
            }
        }, delayTime);
    }
}
