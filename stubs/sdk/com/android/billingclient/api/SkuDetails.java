/* Stand-in for Google Play Billing: no Play Store here, so billing is always unavailable and nothing is bought. */
package com.android.billingclient.api;

/** No product is ever offered, so no instance exists. */
public class SkuDetails {
    private SkuDetails() {
    }

    /**
     * Fixed null; Play Billing reads these from the product's details.
     */
    public String getSku() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public String getPriceCurrencyCode() {
        return null;
    }
}
