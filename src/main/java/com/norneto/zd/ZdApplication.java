package com.norneto.zd;

import android.app.Application;

import com.unity3d.player.AndroidToUnity;
import com.valderia.core.config.ApplicationContextHolder;

/**
 * The game's Application: hands its context to the Unity bridge and the SDK before any activity starts.
 */
public class ZdApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AndroidToUnity.SetApplicationContent(this);
        ApplicationContextHolder.init(this);
    }
}
