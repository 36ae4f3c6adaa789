/* Stand-in for the Huawei In-App Purchases SDK (HMS IAP): no store here, so nothing is ever bought. */
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult {
    /** The IAP status code for "the store is not available". */
    private static final int ORDER_HWID_NOT_LOGIN = 60050;

    /**
     * The same fixed status, whatever the request.
     */
    public Status getStatus() {
        return new Status(ORDER_HWID_NOT_LOGIN);
    }
}
