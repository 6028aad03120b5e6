/*
 * Sends the second mobile login of the code-entry flow once the user has typed an active code: it
 * shows a loader, builds a request with account creation on that carries the phone, the auth code
 * and the new active code, and hands the result to AuthCodeActiveCodeLoginCallback.
 */
package com.valderia.ui.chn;

import com.valderia.ui.listener.UIDismissListener;
import com.solraren.authcore.SolrarenSDKLoginManager;
import com.solraren.authcore.info.LoginWithMobileRequest;

//输入完激活码需要回调的接口
class AuthCodeActiveCodeListener implements UIDismissListener<String> {

    /**
     * The phone and auth code come from the first login's verify result, not from the boxes the
     * user typed into.
     */
    final String phoneNumber;
    final String authCode;
    final AuthCodeLoginCallback parent;


    AuthCodeActiveCodeListener(AuthCodeLoginCallback outer, String phone, String authCodeTemp) {
        this.parent = outer;

        this.phoneNumber = phone;
        this.authCode = authCodeTemp;
    }

    @Override
    public void onDismiss(String s) {
        parent.parent.ui.addLoadingView(parent.parent.ui.getActivity());
        LoginWithMobileRequest loginWithMobileRequest = new LoginWithMobileRequest(phoneNumber, "1234", true, false);
        loginWithMobileRequest.setAuthCode(authCode);
        //绑定激活码
        loginWithMobileRequest.setActiveCode(s);
        loginWithMobileRequest.setCreateAccount(true);
        SolrarenSDKLoginManager.getInstance().loginWithMobile(parent.parent.ui.getActivity(), loginWithMobileRequest, new AuthCodeActiveCodeLoginCallback(this));
    }
}
