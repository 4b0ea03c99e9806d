/*
 * Stand-in for the part of Android that Robolectric leaves to the test, for the tests and the
 * start example only: it sets the phone up as a user's would be (Bluetooth on, overlay and usage
 * access and the run-time permissions granted), makes the app's bindService reach a real
 * BluetoothService, creates the services and activities the app starts (one task: the activity on
 * top runs, the ones below are stopped, a finished one returns its result to its caller), and
 * runs the main looper while the device stand-ins react. Intents for other apps (settings, image
 * picker) wait in systemRequest() until answer() returns their result.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;

import com.lanvaro.tool.service.BluetoothService;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class AndroidHost {
    private static final Map<String, ServiceController<? extends Service>> started = new HashMap<>();
    private static final Deque<Screen> screens = new ArrayDeque<>();
    private static Screen systemRequest;

    /**
     * An activity of the task, with the request its caller started it for.
     */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Screen caller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Screen caller, Intent intent, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /**
     * What a new process of the app starts from: the app's singletons and the host's own state are
     * made anew, since Robolectric keeps static state from test to test.
     */
    public static void freshProcess() {
        // The services of the process before stop, so their timers end with it. Robolectric may
        // have dropped their receivers already, which their teardown then finds missing.
        for (ServiceController<? extends Service> controller : started.values()) {
            try {
                controller.destroy();
            } catch (IllegalArgumentException e) {
                // A receiver that is gone already.
            }
        }
        started.clear();
        screens.clear();
        systemRequest = null;
        DeviceStandIn.ALL.clear();
        renew("com.lanvaro.tool.service.DeviceHelper$Holder", "INSTANCE");
        renew("com.lanvaro.tool.ui.overlay.OverlayManager$Holder", "INSTANCE");
        try {
            Field field = EventBus.class.getDeclaredField("defaultInstance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void renew(String holder, String name) {
        try {
            Field field = Class.forName(holder).getDeclaredField(name);
            field.setAccessible(true);
            Constructor<?> constructor = field.getType().getDeclaredConstructor();
            constructor.setAccessible(true);
            field.set(null, constructor.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Bluetooth on, overlay and usage access and the run-time permissions granted.
     */
    public static void phoneReady() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowSettings.setCanDrawOverlays(true);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Binding BluetoothService now reaches a new instance of it, as Android would create one.
     */
    public static BluetoothService serveBluetooth() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<BluetoothService> controller = Robolectric.buildService(BluetoothService.class).create();
        // Robolectric records a bind among the started services; this one runs already.
        started.put(BluetoothService.class.getName(), controller);
        BluetoothService service = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class),
                service.onBind(new Intent(app, BluetoothService.class)));
        return service;
    }

    /**
     * Starts the app as the launcher does, from its MAIN/LAUNCHER activity.
     */
    public static Activity launchApp() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(app, info.activityInfo.name);
        startScreen(null, intent, -1);
        return top();
    }

    /**
     * The activity on top of the task, or null when the task is empty.
     */
    public static Activity top() {
        return screens.isEmpty() ? null : screens.peek().controller.get();
    }

    /**
     * The intent for another app that the app is waiting on, or null.
     */
    public static Intent systemRequest() {
        return systemRequest == null ? null : systemRequest.intent;
    }

    /**
     * Returns the other app's result to the activity that asked for it.
     */
    public static void answer(int resultCode, Intent data) {
        Screen request = systemRequest;
        systemRequest = null;
        if (request.requestCode >= 0) {
            shadowOf(request.caller.controller.get()).receiveResult(request.intent, resultCode, data);
        }
    }

    @SuppressWarnings("unchecked")
    private static void startScreen(Screen caller, Intent intent, int requestCode) {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (!screens.isEmpty() && !top().isFinishing()) {
            screens.peek().controller.pause().stop();
        }
        screens.push(new Screen(Robolectric.buildActivity(cls, intent), caller, intent, requestCode));
        screens.peek().controller.setup();
    }

    private static void startAndFinishActivities() {
        Application app = RuntimeEnvironment.getApplication();
        if (screens.isEmpty()) {
            return;
        }
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            shadowOf(app).getNextStartedActivity();
            Intent intent = next.intent;
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
                systemRequest = new Screen(null, screens.peek(), intent, next.requestCode);
            } else {
                startScreen(screens.peek(), intent, next.requestCode);
            }
        }
        for (Screen screen : new ArrayList<>(screens)) {
            if (!screen.controller.get().isFinishing()) {
                continue;
            }
            boolean wasTop = screen == screens.peek();
            if (wasTop) {
                screen.controller.pause().stop();
            }
            screen.controller.destroy();
            screens.remove(screen);
            if (wasTop && !screens.isEmpty()) {
                ActivityController<? extends Activity> below = screens.peek().controller;
                if (screen.caller == screens.peek() && screen.requestCode >= 0) {
                    ShadowActivity finished = shadowOf(screen.controller.get());
                    shadowOf(below.get()).receiveResult(screen.intent, finished.getResultCode(), finished.getResultIntent());
                }
                below.restart().start().resume();
            }
        }
    }

    /**
     * The service of this class that the app started and that runs now, or null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T started(Class<T> serviceClass) {
        ServiceController<? extends Service> controller = started.get(serviceClass.getName());
        return controller == null ? null : (T) controller.get();
    }

    /**
     * Runs about millis of the main looper's clock.
     */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 10) {
            step();
        }
    }

    /**
     * Runs until condition holds; fails after about 60 s of the main looper's clock.
     */
    public static void runUntil(BooleanSupplier condition) {
        for (int i = 0; i < 6000; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            step();
        }
        throw new AssertionError("condition not reached");
    }

    private static void step() {
        startAndStopServices();
        startAndFinishActivities();
        for (DeviceStandIn standIn : DeviceStandIn.ALL) {
            standIn.react();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            // Lets the app's own threads (GATT connection, top-app timer) run.
            Thread.sleep(1);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @SuppressWarnings("unchecked")
    private static void startAndStopServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (!started.containsKey(name)) {
                try {
                    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                    started.put(name, Robolectric.buildService(cls, intent).create().startCommand(0, 1));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = started.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
    }
}
