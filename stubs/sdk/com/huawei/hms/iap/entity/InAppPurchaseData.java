/* Stand-in for the Huawei In-App Purchases SDK (HMS IAP): no store here, so nothing is ever bought. */
package com.huawei.hms.iap.entity;

import org.json.JSONException;

/** No purchase data comes from a store here, so none is ever accepted. */
public class InAppPurchaseData {
    /**
     * Throws for any input, even valid JSON, where the real class parses it.
     */
    public InAppPurchaseData(String purchaseData) throws JSONException {
        throw new JSONException("No purchase data from a store");
    }

    public String getOrderID() {
        return null;
    }

    public String getProductId() {
        return null;
    }

    public long getPrice() {
        return 0;
    }

    public String getCurrency() {
        return null;
    }

    public String getPurchaseToken() {
        return null;
    }
}
