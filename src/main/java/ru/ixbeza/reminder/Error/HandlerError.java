/*
 * Installs itself as the process-wide default handler for uncaught exceptions, writes a report
 * file through ErrorToFile, then passes the same thread and exception to the handler that was
 * installed before it.
 */
package ru.ixbeza.reminder.Error;

import android.content.Context;

public class HandlerError implements
        Thread.UncaughtExceptionHandler {
    Thread.UncaughtExceptionHandler mOldHandlerError;
    Context mParentContext;

    public HandlerError(Context parentContext) {
        // The previous default is kept before it is replaced, so uncaughtException can chain to it
        // after saving the report.
        mOldHandlerError = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        mParentContext = parentContext;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        ErrorToFile errorToFile = new ErrorToFile();
        // Save blocks until the report thread finishes, so the file is written before the earlier
        // handler runs.
        errorToFile.Save(thread, throwable, mParentContext);

        if (mOldHandlerError != null) {
            mOldHandlerError.uncaughtException(thread, throwable);
        }
    }
}
