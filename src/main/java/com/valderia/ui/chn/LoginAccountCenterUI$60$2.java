package com.valderia.ui.chn;

import com.valderia.ui.listener.UIDismissListener;

/**
 * Retry action for the network popup. It reopens one-key login with the same nextPage.
 */
class LoginAccountCenterUI$60$2 implements UIDismissListener {

    final OneKeyLoginCallback parent;

    LoginAccountCenterUI$60$2(OneKeyLoginCallback outer) {
        this.parent = outer;
    }

    @Override
    public void onDismiss(Object s) {
        //点击重试，再次掉运营登录
        parent.ui.showOneKeyLogin(parent.nextPage);
    }
}
