/*
 * Sends the registration login once an active code is entered in the verify flow. It shows a
 * loader and builds a request from the parent's phone and verifyCode with account creation on. It
 * then adds the auth code from the stored token's verify result plus the typed active code, and
 * reports to UserVerifyActiveCodeLoginCallback.
 */
package com.valderia.ui.chn;

import com.valderia.ui.listener.UIDismissListener;
import com.solraren.authcore.SolrarenSDKAccessToken;
import com.solraren.authcore.SolrarenSDKLoginManager;
import com.solraren.authcore.info.LoginWithMobileRequest;

class UserVerifyActiveCodeListener implements UIDismissListener<String> {

    final SolrarenSDKAccessToken token;
    final UserVerifyLoginCallback parent;

    UserVerifyActiveCodeListener(UserVerifyLoginCallback outer, SolrarenSDKAccessToken accessToken) {
        parent = outer;
        this.token = accessToken;
    }

    @Override
    public void onDismiss(String s) {
        parent.ui.addLoadingView(parent.ui.getActivity());
        LoginWithMobileRequest loginWithMobileRequest = new LoginWithMobileRequest(parent.finalPhone, "1234", parent.verifyCode, false);
        loginWithMobileRequest.setCreateAccount(true);
        loginWithMobileRequest.setAuthCode(token.getUserVerifyResult().getAuthCode());
        //绑定激活码
        loginWithMobileRequest.setActiveCode(s);
        SolrarenSDKLoginManager.getInstance().loginWithMobile(parent.ui.getActivity(), loginWithMobileRequest, new UserVerifyActiveCodeLoginCallback(this));
    }
}
