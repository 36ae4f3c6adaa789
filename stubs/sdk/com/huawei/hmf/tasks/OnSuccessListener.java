/* Stand-in for the Huawei HMF tasks library of HMS Core. */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
