/*
 * Finishes the code-entry login after the activation success popup is closed: it reports the saved
 * token as a mobile login and then removes the code-entry view, reaching the login UI through the
 * chain of parent links.
 */
package com.valderia.ui.chn;

import com.solraren.authcore.SolrarenSDKAccessToken;
import com.solraren.authcore.SolrarenSDKAccountType;
import com.solraren.sdk.special_popup.BasePopup;

class AuthCodeActiveCodeSuccessListener implements BasePopup.OnDismissListener {

    final SolrarenSDKAccessToken token;
    final AuthCodeActiveCodeLoginCallback parent;

    AuthCodeActiveCodeSuccessListener(AuthCodeActiveCodeLoginCallback outer, SolrarenSDKAccessToken accessToken) {
        this.parent = outer;

        this.token = accessToken;
    }

    @Override
    public void onDismiss() {
        parent.parent.parent.parent.ui.loginSucc(this.token, SolrarenSDKAccountType.Mobile);

        parent.parent.parent.parent.ui.removeView(parent.parent.parent.parent.authCodeView);
    }
}
