/*
 * Run starts BackendServer and sets the app's URL property to it. It then walks the start flow:
 * for each missing permission it clicks Next, builds the screen the start screen asked for, lets
 * Device grant the permission and feeds the screen's result back. Open and Back share mRequest, so
 * each Back must follow the Open for the same screen.
 */
package ru.ixbeza.reminder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/**
 * Runs the app from its launcher activity under Robolectric, with the back-end stand-in on
 * 127.0.0.1, doing only the device's and the user's part: it presses Next, grants what each system
 * screen would grant, follows the app to its main screen and saves a screenshot of each screen in
 * target/screenshots. Started by `mvn -Pstart test` (see README), not by the test run; the device's
 * part is the tests' Device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private final File mFolder = new File("target/screenshots");
    private int mCount = 0;
    private Intent mRequest;

    @Test
    public void Run() throws Exception {
        // The property is set before any activity is built.
        BackendServer backend = new BackendServer(0, Path.of("stubs/backend/prices.csv"));
        backend.Start();
        System.setProperty("reminder.api.url", backend.GetBaseUrl());
        mFolder.mkdirs();
        Device.MountStorage();

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The intent the splash screen started is reused unchanged, so the start screen gets
        // whatever extras the splash screen put in it.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Shot(start, "start");

        // Storage: the system dialog is allowed
        start.findViewById(R.id.MainNext).performClick();
        // Each Next press on the start screen asks for the next missing permission's screen for a
        // result; Open builds that screen from the request.
        Activity storage = Open(start);
        Shot(storage, "storage");
        Device.GrantStorage();
        Back(start, storage, R.id.StorageNext);

        // Drawing over other apps: switched on in the system settings
        start.findViewById(R.id.MainNext).performClick();
        Activity overlay = Open(start);
        Shot(overlay, "overlay");
        Device.GrantOverlay();
        Back(start, overlay, R.id.PermissionNext);

        // The accessibility service: switched on in the system settings
        start.findViewById(R.id.MainNext).performClick();
        Activity accessibility = Open(start);
        Shot(accessibility, "accessibility");
        Device.EnableAccessibilityService();
        Back(start, accessibility, R.id.PermissionNext);
        Shot(start, "start-all-on");

        start.findViewById(R.id.MainNext).performClick();
        // With all three granted, Next starts MainActivity with a plain start rather than for a
        // result, so its intent comes from the other queue.
        Intent next = shadowOf(start).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Device.Idle(2000);
        Shot(main, "main");
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        // The drawer was opened with animation off, so this shot shows it fully open.
        Shot(main, "main-drawer");

        backend.Stop();
    }

    /** The screen the start screen asked for, as the system starts it. */
    @SuppressWarnings("unchecked")
    private Activity Open(Activity from) throws ClassNotFoundException {
        // Kept for Back, which must answer this same request.
        mRequest = shadowOf(from).getNextStartedActivityForResult().intent;
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(mRequest.getComponent().getClassName());
        return Robolectric.buildActivity(screen, mRequest).setup().get();
    }

    /** The user presses the screen's Next; its result goes back to the start screen. */
    private void Back(Activity start, Activity screen, int idNext) {
        screen.findViewById(idNext).performClick();
        Device.Idle(200);
        // Hands the screen's result code to the start screen with no data, as the system does when
        // the screen finishes.
        shadowOf(start).receiveResult(mRequest, shadowOf(screen).getResultCode(), null);
    }

    private void Shot(Activity activity, String name) throws Exception {
        Device.Idle(300);
        View view = activity.getWindow().getDecorView();
        // Draws the decor view at its laid-out size into an ARGB bitmap, saved as PNG.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // mCount numbers the files in call order, e.g. the third shot is 03-overlay.png and the
        // last 07-main-drawer.png.
        File file = new File(mFolder, String.format("%02d-%s.png", ++mCount, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
