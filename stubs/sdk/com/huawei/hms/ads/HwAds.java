/* Stand-in for the Huawei Ads SDK (HMS Ads Kit): no ad network here, so no ad ever loads. */
package com.huawei.hms.ads;

import android.content.Context;

public class HwAds {
    /**
     * Does nothing; the real call initializes the Ads SDK.
     */
    public static void init(Context context) {
    }
}
