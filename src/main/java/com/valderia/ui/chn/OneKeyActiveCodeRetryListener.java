package com.valderia.ui.chn;

import com.valderia.ui.listener.UIDismissListener;

/**
 * Retry action for the network popup of the activation code login. Like the first login's retry,
 * it reopens one-key login with the same nextPage.
 */
class OneKeyActiveCodeRetryListener implements UIDismissListener {

    final OneKeyActiveCodeLoginCallback parent;

    OneKeyActiveCodeRetryListener(OneKeyActiveCodeLoginCallback outer) {
        this.parent = outer;
    }

    @Override
    public void onDismiss(Object s) {
        parent.parent.parent.ui.showOneKeyLogin(parent.parent.parent.nextPage);
    }
}
