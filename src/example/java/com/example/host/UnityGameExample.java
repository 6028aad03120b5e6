package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.view.ViewGroup;

import com.garrero.libbase.XGarreRoPlayerActivity;
import com.unity3d.player.AndroidToUnity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays Unity's part: Android starts the player activity, then the game calls the AndroidToUnity
 * statics as its C# scripts do, and this prints what came back to Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

    @Test
    public void run() throws Exception {
        XGarreRoPlayerActivity activity = Robolectric.buildActivity(XGarreRoPlayerActivity.class).setup().get();
        System.out.println("== player activity started: " + activity.getClass().getName());

        // Unity's scripts wake up.
        AndroidToUnity.CallMethod("OnUnityAwakeExecute");
        AndroidToUnity.CallMethod("OnUnityStartExecute");
        ShadowLooper.idleMainLooper();

        System.out.println("== info getters");
        System.out.println("GetApiLevel          = " + AndroidToUnity.GetApiLevel());
        System.out.println("GetAppName           = " + AndroidToUnity.GetAppName());
        System.out.println("GetAppVersion        = " + AndroidToUnity.GetAppVersion());
        System.out.println("GetPackageName       = " + AndroidToUnity.GetPackageName());
        System.out.println("GetDeviceInfo        = " + AndroidToUnity.GetDeviceInfo());
        System.out.println("GetPreferredLanguage = " + AndroidToUnity.GetPreferredLanguage());
        System.out.println("GetDeviceDisplayRect = " + AndroidToUnity.GetDeviceDisplayRect());
        System.out.println("GetNativeData        = \"" + AndroidToUnity.GetNativeData("Channel{#t#}{null}") + "\"");

        System.out.println("== the game fits itself to the display cutout");
        AndroidToUnity.OnNotchFit("FULL_SCREEN");
        ShadowLooper.idleMainLooper();

        System.out.println("== the game is loaded: GameReady closes the splash after logo and warning");
        ViewGroup player = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("views over the player = " + player.getChildCount() + " (the splash)");
        AndroidToUnity.CallMethod("GameReady");
        // The splash steps run on timers in real time: logo 1 s, fade, warning 2 s, fade.
        for (int i = 0; i < 300 && player.getChildCount() > 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        System.out.println("views over the player = " + player.getChildCount() + " (splash closed)");

        System.out.println("== a local notification in 60 s, fired now");
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        AndroidToUnity.SetLocalNotification(1, "Energy", "Your energy is full", 60);
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getNotification(1);
        System.out.println("posted notification  = " + n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT));

        System.out.println("== what UnitySendMessage received");
        for (String[] m : UnityPlayer.SENT) {
            System.out.println(m[0] + "." + m[1] + " <- " + m[2]);
        }
    }
}
