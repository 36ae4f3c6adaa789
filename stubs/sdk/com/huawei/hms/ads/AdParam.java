/* Stand-in for the Huawei Ads SDK (HMS Ads Kit): no ad network here, so no ad ever loads. */
package com.huawei.hms.ads;

public class AdParam {
    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
