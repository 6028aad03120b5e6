package com.solraren.sdk.login.hms;

import android.app.Activity;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.valderia.core.utils.LogUtil;
import com.solraren.sdk.base.ActivityLauncher;

/**
 * The failure listener of HmsLoginManager's silent sign-in: the user has not authorised the app
 * yet, so the Huawei sign-in screen is started for a result, which HmsActivityResultCallback hands
 * back to HmsLoginManager.onActivityResult under its sign-in request code.
 */
class HmsSilentSignInFailureListener implements OnFailureListener {
    final Activity activity;
    private final AccountAuthService authService;

    HmsSilentSignInFailureListener(Activity activity, AccountAuthService authService) {
        this.activity = activity;
        this.authService = authService;
    }

    @Override
    public void onFailure(Exception e) {
        LogUtil.i("HmsLoginManager", "silent sign in failed, start sign in:" + e);
        ActivityLauncher.init(activity).startActivityForResult(authService.getSignInIntent(), new HmsActivityResultCallback(this));
    }
}
