package ru.ixbeza.reminder.Error;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.ixbeza.reminder.Backend;
import ru.ixbeza.reminder.Device;
import ru.ixbeza.reminder.StartActivity;

@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {

    @Rule
    public Backend mBackend = new Backend();

    /** Job 13: an uncaught error goes to a file; the next start uploads the files and deletes them. */
    @Test
    public void UncaughtErrorIsWrittenThenUploadedAtNextStart() {
        Device.GrantAll();
        File folder = new File(Environment.getExternalStorageDirectory(), "Android/data/ru.ixbeza.reminder/files");

        // The application installed its handler at start
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("Reminder broke"));
        Device.IdleUntil(() -> folder.listFiles() != null && folder.listFiles().length > 0 && folder.listFiles()[0].length() > 0);
        Device.Idle(300);

        Robolectric.buildActivity(StartActivity.class).setup();
        Device.IdleUntil(() -> folder.listFiles().length == 0);
        assertTrue(mBackend.Server.Errors.stream().anyMatch(e -> e.get("text_error").contains("Message: Reminder broke")
                && "1".equals(e.get("iduser"))));
    }
}
