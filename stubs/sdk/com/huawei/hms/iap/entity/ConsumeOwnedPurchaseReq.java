/* Stand-in for the Huawei In-App Purchases SDK (HMS IAP): no store here, so nothing is ever bought. */
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseReq {
    /**
     * The token is discarded, where the real request carries it.
     */
    public void setPurchaseToken(String purchaseToken) {
    }
}
