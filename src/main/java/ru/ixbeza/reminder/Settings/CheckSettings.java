/*
 * Each Check* method asks the system whether one capability is present and returns that answer.
 * Only when the capability is missing and FlagRequest is true does it also start a request, whose
 * outcome arrives later in the requesting activity under a MainActivity request code. The
 * constructor only stores activities in static fields, and no request is made while none is
 * stored.
 */
package ru.ixbeza.reminder.Settings;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ru.ixbeza.reminder.MainActivity;
import ru.ixbeza.reminder.ReminderService;

/**
 * Checks the permissions the app needs: storage, drawing over other apps, the accessibility
 * service and the phone state. With FlagRequest true a missing one is asked for at once, from the
 * screen given last to the constructor (the system dialog for a permission, the system settings
 * screen for the overlay and the accessibility service).
 */
public class CheckSettings {

    /**
     * Static, so they are shared by every caller and outlive the screen that stored them;
     * GetActivity tries the AppCompatActivity first.
     */
    private static AppCompatActivity mAppCompatActivity;
    private static Activity mActivity;

    public CheckSettings(AppCompatActivity appCompatActivity, Activity activity) {
        mAppCompatActivity = appCompatActivity;
        mActivity = activity;
    }

    /**
     * Only the write permission decides the answer, yet the request asks for read and write
     * together.
     */
    public static boolean CheckEnableStorage(boolean FlagRequest, Context context) {
        if (isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            return true;

        if (FlagRequest && GetActivity() != null)
            ActivityCompat.requestPermissions(GetActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, MainActivity.ENABLED_STORAGE);

        return false;
    }

    public static boolean CheckEnableOverlay(boolean FlagRequest, Context context) {
        // Before Android 6.0 there is no runtime overlay permission, so the check passes without
        // asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context))
            return true;

        if (FlagRequest && GetActivity() != null)
            GetActivity().startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName())), MainActivity.ENABLED_OVERLAY);

        return false;
    }

    public static boolean CheckEnableAccessibilityService(boolean FlagRequest, Context context) {
        // The setting holds enabled services as component names joined by ':', or null when none
        // is enabled.
        String mServices = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        String mService = context.getPackageName() + "/" + ReminderService.class.getName();
        // The short form matches only when the service class sits directly in the app's package.
        // E.g. package a.b with class a.b.ReminderService gives a.b/a.b.ReminderService and
        // a.b/.ReminderService, both compared ignoring case.
        String mShortService = context.getPackageName() + "/." + ReminderService.class.getSimpleName();

        if (mServices != null)
            for (String mEnabled : mServices.split(":"))
                if (mEnabled.equalsIgnoreCase(mService) || mEnabled.equalsIgnoreCase(mShortService))
                    return true;

        if (FlagRequest && GetActivity() != null)
            GetActivity().startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), MainActivity.ENABLED_ACCESSIBILITY);

        return false;
    }

    public static boolean CheckEnableReadPhone(boolean FlagRequest, Context context) {
        if (isGranted(context, Manifest.permission.READ_PHONE_STATE))
            return true;

        if (FlagRequest && GetActivity() != null)
            ActivityCompat.requestPermissions(GetActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, MainActivity.ENABLED_READ_PHONE);

        return false;
    }

    /**
     * Opens the app's page of the system settings, where the storage permission can be turned on.
     */
    public static void ShowEnableStorageSettings() {
        if (GetActivity() == null)
            return;

        GetActivity().startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + GetActivity().getPackageName())));
    }

    /**
     * Null when neither was stored; then ShowEnableStorageSettings does nothing and the checks
     * only report.
     */
    private static Activity GetActivity() {
        return mAppCompatActivity != null ? mAppCompatActivity : mActivity;
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
