/*
 * Handles the verify login that decides whether a phone can be registered. On failure it only
 * clears the loader. On success it also clears the loader, then stops with a toast when the verify
 * result already holds a non-blank uid. Otherwise it asks the UI to check for an active code and
 * passes the token to UserVerifyActiveCodeListener.
 */
package com.valderia.ui.chn;

import android.view.View;

import com.valderia.core.utils.text.StringUtil;
import com.solraren.authcore.SolrarenSDKAccessToken;
import com.solraren.authcore.info.SolrarenSDKLoginResult;
import com.solraren.core.SolrarenSDKCallback;
import com.solraren.core.info.SolrarenSDKError;

class UserVerifyLoginCallback implements SolrarenSDKCallback<SolrarenSDKLoginResult> {

    /**
     * The phone, verifyCode and resetPasswordView are read later, through this object, by the
     * active-code listener and the success listener.
     */
    final String finalPhone;

    final LoginAccountCenterUI ui;

    final String verifyCode;

    final View resetPasswordView;

    UserVerifyLoginCallback(LoginAccountCenterUI loginUI, String phone, String code, View resetView) {
        ui = loginUI;
        finalPhone = phone;
        verifyCode = code;
        resetPasswordView = resetView;
    }

    @Override
    public void failure(SolrarenSDKError error) {
        ui.removeLoadingView(ui.getActivity());
    }

    @Override
    public void success(SolrarenSDKLoginResult result) {
        ui.removeLoadingView(ui.getActivity());
        SolrarenSDKAccessToken accessToken = result.getAccessToken();
        if (!StringUtil.isBlank(accessToken.getUserVerifyResult().getUid())) {
            ui.showToastViewWithView("该手机号已经注册过，请登录!");
        } else {
            ui.checkEnterActiveCode(accessToken, new UserVerifyActiveCodeListener(this, accessToken));
        }
    }
}
