package com.solraren;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;
import com.valderia.core.plugin.LifeCycleBridge;
import com.valderia.ui.SolrarenSDKUIManager;

/**
 * The game's activity of a Unity game with the plugin: it hands each lifecycle step to
 * LifeCycleBridge and opens the SDK's default UI, as the game's own activity does.
 */
public class UnityHostActivity extends UnityPlayerActivity {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LifeCycleBridge.onActivityAttachBaseContext(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LifeCycleBridge.onActivityCreate(this, savedInstanceState);
        SolrarenSDKUIManager.getInstance().getBaseView(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifeCycleBridge.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        LifeCycleBridge.onActivityPause(this);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LifeCycleBridge.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        LifeCycleBridge.onActivityDestroy(this);
        super.onDestroy();
    }
}
