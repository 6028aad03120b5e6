package com.valderia.ui.oversea;

import android.app.Activity;

import com.solraren.authcore.SolrarenSDKAccountType;
import com.solraren.authcore.SolrarenSDKLoginManager;

/**
 * The overseas screens for a game published on Nutaku (distributor "NUTAKU"): the login is the platform's own,
 * everything else is as in BaseViewAdapter.
 */
public class BaseViewAdapterNutaku extends BaseViewAdapter {

    public BaseViewAdapterNutaku(Activity activity) {
        super(activity);
    }

    @Override
    public void showLoginView() {
        SolrarenSDKLoginManager.getInstance().loginWithNutaku(getActivity(), null, platformLoginCallback(SolrarenSDKAccountType.NUTAKU));
    }

    @Override
    public void loginPopView() {
        showLoginView();
    }
}
