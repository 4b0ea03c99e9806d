/*
 * Runs as a foreground service that decides when the gamepad overlays are shown and routes two
 * gamepad buttons to them. A timer thread polls the topmost app every second and sets
 * onForeground, and the device observer sets isConnected. Both post an empty message to a
 * main-looper handler, which calls processOverlayVisible: it starts the hint, icon and cursor
 * overlays when both flags are true and removes every overlay otherwise. An orientation listener
 * sends the screen size and landscape direction to the device. Gamepad reports are acted on only
 * while onForeground is true.
 */
package com.lanvaro.tool.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.lanvaro.tool.R;
import com.lanvaro.tool.app.Constants;
import com.lanvaro.tool.db.DeviceConfigContract;
import com.lanvaro.tool.protocol.IPacket;
import com.lanvaro.tool.protocol.packet.GamepadNotifyPacket;
import com.lanvaro.tool.tools.RunningTaskUtil;
import com.lanvaro.tool.tools.ScreenUtil;
import com.lanvaro.tool.tools.SpUtil;
import com.lanvaro.tool.ui.overlay.CursorOverlay;
import com.lanvaro.tool.ui.overlay.GamePadHintOverlay;
import com.lanvaro.tool.ui.overlay.IconOverlay;
import com.lanvaro.tool.ui.overlay.OverlayIntent;
import com.lanvaro.tool.ui.overlay.OverlayManager;
import com.lanvaro.tool.ui.p30.ConfigSettingP30Overlay;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class OverlayService extends Service {

    /**
     * True when the last polled top package was neither a system gallery nor this app and the
     * configuration was not portrait at that poll; written on the timer thread, read by
     * processOverlayVisible and onNotify.
     */
    private boolean onForeground = false;

    /**
     * Changed only by onConnectionChange; together with onForeground it gates the overlays.
     */
    private boolean isConnected = false;

    /**
     * Whether key codes 14 and 13 were in the previous gamepad report, so onNotify acts on the
     * report where a press begins, not on every report while a key is held.
     */
    private boolean startPressed = false;
    private boolean selectPressed = false;

    private WindowManager mWindowManager;

    private OrientationEventListener mOrientationEventListener;

    /**
     * Last landscape rotation sent to the device; starts at ROTATION_0 and is only ever replaced
     * by ROTATION_90 or ROTATION_270.
     */
    private int mSurfaceRotation = 0;

    private RunningTaskUtil mTopRunningUtil;

    private Timer mTopRunningTimer;

    /**
     * Filled once in onCreate, before the timer starts; each new top package is checked against
     * it.
     */
    private List<String> galleryPackage = new ArrayList<>();

    // 更新OverlayView
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            // Every message means the same thing; the flags are read when the message is handled,
            // not when it was posted.
            processOverlayVisible();
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.d("OverlayService -- onCreate");

        // 开启前台显示
        startNotification();

        // 监听屏幕旋转的情况
        watchScreenOrientation();

        // 获取系统相册包名并缓存起来
        getSystemGalleryPackage();

        // 定时检测顶层程序
        startWatchRunningTask();

        // 初始化OverlayView管理工具
        OverlayManager.getInstance().init(getApplicationContext());

        // 订阅设备状态，游戏手柄消息
        DeviceHelper.getInstance().subscribe(observer);
    }

    private void startNotification() {
        // Without a NotificationManager the method returns before startForeground, so no
        // foreground notification is posted.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) return;
        // Channels exist only from API 26, and the channel must exist before a notification that
        // names it is posted; IMPORTANCE_LOW shows it without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(Constants.NOTIFICATION_ID, "智玩设备连接服务", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("Pxn Play Description");
            notificationManager.createNotificationChannel(notificationChannel);
        }
        startForeground(1, getNotification());
    }

    private Notification getNotification() {
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_logo_normal)
                .setContentTitle("PXN Play")
                .setContentText("Service working...");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) builder.setChannelId(Constants.NOTIFICATION_ID);
        return builder.build();
    }

    private void watchScreenOrientation() {
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mOrientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return;
                // The listener reports raw sensor angles, so the display rotation is read instead.
                // Example: stored 0, turn to 90 sends (w, h, false) and stores 90; turn to 270
                // sends true; turn to 0 sends nothing and 270 stays stored; back to 270 sends
                // nothing, as it is unchanged.
                int newRotation = mWindowManager.getDefaultDisplay().getRotation();
                if (newRotation != mSurfaceRotation && (newRotation == Surface.ROTATION_90 || newRotation == Surface.ROTATION_270)) {
                    mSurfaceRotation = mWindowManager.getDefaultDisplay().getRotation();
                    Timber.d("屏幕旋转");

                    Point point = ScreenUtil.getScreenSize(getApplicationContext());
                    DeviceHelper.getInstance().sendScreenInfo(point.x, point.y, mSurfaceRotation == Surface.ROTATION_270);
                }
            }
        };
        mOrientationEventListener.enable();
    }

    private void getSystemGalleryPackage() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_GALLERY);
        // MATCH_SYSTEM_ONLY keeps only system-image apps, so a gallery the user installed is not
        // filtered; if the list is empty only this app's own package is excluded.
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_SYSTEM_ONLY);
        for (ResolveInfo resolveInfo : list) {
            String packageName = resolveInfo.activityInfo.packageName;
            Timber.d("系统相册 : %s", packageName);
            galleryPackage.add(packageName);
        }
    }

    private void startWatchRunningTask() {
        mTopRunningUtil = new RunningTaskUtil(this);
        mTopRunningTimer = new Timer();
        TimerTask task = new TimerTask() {
            // Starts empty, so the first poll that returns a package counts as a change and makes
            // the first visibility decision about one second after onCreate.
            private String lastComponent = "";
            @Override
            public void run() {
                ComponentName componentName = mTopRunningUtil.getTopRunningTasks();
                // Only a change of top package re-evaluates, and orientation is read only then, so
                // turning to portrait inside the same app leaves onForeground unchanged until
                // another app comes to the top.
                if (!lastComponent.equals(componentName.getPackageName())) {
                    lastComponent = componentName.getPackageName();
                    Timber.d("TopProcess : %s", lastComponent);

                    // 过滤系统相册和本应用，仅在非竖屏时显示
                    if (!galleryPackage.contains(lastComponent)
                            && !lastComponent.equals(getPackageName())
                            && getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                        onForeground = true;
                        handler.obtainMessage().sendToTarget();
                    } else {
                        onForeground = false;
                        handler.obtainMessage().sendToTarget();
                    }
                }
            }
        };
        // First check after 1000 ms, then every 1000 ms, all on the Timer's own thread.
        mTopRunningTimer.schedule(task, 1000, 1000);
    }

    private void processOverlayVisible() {
        if (onForeground && isConnected) {
            OverlayIntent hintIntent = new OverlayIntent(this, GamePadHintOverlay.class);
            hintIntent.flag = OverlayIntent.FLAG_SINGLE_INSTANCE;
            GamePadHintOverlay hintOverlay = OverlayManager.getInstance().startOverlay(hintIntent);

            // The preference defaults to true; when it is false the hint overlay is still started
            // but sent straight to the background, so the code 13 toggle in onNotify can later
            // find it.
            boolean showHint = SpUtil.getParam(this, Constants.SP_SHOW_OVERLAY_HINT, true);
            if (!showHint) hintOverlay.onEnterBackground();

            OverlayIntent iconIntent = new OverlayIntent(this, IconOverlay.class);
            iconIntent.flag = OverlayIntent.FLAG_SINGLE_INSTANCE;
            OverlayManager.getInstance().startOverlay(iconIntent);

            // The cursor answers the device's pointer-mode reports and follows its mouse.
            OverlayIntent cursorIntent = new OverlayIntent(this, CursorOverlay.class);
            cursorIntent.flag = OverlayIntent.FLAG_SINGLE_INSTANCE;
            CursorOverlay cursorOverlay = OverlayManager.getInstance().startOverlay(cursorIntent);
            cursorOverlay.onEnterForeground();
        } else {
            // Losing either the connection or the foreground condition removes every overlay,
            // including a settings overlay opened through code 14.
            OverlayManager.getInstance().removeAll();
        }
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled first so that no further visibility messages are queued while the
        // overlays are torn down, and the ones still queued are dropped at the end.
        super.onDestroy();
        Timber.d("Overlay Service Stop.");

        // 取消检查顶层应用
        mTopRunningTimer.cancel();

        // 取消方向监听
        mOrientationEventListener.disable();

        // 移除所有OverlayView
        OverlayManager.getInstance().removeAll();

        // 取消订阅
        DeviceHelper.getInstance().unsubscribe(observer);

        // With the queue cleared, no visibility message can run processOverlayVisible after
        // removeAll and start the overlays again.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Kept in a field so the instance passed to subscribe in onCreate is the one passed to
     * unsubscribe in onDestroy.
     */
    private IDeviceObserver observer = new DeviceObserver() {
        @Override
        public void onConnectionChange(int state, String mac, String name) {
            // Only CONNECTED and DISCONNECTED change isConnected. Any other state leaves it as it
            // was and posts nothing.
            if (state == BluetoothService.STATE_CONNECTED) {
                isConnected = true;
                handler.obtainMessage().sendToTarget();
            }
            if (state == BluetoothService.STATE_DISCONNECTED) {
                isConnected = false;
                handler.obtainMessage().sendToTarget();
            }
        }

        @Override
        public void onNotify(IPacket packet) {
            if (onForeground && packet instanceof GamepadNotifyPacket) {
                GamepadNotifyPacket notifyPacket = (GamepadNotifyPacket) packet;
                List<Integer> keyCodes = notifyPacket.getPressCode();

                // 拦截设置快捷键
                if (keyCodes.contains(14)) {

                    // Both flags hold the previous report, so code 14 acts only in a report that
                    // follows one with neither 14 nor 13. Example: reports {14},{14},{},{14}
                    // toggle twice; {13} then {13,14} toggles nothing.
                    if (!startPressed && !selectPressed) {
                        // 防抖处理
                        DeviceConfigContract config = DBHelper.queryContractByAddress(DeviceHelper.getInstance().getDevice().getAddress());
                        // Without a stored config for the connected device nothing opens, but
                        // startPressed is still set below, so the press is used up.
                        if (config != null) {
                            IconOverlay iconOverlay = OverlayManager.getInstance().get(IconOverlay.class);
                            GamePadHintOverlay hintOverlay = OverlayManager.getInstance().get(GamePadHintOverlay.class);
                            ConfigSettingP30Overlay settingP30Overlay = OverlayManager.getInstance().get(ConfigSettingP30Overlay.class);
                            if (settingP30Overlay == null) {
                                OverlayIntent intent = new OverlayIntent(OverlayService.this, ConfigSettingP30Overlay.class);
                                intent.flag = OverlayIntent.FLAG_SINGLE_INSTANCE;
                                OverlayManager.getInstance().startOverlay(intent);
                                // The icon and hint overlays are missing until the message that
                                // processOverlayVisible handles has run.
                                if (iconOverlay != null) iconOverlay.onEnterBackground();
                                if (hintOverlay != null) hintOverlay.onEnterBackground();
                            } else {
                                // Closing brings the hint forward even when the hint preference is
                                // off.
                                OverlayManager.getInstance().remove(settingP30Overlay);
                                if (iconOverlay != null) iconOverlay.onEnterForeground();
                                if (hintOverlay != null) hintOverlay.onEnterForeground();
                            }
                        }
                    }
                    // Set before the code 13 check below, so a report with both 14 and 13 after an
                    // empty one runs only the code 14 action.
                    startPressed = true;
                } else {
                    startPressed = false;
                }

                if (keyCodes.contains(13)) {

                    if (!startPressed && !selectPressed) {
                        // 防抖处理
                        boolean hintVisible = SpUtil.getParam(OverlayService.this, Constants.SP_SHOW_OVERLAY_HINT, true);
                        GamePadHintOverlay overlay = OverlayManager.getInstance().get(GamePadHintOverlay.class);
                        if (overlay != null) {
                            if (hintVisible) overlay.onEnterBackground();
                            else overlay.onEnterForeground();
                        }
                        SpUtil.setParam(OverlayService.this, Constants.SP_SHOW_OVERLAY_HINT, !hintVisible);
                    }
                    selectPressed = true;
                } else {
                    selectPressed = false;
                }
            }
        }
    };
}
