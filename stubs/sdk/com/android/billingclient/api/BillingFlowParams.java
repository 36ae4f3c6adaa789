/* Stand-in for Google Play Billing: no Play Store here, so billing is always unavailable and nothing is bought. */
package com.android.billingclient.api;

public class BillingFlowParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The SkuDetails is ignored; the real builder keeps it for the flow.
         */
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
