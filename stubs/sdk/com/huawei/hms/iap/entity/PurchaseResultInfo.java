/* Stand-in for the Huawei In-App Purchases SDK (HMS IAP): no store here, so nothing is ever bought. */
package com.huawei.hms.iap.entity;

public class PurchaseResultInfo {
    /** The IAP return code for "the user cancelled": no store screen ever completes a payment. */
    private static final int ORDER_STATE_CANCEL = 60000;

    public int getReturnCode() {
        return ORDER_STATE_CANCEL;
    }

    /**
     * Always null, where a completed payment carries purchase data.
     */
    public String getInAppPurchaseData() {
        return null;
    }

    public String getInAppDataSignature() {
        return null;
    }
}
