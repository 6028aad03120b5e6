/*
 * Completes the one-key login with the token kept from the active-code result once the activation
 * success popup is closed. Unlike the code-entry and verify variants, it removes no view.
 */
package com.valderia.ui.chn;

import com.solraren.authcore.SolrarenSDKAccessToken;
import com.solraren.authcore.SolrarenSDKAccountType;
import com.solraren.sdk.special_popup.BasePopup;

class OneKeyActiveCodeSuccessListener implements BasePopup.OnDismissListener {
    final SolrarenSDKAccessToken token;
    final OneKeyActiveCodeLoginCallback parent;

    OneKeyActiveCodeSuccessListener(OneKeyActiveCodeLoginCallback outer, SolrarenSDKAccessToken accessToken) {
        this.parent = outer;
        this.token = accessToken;
    }

    @Override
    public void onDismiss() {
        parent.parent.parent.ui.loginSucc(this.token, SolrarenSDKAccountType.Mobile);
    }
}
