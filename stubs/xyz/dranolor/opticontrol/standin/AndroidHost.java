package xyz.dranolor.opticontrol.standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import xyz.dranolor.opticontrol.UartService;

/**
 * STAND-IN for the Android host's part of running the app under Robolectric, which the phone's
 * system does on a device: Bluetooth on or off, the location permission granted, UartService bound
 * as Android binds a service (Robolectric alone hands onServiceConnected a null binder), activities
 * started and their results handed back as Android does, the phone turned, and time let pass.
 */
public final class AndroidHost {

    private static ActivityController<? extends Activity> launched;

    private AndroidHost() {
    }

    /**
     * Starts the app as the launcher starts it, with these boxes in range and after the Bluetooth
     * and binding set-up above.
     */
    public static Activity start(boolean bluetoothOn, StandInBox... boxes) throws ReflectiveOperationException {
        // A start is a new process, in which the support library's broadcast manager is empty.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        for (StandInBox box : boxes) box.inRange();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        UartService service = Robolectric.setupService(UartService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UartService.class), service.onBind(null));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launched = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        pass(0);
        return launched.get();
    }

    /**
     * Turns the phone, which Android answers by destroying the activity that start launched and
     * making it again. Returns the new one.
     */
    public static Activity rotate() {
        launched.recreate();
        pass(0);
        return launched.get();
    }

    /**
     * Starts the activity that `from` asked for last, the one on top, if it is of this type; else
     * null.
     */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        if (!intent.getComponent().getClassName().equals(type.getName())) return null;
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Hands the result of a finished activity back to the activity that started it.
     */
    public static void returnResult(Activity to, Activity finished) {
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        pass(0);
    }

    /**
     * Lets this many milliseconds pass on the main thread, running what falls due.
     */
    public static void pass(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }
}
