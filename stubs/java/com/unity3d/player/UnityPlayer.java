// Stand-in for the Unity Android player view (com.unity3d.player.UnityPlayer): a FrameLayout that hosts
// the game; UnitySendMessage prints what reaches the engine and keeps it in SENT for the example and tests.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer extends FrameLayout {
    /** The activity that hosts the player, set when the player is made, as the engine does. */
    public static Activity currentActivity;

    /** Every message that reached the engine, in order: {gameObject, methodName, message}. */
    public static final List<String[]> SENT = new CopyOnWriteArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        SENT.add(new String[]{gameObject, methodName, message});
        System.out.println("[Unity] " + gameObject + "." + methodName + "(" + message + ")");
    }
}
