package com.valderia.core.func.permission.inteface;

public interface IPermRequestCallBack {
    /** The user has answered; check the permissions again for the outcome. */
    void onFinishPermissionAsk();
}
