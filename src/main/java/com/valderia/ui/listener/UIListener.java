package com.valderia.ui.listener;

/**
 * Receives the results of the SDK screens (BaseView.setUIListener).
 */
public interface UIListener {

    /**
     * @param type     what happened
     * @param jsonData LoginSuccess: the login as JSON (SolrarenSDKUILoginAccessToken.info2Json);
     *                 LinkSuccessful: the bound account type; otherwise ""
     */
    void onCallBack(CallBackType type, String jsonData);

    enum CallBackType {
        LoginSuccess,
        Logout,
        LinkSuccessful,
        GuidAgree,
        AddictionNormal
    }
}
