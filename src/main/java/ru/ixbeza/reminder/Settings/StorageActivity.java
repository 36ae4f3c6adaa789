/*
 * Shows a storage-permission screen that closes itself as soon as CheckSettings reports that
 * storage is enabled. On creation the check runs once. If it passes, the pending storage
 * notification is cancelled, the result code ENABLED_STORAGE is set and the activity finishes
 * before its button is used. Otherwise each tap on the Next button repeats the check. On success
 * it finishes the same way; on failure it shows a snackbar and opens the storage settings.
 */
package ru.ixbeza.reminder.Settings;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import ru.ixbeza.reminder.MainActivity;
import ru.ixbeza.reminder.R;

public class StorageActivity extends AppCompatActivity {

	public CheckSettings mCheckSettings;
	public Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.storage);

    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    	mCheckSettings = new CheckSettings(this, null);

    	mContext = this;

		// Check has Permission
		if(CheckSettings.CheckEnableStorage(true, mContext)) {
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			mNotificationManager.cancel(MainActivity.ID_NOTIFICATION_NOT_ENABLED_STORAGE);

			// The result has to be set before finish so that the calling activity receives
			// ENABLED_STORAGE.
			setResult(MainActivity.ENABLED_STORAGE);
			finish();
		}
		else {
			Button nextAction = findViewById(R.id.StorageNext);
			// Button Next
			nextAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Check has Permission
					if(CheckSettings.CheckEnableStorage(false, mContext)) {
						NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
						mNotificationManager.cancel(MainActivity.ID_NOTIFICATION_NOT_ENABLED_STORAGE);

						setResult(MainActivity.ENABLED_STORAGE);
						// Inside the anonymous listener, StorageActivity.super.finish() reaches
						// the activity's inherited finish.
						StorageActivity.super.finish();
					}
					else {
						Snackbar.make(v, R.string.storage_activity_value1, Snackbar.LENGTH_LONG)
								.setAction("NotEnableStorage", null).show();
						// Open setting Storage (Permission)
						CheckSettings.ShowEnableStorageSettings();
					}
				}
			});
		}
    }  
}
