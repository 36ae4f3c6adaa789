/* Stand-in for the Huawei HMS Core client Status. */
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.IntentSender;

public class Status {
    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    /** No store screen can resolve anything here. */
    public boolean hasResolution() {
        return false;
    }

    /**
     * Always throws, where the real Status starts the resolution screen.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("No resolution for status " + mStatusCode);
    }
}
