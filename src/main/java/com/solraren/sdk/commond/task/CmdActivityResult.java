package com.solraren.sdk.commond.task;

import android.app.Activity;

import com.solraren.sdk.commond.Info.ActivityResultInfo;
import com.solraren.sdk.login.facebook.FacebookLoginManager;
import com.solraren.sdk.login.hms.HmsLoginManager;
import com.solraren.sdk.login.twitter.TwitterLoginManager;
import com.solraren.sdk.purchase.my_ket.MyketPayManager;
import com.solraren.sdk.social.share.AppShareManager;
import com.solraren.sdk.task.BaseTask;

/**
 * Hands an activity result to every manager that may wait for one: Facebook and Twitter login, HMS
 * sign-in, the Myket store and sharing. Each takes only the request codes it started.
 */
public class CmdActivityResult extends BaseTask<ActivityResultInfo, Object> {

    @Override
    public String getTaskName() {
        return "CmdActivityResult";
    }

    @Override
    protected void onStart(ActivityResultInfo info, CallbackHelper callbackHelper) {
        Activity activity = (Activity) info.getContext();
        int requestCode = info.getRequestCode();
        int resultCode = info.getResultCode();
        FacebookLoginManager.getInstance().onActivityResult(activity, requestCode, resultCode, info.getData());
        TwitterLoginManager.getInstance().onActivityResult(activity, requestCode, resultCode, info.getData());
        HmsLoginManager.getInstance().onActivityResult(activity, requestCode, resultCode, info.getData());
        MyketPayManager.getInstance().onActivityResult(requestCode, resultCode, info.getData());
        AppShareManager.getInstance().onActivityResult(requestCode, resultCode, info.getData());
        callbackHelper.onFinish(null);
    }
}
