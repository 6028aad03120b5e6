/*
 * Finishes the login that binds the activation code, started by UserVerifyActiveCodeListener. A
 * failure only clears the loading view. A success either shows the activation success popup, whose
 * dismiss listener completes the login, or completes it at once: it reports success, saves the
 * phone to the account history and removes the reset-password view.
 */
package com.valderia.ui.chn;

import com.valderia.ui.active_code.ActiveCodeVerifySuccessPopup;
import com.valderia.ui.utils.HistoryAccount;
import com.solraren.authcore.SolrarenSDKAccessToken;
import com.solraren.authcore.SolrarenSDKAccountType;
import com.solraren.authcore.info.SolrarenSDKLoginResult;
import com.solraren.core.SolrarenSDKCallback;
import com.solraren.core.info.SolrarenSDKError;

/**
 * Handles the result of the login that binds the activation code. Both outcomes first clear the
 * loading view that was added before the request.
 */
class UserVerifyActiveCodeLoginCallback implements SolrarenSDKCallback<SolrarenSDKLoginResult> {

    final UserVerifyActiveCodeListener parent;

    UserVerifyActiveCodeLoginCallback(UserVerifyActiveCodeListener outer) {
        this.parent = outer;
    }

    @Override
    public void failure(SolrarenSDKError error) {
        parent.parent.ui.removeLoadingView(parent.parent.ui.getActivity());
    }

    @Override
    public void success(SolrarenSDKLoginResult result) {
        parent.parent.ui.removeLoadingView(parent.parent.ui.getActivity());
        SolrarenSDKAccessToken accessToken = result.getAccessToken();
        //如果没有激活码验证成功或者老用户、那么直接登录
        if (accessToken.isNew_account() && accessToken.getShowActiveOK() == 1) {
            // This branch stops after showing the popup, and UserVerifyActiveCodeSuccessListener
            // runs the same three finishing steps when the popup closes.
            ActiveCodeVerifySuccessPopup successPopup = new ActiveCodeVerifySuccessPopup(parent.parent.ui.getActivity(), new UserVerifyActiveCodeSuccessListener(this, accessToken));
            successPopup.show();
        } else {
            parent.parent.ui.loginSucc(accessToken, SolrarenSDKAccountType.Mobile);

            // The phone is finalPhone of UserVerifyLoginCallback, two parents up, and it is saved
            // only after loginSucc has been reported.
            HistoryAccount.saveAccount(parent.parent.ui.getActivity(), parent.parent.finalPhone, "");

            parent.parent.ui.removeView(parent.parent.resetPasswordView);
        }
    }
}
