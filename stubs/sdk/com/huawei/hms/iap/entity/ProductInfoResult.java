/* Stand-in for the Huawei In-App Purchases SDK (HMS IAP): no store here, so nothing is ever bought. */
package com.huawei.hms.iap.entity;

import java.util.ArrayList;
import java.util.List;

/** No store, so no product is on sale. */
public class ProductInfoResult {
    public List<ProductInfo> getProductInfoList() {
        return new ArrayList<>();
    }
}
