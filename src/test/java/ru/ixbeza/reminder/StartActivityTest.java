/*
 * Walks the first-run screen through its permission steps and sign-in. Each Next tap starts a
 * missing permission's screen for a result, storage with request code 40, overlay with 50 and
 * accessibility with 60, and the test hands the child's result back to StartActivity explicitly.
 * Once all three are on, Next opens MainActivity with the user id registered with the fake back
 * end. Device helpers grant a permission before its screen is built, so that screen finds it
 * granted and finishes at once.
 */
package ru.ixbeza.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import ru.ixbeza.reminder.Lib.Lib;
import ru.ixbeza.reminder.SQLLite.DBSQLLite;
import ru.ixbeza.reminder.Settings.AccessibilityServiceActivity;
import ru.ixbeza.reminder.Settings.OverlayActivity;
import ru.ixbeza.reminder.Settings.StorageActivity;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Rule
    public Backend mBackend = new Backend();

    /** Next asks for each missing permission in turn; with all three on, the main screen opens. */
    @Test
    public void NextAsksForEachPermissionThenOpensMainScreen() {
        Device.MountStorage();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        View next = start.findViewById(R.id.MainNext);
        assertEquals(View.VISIBLE, next.getVisibility());
        // With nothing granted the storage check mark is hidden but still keeps its space.
        assertEquals(View.INVISIBLE, start.findViewById(R.id.EnabledStorage).getVisibility());

        // The first Next without storage shows the need-permissions snackbar and also starts the
        // storage screen, which RunPermissionScreen then takes up.
        next.performClick();
        Device.Idle(0);
        assertEquals(start.getString(R.string.start_activity_need_permissions),
                ((TextView) start.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        Device.GrantStorage();
        RunPermissionScreen(start, StorageActivity.class, 40);
        assertEquals(View.VISIBLE, start.findViewById(R.id.EnabledStorage).getVisibility());

        // Storage on: the user is registered, then the overlay screen opens the system settings
        next.performClick();
        // With storage on, the next tap starts OverlayActivity with request code 50; unlike
        // storage, it opens the system overlay settings and returns only after PermissionNext is
        // pressed.
        ShadowActivity.IntentForResult overlay = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(OverlayActivity.class.getName(), overlay.intent.getComponent().getClassName());
        assertEquals(50, overlay.requestCode);
        ActivityController<OverlayActivity> overlayScreen = Robolectric.buildActivity(OverlayActivity.class, overlay.intent).setup();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(overlayScreen.get()).getNextStartedActivity().getAction());
        Device.GrantOverlay();
        overlayScreen.get().findViewById(R.id.PermissionNext).performClick();
        assertEquals(50, shadowOf(overlayScreen.get()).getResultCode());
        // Delivering result 50 makes the overlay check mark visible.
        shadowOf(start).receiveResult(overlay.intent, 50, null);
        assertEquals(View.VISIBLE, start.findViewById(R.id.EnabledOverlay).getVisibility());

        next.performClick();
        // The service is enabled after the tap but before the child is built, so the accessibility
        // screen finishes at once with 60.
        Device.EnableAccessibilityService();
        RunPermissionScreen(start, AccessibilityServiceActivity.class, 60);
        assertEquals(View.VISIBLE, start.findViewById(R.id.EnabledAccessibility).getVisibility());

        next.performClick();
        Intent main = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The fake back end gives the first registered user id 1.
        assertEquals(1, main.getIntExtra(MainActivity.ID_USER, 0));
        assertTrue(start.isFinishing());
    }

    /** Backing out of a permission screen leaves Next asking again for what is missing. */
    @Test
    public void NextAsksAgainAfterBackingOutOfPermissionScreen() {
        Device.MountStorage();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        View next = start.findViewById(R.id.MainNext);
        next.performClick();
        ShadowActivity.IntentForResult request = shadowOf(start).getNextStartedActivityForResult();
        StorageActivity storage = Robolectric.buildActivity(StorageActivity.class, request.intent).setup().get();
        // Backing out finishes the storage screen with whatever result it sets on back; storage is
        // still missing, so the next tap must start the same screen again.
        storage.onBackPressed();
        shadowOf(start).receiveResult(request.intent, shadowOf(storage).getResultCode(), null);

        next.performClick();
        Device.GrantStorage();
        RunPermissionScreen(start, StorageActivity.class, 40);
    }

    /** With the overlay and the service on, granting storage last still signs in before the main screen. */
    @Test
    public void StorageGrantedLastRegistersBeforeMainScreen() {
        Device.MountStorage();
        Device.GrantOverlay();
        Device.EnableAccessibilityService();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        View next = start.findViewById(R.id.MainNext);
        // Overlay and service are already on, so storage is the only step, and after it Next goes
        // straight to the main screen.
        next.performClick();
        Device.GrantStorage();
        RunPermissionScreen(start, StorageActivity.class, 40);

        next.performClick();
        Intent main = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra(MainActivity.ID_USER, 0));
        // The registration still reaches the server as exactly one visit, although no separate
        // overlay or service step ran after storage.
        Device.IdleUntil(() -> mBackend.Server.Visits.size() == 1);
    }

    /** A new install registers and keeps its id; later starts read it back, also from the backup file alone. */
    @Test
    public void NewInstallRegistersAndLaterStartsSignIn() {
        // With everything granted StartActivity goes straight to MainActivity during setup.
        Device.GrantAll();
        Context context = StartAndOpenMain(1);
        File backup = new File(Environment.getExternalStorageDirectory(), "ru.ixbeza.reminder/backupid.txt");
        // Registration writes the id both to the database and to a backup file on external
        // storage; both are awaited.
        Device.IdleUntil(() -> backup.exists() && StoredID(context) == 1);
        // The control line is stored encrypted, so it is compared through Lib.EncryptString.
        assertEquals(Lib.EncryptString("212"), StoredControlLine(context));

        SharedPreferences settings = context.getSharedPreferences("ReminderSettings", Context.MODE_PRIVATE);
        // A new install also writes default settings: sound 8, as the settings screen shows, and
        // advertising on.
        assertEquals(8, settings.getInt("DefauultSoundReminderSettings", 0));
        assertTrue(settings.getBoolean("ReminderSettingsAdvertising", false));
        Device.IdleUntil(() -> mBackend.Server.Visits.size() == 1);

        // The second start reads the stored id; after the database is deleted the third start
        // recovers id 1 from the backup file alone, and each start counts as one visit, three in
        // all.
        StartAndOpenMain(1);
        context.deleteDatabase("ru.ixbeza.reminder");
        StartAndOpenMain(1);
        Device.IdleUntil(() -> StoredID(context) == 1);
        assertEquals(3, mBackend.Server.Visits.size());
    }

    /**
     * Expects the last started activity to be the given screen with the given request code, builds
     * it from that intent, checks it finished at once with that same code as its result, then
     * delivers the result to StartActivity. Callers grant the permission before calling.
     */
    private static void RunPermissionScreen(StartActivity start, Class<? extends android.app.Activity> screen, int result) {
        ShadowActivity.IntentForResult request = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        assertEquals(result, request.requestCode);
        android.app.Activity child = Robolectric.buildActivity(screen, request.intent).setup().get();
        assertTrue(child.isFinishing());
        assertEquals(result, shadowOf(child).getResultCode());
        shadowOf(start).receiveResult(request.intent, result, null);
    }

    /**
     * Builds a fresh StartActivity, expects it to open MainActivity right away with the given user
     * id, and returns the application context for database and file checks.
     */
    private static Context StartAndOpenMain(int expectedID) {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent main = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(expectedID, main.getIntExtra(MainActivity.ID_USER, 0));
        return start.getApplicationContext();
    }

    /**
     * Reads the user id from the database, opening and closing the helper on each call.
     */
    private static int StoredID(Context context) {
        DBSQLLite db = new DBSQLLite(context, "ru.ixbeza.reminder", null, 26);
        db.ConnectDB();
        int id = db.GetIDUser();
        db.CloseDB();
        return id;
    }

    private static String StoredControlLine(Context context) {
        DBSQLLite db = new DBSQLLite(context, "ru.ixbeza.reminder", null, 26);
        db.ConnectDB();
        String line = db.GetControlLine();
        db.CloseDB();
        return line;
    }
}
