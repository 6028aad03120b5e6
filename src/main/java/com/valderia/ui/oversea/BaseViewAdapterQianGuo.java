package com.valderia.ui.oversea;

import android.app.Activity;

import com.solraren.authcore.SolrarenSDKAccountType;
import com.solraren.authcore.SolrarenSDKLoginManager;

/**
 * The overseas screens for a game published on the QianGuo platform: the login is the platform's own,
 * everything else is as in BaseViewAdapter.
 */
public class BaseViewAdapterQianGuo extends BaseViewAdapter {

    public BaseViewAdapterQianGuo(Activity activity) {
        super(activity);
    }

    @Override
    public void showLoginView() {
        SolrarenSDKLoginManager.getInstance().loginWithQianGuo(getActivity(), null, platformLoginCallback(SolrarenSDKAccountType.QIANGUO));
    }

    @Override
    public void loginPopView() {
        showLoginView();
    }
}
