/*
 * Static helpers for Android process, intent and permission checks, display sizes, bitmap loading
 * and resource lookup, plus the immersive system-UI flag set. XGarreRoPlayerActivity takes screen
 * sizes and immersive flags from here. XGarreRoSplash loads its drawables through getResourceID
 * and getImageFromResource.
 */
package com.garrero.libbase;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;

import java.io.InputStream;
import java.util.List;

public class XGarreRoUtil {
    /**
     * Returns 1 if the first process whose name equals packageName is foreground, and 0 if it runs
     * with any other importance. Returns -1 if none matches or the process list is null.
     */
    public static int IsAppAlive(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
        if(appProcessInfos == null) return -1;
        for(int i = 0; i < appProcessInfos.size(); i++) {
            ActivityManager.RunningAppProcessInfo appProcessInfo = appProcessInfos.get(i);
            if(appProcessInfo.processName.equals(packageName)) {
                if(appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.i("yygx", String.format("the %s is running foreground",packageName));
                    return 1;
                }else{
                    Log.i("yygx", String.format("the %s is running", packageName));
                    return 0;
                }
            }
        }
        Log.i("yygx", String.format("the %s is not running", packageName));
        return -1;
    }

    /**
     * True when at least one activity resolves an ACTION_VIEW intent for the URI; flag 0 applies
     * no extra match filter.
     */
    public static boolean IsIntentSafe(Activity activity, Uri pickerInitialUri){
        Intent tryRun = new Intent(Intent.ACTION_VIEW, pickerInitialUri);
        PackageManager packageMng = activity.getPackageManager();
        List<ResolveInfo> acts = packageMng.queryIntentActivities(tryRun, 0);
        boolean isSafe = acts.size() > 0;
        return isSafe;
    }

    /**
     * Context.checkSelfPermission needs API 23 or later.
     */
    public static boolean checkPermission(Context context, String key) {
        return context.checkSelfPermission(key) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 直接获取到的屏幕的宽高。
     */
    public static Point getDeviceRect(Activity activity) {
        // Full physical display size in pixels, including areas taken by system bars.
        Point point = new Point();
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getRealMetrics(metrics);
        point.x = metrics.widthPixels;
        point.y = metrics.heightPixels;
        return point;
    }

    /**
     * 获取显示的宽高
     */
    public static Point getDisplayRect(Activity activity) {
        // Also the full real display size, read directly into a Point.
        Point point = new Point();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getRealSize(point);
        return point;
    }

    /**
     * Returns null when the asset cannot be opened or decoded, after printing the stack trace.
     */
    public static Bitmap getImageFromAsset(Context context, String strName) {
        AssetManager assetManager = context.getResources().getAssets();
        InputStream istr = null;
        Bitmap bmp = null;
        try {
            istr = assetManager.open(strName);
            bmp = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Returns null on failure, for example with resId 0 from a missing name. The stream is closed
     * in its own try, so a close error does not discard the decoded bitmap.
     */
    public static Bitmap getImageFromResource(Context context, int resId) {
        InputStream istr = null;
        Bitmap bmp = null;
        try {
            istr = context.getResources().openRawResource(resId);
            bmp = BitmapFactory.decodeStream(istr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (istr != null) {
            try {
                istr.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bmp;
    }

    public static int getResourceID(Context context, String type, String name) {
        // Returns 0 when no resource matches the name and type in this package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * 获取显示的宽高。
     */
    public static Point getScreenSize(Activity activity) {
        Log.i("yygx", "---->device isInMultiWindowMode = " + activity.isInMultiWindowMode() + " | isInPictureInPictureMode=" + activity.isInPictureInPictureMode());
        // In split-screen or picture-in-picture, the window's dp size is converted to pixels at
        // densityDpi / 160, rounded half up. Example: 420 dpi gives 2.625, so 411 dp becomes
        // (int)(1078.875 + 0.5) = 1079. Otherwise the whole device size is returned.
        if (activity.isInMultiWindowMode() || activity.isInPictureInPictureMode()) {
            // 根据分辨率把dp转换成pix
            float dd = activity.getResources().getConfiguration().densityDpi;
            float dp = dd / (float)DisplayMetrics.DENSITY_DEFAULT;
            int dw = activity.getResources().getConfiguration().screenWidthDp;
            int dh = activity.getResources().getConfiguration().screenHeightDp;
            return new Point((int)(dw * dp + 0.5f), (int)(dh * dp + 0.5f));
        }else {
            return getDeviceRect(activity);
        }
    }

    public static int GetViewVisibility() {
        // Lays content behind the status and navigation bars and hides both. With sticky
        // immersive, a swipe shows the bars only transiently.
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }
}
