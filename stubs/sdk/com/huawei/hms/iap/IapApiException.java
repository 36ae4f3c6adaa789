/* Stand-in for the Huawei In-App Purchases SDK (HMS IAP): no store here, so nothing is ever bought. */
package com.huawei.hms.iap;

import com.huawei.hms.support.api.client.Status;

public class IapApiException extends Exception {
    private final Status mStatus;
    private final int mStatusCode;

    IapApiException(int statusCode) {
        mStatusCode = statusCode;
        mStatus = new Status(statusCode);
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public Status getStatus() {
        return mStatus;
    }
}
