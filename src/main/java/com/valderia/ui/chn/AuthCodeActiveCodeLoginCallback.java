/*
 * Reaches the login screen through three parent links (activation listener, code-login callback,
 * text watcher) to clear loading and finish the mobile login. A new account whose token has
 * show-active-OK set to 1 first sees the success popup, and login completes when it closes; any
 * other token completes at once.
 */
package com.valderia.ui.chn;

import com.valderia.ui.active_code.ActiveCodeVerifySuccessPopup;
import com.solraren.authcore.SolrarenSDKAccessToken;
import com.solraren.authcore.SolrarenSDKAccountType;
import com.solraren.authcore.info.SolrarenSDKLoginResult;
import com.solraren.core.SolrarenSDKCallback;
import com.solraren.core.info.SolrarenSDKError;

/**
 * Handles the result of the login that binds the activation code entered after code login. The
 * loading view is cleared on both outcomes.
 */
class AuthCodeActiveCodeLoginCallback implements SolrarenSDKCallback<SolrarenSDKLoginResult> {

    final AuthCodeActiveCodeListener parent;

    AuthCodeActiveCodeLoginCallback(AuthCodeActiveCodeListener outer) {
        this.parent = outer;
    }

    @Override
    public void failure(SolrarenSDKError error) {
        parent.parent.parent.ui.removeLoadingView(parent.parent.parent.ui.getActivity());
    }

    @Override
    public void success(SolrarenSDKLoginResult result) {
        parent.parent.parent.ui.removeLoadingView(parent.parent.parent.ui.getActivity());
        SolrarenSDKAccessToken tokenInfo = result.getAccessToken();
        //如果激活了就进心弹窗
        if (tokenInfo.isNew_account() && tokenInfo.getShowActiveOK() == 1) {
            ActiveCodeVerifySuccessPopup successPopup = new ActiveCodeVerifySuccessPopup(parent.parent.parent.ui.getActivity(), new AuthCodeActiveCodeSuccessListener(this, tokenInfo));
            successPopup.show();
        } else {
            // Without the popup, login is reported and the four-box code view removed right away,
            // the same steps the popup's dismiss listener runs later.
            parent.parent.parent.ui.loginSucc(tokenInfo, SolrarenSDKAccountType.Mobile);

            parent.parent.parent.ui.removeView(parent.parent.parent.authCodeView);
        }
    }
}
