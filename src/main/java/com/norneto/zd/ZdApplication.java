package com.norneto.zd;

import android.app.Application;

import com.unity3d.player.AndroidToUnity;

/**
 * The game's Application: hands its context to the Unity bridge before any activity starts.
 */
public class ZdApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AndroidToUnity.SetApplicationContent(this);
    }
}
