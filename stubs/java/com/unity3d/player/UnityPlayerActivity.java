// Stand-in for the Unity player activity (com.unity3d.player.UnityPlayerActivity, the build with startUnity()):
// it makes the UnityPlayer in onCreate and shows it as the content; startUnity() starts the engine.
package com.unity3d.player;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class UnityPlayerActivity extends AppCompatActivity {
    protected UnityPlayer mUnityPlayer;
    protected boolean mUnityStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    /** Starts the engine in the player; a second call does nothing. */
    public void startUnity() {
        if (mUnityStarted) return;
        mUnityStarted = true;
        System.out.println("[Unity] player started");
    }
}
