/*
 * Sends the follow-up login for the one-key flow after the user enters an active code, using the
 * phone and auth code taken from the one-key verify result. It differs from the code-entry variant
 * only in the null code and the swapped flags passed to the request constructor, and its result
 * goes to OneKeyActiveCodeLoginCallback.
 */
package com.valderia.ui.chn;

import com.valderia.ui.listener.UIDismissListener;
import com.solraren.authcore.SolrarenSDKLoginManager;
import com.solraren.authcore.info.LoginWithMobileRequest;

class OneKeyActiveCodeListener implements UIDismissListener<String> {

    final String phoneNumber;
    final String authCode;
    final OneKeyLoginCallback parent;

    OneKeyActiveCodeListener(OneKeyLoginCallback outer, String phone, String authCodeTemp) {
        this.parent = outer;

        this.phoneNumber = phone;
        this.authCode = authCodeTemp;

    }

    @Override
    public void onDismiss(String s) {
        parent.ui.addLoadingView(parent.ui.getActivity());
        LoginWithMobileRequest loginWithMobileRequest = new LoginWithMobileRequest(phoneNumber, null, false, true);
        loginWithMobileRequest.setAuthCode(authCode);
        //绑定激活码
        loginWithMobileRequest.setActiveCode(s);
        loginWithMobileRequest.setCreateAccount(true);
        SolrarenSDKLoginManager.getInstance().loginWithMobile(parent.ui.getActivity(), loginWithMobileRequest, new OneKeyActiveCodeLoginCallback(this));
    }
}
