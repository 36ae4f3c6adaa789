/* Stand-in for the Huawei In-App Purchases SDK (HMS IAP): no store here, so nothing is ever bought. */
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;

public class Iap {
    /** The IAP status code for "the store is not available". */
    private static final int ORDER_HWID_NOT_LOGIN = 60050;

    public static IapClient getIapClient(Activity activity) {
        return new UnavailableClient();
    }

    /** Every request fails with an IapApiException: there is no store to ask. */
    private static class UnavailableClient implements IapClient {
        @Override
        public Task<OwnedPurchasesResult> obtainOwnedPurchaseRecord(OwnedPurchasesReq req) {
            return new FailedTask<>();
        }

        @Override
        public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
            return new FailedTask<>();
        }

        @Override
        public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
            return new FailedTask<>();
        }

        @Override
        public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
            return new FailedTask<>();
        }

        /**
         * The intent is ignored; the result always reports a cancelled order.
         */
        @Override
        public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
            return new PurchaseResultInfo();
        }
    }

    /**
     * The failure listener runs at once inside addOnFailureListener, and the success listener
     * never runs; a real Task calls its listeners when the request completes.
     */
    private static class FailedTask<TResult> extends Task<TResult> {
        @Override
        public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
            return this;
        }

        @Override
        public Task<TResult> addOnFailureListener(OnFailureListener listener) {
            listener.onFailure(new IapApiException(ORDER_HWID_NOT_LOGIN));
            return this;
        }
    }
}
