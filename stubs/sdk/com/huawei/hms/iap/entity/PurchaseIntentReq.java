/* Stand-in for the Huawei In-App Purchases SDK (HMS IAP): no store here, so nothing is ever bought. */
package com.huawei.hms.iap.entity;

/**
 * Both setters discard their argument.
 */
public class PurchaseIntentReq {
    public void setProductId(String productId) {
    }

    public void setPriceType(int priceType) {
    }
}
