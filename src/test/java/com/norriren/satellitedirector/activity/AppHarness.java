package com.norriren.satellitedirector.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import celestrak.ElementSetServer;

import com.veltavo.http.HttpRequestTask;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as the launcher does, with the CelesTrak stand-in serving stubs/ on this
 * machine, and helps tests wait for the app's background work and read its state.
 */
public abstract class AppHarness {
    protected ElementSetServer server;

    @Before public void startServer() throws Exception {
        server = new ElementSetServer(Paths.get("stubs/celestrak/elements"));
        server.useAsProxy();
        // Each test starts from the app's first download, as a new process does.
        Field lastResponse = HttpRequestTask.class.getDeclaredField("lastResponse");
        lastResponse.setAccessible(true);
        lastResponse.set(null, null);
    }

    @After public void stopServer() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof RefreshTask) {
                thread.join(20000);
            }
        }
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the app on a device that has been up for a while: startRefresh allows one refresh
     * per 5 s of uptime.
     */
    public static ActivityController<SatelliteActivity> launch() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        return launchAtBoot();
    }

    /** Starts the manifest's launcher activity through its launch intent */
    @SuppressWarnings("unchecked")
    public static ActivityController<SatelliteActivity> launchAtBoot() throws Exception {
        Intent intent = context().getPackageManager()
                .getLaunchIntentForPackage(context().getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(
                intent.getComponent().getClassName());
        return (ActivityController<SatelliteActivity>) Robolectric.buildActivity(launcher, intent)
                .setup();
    }

    /** Runs the main looper until condition holds, for at most 20 s of real time */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Lets the app's clock run on by the given milliseconds, running what falls due */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Reads a field the app keeps to itself */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
