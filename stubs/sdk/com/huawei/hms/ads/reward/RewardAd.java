/* Stand-in for the Huawei Ads SDK (HMS Ads Kit): no ad network here, so no ad ever loads. */
package com.huawei.hms.ads.reward;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.ads.AdParam;

public class RewardAd {
    /** The SDK's error code for "no ad to fill the request". */
    private static final int ERROR_CODE_NO_AD = 3;

    public RewardAd(Context context, String adId) {
    }

    /** Every load fails: the listener hears at once that there is no ad. */
    public void loadAd(AdParam adParam, RewardAdLoadListener listener) {
        listener.onRewardAdFailedToLoad(ERROR_CODE_NO_AD);
    }

    /**
     * Always false, where the real SDK gives true once a load has succeeded.
     */
    public boolean isLoaded() {
        return false;
    }

    /** Nothing is loaded, so nothing is shown and no reward is ever paid. */
    public void show(Activity activity, RewardAdStatusListener listener) {
        listener.onRewardAdFailedToShow(ERROR_CODE_NO_AD);
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
    }
}
