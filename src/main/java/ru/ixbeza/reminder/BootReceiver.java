/*
 * Reacts to any broadcast it is registered for by calling Lib.StartService with the context and
 * the argument 2.
 */
package ru.ixbeza.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.ixbeza.reminder.Lib.Lib;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Lib.StartService(context, 2);
    }
}
