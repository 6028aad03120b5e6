/*
 * Handles the retry popup shown for client code 100010: closing it restarts the one-key login with
 * the page kept by OneKeyLoginCallback.
 */
package com.valderia.ui.chn;

import com.valderia.ui.listener.UIDismissListener;

class OneKeyLoginRetryListener implements UIDismissListener {

    final OneKeyLoginCallback parent;

    OneKeyLoginRetryListener(OneKeyLoginCallback outer) {
        this.parent = outer;
    }

    @Override
    public void onDismiss(Object s) {
        //点击重试，再次掉运营登录
        parent.ui.showOneKeyLogin(parent.nextPage);
    }
}
