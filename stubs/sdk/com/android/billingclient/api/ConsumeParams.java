/* Stand-in for Google Play Billing: no Play Store here, so billing is always unavailable and nothing is bought. */
package com.android.billingclient.api;

public class ConsumeParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The token is dropped; the real builder keeps it for consumeAsync.
         */
        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public ConsumeParams build() {
            return new ConsumeParams();
        }
    }
}
