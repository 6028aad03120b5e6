/*
 * Calls the static methods of AndroidToUnity while an XGarreRoPlayerActivity, set up in start, is
 * the running activity, and checks the strings and flags they return and their effects on the
 * window, toasts, alarms, notifications, media store and web view. Messages sent to Unity are
 * recorded in UnityPlayer.SENT, cleared before each test, and toUnity keeps only those for
 * RehtGame's OnNativeMessage. Some calls do their work on the main looper, so tests idle it or
 * poll the toast text before asserting.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.garrero.libbase.FakeMediaProvider;
import com.garrero.libbase.XGarreRoMediaUtil;
import com.garrero.libbase.XGarreRoPlayerActivity;
import com.norneto.zd.ZdApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Unity's calls into AndroidToUnity, made on the player activity that Android started. */
@RunWith(RobolectricTestRunner.class)
public class AndroidToUnityTest {
    Application app;
    XGarreRoPlayerActivity activity;

    @Before
    public void start() {
        // Cleared first so that toUnity only sees messages sent during this test.
        UnityPlayer.SENT.clear();
        app = RuntimeEnvironment.getApplication();
        // setup() drives the activity through create, start and resume before any call is made.
        activity = Robolectric.buildActivity(XGarreRoPlayerActivity.class).setup().get();
    }

    /**
     * Each recorded entry is an array of target object, method and message; only the message text
     * is kept, in send order.
     */
    static List<String> toUnity() {
        List<String> out = new ArrayList<>();
        for (String[] m : UnityPlayer.SENT) {
            if (m[0].equals("RehtGame") && m[1].equals("OnNativeMessage")) out.add(m[2]);
        }
        return out;
    }

    @Test
    public void infoGettersDescribeTheAppAndDevice() throws Exception {
        assertTrue(AndroidToUnity.GetApplicationContent() instanceof ZdApplication);
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), AndroidToUnity.GetApiLevel());
        assertEquals("Solraren Game", AndroidToUnity.GetAppName());
        // The version ends with "|" and a number.
        assertTrue(AndroidToUnity.GetAppVersion().matches(".*\\|\\d+"));
        assertEquals("com.solraren.sdk", AndroidToUnity.GetPackageName());
        // The limit of -1 keeps empty trailing fields, so three parts are counted even when the
        // last field is empty.
        assertEquals(3, AndroidToUnity.GetDeviceInfo().split("\\|,", -1).length);
        assertTrue(AndroidToUnity.GetDiskSpaceFreeSize(Files.createTempDirectory("d").toString()).matches("\\d+"));
        assertEquals("enUS", AndroidToUnity.GetPreferredLanguage());
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        // The rect is width and height from getRealSize, joined by "|".
        assertEquals(size.x + "|" + size.y, AndroidToUnity.GetDeviceDisplayRect());
        assertTrue(AndroidToUnity.GetUnityPlayerViewHeight() > 0);
        assertFalse(AndroidToUnity.IsAssetFileExist("no/such/file.txt"));
    }

    /** Robolectric has no process memory figures: this shadow gives 350 MB of PSS. */
    @Implements(ActivityManager.class)
    public static class ShadowMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            // The field is in kilobytes: 350 × 1024 kB is 350 MB.
            info.dalvikPss = 350 * 1024;
            return new Debug.MemoryInfo[]{info};
        }
    }

    @Test
    @Config(shadows = ShadowMemory.class)
    public void memoryStatusIsInWholeMegabytes() {
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        // Traced: 4096 << 20 bytes is 4096 MB; 2048 MB plus 1000 bytes still reports 2048, so
        // values are cut down to whole megabytes; the threshold is 216 and the last field is the
        // 350 MB from ShadowMemory.
        mem.totalMem = 4096L << 20;
        mem.availMem = (2048L << 20) + 1000;
        mem.threshold = 216L << 20;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(mem);
        assertEquals("4096,2048,216,350", AndroidToUnity.GetMemoryStatus());
    }

    @Test
    public void checkPermissionFollowsTheGrantByNameAndByCode() {
        assertFalse(AndroidToUnity.CheckPermission(Manifest.permission.CAMERA));
        assertFalse(AndroidToUnity.CheckPermissionCode(0));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(AndroidToUnity.CheckPermission(Manifest.permission.CAMERA));
        // Code 0 follows the CAMERA grant, while codes 1 and 4 stay false with only CAMERA
        // granted.
        assertTrue(AndroidToUnity.CheckPermissionCode(0));
        assertFalse(AndroidToUnity.CheckPermissionCode(1));
        assertFalse(AndroidToUnity.CheckPermissionCode(4));
    }

    @Test
    public void showToastAndMessageBoxShowTheirText() throws Exception {
        AndroidToUnity.ShowToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        AndroidToUnity.MessageBox("Title", "Body", true);
        // The message box shows its text as a toast that appears later, so the test polls up to
        // 100 times at 20 ms.
        for (int i = 0; i < 100 && !"[Body]Title".equals(ShadowToast.getTextOfLatestToast()); i++) Thread.sleep(20);
        assertEquals("[Body]Title", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notchFitUsesTheCutoutAndReportsItAndUnUseKeepsOut() {
        AndroidToUnity.OnNotchFit("FULL_SCREEN");
        // The notch report is only sent once the main looper runs; its fields, split by "{#t#}",
        // are false, 0, 0 and the manufacturer.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("OnNotchFit{#t#}false{#t#}0{#t#}0{#t#}" + Build.MANUFACTURER), toUnity());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);

        // OnNotchFitUnUse changes the cutout mode without the looper being idled.
        AndroidToUnity.OnNotchFitUnUse();
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    @Test
    public void openAppStoreOpensTheStorePageOnlyWhenAStoreCanShowIt() {
        // With nothing able to resolve the store intent, the call returns false and starts
        // nothing.
        assertFalse(AndroidToUnity.OpenAppStore("", "com.android.vending"));

        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        // The market URI carries the app's own package, although the first argument passed is
        // empty.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.solraren.sdk"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, store);

        assertTrue(AndroidToUnity.OpenAppStore("", "com.android.vending"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.solraren.sdk", started.getDataString());
        assertEquals("com.android.vending", started.getPackage());
    }

    @Test
    public void localNotificationsAreScheduledRemovedAndPostedByTheReceiver() throws Exception {
        // Exact alarms are allowed in this test; the next test covers the case where they are not.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Taken before scheduling, so trigger times are compared against it within 5 s.
        long now = System.currentTimeMillis();

        AndroidToUnity.SetLocalNotification(7, "Energy", "Full again", 60);
        AndroidToUnity.SetRepeatLocalNotification(8, "Daily", "Come back", 30, 3600);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // The shadow lists the repeating alarm, scheduled second, at index 0 and the one-shot at
        // index 1.
        ShadowAlarmManager.ScheduledAlarm once = scheduled.get(1), daily = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, once.getType());
        // 60 seconds given to SetLocalNotification become a trigger 60,000 ms after now.
        assertTrue(Math.abs(once.getTriggerAtMs() - (now + 60_000)) < 5_000);
        assertEquals(3_600_000, daily.getIntervalMs());
        // The alarm's PendingIntent carries the notification index as the "idx" extra.
        assertEquals(7, shadowOf(once.operation).getSavedIntent().getIntExtra("idx", -1));

        AndroidToUnity.RemoveLocalNotification(7);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // The alarm left is the repeating one, due 30 s after now.
        assertEquals(30_000, shadowOf(alarms).getScheduledAlarms().get(0).getTriggerAtMs() - now, 5_000);

        // Firing the repeating alarm and idling the looper lets the receiver post notification 8
        // with the given title and text.
        daily.operation.send();
        ShadowLooper.idleMainLooper();
        Notification posted = shadowOf(notifications).getNotification(8);
        assertEquals("Daily", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", posted.extras.getString(Notification.EXTRA_TEXT));

        // RemoveAllLocalNotifications also clears notifications already posted.
        AndroidToUnity.RemoveAllLocalNotifications();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void withoutTheExactAlarmPermissionARepeatingNotificationIsScheduledAndRemoved() {
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        AlarmManager alarms = app.getSystemService(AlarmManager.class);

        // Even without the exact alarm permission, the repeating alarm is scheduled with the
        // 3,600,000 ms interval.
        AndroidToUnity.SetRepeatLocalNotification(9, "Daily", "Come back", 30, 3600);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(3_600_000, scheduled.get(0).getIntervalMs());

        AndroidToUnity.RemoveLocalNotification(9);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void savePngToPhotoAndSaveVideoFileWriteToTheMediaStore() throws Exception {
        // FakeMediaProvider answers the "media" authority and keeps the inserted rows and their
        // files.
        FakeMediaProvider media = Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        File png = File.createTempFile("shot", ".png");
        // A real drawable resource is copied so the PNG decodes.
        try (InputStream in = app.getResources().openRawResource(com.solraren.sdk.R.drawable.xsplash_logo)) {
            Files.copy(in, png.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        AndroidToUnity.SavePngToPhoto(png.getPath(), "/Pictures/Game/shot.png", "Saved");
        assertEquals(List.of("OnSavePngToPhoto{#t#}true"), toUnity());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // The display name is the last segment of the destination path, and the stored file has
        // content.
        ContentValues photo = media.rows.get(0);
        assertEquals("shot.png", photo.getAsString("_display_name"));
        assertTrue(media.file(photo).length() > 0);

        File video = File.createTempFile("clip", ".mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3, 4, 5});
        // The video is copied byte for byte, five bytes in, five out.
        AndroidToUnity.SaveVideoFile(video.getPath(), "/Game/clip.mp4", "Video saved");
        ContentValues clip = media.rows.get(media.rows.size() - 1);
        assertEquals("clip.mp4", clip.getAsString("_display_name"));
        assertEquals(5, media.file(clip).length());
        assertEquals("Video saved", ShadowToast.getTextOfLatestToast());
        // Only the PNG save sent a Unity message; SaveVideoFile reports through its toast alone.
        assertEquals(1, toUnity().size());
    }

    /** A source that is no image: neither the media store (Android 10 on) nor the path (before it) gets a file. */
    @Test
    public void aPngThatDoesNotDecodeIsNotSavedAndReportsFalse() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decoding it gives null, as on a device
        FakeMediaProvider media = Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        File broken = File.createTempFile("broken", ".png");
        Files.write(broken.toPath(), "not an image".getBytes());

        AndroidToUnity.SavePngToPhoto(broken.getPath(), "/Pictures/Game/broken.png", "Saved");
        // Both the AndroidToUnity call and the XGarreRoMediaUtil call report false, one message
        // each.
        XGarreRoMediaUtil.SaveGarreRoPngToPhoto(broken.getPath(), "/Pictures/Game/broken.png", "Saved");
        assertEquals(List.of("OnSavePngToPhoto{#t#}false", "OnSavePngToPhoto{#t#}false"), toUnity());
        assertTrue(media.rows.isEmpty());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Pictures/Game/broken.png").exists());
    }

    @Test
    public void webViewIsCreatedOverThePlayerLoadedPlacedShownAndDestroyed() {
        // The web view is added as a child of the player view, the first child of the content
        // view, so the loop searches that group.
        AndroidToUnity.WebViewCreate();
        ViewGroup player = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        WebView web = null;
        for (int i = 0; i < player.getChildCount(); i++) {
            if (player.getChildAt(i) instanceof WebView) web = (WebView) player.getChildAt(i);
        }
        assertNotNull(web);

        AndroidToUnity.WebViewLoadUrl("file:///android_asset/notice.html");
        assertEquals("file:///android_asset/notice.html", shadowOf(web).getLastLoadedUrl());
        // Margins are given in the order left, top, right, bottom.
        AndroidToUnity.WebViewSetMargins(10, 20, 30, 40);
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) web.getLayoutParams();
        assertEquals(List.of(10, 20, 30, 40), List.of(p.leftMargin, p.topMargin, p.rightMargin, p.bottomMargin));
        AndroidToUnity.WebViewSetVisibility(false);
        assertEquals(View.GONE, web.getVisibility());
        AndroidToUnity.WebViewSetVisibility(true);
        assertEquals(View.VISIBLE, web.getVisibility());

        // Destroying both detaches the view from its parent and calls destroy on it.
        AndroidToUnity.WebViewDestroy();
        assertEquals(null, web.getParent());
        assertTrue(shadowOf(web).wasDestroyCalled());
    }
}
