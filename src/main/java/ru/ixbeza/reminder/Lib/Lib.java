/*
 * Collects static helpers for a reminder app: user-ID recovery, reversible string encodings, JSON
 * field parsing, time and date formatting, notifications, sound and vibration playback, and reads
 * and writes of the shared "ReminderSettings" preferences. The user ID is kept in SQLite, with a
 * backup copy in an AES-encrypted file on external storage. GetIDUser falls back to that file,
 * SaveIDToSQLLite copies a recovered ID back, and CheckFileIDUSer with SaveIDToFile creates the
 * file when it is absent. Nested LoadFromSQLLite and LoadFromDB subclasses split their work into
 * background and post-execute hooks, started by execute(). The remote tasks retry through RunAgain
 * until a result or error flag is set, then write the preferences that the getters below read. Two
 * overlay classes add a timed view to the WindowManager and remove it on a button press or when a
 * delayed callback fires.
 */
package ru.ixbeza.reminder.Lib;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import ru.ixbeza.reminder.API.Insert.NewError;
import ru.ixbeza.reminder.API.Select.GetBalance;
import ru.ixbeza.reminder.API.Select.GetUserFunc;
import ru.ixbeza.reminder.Ad.LookAd;
import ru.ixbeza.reminder.MainActivity;
import ru.ixbeza.reminder.PaidFunc.Func;
import ru.ixbeza.reminder.PaidFunc.PurchaseActivity;
import ru.ixbeza.reminder.R;
import ru.ixbeza.reminder.ReminderService;
import ru.ixbeza.reminder.SQLLite.DBSQLLite;
import ru.ixbeza.reminder.Settings.CheckSettings;

public class Lib {

    /**
     * Returns the user ID, preferring the SQLite copy and falling back to the backup file when
     * SQLite holds no positive ID. A positive ID from the file is queued for writing back into
     * SQLite. If neither source has one, the file path yields 0.
     */
    public static int GetIDUser(Context context, Boolean CheckSQLLite, String DeviceID, String VersionApp, Boolean CheckExistsUser) {

        DBSQLLite DB = new DBSQLLite(context, "ru.ixbeza.reminder", null, MainActivity.VERSION_SQLLITE);
        // The connection is opened and closed around the two reads, so no database handle is held
        // while the backup file is read.
        DB.ConnectDB();

        int IDUser = DB.GetIDUser();

        String ControlLine = DB.GetControlLine();

        DB.CloseDB();


        // IDs of zero or below count as "not stored". Only in that case is the external backup
        // file consulted.
        if (IDUser <= 0) {

            IDUser = GetIDUserFromFile(context);

            if (IDUser > 0) {

                // The write-back runs as a separate task, so this method returns the recovered ID
                // without waiting for SQLite to be updated.
                SaveIDToSQLLite save = new SaveIDToSQLLite(context, IDUser);
                save.execute();
            }

            return IDUser;
        } else {
            if (IDUser > 0) {

                if (ControlLine != "-1") {

                    // The control line is compared with EncryptString of the ID times 212. For ID
                    // 5 that is "1060", and shifting the four characters by 1, 2, 3 and 4 gives
                    // "2294". Both sides are trimmed, so stray whitespace in the stored value does
                    // not cause a mismatch.
                    String NewControlLine = Lib.EncryptString(Integer.toString(IDUser * 212));

                    if ( ControlLine.trim().equals(NewControlLine.trim())) {
                        return IDUser;
                    }
                }
                else {
                    return IDUser;
                }

            }
        }

        return IDUser;
    }

    /**
     * Writes the backup ID file only when it does not exist yet, and never overwrites an existing
     * one. It returns at once when external storage is not mounted.
     */
    public static void CheckFileIDUSer(Context context, int IDUser){
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }

        String FileName = "backupid.txt";

        File MyPath = Environment.getExternalStorageDirectory();

        String PathToString = "/" + context.getPackageName();

        // The path is <external storage root>/<package name>/backupid.txt. GetIDUserFromFile and
        // SaveIDToFile build the same path, so all three must change together.
        File MyFile = new File(MyPath + PathToString + "/", FileName);

        if (!MyFile.exists()){

            // The encryption and the file I/O run on a new thread, so the caller is not blocked.
            SaveIDToFile thread = new SaveIDToFile(context, IDUser);

            thread.start();
        }


    }

    /**
     * Reads the first line of the backup file, decrypts it and parses it as an int. Every failure
     * (storage not mounted, no file, empty file, I/O error, failed parse) yields 0, which
     * GetIDUser treats as "no ID".
     */
    private static int GetIDUserFromFile(Context context){

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            return 0;

        String FileName = "backupid.txt";

        File MyPath = Environment.getExternalStorageDirectory();

        String PathToString = "/" + context.getPackageName();

        File MyFile = new File(MyPath + PathToString + "/", FileName);

        BufferedReader bReader = null;
        String str = null;

        // The reader stays null if the file is missing or cannot be opened. The check below turns
        // both cases into 0.
        if (MyFile.exists()){
            try {
                bReader = new BufferedReader(new FileReader(MyFile));

            } catch (IOException e) {
            }
        }

        if (bReader == null)
            return 0;

        try {
            // Only the first line is read. An ID of up to 10 digits encrypts to 32 bytes, which is
            // 44 Base64 characters, so the encrypted value fits on that one line.
            str = bReader.readLine();

            if (str == null) {
                bReader.close();
                return 0;
            }

        } catch (IOException e) {
            // The reader is closed on every exit path. A failure during close is ignored because
            // the method has already decided its result.
            try {
                bReader.close();
            } catch (Exception e1){}
            return 0;
        }

        try {
            bReader.close();
        } catch (Exception e){}


        if (str != null){
            String StrID = Lib.DecStringMD5(context, str);

            if (StrID != null)
                try {
                    // If decryption failed, DecStringMD5 returns "ErrorDecrypt", and parsing that
                    // text throws NumberFormatException. It therefore ends up as 0 in the catch
                    // below.
                    return Integer.parseInt(StrID);
                } catch (NumberFormatException e) {
                    return 0;
                }
        }

        return 0;
    }

    /**
     * Thread that writes the encrypted user ID to the backup file, replacing any existing file.
     * I/O failures are reported through NewError with user ID 0 and the device ID.
     */
    public static class SaveIDToFile extends Thread {

        int ID;
        Context c;

        public SaveIDToFile(Context context, int IDUser){
            ID =  IDUser;
            c = context;
        }


        @Override
        public void run(){

            // The ID is encrypted before any file work, so nothing is written if encryption fails.
            String Enc = Lib.EncStringMD5(c, Integer.toString(ID));

            if (Enc == "ErrorEncrypt")
                return;

            String FileName = "backupid.txt";

            String PathToString = "/" + c.getPackageName();

            File MyFile = null;
            File MyPath = null;

            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

                StringBuilder text = new StringBuilder();

                text.append(Enc);

                MyPath = Environment.getExternalStorageDirectory();

                MyFile = new File(MyPath + PathToString + "/", FileName);

                File FileDir = new File(MyPath + PathToString);

                // The old file is deleted and a new one created, so the file ends up holding only
                // the new encrypted ID.
                if (MyFile.exists())
                    MyFile.delete();

                // mkdirs may fail. The isDirectory check after it then skips the write instead of
                // throwing.
                if (!FileDir.isDirectory())
                    FileDir.mkdirs();

                if (FileDir.isDirectory()) {

                    FileWriter fwsave = null;

                    try {

                        MyFile.createNewFile();

                        fwsave = new FileWriter(MyFile);
                        fwsave.write(text.toString());

                    } catch (IOException e) {

                        NewError E = new NewError(0, Lib.DeviceID(c), "Error1SaveIDUserToFile:" + e.toString());
                        E.Save();

                    } finally {

                        // The writer is closed in finally so the file handle is released even when
                        // the write throws. A close failure is logged with its own message prefix.
                        if (fwsave != null)
                            try {
                                fwsave.close();
                            } catch (IOException e) {
                                NewError E = new NewError(0, Lib.DeviceID(c), "Error2SaveIDUserToFile:" + e.toString());
                                E.Save();
                            }
                    }
                }
            }
       }
    }


    /**
     * Background task that stores a user ID recovered from the backup file into SQLite through
     * DBSQLLite.UpdateIDUser. Its pre- and post-execute hooks do nothing.
     */
    public static class SaveIDToSQLLite extends LoadFromSQLLite {

        Context c;
        int IDUser;

        public SaveIDToSQLLite(Context context, int ID){
            super(context);

            c = context;
            IDUser = ID;
        }


        @Override
        public void LoadPreExecute() {
        }

        @Override
        public void LoadInBackground() {

            DBSQLLite DB = new DBSQLLite(c, "ru.ixbeza.reminder", null, MainActivity.VERSION_SQLLITE);

            DB.ConnectDB();

            DB.UpdateIDUser(IDUser);

            DB.CloseDB();

        }

        @Override
        public void LoadPostExecute() {
        }
    }


    /**
     * Builds the device key as "android_id_" followed by Settings.Secure.ANDROID_ID. If the
     * platform returns null, string concatenation yields "android_id_null". This value identifies
     * the device in every NewError report in this class.
     */
    public static String DeviceID(Context context){

        String Res = "android_id_" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        return Res;
    }


    // Shifts each character up by its position within a group of five (1..5)
    public static String EncryptString(String StrEnc){

        // Both branches compute b as i % 5 + 1. For "12345678" the shifts are 1,2,3,4,5,1,2,3,
        // giving "2468:79;". Because the (char) cast keeps only the low 16 bits, a character near
        // 0xFFFF wraps around.
        char [] charArray = StrEnc.toCharArray();

        int n =5;
        int q;
        int b;
        String Res = "";

        for (int i=0; i<charArray.length; i++){
            if ((i % n) == 0 && i != 0){
                q = (int) Math.floor(i/n);
                b = (i - q * n) + 1;
                Integer r = (int) charArray[i] + b;
                char c = (char) r.intValue();
                Res += c;
            }
            else{
                q = (int) Math.floor(i/n);
                b = (i - q * n) + 1;
                Integer r = (int) charArray[i] + b;
                char c = (char) r.intValue();
                Res += c;
            }

        }

        return Res;
    }

    /**
     * Undoes EncryptString by subtracting the same per-position offset (i % 5 + 1), so
     * DecryptString(EncryptString(s)) returns s. A character with a value below its offset wraps
     * to a high char value.
     */
    public static String DecryptString(String StrEnc){

        char [] charArray = StrEnc.toCharArray();

        int n =5;
        int q;
        int b;
        String Res = "";

        for (int i=0; i<charArray.length; i++){
            if ((i % n) == 0 && i != 0){
                q = (int) Math.floor(i/n);
                b = i - q * n + 1;
                Integer r = (int) charArray[i] - b;
                char c = (char) r.intValue();
                Res += c;
            }
            else{
                q = (int) Math.floor(i/n);
                b = (i - q * n) + 1;
                Integer r = (int) charArray[i] - b;
                char c = (char) r.intValue();
                Res += c;
            }

        }

        return Res;
    }

    public static String RandomString6(){

        Random random = new Random();
        // nextInt(900000) gives 0..899999, so n is always 100000..999999, which is exactly six
        // digits.
        int n = 100000 + random.nextInt(900000);

        String res = Integer.toString(n);

        return res;

    }

    /**
     * Returns null when the key is missing (getString throws), when the value is JSON null (it
     * reads as the text "null"), or when parsing fails. The four other GetXValueFromJSON helpers
     * follow the same rules.
     */
    public static Double GetDoubleValueFromJSON(JSONObject jsonObject, String TagName){

        Double Res = null;

        try {

            String S = jsonObject.getString(TagName);
            if (S != null && !S.equals("null"))
                Res = Double.parseDouble(jsonObject.getString(TagName));
        } catch (Exception e){}


        return Res;
    }


    public static Long GetLongValueFromJSON(JSONObject jsonObject, String TagName){

        Long Res = null;

        try {

            String S = jsonObject.getString(TagName);
            if (S != null && !S.equals("null"))
                Res = Long.parseLong(jsonObject.getString(TagName));
        } catch (Exception e){}


        return Res;
    }

    public static Float GetFloatValueFromJSON(JSONObject jsonObject, String TagName){

        Float Res = null;

        try {

            String S = jsonObject.getString(TagName);
            if (S != null && !S.equals("null"))
                Res = Float.parseFloat(jsonObject.getString(TagName));
        } catch (Exception e){}


        return Res;
    }

    /**
     * A fractional value such as "3.5" fails Integer.parseInt, so the result is null rather than a
     * truncated 3.
     */
    public static Integer GetIntegerValueFromJSON(JSONObject jsonObject, String TagName){
        Integer Res = null;

        try {

            String S = jsonObject.getString(TagName);
            if (S != null && !S.equals("null"))
                Res = Integer.parseInt(jsonObject.getString(TagName));
        } catch (Exception e){}


        return Res;
    }

    /**
     * Non-string JSON values come back as their text form: a number 7 returns "7", and only null
     * becomes null.
     */
    public static String GetStringValueFromJSON(JSONObject jsonObject, String TagName){
        String Res = null;

        try {

            String S = jsonObject.getString(TagName);
            if (S != null && !S.equals("null"))
                Res = jsonObject.getString(TagName);
        } catch (Exception e){}


        return Res;
    }

    /**
     * The dialog cannot be dismissed with Back or by touching outside. Only the Close button,
     * which cancels it, closes it.
     */
    public static void ShowMessage(Context context, String Message, String Title){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(Title)
                .setCancelable(false)
                .setNeutralButton(context.getString(R.string.Close),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                .setMessage(Message);

        AlertDialog V = builder.create();

        V.show();
    }

    /**
     * Posts a notification with the default notification sound and auto-cancel on tap. The full
     * Text is shown in expanded big-text form. When notificationManager is null, it is fetched
     * from the context.
     */
    public static void SendNotification(Context context, NotificationManager notificationManager, String Title, String Text, Integer NotificationID, String TitleAction, PendingIntent PendingIntentAction){

        if (notificationManager == null)
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Notification notification;
        Notification.Builder myNotificationBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The channel is created on every call on Android O and later. Creating a channel
            // whose ID already exists does not add a second one, so every notification shares the
            // "REMINDER.NOTIFICATIONS" channel.
            NotificationChannel myNotificationChannel=new NotificationChannel("REMINDER.NOTIFICATIONS","REMINDER", NotificationManager.IMPORTANCE_HIGH);

            notificationManager.createNotificationChannel(myNotificationChannel);

            myNotificationBuilder=new Notification.Builder(context, myNotificationChannel.getId())
                    .setSmallIcon(R.drawable.icon_push_notification)
                    .setContentTitle(Title)
                    .setContentText(Text)
                    .setSound(defaultSoundUri)
                    .setAutoCancel(true);
        }
        else {
            myNotificationBuilder=new Notification.Builder(context)
                    .setSmallIcon(R.drawable.icon_push_notification)
                    .setContentTitle(Title)
                    .setContentText(Text)
                    .setSound(defaultSoundUri)
                    .setAutoCancel(true);
        }

        // The action button is added only when a title is given, and it reuses the small icon.
        if (TitleAction != null) {
            myNotificationBuilder.addAction(R.drawable.icon_push_notification, TitleAction, PendingIntentAction);
        }

        Notification.BigTextStyle bigText = new Notification.BigTextStyle(myNotificationBuilder);

        bigText.bigText(Text);
        notification = bigText.build();

        int N;

        // Without a caller-supplied ID, a random six-digit ID is drawn, so separate notifications
        // normally stack instead of replacing each other. Passing a fixed ID, as StartService
        // does, replaces the earlier notification with that ID.
        if (NotificationID == null) {
            Random random = new Random();
            N = 100000 + random.nextInt(900000);
        }
        else
            N = NotificationID;

        notificationManager.notify(N, notification);
    }


    /**
     * Returns the wall-clock time in epoch milliseconds. The other time helpers here call it with
     * 0.
     */
    public static Long CurrentTime(int TypeStartTime){

        return System.currentTimeMillis();

    }

    /**
     * Pads a single decimal digit to two: 3.5 gives "3.50", while 3.25 stays "3.25". For a value
     * printed in exponent form, such as 1.0E10, the text after the dot is "0E10", so it is
     * returned unchanged.
     */
    public static String DoubleToString(Double value){

        String str = Double.toString(value);

        int pos =  str.indexOf(".");
        String str2 = str.substring(pos+1);

        if (str2.length() == 1)
            return  str + "0";
        else
            return str;
    }

    public static String FloatToString(Float value){

        String str = Float.toString(value);

        int pos =  str.indexOf(".");
        String str2 = str.substring(pos+1);

        if (str2.length() == 1)
            return  str + "0";
        else
            return str;
    }

    /**
     * The argument is in milliseconds. Values over 86400 seconds are treated as an epoch timestamp
     * and shown as local clock time. Smaller values are shown as a duration: 3,723,000 ms gives
     * "01:02:03". Because of integer division, 86,400,999 ms still falls in the duration branch
     * and gives "24:00:00". A null argument gives an empty string.
     */
    public static String SecondsToStrTime(Long mSeconds){
        if (mSeconds == null)
            return "";

        if (mSeconds / 1000L > 86400L) {

            Calendar calendar = new GregorianCalendar(TimeZone.getDefault());

            calendar.setTimeInMillis(mSeconds);

            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);

            return  String.format("%02d:%02d:%02d", hour, minute, second);

        }
        else {
            // The minutes and seconds fields subtract the whole hours and whole minutes already
            // counted, which leaves each field in the range 0..59.
            return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(mSeconds),
                    TimeUnit.MILLISECONDS.toMinutes(mSeconds) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(mSeconds)),
                    TimeUnit.MILLISECONDS.toSeconds(mSeconds) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mSeconds)));
        }
    }


    /**
     * Same threshold and branches as SecondsToStrTime, but only hours and minutes are shown:
     * 5,400,000 ms gives "01:30". The long parameter is primitive, so a null Long passed in throws
     * when it is unboxed.
     */
    public static String SecondsToStrTimeWithoutSeconds(long mSeconds){

        if (mSeconds / 1000L > 86400L) {

            Calendar calendar = new GregorianCalendar(TimeZone.getDefault());

            calendar.setTimeInMillis(mSeconds);

            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);

            return  String.format("%02d:%02d", hour, minute);

        }
        else {
            return String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(mSeconds),
                    TimeUnit.MILLISECONDS.toMinutes(mSeconds) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(mSeconds))
            );
        }

    }

    /**
     * Returns the milliseconds elapsed since local midnight today. At 09:30:00 that is 34,200,000.
     */
    public static Long CurrentTimeAfterBeginDay(int TypeStartTime){
        Long CurrentTime = Lib.CurrentTime(0);

        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return CurrentTime - calendar.getTimeInMillis();
    }

    /**
     * The value is measured from today's local midnight, not from the midnight of the day it falls
     * on. A timestamp from yesterday gives a negative result, and one from tomorrow gives more
     * than 86,400,000.
     */
    public static Long TimeAfterBeginDay(Long MillSeconds){

        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return MillSeconds - calendar.getTimeInMillis();
    }

    /**
     * Returns today's local midnight as epoch milliseconds by zeroing every field below the day.
     */
    public static Long TimeBeginDay(){

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Lib.CurrentTime(0));

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    /**
     * Colors the switch text from its current checked state, so it must be called again after
     * every toggle. Null arguments are ignored.
     */
    public static void setColorSwitch(Context context, Switch sw){

        if (context == null || sw == null)
            return;

        if (sw.isChecked())
            sw.setTextColor(context.getResources().getColor(R.color.colorTextSwitchOn));
        else
            sw.setTextColor(context.getResources().getColor(R.color.colorTextSwitchOff));
    }


    public static void InvisibleKeyboard(Context context, View view){

        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard for the window that view belongs to. A view that is not attached
        // has a null token, and then nothing is hidden.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0 );
    }


    /**
     * The ACQUIRE_CAUSES_WAKEUP flag turns the screen on at the moment of acquire. The lock is
     * released right away, so nothing keeps the screen on afterwards.
     */
    public static void ScreenON(Context context){
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "ru.ixbeza.reminder:SCREEN_ON");

        wl.acquire();

        wl.release();
    }

    /**
     * A partial wake lock keeps only the CPU awake and does not turn on the screen. Since it is
     * released at once, it is never held past this call.
     */
    public static void WakeUP(Context context){
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "ru.ixbeza.reminder:WAKEUP");

        wl.acquire();

        wl.release();
    }

    /**
     * Maps a MainActivity task type constant to its localized label. Any unknown type gives an
     * empty string.
     */
    public static String GetNameTask(Context context, int TypeTask){
        switch (TypeTask){
            case MainActivity.TYPE_TASK_STICKER: return context.getString(R.string.reminder_activity_sticker);
            case MainActivity.TYPE_TASK_NOTIFICATION: return context.getString(R.string.reminder_activity_before_notification);
            case MainActivity.TYPE_TASK_SOUND: return context.getString(R.string.reminder_activity_before_sound);
            case MainActivity.TYPE_TASK_SCREEN_ON: return context.getString(R.string.reminder_activity_screen_on);
            case MainActivity.TYPE_TASK_WINDOW: return context.getString(R.string.reminder_activity_window);
            case MainActivity.TYPE_TASK_VIBRO: return context.getString(R.string.reminder_activity_vibro);
            default: return "";
        }
    }

    /**
     * Plays reminder sound number 1..18 through the caller's SoundPool. Any other number returns
     * silently. When the count is 0, the pool is released after MAX_TIME_PLAY_SOUND, after which
     * the caller's pool can no longer be used.
     */
    public static void RingReminder(Context context, SoundPool mSoundPool, int mSound, int mCountSound){

        if (mSoundPool == null)
            return;

        int resID = 0;

        switch (mSound){
            case 1: resID = R.raw.bell_1; break;
            case 2: resID = R.raw.harp_2; break;
            case 3: resID = R.raw.htc_3; break;
            case 4: resID = R.raw.guitar_4; break;
            case 5: resID = R.raw.intel_5; break;
            case 6: resID = R.raw.police_6; break;
            case 7: resID = R.raw.steamer_7; break;
            case 8: resID = R.raw.sound_sms_8; break;
            case 9: resID = R.raw.verification_9; break;
            case 10: resID = R.raw.warning_10; break;
            case 11: resID = R.raw.wineglass_11; break;
            case 12: resID = R.raw.whistling_12; break;
            case 13: resID = R.raw.alarm_13; break;
            case 14: resID = R.raw.iphone_14; break;
            case 15: resID = R.raw.frog_15; break;
            case 16: resID = R.raw.shot_16; break;
            case 17: resID = R.raw.cock_17; break;
            case 18: resID = R.raw.violin_18; break;
        }

        if (resID == 0)
            return;

        Runnable StopSound = new Runnable() {
            @Override
            public void run() {
                try {
                    mSoundPool.release();
                }
                catch (Exception e){}
            }
        };

        // load is asynchronous, so playback starts only in the load-complete listener below, using
        // the sample ID returned here.
        Integer mSoundID = mSoundPool.load(context, resID, 1);

        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                // SoundPool's loop argument counts extra repeats. A count of 3 gives loop 2, so
                // the sound plays three times. A count of 0 gives loop -1, which loops without end
                // until the delayed release.
                mSoundPool.play(mSoundID, 1, 1, 0, mCountSound - 1, 1);
            }
        });

        if (mCountSound == 0){
            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one, such as the main thread.
            Handler handler = new Handler();
            handler.postDelayed(StopSound, MainActivity.MAX_TIME_PLAY_SOUND); //Стоп через 90 сек
        }

    }

    /**
     * Vibrates only when a vibrator is supplied and the paid vibration flag is set in preferences.
     * A count of 0 repeats until a delayed cancel after MAX_TIME_PLAY_SOUND. A positive count
     * gives that many buzzes.
     */
    public static void VibroReminder(Context context, Vibrator mVibrator, int mCountVibro){
        if (mVibrator != null && Lib.isEnablePaidFuncVibro(context)){

            long[] mPattern;

            Runnable StopVibro = new Runnable() {
                @Override
                public void run() {
                    if (mVibrator != null)
                        try {
                            mVibrator.cancel();
                        }
                        catch (Exception e){}
                }
            };


            if (mCountVibro == 0) {

                Handler handler = new Handler();
                handler.postDelayed(StopVibro, MainActivity.MAX_TIME_PLAY_SOUND); //Стоп через 90 сек

                // The repeat index of 2 makes the waveform loop over the pause-and-play pair after
                // the first buzz, so it keeps going until StopVibro cancels it.
                mPattern = new long[] {0, MainActivity.VIBRO_PLAY_TIME, MainActivity.VIBRO_PAUSE_TIME, MainActivity.VIBRO_PLAY_TIME};

                if (mVibrator.hasVibrator()) {

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                        mVibrator.vibrate(mPattern, 2);
                    else
                        mVibrator.vibrate(VibrationEffect.createWaveform(mPattern, 2));
                }
            }
            else {
                // The pattern has 2 entries per buzz: a leading 0 delay, then alternating pause
                // and play. For a count of 3 it is {0, PLAY, PAUSE, PLAY, PAUSE, PLAY}. A negative
                // count throws NegativeArraySizeException.
                mPattern = new long[mCountVibro * 2];
                mPattern[0] = 0;
                mPattern[1] = MainActivity.VIBRO_PLAY_TIME;

                if (mCountVibro > 1){
                    // Buzz i fills slots 2i-2 (pause) and 2i-1 (play), so for i = mCountVibro the
                    // last slot filled is 2n-1, the end of the array.
                    for (int i = 2; i <= mCountVibro; i++){

                        mPattern[i * 2 - 2] = MainActivity.VIBRO_PAUSE_TIME;
                        mPattern[i * 2 - 1] = MainActivity.VIBRO_PLAY_TIME;
                    }
                }

               if (mVibrator.hasVibrator())
                   if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                       mVibrator.vibrate(mPattern, -1);
                   else
                       mVibrator.vibrate(VibrationEffect.createWaveform(mPattern, -1));
            }
        }
    }

    /**
     * Returns the upper-case country code from the mobile network when the phone-state check
     * passes and the code is not blank. Otherwise it returns the country of the current locale,
     * which may itself be empty.
     */
    public static String CountryID(Context context){

        String RegionDevice = null;
        String LocaleCountry = null;

        if (CheckSettings.CheckEnableReadPhone(false, context))
            RegionDevice = ((TelephonyManager)  context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso().toUpperCase();


        if (RegionDevice != null)
            if (RegionDevice.trim().matches(""))
                RegionDevice = null;

        if (RegionDevice == null){
            LocaleCountry = context.getResources().getConfiguration().locale.getCountry().toUpperCase();
        }

        if (RegionDevice != null){
            return RegionDevice;
        }
        else{
            return LocaleCountry;
        }

    }

    /**
     * Joins the Build brand, manufacturer, model and product into one labeled line.
     */
    public static String GetDeviceInfo(){
        String DeviceInfo  =
                "BRAND: " + Build.BRAND +
                        " MANUFACTURER: " + Build.MANUFACTURER +
                        " MODEL: " + Build.MODEL +
                        " PRODUCT: " + Build.PRODUCT;

        return DeviceInfo;

    }

    /**
     * Formats an epoch time as a date string. A FormatDate below 1 means the user's stored format
     * is used. Codes 1..9 choose the pattern, and anything else falls back to the code-1 pattern.
     * A null date gives an empty string.
     */
    public static String GetStrDate(Context context, Long LongDate, int FormatDate){

        if (LongDate == null)
            return "";

        SimpleDateFormat dateformat;

        int NumFormat;

        if (FormatDate < 1){
            // GetFormatDate returns 1 when nothing is stored, and 0 only if 0 itself was stored. A
            // stored 0 falls to the default case.
            NumFormat = GetFormatDate(context);
        }
        else {
            NumFormat = FormatDate;
        }

        switch (NumFormat){
            case 1: dateformat = new SimpleDateFormat("dd.MM.yyyy"); break;
            case 2: dateformat = new SimpleDateFormat("dd-MM-yyyy"); break;
            case 3: dateformat = new SimpleDateFormat("dd/MM/yyyy"); break;
            case 4: dateformat = new SimpleDateFormat("yyyy.MM.dd"); break;
            case 5: dateformat = new SimpleDateFormat("yyyy-MM-dd"); break;
            case 6: dateformat = new SimpleDateFormat("yyyy/MM/dd"); break;
            case 7: dateformat = new SimpleDateFormat("MM.dd.yyyy"); break;
            case 8: dateformat = new SimpleDateFormat("MM-dd-yyyy"); break;
            case 9: dateformat = new SimpleDateFormat("MM/dd/yyyy"); break;
            default: dateformat = new SimpleDateFormat("dd.MM.yyyy"); break;
        }

        Calendar calendar = new GregorianCalendar(TimeZone.getDefault());

        calendar.setTimeInMillis(LongDate);
        // Zeroing seconds and milliseconds has no effect on these day-level patterns. They print
        // only the calendar date in the default time zone.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return dateformat.format(calendar.getTime());
    }

    /**
     * Moves the given time to the last day of its month in the default time zone and keeps the
     * time of day. Any day in February 2024 becomes February 29, because that year is a leap year.
     */
    public static Long GetLastDateOfMonth(Long Date){

        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getDefault());
        calendar.setTimeInMillis(Date);

        int month = calendar.get(Calendar.MONTH);

        switch (month){
            case Calendar.JANUARY: calendar.set(Calendar.DAY_OF_MONTH, 31); break;
            case Calendar.FEBRUARY:
            {

                if (calendar.isLeapYear(calendar.get(Calendar.YEAR)))
                    calendar.set(Calendar.DAY_OF_MONTH, 29);
                else
                    calendar.set(Calendar.DAY_OF_MONTH, 28);
            } break;
            case Calendar.MARCH: calendar.set(Calendar.DAY_OF_MONTH, 31); break;
            case Calendar.APRIL: calendar.set(Calendar.DAY_OF_MONTH, 30); break;
            case Calendar.MAY: calendar.set(Calendar.DAY_OF_MONTH, 31); break;
            case Calendar.JUNE: calendar.set(Calendar.DAY_OF_MONTH, 30); break;
            case Calendar.JULY: calendar.set(Calendar.DAY_OF_MONTH, 31); break;
            case Calendar.AUGUST: calendar.set(Calendar.DAY_OF_MONTH, 31); break;
            case Calendar.SEPTEMBER: calendar.set(Calendar.DAY_OF_MONTH, 30); break;
            case Calendar.OCTOBER: calendar.set(Calendar.DAY_OF_MONTH, 31); break;
            case Calendar.NOVEMBER: calendar.set(Calendar.DAY_OF_MONTH, 30); break;
            case Calendar.DECEMBER: calendar.set(Calendar.DAY_OF_MONTH, 31); break;
        }

        return calendar.getTimeInMillis();
    }

    /**
     * True only when the full-version flag was stored as true. A missing key gives false.
     */
    public static Boolean isFullVersion (Context context){

        Boolean res = false;

        SharedPreferences preferences = context.getSharedPreferences("ReminderSettings",
                context.MODE_PRIVATE);

        if (!preferences.contains("ReminderSettingsFullVersion")) {
            return res;
        }

        res = preferences.getBoolean("ReminderSettingsFullVersion", false);

        return res;
    }

    /**
     * A missing key gives format 1 (dd.MM.yyyy). Otherwise the stored int is returned as is, even
     * when it is outside 1..9.
     */
    public static int GetFormatDate(Context context){

        SharedPreferences sPref = context.getSharedPreferences("ReminderSettings",
                context.MODE_PRIVATE);


        if (!sPref.contains("ReminderSettingsFormatDate")){
            return 1;
        }

        else {
            return sPref.getInt("ReminderSettingsFormatDate", 0);
        }
    }

    /**
     * The key must be spelled exactly "DefauultSoundReminderSettings", because ResetPreferences
     * writes the same key.
     */
    public static void setDefaultSound(Context context, int DefaultSound){
        SharedPreferences Reminder_settings = context.getSharedPreferences("ReminderSettings",
                context.MODE_PRIVATE);

        SharedPreferences.Editor editor;
        editor = Reminder_settings.edit();

        editor.putInt("DefauultSoundReminderSettings", DefaultSound);

        editor.apply();
    }

    public static void setEnableAd(Context context, Boolean EnableAd){
        SharedPreferences Reminder_settings = context.getSharedPreferences("ReminderSettings",
                context.MODE_PRIVATE);

        SharedPreferences.Editor editor;
        editor = Reminder_settings.edit();

        editor.putBoolean("ReminderSettingsAdvertising", EnableAd);

        editor.apply();
    }

    /**
     * Ads count as enabled unless the flag was explicitly stored as false.
     */
    public static Boolean isEnableAd(Context context){

        Boolean res = true;

        SharedPreferences preferences = context.getSharedPreferences("ReminderSettings",
                context.MODE_PRIVATE);

        if (!preferences.contains("ReminderSettingsAdvertising")) {
            return res;
        }

        res = preferences.getBoolean("ReminderSettingsAdvertising", true);

        return res;
    }

    /**
     * A missing key gives true. A present key returns its stored value.
     */
    public static Boolean isAutoLoadAd(Context context){

        Boolean res = true;

        SharedPreferences preferences = context.getSharedPreferences("ReminderSettings",
                context.MODE_PRIVATE);

        if (!preferences.contains("AutoLoad_Ad_ReminderSettings")) {
            return res;
        }

        res = preferences.getBoolean("AutoLoad_Ad_ReminderSettings", false);

        return res;
    }

    public static void PutAutoLoadAd(Context context, boolean AutoLoad){

        SharedPreferences Reminder_settings = context.getSharedPreferences("ReminderSettings",
                context.MODE_PRIVATE);

        SharedPreferences.Editor editor;

        editor = Reminder_settings.edit();

        editor.putBoolean("AutoLoad_Ad_ReminderSettings", AutoLoad);

        editor.apply();
    }

    /**
     * The three isEnablePaidFunc getters return false until the matching key exists and holds
     * true. VibroReminder checks the vibration one before it vibrates.
     */
    public static Boolean isEnablePaidFuncDisableAd(Context context){

        Boolean res = false;

        SharedPreferences preferences = context.getSharedPreferences("ReminderSettings",
                context.MODE_PRIVATE);

        if (!preferences.contains("ReminderSettingsPaidFuncDisableAd")) {
            return res;
        }

        res = preferences.getBoolean("ReminderSettingsPaidFuncDisableAd", false);

        return res;
    }

    public static Boolean isEnablePaidFuncChooseSound(Context context){

        Boolean res = false;

        SharedPreferences preferences = context.getSharedPreferences("ReminderSettings",
                context.MODE_PRIVATE);

        if (!preferences.contains("ReminderSettingsPaidFuncChooseSound")) {
            return res;
        }

        res = preferences.getBoolean("ReminderSettingsPaidFuncChooseSound", false);

        return res;
    }

    public static Boolean isEnablePaidFuncVibro(Context context){

        Boolean res = false;

        SharedPreferences preferences = context.getSharedPreferences("ReminderSettings",
                context.MODE_PRIVATE);

        if (!preferences.contains("ReminderSettingsPaidFuncVibro")) {
            return res;
        }

        res = preferences.getBoolean("ReminderSettingsPaidFuncVibro", false);

        return res;
    }

    /**
     * Creates a LookAd with ID 0, sets its Amount and hands it to LookAd.New.
     */
    public static void InsertLookAd(Context context, int Amount){

        LookAd Ad = new LookAd(0);

        Ad.Amount = Amount;

        Ad.New(context);
    }

    /**
     * Reads the stored balance in the background task and then broadcasts it. The balance reaches
     * screens only through that broadcast, not through a return value.
     */
    public static void RefreshBalance(Context context){
        GetBalancePreferences GetBalance = new GetBalancePreferences(context);
        GetBalance.execute();
    }

    private static class GetBalancePreferences extends LoadFromSQLLite {

        int mBalance;
        Context c;

        public GetBalancePreferences(Context context){
            super(context);

            c = context;
        }

        @Override
        public void LoadPreExecute() {

        }

        @Override
        public void LoadInBackground() {

            mBalance = Lib.GetBalancePreferences(c);

        }

        @Override
        public void LoadPostExecute() {

            // Receivers of "REMINDER.REFRESH_BALANCE_TO_ACTIVITY" read the int extra
            // "REMINDER.AMOUNT_BALANCE". Both string constants must match those receivers.
            Intent intent = new Intent("REMINDER.REFRESH_BALANCE_TO_ACTIVITY");
            intent.putExtra("REMINDER.AMOUNT_BALANCE", mBalance);
            c.sendBroadcast(intent);
        }
    }

    /**
     * Starts ReminderService only when the accessibility service is enabled. Otherwise it posts a
     * settings notification under a fixed ID, so repeated calls replace that one notification
     * instead of piling up.
     */
    public static void StartService(Context context, int TypeTask){

        Intent ReminderIntentService = new Intent(context, ReminderService.class);

        new CheckSettings(null, null);

        if (!CheckSettings.CheckEnableAccessibilityService(false,context)) {
            Lib.SendNotification(context, null, context.getString(R.string.menu_Settings), context.getString(R.string.accessibility_activity_need_permissions2), MainActivity.ID_NOTIFICATION_NOT_ENABLED_ACCESSIBILITYSERVICE, null, null);
            return;
        }

        // startService can throw IllegalStateException on newer Android versions while the app is
        // in the background. The catch then tries startForegroundService on O and later. Below O,
        // nothing further happens.
        try {
            context.startService(ReminderIntentService);
        } catch (IllegalStateException e){

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    context.startForegroundService(ReminderIntentService);
            }
            catch (Exception e2){
                // A failed fallback start is reported through NewError with the task type, so the
                // report shows which reminder could not start.
                NewError E = new NewError(0, Lib.DeviceID(context),
                        "VersionApp:1.4.0" +
                                ";Type:" + Integer.toString(TypeTask) +
                                "startForegroundService.Error:" + e2.toString()
                );
                E.Save();

            }
        }

    }

    public static void RingCoins(Context context){
        // Each call creates its own MediaPlayer, and the player releases itself when playback
        // completes.
        MediaPlayer mp = MediaPlayer.create(context, R.raw.ring_coins);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();
    }

    /**
     * Reading the balance also seeds the key with 0 when it is missing, so later contains() checks
     * find it.
     */
    public static int GetBalancePreferences(Context context){

        SharedPreferences preferences = context.getSharedPreferences("ReminderSettings",
                context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();

        if (!preferences.contains("UserBalanceReminderSettings")) {
            editor.putInt("UserBalanceReminderSettings", 0);
            editor.apply();
            return 0;
        }


        return preferences.getInt("UserBalanceReminderSettings", 0);
    }

    /**
     * Overwrites the stored balance. RefreshBalanceFrommySQL calls this before it broadcasts the
     * new value.
     */
    public static void PutBalance(Context context, int Balance){

        SharedPreferences Reminder_settings = context.getSharedPreferences("ReminderSettings",
                context.MODE_PRIVATE);

        SharedPreferences.Editor editor;

        editor = Reminder_settings.edit();

        editor.putInt("UserBalanceReminderSettings", Balance);

        editor.apply();
    }

    public static void PutLastOfferFullVersion(Context context, long DateOffer){

        SharedPreferences Reminder_settings = context.getSharedPreferences("ReminderSettings",
                context.MODE_PRIVATE);

        SharedPreferences.Editor editor;

        editor = Reminder_settings.edit();

        editor.putLong("ReminderSettingsLastOfferFullVersion", DateOffer);

        editor.apply();
    }


    /**
     * A missing key is seeded with 1 and 1 is returned. Callers therefore get a small positive
     * epoch time meaning "never offered" rather than null.
     */
    public static Long GetLastOfferFullVersion(Context context){

        long res = 1;

        SharedPreferences preferences = context.getSharedPreferences("ReminderSettings",
                context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();

        if (!preferences.contains("ReminderSettingsLastOfferFullVersion")) {
            editor.putLong("ReminderSettingsLastOfferFullVersion", res);
            editor.apply();
            return res;
        }


        return preferences.getLong("ReminderSettingsLastOfferFullVersion", res);
    }


    /**
     * False unless the key exists and holds true. RefreshBalanceFrommySQL sets it to true only
     * when the key already exists, so something else must create it first.
     */
    public static boolean isNeedReview(Context context){
        boolean Need = false;

        SharedPreferences Reminder_settings = context.getSharedPreferences("ReminderSettings",
                context.MODE_PRIVATE);

        if (!Reminder_settings.contains("ReminderSettingsNeedAskReview"))
            return false;
        else
            Need = Reminder_settings.getBoolean("ReminderSettingsNeedAskReview", false);

        return Need;

    }

    public static void PutReview(Context context){

        SharedPreferences Reminder_settings = context.getSharedPreferences("ReminderSettings",
                context.MODE_PRIVATE);

        SharedPreferences.Editor editor;

        editor = Reminder_settings.edit();

        editor.putBoolean("ReminderSettingsIS_REVIEW", true);

        editor.apply();
    }

    /**
     * Like GetBalancePreferences, reading the flag seeds it (here with false) when it is missing.
     */
    public static boolean isReview(Context context){

        SharedPreferences Reminder_settings = context.getSharedPreferences("ReminderSettings",
                context.MODE_PRIVATE);

        SharedPreferences.Editor editor = Reminder_settings.edit();

        if (!Reminder_settings.contains("ReminderSettingsIS_REVIEW")) {
            editor.putBoolean("ReminderSettingsIS_REVIEW", false);
            editor.apply();
            return false;
        }

        return Reminder_settings.getBoolean("ReminderSettingsIS_REVIEW", false);

    }

    /**
     * The AES key is the 16-byte MD5 digest of the key string's UTF-16LE bytes, so the cipher is
     * AES-128. The value is also encoded as UTF-16LE. "42" becomes 4 bytes, is padded to one
     * 16-byte block, and encodes to 24 Base64 characters. On any exception the failure is logged
     * and "ErrorEncrypt" is returned.
     */
    public static String EncStringMD5(Context context, String Value){

        String encryptkey = "ENCRYPTION_KEY_PLACEHOLDER";

        try {
            byte[] encryptKeyBytes = encryptkey.getBytes("UTF-16LE");
            MessageDigest md = MessageDigest.getInstance("md5");
            byte[] digestOfPassword = md.digest(encryptKeyBytes);

            SecretKeySpec key = new SecretKeySpec(digestOfPassword, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            byte[] plainTextBytes = Value.getBytes("UTF-16LE");
            byte[] buf = cipher.doFinal(plainTextBytes);

            // Base64.DEFAULT wraps long output and ends it with a line terminator.
            // GetIDUserFromFile reads one line, which still holds the whole value for short
            // inputs.
            return Base64.encodeToString(buf, Base64.DEFAULT);

        }catch (Exception e){
            NewError error = new NewError(0, Lib.DeviceID(context), "ErrorEnc:" + e.toString() + "SourceString:" + Value );
            error.Save();
        }

        return "ErrorEncrypt";

    }

    /**
     * Uses the same key derivation as EncStringMD5, so the two must change together, or backup
     * files written earlier can no longer be read. On any exception the failure is logged and
     * "ErrorDecrypt" is returned.
     */
    public static String DecStringMD5(Context context, String Value){

        String encryptkey = "ENCRYPTION_KEY_PLACEHOLDER";

        try {
            byte[] encryptKeyBytes = encryptkey.getBytes("UTF-16LE");
            MessageDigest md = MessageDigest.getInstance("md5");
            byte[] digestOfPassword = md.digest(encryptKeyBytes);

            SecretKeySpec key = new SecretKeySpec(digestOfPassword, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);

            byte[] message = Base64.decode(Value.getBytes("UTF-16LE"), Base64.DEFAULT);

            byte[] plainTextBytes = cipher.doFinal(message);

            // The decrypted bytes are read back as UTF-16LE, the same charset EncStringMD5 used
            // for the plaintext.
            return new String(plainTextBytes, "UTF-16LE");

        }catch (Exception e){
            NewError error = new NewError(0, Lib.DeviceID(context), "ErrorDec:" + e.toString() + "SourceString:" + Value );
            error.Save();
        }

        return "ErrorDecrypt";

    }

    /**
     * Starts two tasks: one uploads the LookAd rows read with GetLookAds(0), and one deletes the
     * rows read with GetLookAds(1).
     */
    public static void ExportLookAds(Context context, int IDUser){
        ExportLookAds Ex = new ExportLookAds(context, IDUser);
        Ex.execute();

        DeleteExportedLookAds Delete = new DeleteExportedLookAds(context);
        Delete.execute();
    }

    /**
     * Reads pending LookAd rows from SQLite in the background step. The post-execute step exports
     * each one for the user.
     */
    private static class ExportLookAds extends LoadFromSQLLite {

        Context c;
        int IDUser;

        ArrayList<LookAd> LookAds = new ArrayList<LookAd>();

        public ExportLookAds(Context context, int UserID){
            super(context);
            c = context;
            IDUser = UserID;
        }

        @Override
        public void LoadPreExecute() {

        }

        @Override
        public void LoadInBackground() {

            DBSQLLite DB = new DBSQLLite(c, "ru.ixbeza.reminder", null, MainActivity.VERSION_SQLLITE);

            DB.ConnectDB();

            LookAds = DB.GetLookAds(0);

            DB.CloseDB();

        }

        @Override
        public void LoadPostExecute() {

            if (LookAds != null)
                if (LookAds.size() > 0) {
                    for (int i = 0; i < LookAds.size(); i++){
                        LookAd Ad = LookAds.get(i);

                        // Rows without an IDExt are skipped and not exported.
                        if (Ad != null)
                            if (Ad.IDExt != null)
                                Ad.Export(c, IDUser);
                    }

                    // The remote balance refresh runs only when at least one row was read, whether
                    // or not any of them was exported.
                    RefreshBalanceFrommySQL(c, IDUser);
                }
        }
    }

    /**
     * Deletes, inside one open connection, every LookAd row that GetLookAds(1) returns. Rows with
     * a null ID are left alone.
     */
    private static class DeleteExportedLookAds extends LoadFromSQLLite {

        Context c;

        ArrayList<LookAd> LookAds = new ArrayList<LookAd>();

        public DeleteExportedLookAds(Context context){
            super(context);
            c = context;
        }

        @Override
        public void LoadPreExecute() {

        }

        @Override
        public void LoadInBackground() {

            DBSQLLite DB = new DBSQLLite(c, "ru.ixbeza.reminder", null, MainActivity.VERSION_SQLLITE);

            DB.ConnectDB();

            LookAds = DB.GetLookAds(1);

            if (LookAds != null)
                if (LookAds.size() > 0)
                    for (int i = 0; i < LookAds.size(); i++){

                        LookAd Ad = LookAds.get(i);

                        if (Ad != null)
                            if (Ad.ID != null)
                                DB.DeleteLookAd(Ad.ID);
                    }


            DB.CloseDB();

        }

        @Override
        public void LoadPostExecute() {


        }
    }

    /**
     * Fetches the balance from the server only for a positive user ID. Otherwise it does nothing.
     */
    public static void RefreshBalanceFrommySQL(Context context, int IDUser){
        if (IDUser > 0) {
            LoadFromDB R = new RefreshBalanceFrommySQL(context, IDUser);
            R.execute();
        }
    }

    /**
     * Remote balance task. A successful fetch stores the balance, rebroadcasts it through
     * RefreshBalance, and may raise the ask-for-review flag once the reported usage time passes
     * PERIOD_USE_BY_REVIEW.
     */
    private static class RefreshBalanceFrommySQL extends LoadFromDB {

        Context c;
        int IDUser;
        Integer Balance;
        GetBalance mGetBalance;

        public RefreshBalanceFrommySQL(Context context, int UserID){
            super(context, false);
            c = context;
            IDUser = UserID;
        }

        @Override
        public void LoadPreExecute() {

        }

        @Override
        public void LoadInBackground() {

            mGetBalance = new GetBalance();

            Balance = mGetBalance.Get(IDUser);

            // The balance counts as valid only when GetBalance reports no error. It is then
            // re-read from the Balance field after Get returns.
            if (!mGetBalance.FlagError){
                FlagResultOK = true;
                Balance = mGetBalance.Balance;
            }

        }

        @Override
        public void LoadPostExecute() {

            // With neither a result nor a final error, a fresh task is created and RunAgain is
            // given the inherited retry count and start time, so the retry continues the same
            // attempt budget.
            if (!FlagResultOK && !FlagError) {
                RefreshBalanceFrommySQL Repeat = new RefreshBalanceFrommySQL(c, IDUser);
                Repeat.RunAgain(CountTryAgain, StartTime);
            }
            else {

                // A null balance is never stored, so a failed fetch leaves the previous value in
                // preferences.
                if (Balance != null) {

                    PutBalance(c, Balance);
                    RefreshBalance(c);

                    if (mGetBalance != null && mGetBalance.Use_Seconds != null){

                        SharedPreferences preferences = c.getSharedPreferences("ReminderSettings",
                                c.MODE_PRIVATE);

                        // The review flag is set only when its key already exists, and only set to
                        // true, never cleared here.
                        if (preferences.contains("ReminderSettingsNeedAskReview"))
                            if (mGetBalance.Use_Seconds.compareTo(MainActivity.PERIOD_USE_BY_REVIEW) > 0) {

                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean("ReminderSettingsNeedAskReview", true);
                                editor.apply();
                            }
                    }
                }
            }
        }
    }

    /**
     * Fetches the user's paid functions only for a positive user ID.
     */
    public static void RefreshEnabledFunc(Context context, int IDUser){
        if (IDUser > 0) {
            LoadFromDB R = new RefreshEnabledFunc(context, IDUser);
            R.execute();
        }
    }

    /**
     * Remote task that mirrors the server's paid-function list into preferences and restores the
     * ad and sound defaults when no matching active function exists.
     */
    private static class RefreshEnabledFunc extends LoadFromDB {

        Context c;
        int IDUser;

        ArrayList<Func> Functions = new ArrayList<Func>();

        public RefreshEnabledFunc(Context context, int UserID){
            super(context, false);
            c = context;
            IDUser = UserID;
        }

        @Override
        public void LoadPreExecute() {

        }

        @Override
        public void LoadInBackground() {

            GetUserFunc mGetUserFunction = new GetUserFunc();

            Functions = mGetUserFunction.Get(IDUser);

            if (!mGetUserFunction.FlagError){
                FlagResultOK = true;
                Functions = mGetUserFunction.Functions;
            }

        }

        @Override
        public void LoadPostExecute() {

            // Retries the same way as RefreshBalanceFrommySQL until the fetch succeeds or the base
            // class reports an error.
            if (!FlagResultOK && !FlagError) {
                RefreshEnabledFunc Repeat = new RefreshEnabledFunc(c, IDUser);
                Repeat.RunAgain(CountTryAgain, StartTime);
            }
            else {
                Func F;

                boolean EnableAd = false;
                boolean EnableSound = false;

                if (Functions != null){

                    // Status-2 functions are saved first and status-1 functions afterwards.
                    // Wherever both write the same settings, the status-1 write comes last and
                    // wins.
                    for (int i=0; i < Functions.size(); i++){

                        F = Functions.get(i);

                        if (F != null && F.Status == 2)
                            F.SaveToPreferences(c);

                    }

                    for (int i=0; i < Functions.size(); i++){

                        F = Functions.get(i);

                        if (F != null && F.Status == 1){

                            // Function 2 counts toward both the ad and the sound groups. Function
                            // 1 affects only ads, and function 3 only sound.
                            if (F.ID == 1 || F.ID == 2)
                                EnableAd = true;

                            if (F.ID == 3 || F.ID == 2)
                                EnableSound = true;

                            F.SaveToPreferences(c);
                        }

                    }

                    if (!EnableAd)
                        Lib.setEnableAd(c, true);

                    // Without an active sound function, the default sound goes back to 8, which
                    // RingReminder maps to R.raw.sound_sms_8.
                    if (!EnableSound)
                        setDefaultSound(c, 8);
                }
            }
        }
    }


    /**
     * Bottom-anchored overlay that offers a rewarded video. It removes itself after
     * TIME_VISIBLE_ANSWER_SHOW_REWARDED_VIDEO, or when Close or Look is pressed.
     */
    public static class AnswerShowRewardedVideo {

        RelativeLayout ViewWindow;

        Context c;

        public AnswerShowRewardedVideo(Context context){

            c = context;
        }

        public void Show(){

            final WindowManager windowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);

            Handler handler = new Handler();
            // The auto-removal is scheduled before the view is added. Remove checks ViewWindow and
            // swallows errors, so a timer that fires after a button press is harmless.
            handler.postDelayed(mRemoveAnswerRewardedVideo, MainActivity.TIME_VISIBLE_ANSWER_SHOW_REWARDED_VIDEO);

            // FLAG_NOT_FOCUSABLE keeps key input with the window underneath while the overlay's
            // buttons still take taps.
            WindowManager.LayoutParams ParametersNotificationWindow = new WindowManager.LayoutParams(
                    (int) c.getResources().getDimension(R.dimen.width_answer_rewarded_window),
                    (int) c.getResources().getDimension(R.dimen.height_answer_rewarded_window),
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            ParametersNotificationWindow.gravity = Gravity.BOTTOM;

            LayoutInflater inflater = LayoutInflater.from(c);

            ViewWindow = (RelativeLayout) inflater.inflate(R.layout.answer_show_rewarded_video, null);

            Button Close = ViewWindow.findViewById(R.id.Close);

            Close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Remove();
                }
            });

            Button Look = ViewWindow.findViewById(R.id.Look);


            Look.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Asks the activity through a broadcast to show the advertisement, then closes
                    // the overlay.
                    Intent intent = new Intent("REMINDER.SHOW_ADVERTISING_TO_ACTIVITY");
                    intent.putExtra("REMINDER.SHOW_ADVERTISING", true);
                    c.sendBroadcast(intent);
                    Remove();
                }
            });


            // The fade animation runs on the inner container, while the window itself stays until
            // Remove is called.
            Animation animationRight = AnimationUtils.loadAnimation(c, R.anim.hide_15s);

            LinearLayout Container = ViewWindow.findViewById(R.id.ContainerAnswerShowRewardedVideo);
            Container.startAnimation(animationRight);


            windowManager.addView(ViewWindow, ParametersNotificationWindow);

        }

        private Runnable mRemoveAnswerRewardedVideo = new Runnable() {

            public void run() {

                Remove();
            }
        };


        /**
         * removeView throws when the view is not attached, such as on a second removal. That
         * exception is swallowed, so Remove may be called any number of times.
         */
        private void Remove(){

            if (ViewWindow != null) {
                try {
                    final WindowManager windowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
                    windowManager.removeView(ViewWindow);
                }
                catch (Exception e){}
            }
        }

       }


    /**
     * Bottom-anchored overlay that offers the full version. It uses the same window size, flags
     * and removal logic as AnswerShowRewardedVideo but a different layout and timeout.
     */
    public static class OfferFullVersion {

        RelativeLayout ViewWindow;

        Context c;

        public OfferFullVersion(Context context){

            c = context;
        }

        public void Show(){

            final WindowManager windowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);

            Handler handler = new Handler();
            handler.postDelayed(mRemoveWindow, MainActivity.TIME_VISIBLE_OFFER_WINDOW);

            WindowManager.LayoutParams ParametersNotificationWindow = new WindowManager.LayoutParams(
                    (int) c.getResources().getDimension(R.dimen.width_answer_rewarded_window),
                    (int) c.getResources().getDimension(R.dimen.height_answer_rewarded_window),
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            ParametersNotificationWindow.gravity = Gravity.BOTTOM;

            LayoutInflater inflater = LayoutInflater.from(c);

            ViewWindow = (RelativeLayout) inflater.inflate(R.layout.offer_full_version, null);

            Button Close = ViewWindow.findViewById(R.id.Close);

            Close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Remove();
                }
            });

            Button Connect = ViewWindow.findViewById(R.id.Connect);

            Connect.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Opens PurchaseActivity with fixed function, period and payment-method IDs,
                    // using the tapped view's context to start it, then closes the overlay.
                    Intent intent = new Intent(view.getContext(), PurchaseActivity.class);
                    intent.putExtra("REMINDER.ID_FUNCTION", 2);
                    intent.putExtra("REMINDER.ID_PERIOD", 2);
                    intent.putExtra("REMINDER.ID_METHOD_PAY", 1);
                    view.getContext().startActivity(intent);

                    Remove();
                }
            });

            Animation animationRight = AnimationUtils.loadAnimation(c, R.anim.hide_10s);

            LinearLayout Container = ViewWindow.findViewById(R.id.ContainerOffer);
            Container.startAnimation(animationRight);

            windowManager.addView(ViewWindow, ParametersNotificationWindow);

        }

        private Runnable mRemoveWindow = new Runnable() {

            public void run() {

                Remove();
            }
        };

        private void Remove(){

            if (ViewWindow != null) {
                try {
                    final WindowManager windowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
                    windowManager.removeView(ViewWindow);
                }
                catch (Exception e){}
            }
        }

    }

    /**
     * Writes the MainActivity defaults for sound, sound count, vibration count and advertising in
     * one apply. The balance, the paid-function flags and the date format are left untouched.
     */
    public static void ResetPreferences(Context context){
        SharedPreferences Reminder_settings = context.getSharedPreferences("ReminderSettings",
                context.MODE_PRIVATE);

        SharedPreferences.Editor editor;
        editor = Reminder_settings.edit();

        editor.putInt("DefauultSoundReminderSettings", MainActivity.DEFAULT_SOUND);

        editor.putInt("DefaultCountSoundReminderSettings", MainActivity.DEFAULT_COUNT_SOUND);
        editor.putInt("DefaultCountVibroReminderSettings", MainActivity.DEFAULT_COUNT_VIBRO);

        editor.putBoolean("ReminderSettingsAdvertising", MainActivity.DEFAULT_VALUE_ADVERTISING);

        editor.apply();
    }


    /**
     * Background task that opens the SQLite database, runs DBSQLLite.UpgrateDB with the context,
     * and closes it.
     */
    public static class UpgrateDB extends LoadFromSQLLite {

        Context c;

        public UpgrateDB(Context context){
            super(context);

            c = context;
        }


        @Override
        public void LoadPreExecute() {
        }

        @Override
        public void LoadInBackground() {

            DBSQLLite DB = new DBSQLLite(c, "ru.ixbeza.reminder", null, MainActivity.VERSION_SQLLITE);

            DB.ConnectDB();

            DB.UpgrateDB(c);

            DB.CloseDB();

        }

        @Override
        public void LoadPostExecute() {
        }
    }

}
