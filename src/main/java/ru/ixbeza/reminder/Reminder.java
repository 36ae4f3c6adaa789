/*
 * Application entry point that creates a HandlerError with the application context, then
 * initializes the Huawei ads SDK.
 */
package ru.ixbeza.reminder;

import android.app.Application;

import com.huawei.hms.ads.HwAds;

import ru.ixbeza.reminder.Error.HandlerError;

public class Reminder extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		new HandlerError(getApplicationContext());
		HwAds.init(this);
	}

}
