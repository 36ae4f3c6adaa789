/*
 * Reuses OverlayActivity's whole flow with its own layout, result, notification id and text,
 * checking the accessibility service instead of the overlay permission.
 */
package ru.ixbeza.reminder.Settings;

import ru.ixbeza.reminder.MainActivity;
import ru.ixbeza.reminder.R;

/**
 * Screen for the app's accessibility service: it opens the system accessibility settings and closes
 * itself with result 60 as soon as the service is on.
 */
public class AccessibilityServiceActivity extends OverlayActivity {

	public AccessibilityServiceActivity() {
		mLayout = R.layout.accessibility_service;
		mResult = MainActivity.ENABLED_ACCESSIBILITY;
		mIDNotification = MainActivity.ID_NOTIFICATION_NOT_ENABLED_ACCESSIBILITYSERVICE;
		mTextNotEnabled = R.string.accessibility_activity_value1;
	}

	@Override
	protected boolean CheckEnabled(boolean FlagRequest) {
		return CheckSettings.CheckEnableAccessibilityService(FlagRequest, this);
	}
}
