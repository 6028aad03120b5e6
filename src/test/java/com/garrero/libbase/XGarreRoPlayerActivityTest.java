/*
 * Robolectric tests that start XGarreRoPlayerActivity and drive it through the static
 * AndroidToUnity entry points, reading the replies meant for Unity from UnityPlayer.SENT. Each
 * test starts with a cleared SENT list, a null media monitor instance and a freshly set-up
 * activity. Messages separate fields with {#t#} and mark an empty field with {null}. Calls queued
 * by CallMethod run only once the main looper is idled, while GetNativeData answers at once.
 */
package com.garrero.libbase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import com.unity3d.player.AndroidToUnity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The player activity as Android starts it and Unity drives it through AndroidToUnity. */
@RunWith(RobolectricTestRunner.class)
public class XGarreRoPlayerActivityTest {
    ActivityController<XGarreRoPlayerActivity> controller;
    XGarreRoPlayerActivity activity;

    @Before
    public void start() {
        // SENT and the media monitor instance are static, so without this reset one test's
        // messages and screenshot watch would leak into the next.
        UnityPlayer.SENT.clear();
        XGarreRoMediaMonitor._instance = null;
        controller = Robolectric.buildActivity(XGarreRoPlayerActivity.class).setup();
        activity = controller.get();
    }

    /** What reached RehtGame.OnNativeMessage. */
    static List<String> toUnity() {
        List<String> out = new ArrayList<>();
        // Each record holds the target object, the method and the message at indexes 0, 1 and 2,
        // and only messages for RehtGame.OnNativeMessage are kept.
        for (String[] m : UnityPlayer.SENT) {
            if (m[0].equals("RehtGame") && m[1].equals("OnNativeMessage")) out.add(m[2]);
        }
        return out;
    }

    /** The splash runs on Timer threads in real time; this idles the main looper until cond holds. */
    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // At most 300 rounds of 20 ms each, about six seconds, before the final assert fails.
        for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(cond.getAsBoolean());
    }

    @Test
    public void splashShowsLogoThenWarningUntilGameReady() throws Exception {
        // Checked right after onCreate: the logo's timer runs in real time from there.
        XGarreRoSplash splash = Robolectric.buildActivity(XGarreRoPlayerActivity.class).create().get()._splash;
        assertEquals(0, splash.GetPlayIndex());
        assertTrue(splash._layout.getParent() instanceof UnityPlayer);
        assertEquals(64, ((BitmapDrawable) splash._imageView.getDrawable()).getBitmap().getWidth());

        // The splash moves from the logo at index 0 to the warning at index 1. It stays there,
        // finished but still attached to the player, until Unity sends GameReady.
        waitFor(() -> splash._actIdx == XGarreRoSplash.ACT_WARN && splash._playState == XGarreRoSplash.STATE_FINISHED);
        assertEquals(1, splash.GetPlayIndex());
        assertTrue(splash._layout.getParent() instanceof UnityPlayer);

        AndroidToUnity.CallMethod("GameReady");
        waitFor(() -> splash._layout == null);
    }

    /** A player whose hooks record what Unity's calls turned into. */
    public static class RecordingPlayer extends XGarreRoPlayerActivity {
        final List<String[]> calls = new ArrayList<>();

        @Override
        protected void OnGarreRoHandlerCall(String funKey, String[] params) {
            // The recorded params carry the function name at index 0, as the assertion in the test
            // below shows. The super call keeps the normal handling.
            calls.add(params);
            super.OnGarreRoHandlerCall(funKey, params);
        }

        @Override
        protected String GetNativeData(String key, String[] params) {
            // Encodes the key, the number of params and whether the second param is empty, so the
            // test can check how the request string was split.
            return key + ":" + params.length + ":" + params[1].isEmpty();
        }
    }

    @Test
    public void callMethodRunsOnTheMainLooperAndGetNativeDataAnswersAtOnce() {
        RecordingPlayer player = Robolectric.buildActivity(RecordingPlayer.class).setup().get();

        // The {null} field must arrive as an empty string, and nothing runs until the looper is
        // idled.
        AndroidToUnity.CallMethod("OnUnityAwakeExecute{#t#}{null}{#t#}b");
        assertTrue(player.calls.isEmpty());
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new String[]{"OnUnityAwakeExecute", "", "b"}, player.calls.get(0));

        assertEquals("Level:3:true", AndroidToUnity.GetNativeData("Level{#t#}{null}{#t#}x"));
        // An empty request still gets an empty string back.
        assertEquals("", AndroidToUnity.GetNativeData(""));
    }

    @Test
    public void doRequestPermissionAsksTheSystemAndOffersSettingsOnDenial() {
        // The fields after the name are guid, Obj, Fun, the camera permission and an empty field;
        // only the permission is checked below.
        AndroidToUnity.CallMethod("DoRequestPermission{#t#}guid{#t#}Obj{#t#}Fun{#t#}" + Manifest.permission.CAMERA + "{#t#}{null}");
        ShadowLooper.idleMainLooper();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(XGarreRoPermissionUtil.CODE_MULTI_PERMISSION, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);

        // A denial is answered by showing a dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aPermissionOutsideTheListIsAskedWithTheMultiCodeAndAnEmptyAnswerGrantsNothing() {
        List<Integer> granted = new ArrayList<>();
        // Both the activity's callback and the one passed to requestPermission add to the same
        // list, so a grant through either would show up.
        activity._permissionGrantCb = granted::add;
        XGarreRoPermissionUtil.requestPermission(activity, Manifest.permission.RECORD_AUDIO, "Mic|||OK|||Cancel", granted::add);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(XGarreRoPermissionUtil.CODE_MULTI_PERMISSION, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);

        // the request was interrupted: Android answers with empty arrays
        activity.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertTrue(granted.isEmpty());
    }

    @Test
    public void sysShotWatchReportsNewScreenshotsWhileOnAndResumed() {
        // Registers the fake under the authority "media", the one the images collection URI uses.
        FakeMediaProvider media = Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        String dir = "/storage/emulated/0/Pictures/Screenshots/";
        AndroidToUnity.CallMethod("DoSysShotWatch{#t#}true");
        ShadowLooper.idleMainLooper();

        add(media, dir + "Screenshot_1.png");
        // A file outside the screenshots folder is not reported.
        add(media, "/storage/emulated/0/DCIM/Camera/IMG_2.jpg");
        assertEquals(List.of("OnSysShotWatch{#t#}" + dir + "Screenshot_1.png"), toUnity());

        controller.pause();
        // An image added while the activity is paused is not reported, even after it resumes.
        add(media, dir + "Screenshot_3.png");
        controller.resume();
        add(media, dir + "Screenshot_4.png");
        assertEquals(List.of("OnSysShotWatch{#t#}" + dir + "Screenshot_1.png", "OnSysShotWatch{#t#}" + dir + "Screenshot_4.png"), toUnity());

        AndroidToUnity.CallMethod("DoSysShotWatch{#t#}false");
        ShadowLooper.idleMainLooper();
        // Once the watch is switched off, no further message is sent.
        add(media, dir + "Screenshot_5.png");
        assertEquals(2, toUnity().size());
    }

    static void add(FakeMediaProvider media, String path) {
        media.addImage(path);
        // Idling lets the change notification reach the observer before the next assertion.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void configurationChangeReportsTheNewScreenSizeOnce() {
        Point before = new Point(activity.GetScreenSize());
        // Switching to landscape gives a different screen size, so the report reflects a real
        // change.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // The activity handles the change itself rather than being recreated.
        assertSame(activity, controller.get());

        Point after = XGarreRoUtil.getScreenSize(activity);
        assertFalse(before.equals(after));
        assertEquals(List.of("OnScreenResize{#t#}" + after.x + "{#t#}" + after.y), toUnity());

        // A second change with no new size sends no second report.
        controller.configurationChange();
        assertEquals(1, toUnity().size());
    }
}
