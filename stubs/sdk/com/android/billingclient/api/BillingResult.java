/* Stand-in for Google Play Billing: no Play Store here, so billing is always unavailable and nothing is bought. */
package com.android.billingclient.api;

public class BillingResult {
    private final int mResponseCode;

    BillingResult(int responseCode) {
        mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }
}
