package com.solraren.sdk.login.hms;

import android.content.Intent;

import com.solraren.sdk.base.ActivityLauncher;

class HmsActivityResultCallback implements ActivityLauncher.Callback {
    private final HmsSilentSignInFailureListener owner;
    HmsActivityResultCallback(HmsSilentSignInFailureListener outer) {
        this.owner = outer;
    }
    @Override
    public void onActivityResult(int resultCode,Intent data) {
        // Forwards the result under the sign-in request code, so the manager handles it.
        HmsLoginManager.getInstance().onActivityResult(owner.activity,HmsLoginManager.REQUEST_CODE_SIGN_IN,resultCode,data);
    }
}
