/*
 * Plays the device's side in Robolectric tests. The grant helpers set the shadowed storage state,
 * the runtime permissions, the overlay permission and the enabled accessibility service that the
 * app checks. GrantAll applies all of them in one call. Idle pumps the main looper while real time
 * passes, so work that the app's background threads post gets run; IdleUntil repeats short Idle
 * rounds until a condition holds.
 */
package ru.ixbeza.reminder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;

/**
 * The device's part in the tests: what the system screens would grant, and time passing for the
 * app's background tasks.
 */
public class Device {

    public static void MountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    public static void GrantStorage() {
        // Mounting comes first, so a test that only grants storage also finds external storage
        // available.
        MountStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void GrantOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
    }

    public static void EnableAccessibilityService() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "ru.ixbeza.reminder/ru.ixbeza.reminder.ReminderService");
    }

    public static void GrantAll() {
        GrantStorage();
        GrantOverlay();
        EnableAccessibilityService();
    }

    /** Runs the main looper until the condition holds; the app's tasks run on real threads. */
    public static void IdleUntil(BooleanSupplier condition) {
        // This is a ten-second wall-clock budget. Each round idles for at least 20 ms, so the
        // condition is polled every few tens of milliseconds until it holds or an AssertionError
        // ends the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Idle(20);
        }
    }

    public static void Idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        // The do-while always runs at least one idle pass. Idle(0) therefore still drains the
        // looper twice: once in the loop and once after it.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        // The final pass runs whatever background threads posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
