/*
 * Receives the result of the first mobile login, which starts when the last code box is filled. On
 * failure it only clears the loader and leaves the boxes as they are. On success it hides the
 * keyboard and clears the loader. It then either finishes the login at once or, when user
 * verification is on, asks the UI to check for an active code and carries on in
 * AuthCodeActiveCodeListener.
 */
package com.valderia.ui.chn;

import com.valderia.ui.active_code.ActiveCodeManager;
import com.valderia.ui.utils.ViewUtil;
import com.solraren.authcore.SolrarenSDKAccessToken;
import com.solraren.authcore.SolrarenSDKAccountType;
import com.solraren.authcore.info.SolrarenSDKLoginResult;
import com.solraren.core.SolrarenSDKCallback;
import com.solraren.core.info.SolrarenSDKError;

class AuthCodeLoginCallback implements SolrarenSDKCallback<SolrarenSDKLoginResult> {

    final AuthCodeTextWatcher parent;

    AuthCodeLoginCallback(AuthCodeTextWatcher outer) {
        this.parent = outer;
    }

    @Override
    public void failure(SolrarenSDKError error) {
        parent.ui.removeLoadingView(parent.ui.getActivity());
    }

    @Override
    public void success(SolrarenSDKLoginResult result) {
        final SolrarenSDKAccessToken accessToken = result.getAccessToken();
        ViewUtil.hideKeyboard(parent.ui.getActivity());
        parent.ui.removeLoadingView(parent.ui.getActivity());
        if (!ActiveCodeManager.getInstance().isNeedUserVerify()) {
            //不需要用户验证,那么不需要走下面的流程，直接将返回结果给客户端
            parent.ui.loginSucc(accessToken, SolrarenSDKAccountType.Mobile);

            parent.ui.removeView(parent.authCodeView);
        } else {
            // The auth code passed on is the one returned in the verify result, not the code typed
            // into the boxes.
            String authCodeTemp = accessToken.getUserVerifyResult().getAuthCode();
            String phone = accessToken.getUserVerifyResult().getPhoneNum();
            //激活码判断,输入完了直接登录成功
            parent.ui.checkEnterActiveCode(accessToken, new AuthCodeActiveCodeListener(this, phone, authCodeTemp));
        }
    }
}
