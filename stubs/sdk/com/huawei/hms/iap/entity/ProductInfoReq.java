/* Stand-in for the Huawei In-App Purchases SDK (HMS IAP): no store here, so nothing is ever bought. */
package com.huawei.hms.iap.entity;

import java.util.List;

/**
 * Both setters discard their argument.
 */
public class ProductInfoReq {
    public void setPriceType(int priceType) {
    }

    public void setProductIds(List<String> productIds) {
    }
}
