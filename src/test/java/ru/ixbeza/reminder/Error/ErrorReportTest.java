/*
 * Checks error reporting end to end. The application's default uncaught-exception handler, a
 * HandlerError, writes a report file to the app's external files folder. ErrorToDB keeps the file
 * when the upload fails. Starting StartActivity then uploads and deletes it, and the server
 * records the message under user id 1.
 */
package ru.ixbeza.reminder.Error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.ixbeza.reminder.Backend;
import ru.ixbeza.reminder.Device;
import ru.ixbeza.reminder.StartActivity;

@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {

    @Rule
    public Backend mBackend = new Backend();

    /** An uncaught error goes to a file; the next start uploads the files and deletes them. */
    @Test
    public void UncaughtErrorIsWrittenThenUploadedAtNextStart() {
        Device.GrantAll();
        File folder = new File(Environment.getExternalStorageDirectory(), "Android/data/ru.ixbeza.reminder/files");

        // The application installed its handler at start; the handler it replaced ends the process
        HandlerError handler = (HandlerError) Thread.getDefaultUncaughtExceptionHandler();
        boolean[] written = new boolean[1];
        // Replacing the chained handler keeps the test process alive. It also records whether a
        // non-empty file already existed when control passed on, which shows the file is written
        // before chaining.
        handler.mOldHandlerError = (t, e) -> written[0] = folder.listFiles() != null && folder.listFiles().length > 0 && folder.listFiles()[0].length() > 0;
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("Reminder broke"));
        assertTrue(written[0]);

        // A failed upload keeps the file for the next pass
        System.setProperty("reminder.api.url", "http://127.0.0.1:1/API/REMINDER/");
        new ErrorToDB(1, RuntimeEnvironment.getApplication()).SaveAllFilesErrorToDB();
        Device.Idle(1000);
        assertEquals(1, folder.listFiles().length);
        // The real server URL is restored before StartActivity runs its own upload pass.
        System.setProperty("reminder.api.url", mBackend.Server.GetBaseUrl());

        Robolectric.buildActivity(StartActivity.class).setup();
        Device.IdleUntil(() -> folder.listFiles().length == 0);
        assertTrue(mBackend.Server.Errors.stream().anyMatch(e -> e.get("text_error").contains("Message: Reminder broke")
                && "1".equals(e.get("iduser"))));
    }
}
