/* Stand-in for the Huawei Ads SDK (HMS Ads Kit): no ad network here, so no ad ever loads. */
package com.huawei.hms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdId(String adId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /** There is no ad to load, so the ad stays not loaded. */
    public void loadAd(AdParam adParam) {
    }

    /**
     * Fixed false; the real one turns true once an ad has loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
