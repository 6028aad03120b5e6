package com.valderia.ui.oversea;

import android.app.Activity;

import com.solraren.authcore.SolrarenSDKAccountType;
import com.solraren.authcore.SolrarenSDKLoginManager;

/**
 * The overseas screens for a game published on the GarveVio store (a Qoo package): the login is the platform's own,
 * everything else is as in BaseViewAdapter.
 */
public class BaseViewAdapterGarveVio extends BaseViewAdapter {

    public BaseViewAdapterGarveVio(Activity activity) {
        super(activity);
    }

    @Override
    public void showLoginView() {
        SolrarenSDKLoginManager.getInstance().loginWithGarveVio(getActivity(), null, platformLoginCallback(SolrarenSDKAccountType.GARVEVIO));
    }

    @Override
    public void loginPopView() {
        showLoginView();
    }
}
