/* Stand-in for Huawei HMF tasks (com.huawei.hmf.tasks.OnSuccessListener); see Task. */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
