/*
 * Func holds one paid function as a numeric ID, a Status and an optional DeadLine, and
 * SaveToPreferences(Context) copies its state into the private "ReminderSettings" shared
 * preferences. The copy is done by a nested task whose hooks extend LoadFromSQLLite and are
 * started by execute(). LoadInBackground writes the boolean flags for the ID, and LoadPostExecute
 * then sends a broadcast, but only for ID 2. Status 1 sets the flags true, Status 2 clears them,
 * and any other value writes nothing.
 */
package ru.ixbeza.reminder.PaidFunc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import ru.ixbeza.reminder.Lib.LoadFromSQLLite;

public class Func  {
    /**
     * Only IDs 1 to 4 map to preference keys; any other ID still runs the task but puts no values.
     */
    public int ID;
    /**
     * The constructor sets 0, which the save task treats as "change nothing", so Status must be
     * set to 1 or 2 before saving has any effect.
     */
    public int Status;
    /**
     * A null DeadLine makes ItemFunc show the unlimited-period text, and together with Status 2 it
     * makes FunctionsActivity hide the entry.
     */
    public Long DeadLine;


    public Func(int mID) {
        this.ID=mID;
        this.Status=0;
    }

    public void SaveToPreferences(Context context) {
        SaveToPreferences db=new SaveToPreferences(context, this);
        db.execute();
    }

    @SuppressLint("StaticFieldLeak")
    private static class SaveToPreferences extends LoadFromSQLLite {

        Context mContext;
        Func mFunc;


        public SaveToPreferences(Context context, Func mFunc) {
            super(context);
            this.mContext=context;
            this.mFunc=mFunc;
        }


        @Override
        public void LoadInBackground() {
            // All puts go into one editor and are written together by the single apply() after the
            // switch.
            SharedPreferences prefs=mContext.getSharedPreferences("ReminderSettings", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = prefs.edit();
            switch (mFunc.ID) {
                case 1:
                    if (mFunc.Status==1) {
                        ed.putBoolean("ReminderSettingsPaidFuncDisableAd", true);
                    } else if (mFunc.Status==2) {
                        ed.putBoolean("ReminderSettingsPaidFuncDisableAd", false);
                    }
                    break;
                // For ID 2, Status 1 also turns on the sound, vibro and ad-off flags, but Status 2
                // clears only the full-version flag and leaves those three as they were.
                case 2:
                    if (mFunc.Status==1) {
                        ed.putBoolean("ReminderSettingsFullVersion", true);
                        ed.putBoolean("ReminderSettingsPaidFuncChooseSound", true);
                        ed.putBoolean("ReminderSettingsPaidFuncVibro", true);
                        ed.putBoolean("ReminderSettingsPaidFuncDisableAd", true);
                    } else if (mFunc.Status==2) {
                        ed.putBoolean("ReminderSettingsFullVersion", false);
                    }
                    break;
                case 3:
                    if (mFunc.Status==1) {
                        ed.putBoolean("ReminderSettingsPaidFuncChooseSound", true);
                    } else if (mFunc.Status==2) {
                        ed.putBoolean("ReminderSettingsPaidFuncChooseSound", false);
                    }
                    break;
                case 4:
                    if (mFunc.Status==1) {
                        ed.putBoolean("ReminderSettingsPaidFuncVibro", true);
                    } else if (mFunc.Status==2) {
                        ed.putBoolean("ReminderSettingsPaidFuncVibro", false);
                    }
                    break;
            }
            // Runs even when nothing was put, for example with Status 0 or an unknown ID.
            ed.apply();
        }

        @Override
        public void LoadPostExecute() {
            // The check looks only at the ID, so the broadcast goes out for ID 2 whether Status
            // was 1, 2 or 0.
            if (mFunc.ID==2) {
                Intent intent = new Intent("REMINDER.SHOW_DIAMONT_TO_ACTIVITY");
                intent.putExtra("REMINDER.SHOW_DIAMONT", true);
                mContext.sendBroadcast(intent);
            }
        }

        @Override
        public void LoadPreExecute() {

        }

    }


}
