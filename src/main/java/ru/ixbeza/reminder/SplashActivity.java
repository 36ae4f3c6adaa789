/*
 * Launch screen that locks portrait orientation, immediately starts StartActivity and finishes
 * itself, so back navigation never returns to it.
 */
package ru.ixbeza.reminder;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

public class SplashActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Intent intent = new Intent(SplashActivity.this, ru.ixbeza.reminder.StartActivity.class);
		startActivity(intent);
		finish();
	}

}
