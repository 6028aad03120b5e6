/*
 * Handles the result of the one-key active-code login. On failure it clears the loader and then
 * shows a popup with a retry button for client code 100010, or falls back to the phone auth
 * screen. On success it clears the loader. For a new account whose getShowActiveOK() is 1, it
 * shows a success popup whose dismissal finishes the login. In any other case it finishes the
 * login at once.
 */
package com.valderia.ui.chn;

import com.valderia.ui.active_code.ActiveCodeVerifySuccessPopup;
import com.solraren.authcore.SolrarenSDKAccessToken;
import com.solraren.authcore.SolrarenSDKAccountType;
import com.solraren.authcore.info.SolrarenSDKLoginResult;
import com.solraren.core.SolrarenSDKCallback;
import com.solraren.core.info.SolrarenSDKError;

class OneKeyActiveCodeLoginCallback implements SolrarenSDKCallback<SolrarenSDKLoginResult> {

    final OneKeyActiveCodeListener parent;

    OneKeyActiveCodeLoginCallback(OneKeyActiveCodeListener outer) {
        this.parent = outer;
    }


    @Override
    public void failure(SolrarenSDKError error) {
        parent.parent.ui.removeLoadingView(parent.parent.ui.getActivity());
        if (error.getClientCode() == 100010) {
            //网络不佳直接显示弹窗重试
            parent.parent.ui.showPopView("网络不佳，请重试", "重试", new OneKeyActiveCodeRetryListener(this));
        } else {
            parent.parent.ui.showLoginPhoneAuthUI();
        }
    }

    @Override
    public void success(SolrarenSDKLoginResult result) {
        parent.parent.ui.removeLoadingView(parent.parent.ui.getActivity());
        SolrarenSDKAccessToken accessToken = result.getAccessToken();
        //新账号激活成功时先弹出成功提示，关闭后再登录
        if (accessToken.isNew_account() && accessToken.getShowActiveOK() == 1) {
            ActiveCodeVerifySuccessPopup successPopup = new ActiveCodeVerifySuccessPopup(parent.parent.ui.getActivity(), new OneKeyActiveCodeSuccessListener(this, accessToken));
            successPopup.show();
            // Returning here keeps loginSucc from running twice, because the popup's dismiss
            // listener calls it with the same token.
            return;
        }
        parent.parent.ui.loginSucc(accessToken, SolrarenSDKAccountType.Mobile);
    }
}
