/*
 * Finishes the verify-flow registration after the activation success popup closes. It first
 * reports the token as a mobile login, then stores the phone in the account history with an empty
 * second value. Last, it removes the reset-password view held by UserVerifyLoginCallback, reached
 * through the parent chain.
 */
package com.valderia.ui.chn;

import com.valderia.ui.utils.HistoryAccount;
import com.solraren.authcore.SolrarenSDKAccessToken;
import com.solraren.authcore.SolrarenSDKAccountType;
import com.solraren.sdk.special_popup.BasePopup;

class UserVerifyActiveCodeSuccessListener implements BasePopup.OnDismissListener {

    final SolrarenSDKAccessToken token;
    final UserVerifyActiveCodeLoginCallback parent;

    UserVerifyActiveCodeSuccessListener(UserVerifyActiveCodeLoginCallback outer, SolrarenSDKAccessToken accessToken) {
        this.parent = outer;

        this.token = accessToken;
    }

    @Override
    public void onDismiss() {
        parent.parent.parent.ui.loginSucc(this.token, SolrarenSDKAccountType.Mobile);

        HistoryAccount.saveAccount(parent.parent.parent.ui.getActivity(), parent.parent.parent.finalPhone, "");

        parent.parent.parent.ui.removeView(parent.parent.parent.resetPasswordView);
    }
}
