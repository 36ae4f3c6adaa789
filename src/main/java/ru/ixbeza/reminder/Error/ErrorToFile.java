/*
 * Writes a crash report for an uncaught exception to a text file in the app's external files
 * folder, the same folder ErrorToDB reads from. Save starts the inner Save thread and joins it.
 * That thread fills the version and device fields, builds the report text with processThrowable,
 * and appends it to a file named from the current day plus a random suffix. Nothing is written
 * when external storage is not mounted or the folder cannot be created, and write errors are
 * ignored.
 */
package ru.ixbeza.reminder.Error;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import ru.ixbeza.reminder.Lib.Lib;

public class ErrorToFile {
    private String versionName = "0";
    private String versionApp = "0";
    private String deviceInfo = "0";
    private int versionCode = 0;

    /**
     * Timestamp printed inside the report as day.month.two-digit-year followed by hours:minutes.
     */
    private final DateFormat formatter = new SimpleDateFormat("dd.MM.yy HH:mm");
    /**
     * Day-month-two-digit-year with dashes, used only in the file name.
     */
    private final DateFormat formatter_filename = new SimpleDateFormat("dd-MM-yy");
    /**
     * Folder path relative to the external storage root; it is set on the writer thread before it
     * is used.
     */
    private String stacktraceDir;

    /**
     * The report is written on a separate thread, and the caller waits for it, so a handler that
     * ends the process afterwards does not lose the report.
     */
    public void Save(Thread thread, Throwable exception, Context parentContext){

        // An interrupt while waiting is swallowed, so the caller continues without knowing whether
        // the file was written.
        Save threadStacktrace = new Save(thread, exception, parentContext);
        threadStacktrace.start();
        try {
            threadStacktrace.join();
        } catch (InterruptedException e) {
        }
    
    }

    private class Save extends Thread {
        Throwable exception;
        Thread thread;
        Context mContext;

        public Save(Thread thread, Throwable exception, Context parentContext) {
            super();
            this.thread = thread;
            this.exception = exception;
            this.mContext = parentContext;
        }

        @Override
        public void run() {
            // These values go into the outer ErrorToFile fields: the Android release string and
            // SDK level form the Version line, while versionApp is a fixed string.
            versionName = android.os.Build.VERSION.RELEASE;
            versionApp = "1.4.0";
            versionCode = android.os.Build.VERSION.SDK_INT;

            //Информация о устройстве:
            StringBuilder builder = new StringBuilder();
            builder.append("BRAND: ").append(android.os.Build.BRAND)
                    .append(" MANUFACTURER: ").append(android.os.Build.MANUFACTURER)
                    .append(" MODEL: ").append(android.os.Build.MODEL)
                    .append(" PRODUCT: ").append(android.os.Build.PRODUCT);
            deviceInfo = builder.toString();

            //Маршрут к файлу
            stacktraceDir =  String.format("/Android/data/%s/files/", mContext.getPackageName());

            //Состояние внешей памяти
            String state = Environment.getExternalStorageState();
            
    		 Date currentDate = new Date(System.currentTimeMillis());

            // Each report starts with three blank lines so that reports appended to one file stay
            // apart, followed by the time, versions, device info, the thread's toString, and the
            // exception class and message.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                StringBuilder sb = new StringBuilder();
                sb.append("\n\n\n");
                sb.append(formatter.format(currentDate)).append("\n");
                sb.append(String.format("Version: %s (%d)\n", versionName, versionCode));
                sb.append(String.format("VersionApp: %s \n", versionApp));
                sb.append(String.format("DeviceInfo: %s \n", deviceInfo));
                sb.append(thread.toString());
                sb.append("\n");
                processThrowable(exception, sb);

                // The "%s" is filled with the day on the next line, giving a name of the form
                // error-<dd-MM-yy>_<random>.txt.
                String fileName = "error-%s_" + Lib.RandomString6() + ".txt";
    			fileName = String.format(fileName, formatter_filename.format(currentDate));

                File sdPath = Environment.getExternalStorageDirectory();
                //Добавить к пути имя папки
                sdPath = new File(sdPath.getPath() + stacktraceDir);
                //Добавить к пути имя файла
                sdPath = new File(sdPath, fileName);

                File dir = sdPath.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    return;
                }

                FileWriter writer = null;
                try {
                    // The file is opened in append mode, so a file that already has this name
                    // keeps its earlier content.
                    writer = new FileWriter(sdPath, true);
                    writer.write(sb.toString());
                } catch (IOException ioE) {
                } finally {
                    try {
                        if (writer != null)
                            writer.close();
                    } catch (IOException e1) {
                    }
                }
            }
        }
    }


    /**
     * Adds only the exception's class name and message, with no stack frames or cause. A null
     * throwable adds nothing, and a null message is appended as the text "null".
     */
    private void processThrowable(Throwable throwable, StringBuilder stackTrace) {
        if (throwable == null)
            return;
        stackTrace.append("Exception: ");
        stackTrace.append(throwable.getClass().getName());
        stackTrace.append("\n");
        stackTrace.append("Message: ");
        stackTrace.append(throwable.getMessage());
    }


}
