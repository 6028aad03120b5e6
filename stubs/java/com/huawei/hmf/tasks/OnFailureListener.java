/* Stand-in for Huawei HMF tasks (com.huawei.hmf.tasks.OnFailureListener); see Task. */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
