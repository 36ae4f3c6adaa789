/*
 * onCreate shows the layout, registers this screen with CheckSettings and runs
 * CheckAndFinish(true). Each Next press runs CheckAndFinish(false) and, while the capability is
 * still off, shows mTextNotEnabled and asks again. Subclasses change only the four protected
 * fields and CheckEnabled.
 */
package ru.ixbeza.reminder.Settings;

import android.app.NotificationManager;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import ru.ixbeza.reminder.MainActivity;
import ru.ixbeza.reminder.R;

/**
 * Screen for the permission to show over other apps, the sibling of StorageActivity: it opens the
 * system settings screen and closes itself with result 50 as soon as the permission is present.
 */
public class OverlayActivity extends AppCompatActivity {

	/**
	 * Overwritten in a subclass constructor, which runs before onCreate reads them.
	 */
	protected int mLayout = R.layout.overlay;
	protected int mResult = MainActivity.ENABLED_OVERLAY;
	protected int mIDNotification = MainActivity.ID_NOTIFICATION_NOT_ENABLED_OVERLAY;
	protected int mTextNotEnabled = R.string.overlay_activity_value1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mLayout);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Makes this screen the one CheckSettings asks from; it must come before the first check,
		// or the request would go to whatever screen was stored earlier.
		new CheckSettings(this, null);

		// Opens the system settings screen at once when the permission is missing
		if (CheckAndFinish(true))
			return;

		// Next checks again on each press, because the user may change the setting in between
		findViewById(R.id.PermissionNext).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CheckAndFinish(false)) {
					Snackbar.make(v, mTextNotEnabled, Snackbar.LENGTH_LONG).show();
					// With FlagRequest true the settings screen opens again for another try.
					CheckEnabled(true);
				}
			}
		});
	}

	protected boolean CheckEnabled(boolean FlagRequest) {
		return CheckSettings.CheckEnableOverlay(FlagRequest, this);
	}

	/**
	 * When enabled, clears the reminder notification about it, returns the result and closes.
	 */
	private boolean CheckAndFinish(boolean FlagRequest) {
		if (!CheckEnabled(FlagRequest))
			return false;

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(mIDNotification);

		// The result is set only once the check passes, so leaving the screen any other way gives
		// the caller the default canceled result.
		setResult(mResult);
		finish();
		return true;
	}
}
