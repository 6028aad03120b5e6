package com.norneto.zd;

import android.app.Application;

import com.solraren.core.SolrarenSDKCore;
import com.unity3d.player.AndroidToUnity;
import com.valderia.core.config.ApplicationContextHolder;

/**
 * The game's Application: hands its context to the Unity bridge, the game glue and the SDK, and
 * starts the SDK's app init, before any activity starts.
 */
public class ZdApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AndroidToUnity.SetApplicationContent(this);
        ApplicationContextHolder.init(this);
        ZdFunSdk.getInstance().initApplication(this);
        SolrarenSDKCore.getInstance().appInit(this);
    }
}
