/*
 * Implements IPublic by passing an activity's lifecycle, result, configuration, back-press and
 * new-intent hooks to the SolrarenSDKCore singleton. Callers get the lazily built instance through
 * getInstance and call each hook from the matching activity callback.
 */
package com.mopub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.IPublic;
import com.solraren.core.SolrarenSDKCore;

/**
 * Every hook forwards unchanged to SolrarenSDKCore and this class keeps no state, so any behaviour
 * change belongs there.
 */
@Deprecated // 废弃，请自行修改项目代码调用 SolrarenSDKCore
public class MopubSDKCore implements IPublic {

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private MopubSDKCore() {}

    public static MopubSDKCore getInstance() {
        return Instance.instance;
    }

    /**
     * Holder idiom: the instance is built when Instance is first loaded, on the first getInstance
     * call, and the JVM runs that class initialization only once even with concurrent callers.
     */
    private static class Instance { static MopubSDKCore instance = new MopubSDKCore(); }

    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        SolrarenSDKCore.getInstance().onActivityCreate(activity, savedInstanceState);
    }

    public void onActivityStart(Activity activity) {
        SolrarenSDKCore.getInstance().onActivityStart(activity);
    }

    public void onActivityResume(Activity activity) {
        SolrarenSDKCore.getInstance().onActivityResume(activity);
    }

    public void onActivityPause(Activity activity) {
        SolrarenSDKCore.getInstance().onActivityPause(activity);
    }

    public void onActivityStop(Activity activity) {
        SolrarenSDKCore.getInstance().onActivityStop(activity);
    }

    /**
     * All four arguments pass through untouched, including a null data intent.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SolrarenSDKCore.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Hook names differ here: onActivityReStart maps to onActivityRestart, and onActivityBackPress
     * below maps to onActivityBackPressed.
     */
    public void onActivityReStart(Activity activity) {
        SolrarenSDKCore.getInstance().onActivityRestart(activity);
    }

    public void onActivityDestroy(Activity activity) {
        SolrarenSDKCore.getInstance().onActivityDestroy(activity);
    }

    public Context onActivityAttachBaseContext(Context context) {
        // Returns the Context produced by SolrarenSDKCore, not the argument, with a fixed true
        // flag.
        return SolrarenSDKCore.getInstance().attachBaseContext(context, true);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        SolrarenSDKCore.getInstance().onConfigurationChanged(activity, newConfig);
    }

    public void onActivityBackPress(Activity activity) {
        SolrarenSDKCore.getInstance().onActivityBackPressed(activity);
    }

    public void onActivityNewIntent(Activity activity, Intent intent) {
        SolrarenSDKCore.getInstance().onActivityNewIntent(activity, intent);
    }
}
