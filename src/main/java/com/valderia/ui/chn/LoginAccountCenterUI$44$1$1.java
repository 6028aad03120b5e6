package com.valderia.ui.chn;

import com.valderia.ui.listener.UIDismissListener;
import com.solraren.authcore.SolrarenSDKLoginManager;
import com.solraren.authcore.info.LoginWithMobileRequest;

//输入完激活码需要回调的接口
class LoginAccountCenterUI$44$1$1 implements UIDismissListener<String> {

    final String phoneNumber;
    final String authCode;
    final LoginAccountCenterUI$44$1 parent;


    /**
     * phone and authCodeTemp are taken from the first login's user verify result.
     */
    LoginAccountCenterUI$44$1$1(LoginAccountCenterUI$44$1 outer, String phone, String authCodeTemp) {
        this.parent = outer;

        this.phoneNumber = phone;
        this.authCode = authCodeTemp;
    }

    @Override
    public void onDismiss(String s) {
        parent.parent.ui.addLoadingView(parent.parent.ui.getActivity());
        // The typed verification code is not sent again. This request carries the first result's
        // auth code and the entered activation code.
        LoginWithMobileRequest loginWithMobileRequest = new LoginWithMobileRequest(phoneNumber, "1234", true, false);
        loginWithMobileRequest.setAuthCode(authCode);
        //绑定激活码
        loginWithMobileRequest.setActiveCode(s);
        loginWithMobileRequest.setCreateAccount(true);
        SolrarenSDKLoginManager.getInstance().loginWithMobile(parent.parent.ui.getActivity(), loginWithMobileRequest, new LoginAccountCenterUI$44$1$1$1(this));
    }
}
