/* Stand-in for the Huawei Ads SDK (HMS Ads Kit): no ad network here, so no ad ever loads. */
package com.huawei.hms.ads.reward;

public class RewardAdStatusListener {
    public void onRewardAdOpened() {
    }

    public void onRewardAdFailedToShow(int errorCode) {
    }

    public void onRewardAdClosed() {
    }

    public void onRewarded(Reward reward) {
    }
}
