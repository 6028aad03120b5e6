/*
 * Receives the one-key login result along with the page to fall back to. On failure it clears the
 * loader. It then stops silently for client code 101018, offers a retry popup for 100010, and
 * otherwise opens the screen that nextPage selects. On success it either finishes the login or,
 * with user verification on, asks for an active code and carries on in OneKeyActiveCodeListener.
 */
package com.valderia.ui.chn;

import com.valderia.ui.active_code.ActiveCodeManager;
import com.solraren.authcore.SolrarenSDKAccessToken;
import com.solraren.authcore.SolrarenSDKAccountType;
import com.solraren.authcore.info.SolrarenSDKLoginResult;
import com.solraren.core.SolrarenSDKCallback;
import com.solraren.core.info.SolrarenSDKError;

class OneKeyLoginCallback implements SolrarenSDKCallback<SolrarenSDKLoginResult> {

    final LoginAccountCenterUI ui;
    /**
     * Kept so that a retry can pass the same page back to showOneKeyLogin.
     */
    final String nextPage;

    OneKeyLoginCallback(LoginAccountCenterUI loginUI, String pageType) {
        ui = loginUI;
        nextPage = pageType;
    }

    @Override
    public void failure(SolrarenSDKError error) {
        ui.removeLoadingView(ui.getActivity());
        if (error.getClientCode() == 101018) {
            return;
        }
        if (error.getClientCode() == 100010) {
            //网络不佳直接显示弹窗重试
            ui.showPopView("网络不佳，请重试", "重试", new OneKeyLoginRetryListener(this));
        } else {
            // The constant-first equals lets a null nextPage fall through to the phone auth
            // screen. "taptap" alone is not enough, since taptapEnable() must also be true.
            if ("taptap".equals(nextPage) && ui.taptapEnable()) {
                ui.showTapTapLoginUI();
            } else {
                //其他情况统一走手机号登录
                ui.showLoginPhoneAuthUI();
            }
        }
    }

    @Override
    public void success(SolrarenSDKLoginResult result) {
        ui.removeLoadingView(ui.getActivity());
        SolrarenSDKAccessToken accessToken = result.getAccessToken();
        //不需要用户验证,那么不需要走下面的流程，直接将返回结果给客户端
        if (!ActiveCodeManager.getInstance().isNeedUserVerify()) {
            ui.loginSucc(accessToken, SolrarenSDKAccountType.Mobile);
        } else {
            String authCodeTemp = accessToken.getUserVerifyResult().getAuthCode();
            String phone = accessToken.getUserVerifyResult().getPhoneNum();
            //激活码判断,输入完了直接登录成功
            ui.checkEnterActiveCode(accessToken, new OneKeyActiveCodeListener(this, phone, authCodeTemp));
        }
    }
}
