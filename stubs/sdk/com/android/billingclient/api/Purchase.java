/* Stand-in for Google Play Billing: no Play Store here, so billing is always unavailable and nothing is bought. */
package com.android.billingclient.api;

import java.util.List;

/** No purchase is ever made, so no instance exists. */
public class Purchase {
    private Purchase() {
    }

    /**
     * Fixed null here; in Play Billing these are read from the purchase data.
     */
    public String getPurchaseToken() {
        return null;
    }

    public String getOrderId() {
        return null;
    }

    public String getSku() {
        return null;
    }

    public static class PurchasesResult {
        private final List<Purchase> mPurchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            mPurchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return mPurchasesList;
        }
    }
}
