/*
 * Bridges a Unity game and the Android host through static methods: Unity calls them by name, and
 * events go back through SendMessageToUnity or SendCpMessageToUnity. In both directions several
 * strings travel as one, joined with the {#t#} separator by MessageEncode and split again by
 * MessageDecode. The application context and player activity live in static fields that
 * SetApplicationContent and SetActivity must fill first; while they are null, many methods return
 * early or return empty values. Local notifications are scheduled and cancelled through
 * AlarmManager, using broadcast PendingIntents keyed by a caller-supplied integer.
 */
package com.unity3d.player;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import com.wcl.notchfit.NotchFit;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.args.NotchScreenType;
import com.wcl.notchfit.core.OnNotchCallBack;
import com.garrero.libbase.XGarreRoAlarmReceiver;
import com.garrero.libbase.XGarreRoMediaUtil;
import com.garrero.libbase.XGarreRoPermissionUtil;
import com.garrero.libbase.XGarreRoPlayerActivity;
import com.garrero.libbase.XGarreRoUtil;
import com.garrero.libbase.XGarreRoWebViewImpl;
import com.valderia.core.utils.app.ThreadUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.UUID;

public class AndroidToUnity {

    /**
     * Set by SetApplicationContent; used for package queries, system services and toasts, so those
     * calls need it set first.
     */
    static Context _applicationContext; //application
    /**
     * Set by SetActivity; receives decoded calls from CallMethod and GetNativeData, and serves as
     * the context for alarms and notch handling.
     */
    static XGarreRoPlayerActivity _activity; //player activity

    /**
     * Shared by the scheduling and cancelling intents so that RemoveLocalNotification builds an
     * intent that matches the one the alarm was set with.
     */
    protected static String NOTIFICATION_ACTION = "com.garrero.libbase.notification"; //消息广播

    /**
     * Marker that MessageDecode turns into an empty string, so a field can be sent as empty
     * without being lost in the split.
     */
    static String _splitEmpty = "{null}";
    static String _splitToken = "{#t#}"; //分隔标识
    /**
     * Regex-escaped form of _splitToken, because String.split takes a regular expression and
     * braces are metacharacters there.
     */
    static String _splitTokenReg = "\\{#t#\\}"; //分隔正则

    //////////////////////////////////////////////
    //  对外
    //////////////////////////////////////////////

    /**
     * unity->native 接口
     * @param value
     */
    public static void CallMethod(String value) {
        // Without an activity there is nowhere to route the call, so it is silently dropped.
        if(_activity == null) {
            return;
        }

        // Splits the packed string into arguments, e.g. "Login{#t#}abc" becomes ["Login", "abc"];
        // a null or empty value yields null and the call is dropped.
        String []args = AndroidToUnity.MessageDecode(value);
        if(args == null || args.length == 0) {
            return;
        }

        //call
        _activity.OnGarreRoCallMethod(args);
    }

    /**
     * 检测权限
     * @param permissionName
     * @return
     */
    public static boolean CheckPermission(String permissionName) {
        if(_applicationContext == null)
            return false;
        return XGarreRoUtil.checkPermission(_applicationContext,  permissionName);
    }

    /**
     * 检测权限
     * @param code
     * @return
     */
    public static boolean CheckPermissionCode(int code)
    {
        if(_applicationContext == null)
            return false;

        // Maps the numeric code to a permission name; an unknown code gives null, which is
        // reported as not granted.
        String permissionName = XGarreRoPermissionUtil.GetPermissionName(code);
        if(permissionName == null)
            return false;

        return XGarreRoUtil.checkPermission(_applicationContext, permissionName);
    }

    /**
     * get activity
     * @return
     */
    public static XGarreRoPlayerActivity GetActivity() {
        return _activity;
    }

    //获取Api Level
    public static String GetApiLevel() {
        // Returned as a string, e.g. API 33 gives "33".
        return Build.VERSION.SDK_INT + "";
    }

    //app 的名称
    public static String GetAppName() {
        // The catch also covers a null context, so the method returns "" instead of throwing.
        try {
            PackageManager packageManager = _applicationContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(_applicationContext.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            // Resolves the label resource id to text.
            return _applicationContext.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //GetAppVersion
    public static String GetAppVersion() {
        try {
            PackageManager packageManager = _applicationContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(_applicationContext.getPackageName(), 0);
            String name = packageInfo.versionName;
            String code = packageInfo.versionCode + "";

            // Produces "name|code", e.g. "1.2.3|45"; the caller splits on the pipe.
            return name + "|" + code;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //application context
    public static Context GetApplicationContent() {
        return _applicationContext;
    }

    /**
     * 获取 Unity 显示尺寸
     * @return x| y
     */
    public static String GetDeviceDisplayRect() {
        Point p = _activity.GetScreenSize();
        // Produces "width|height" from the activity's screen size, e.g. "1080|2400"; needs
        // SetActivity to have run.
        return String.format("%s|%s", p.x, p.y);
    }

    /**
     * 获取设备信息
     * @return
     */
    public static String GetDeviceInfo(){
        String model = Build.MODEL;
        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;

        // The separator is "|," rather than "|", so the result looks like "M|,B|,F"; null build
        // fields become empty strings, which keeps three fields in the output.
        return String.format("%s|,%s|,%s",
                model == null ? "" : model,
                brand == null ? "" : brand,
                manufacturer == null ? "" : manufacturer);
    }

    //获取硬盘空间
    public static String GetDiskSpaceFreeSize(String path) {
        try {
            StatFs stat = new StatFs(path);
            long availableSpace = stat.getAvailableBytes();
            // Integer division truncates to whole megabytes, e.g. 5,500,000,000 bytes gives
            // "5245"; a bad path makes StatFs throw, which the catch turns into "".
            return String.format("%d", availableSpace / (1024 * 1024));
        } catch (Throwable e) {
            return "";
        }
    }

    //获取Imei
    public static String GetImei() {
        return "";
    }

    //Get Mac Address
    public static String GetMacAddress(){
        return "";
    }

    /**
     * 获取内存状态 (MB)
     * @return total,avail,threshold,本进程 pss
     */
    public static String GetMemoryStatus() {
        // Needs SetApplicationContent to have run, since there is no null check here.
        ActivityManager activityManager = (ActivityManager) _applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        // MemoryInfo reports bytes, so dividing by 1048576 gives megabytes.
        double availMem = memoryInfo.availMem / 1048576.0;
        double threshold = memoryInfo.threshold / 1048576.0;
        double totalMem = memoryInfo.totalMem / 1048576.0;

        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        // Fills processInfo with this process's pid, which is then used to query its memory.
        ActivityManager.getMyMemoryState(processInfo);
        int[] pids = {processInfo.pid};
        // getTotalPss reports kilobytes, so dividing by 1024 gives megabytes.
        double processMem = activityManager.getProcessMemoryInfo(pids)[0].getTotalPss() / 1024.0;

        // Each value is truncated to an int and joined with commas as "total,avail,threshold,pss",
        // e.g. "7680,2310,216,412".
        return String.format("%d,%d,%d,%d", (int) totalMem, (int) availMem, (int) threshold, (int) processMem);
    }

    //GetNativeData
    public static String GetNativeData(String value) {
        if(_activity == null) {
            return "";
        }

        // Uses the same decoding as CallMethod, but the activity's string answer is passed back to
        // Unity directly.
        String []args = AndroidToUnity.MessageDecode(value);
        if(args == null || args.length == 0) {
            return "";
        }

        return _activity.OnGarreRoGetNativeData(args);
    }

    //GetNetworkState
    public static int GetNetworkState()
    {
        return 0;
    }

    /**
     * 获取包名
     * @return
     */
    public static String GetPackageName() {
        try {
            PackageManager packageManager = _applicationContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(_applicationContext.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取当前语言
    public static String GetPreferredLanguage() {
        // Language and country are joined with no separator, e.g. "en" and "US" give "enUS"; a
        // locale without a country gives just "en".
        String lim = Locale.getDefault().getLanguage() + Locale.getDefault().getCountry();
        return lim;
    }

    /**
     * 获取UUID
     * @return
     */
    public static String GetUUID() {
        // A fresh random value on every call, so the result is not stable across calls.
        return UUID.randomUUID().toString();
    }

    //unity player height
    public static int GetUnityPlayerViewHeight() {
        return _activity.GetUnityViewRect().height();
    }

    //是否存在资源文件
    public static boolean IsAssetFileExist(String fileName) {
        if(_activity == null)
            return false;

        AssetManager assetManager = _activity.getResources().getAssets();
        try {
            //检测是否有资源文件
            InputStream is = assetManager.open(fileName);
            is.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    //Toast
    public static void MessageBox(String title, String msg, boolean isShort)
    {
        String clone_0 = new String(title);
        String clone_1 = new String(msg);
        // The toast text puts the message first in brackets, then the title, e.g. title "Err" and
        // msg "x" give "[x]Err".
        final String s = "[" + clone_1 + "]" + clone_0;
        if(isShort) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Toast needs a Looper on the calling thread, so the toast is shown on the
                    // main thread, whose Looper is always running.
                    Toast.makeText(_applicationContext, s, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(_applicationContext, s, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    //notch
    public static void OnNotchFit(String strNotchScreenType) {
        // Notch adjustment touches the window, so it is posted to the UI thread of the activity
        // UnityPlayer holds.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NotchScreenType notchScreenType;
                try {
                    // valueOf throws for a null string or an unknown name; either case falls back
                    // to FULL_SCREEN.
                    notchScreenType = NotchScreenType.valueOf(strNotchScreenType);
                } catch (Exception e) {
                    notchScreenType = NotchScreenType.FULL_SCREEN;
                }

                Log.i("yygx", "NotchScreenType=" + notchScreenType.name());
                NotchFit.fit(_activity, notchScreenType, new OnNotchCallBack() {
                    @Override
                    public void onNotchReady(NotchProperty notchProperty) {
                        // The callback reports back to Unity as "OnNotchFit" plus four fields:
                        // enabled flag, width, height and manufacturer.
                        String isEnable = Boolean.toString(notchProperty.isNotchEnable());
                        String w = Integer.toString(notchProperty.getNotchWidth());
                        String h = Integer.toString(notchProperty.getNotchHeight());
                        String m = notchProperty.getManufacturer();
                        AndroidToUnity.SendMessageToUnity("OnNotchFit", isEnable, w, h, m);
                    }
                });
                // Runs right after NotchFit.fit is called, still on the UI thread.
                _activity.SetWidowAttribute();
            }
        });


    }

    public static void OnNotchFitUnUse() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NotchFit.fitUnUse(_activity);
            }
        });
    }

    /**
     * 打开应用评价
     * @param appid      appid
     * @param packageName 包名
     * @return
     */
    public static boolean OpenAppStore(String appid, String packageName)
    {
        if(_activity == null) {
            return false;
        }

        // An empty or null appid falls back to this app's own package, so the store opens this
        // app's page.
        String aid = (appid == null || appid.length() == 0) ?  _applicationContext.getPackageName() : appid;
        String url = String.format("market://details?id=%s", aid);

        Uri uri = Uri.parse(url);
        // Returns false without starting anything when this check on the market URI fails.
        if(!XGarreRoUtil.IsIntentSafe(_activity, uri)) {
            return false;   //没有应用市场的处理
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the store open in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            //指定包名
            if (packageName != null && packageName.length() > 0) {
                // Pins the intent to one store app when a package is given; otherwise the system
                // picks the handler.
                intent.setPackage(packageName);
            }

            _activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    //移除所有推送通知
    public static void RemoveAllLocalNotifications() {

        //application context 没有初始化
        if(_applicationContext == null) {
            return;
        }

        Log.i("yygx", "--> RemoveAllLocalNotifications");

        NotificationManager notificationManager = (NotificationManager) _applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes notifications already posted; alarms still pending are cancelled separately
        // through RemoveLocalNotification.
        notificationManager.cancelAll();

    }

    //移除单个通知
    public static void RemoveLocalNotification(int key) {
        //没有初始化activity
        if(_activity == null)
            return;

        Log.i("yygx", "--> RemoveLocalNotification");


        //alarm
        AlarmManager alarmMgr = (AlarmManager)_activity.getSystemService(Context.ALARM_SERVICE);

        //移除指定 intent
        Intent targetIntent = new Intent(_activity, XGarreRoAlarmReceiver.class);
        targetIntent.setAction(NOTIFICATION_ACTION);

        //pendingIntent
        PendingIntent pendingIntent = null;

        // support >= API 31
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Rebuilds a PendingIntent equal to the scheduled one (same request code key,
            // component and action; extras do not count in the match), so cancel removes that
            // alarm. API 31+ requires an explicit mutability flag, hence FLAG_IMMUTABLE.
            pendingIntent = PendingIntent.getBroadcast(_activity, key, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(_activity, key, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        alarmMgr.cancel(pendingIntent);
    }

    /**
     * 保存png图片到多媒体
     */
    public static void SavePngToPhoto(String filename, String albumName, String description)
    {
        // From API 29 the Q-suffixed variant is used; older devices take the other path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            XGarreRoMediaUtil.SaveGarreRoPngToPhoto_Q(filename, albumName, description);
        }
        else
        {
            XGarreRoMediaUtil.SaveGarreRoPngToPhoto(filename, albumName, description);
        }
    }

    /**
     * 保存视频
     * @param filename
     * @param albumName
     * @param description
     */
    public static void SaveVideoFile(String filename, String albumName, String description)
    {
        // Same API 29 split as SavePngToPhoto, for video files.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            XGarreRoMediaUtil.SaveGarreRoVideoFile_Q(filename, albumName, description);
        } else {
            XGarreRoMediaUtil.SaveGarreRoVideoFile(filename, albumName, description);
        }
    }

    /**
     * 发送消息
     * @param message
     * @param strings
     */
    public static void SendCpMessageToUnity(String message, String... strings) {
        String result = MessageEncode(message, strings);
        // Sends the encoded string to the "RehtGame" object's OnCpNativeMessage method;
        // SendMessageToUnity uses the same object but OnNativeMessage.
        UnityPlayer.UnitySendMessage("RehtGame", "OnCpNativeMessage", result);
    }

    /**
     * 发送消息
     * @param message
     * @param strings
     */
    public static void SendMessageToUnity(String message,String... strings) {
        // E.g. ("OnNotchFit", "true", "80", "30", "M") encodes to
        // "OnNotchFit{#t#}true{#t#}80{#t#}30{#t#}M".
        String result = MessageEncode(message, strings);
        UnityPlayer.UnitySendMessage("RehtGame", "OnNativeMessage", result);
    }

    /**
     * 设置player activity
     * @param activity
     */
    public static void SetActivity(XGarreRoPlayerActivity activity)  {
        _activity = activity;
    }

    /**
     * 设置 application content
     * @param context
     */
    public static void SetApplicationContent(Context context) {
        _applicationContext = context;
    }

    //设置推送通知
    public static void SetLocalNotification(int nKey, String title, String content, int second) {
        //没有初始化activity
        if(_activity == null)
            return;

        // Logs every argument for each scheduling call.
        Log.i("yygx", "--> SetLocalNotification " + nKey + "|" + title + " |" + content + "|" + second);

        //alarm
        AlarmManager alarmMgr = (AlarmManager)_activity.getSystemService(Context.ALARM_SERVICE);

        int nApiLevel = Build.VERSION.SDK_INT;

        //在安卓12以上, 需要检测权限.
        if (nApiLevel >= Build.VERSION_CODES.S && !alarmMgr.canScheduleExactAlarms()) {
            Log.i("Unity", "没有闹钟权限!");
            return;
        }

        //intent
        Intent targetIntent = new Intent(_activity, XGarreRoAlarmReceiver.class);
        targetIntent.setAction(NOTIFICATION_ACTION);
        // Lets the broadcast reach the receiver even if the app is in a stopped state.
        targetIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        targetIntent.putExtra("title", title);
        targetIntent.putExtra("msg", content);
        // The key is stored as the notification id and is also the PendingIntent request code, so
        // each key holds at most one pending alarm.
        targetIntent.putExtra("idx", nKey); //通知 Id

        //延迟毫秒数
        final long iTICK = second * 1000L;

        //pendingIntent
        PendingIntent pendingIntent = null;

        // support >= API 31
        if (nApiLevel >= Build.VERSION_CODES.S) {
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
            // key, so rescheduling a key updates its title and text.
            pendingIntent = PendingIntent.getBroadcast(_activity, nKey, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(_activity, nKey, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // RTC_WAKEUP counts from wall-clock time and wakes the device, e.g. second = 60 fires
        // about one minute from now.
        alarmMgr.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + iTICK, pendingIntent);
    }

    //设置周期推送通知
    public static void SetRepeatLocalNotification(int nKey, String title, String content, int second, int period) {
        //没有初始化activity
        if(_activity == null)
            return;

        Log.i("yygx", "--> SetRepeatLocalNotification " + nKey + "|" + title + " |" + content + "|" + second + "|" + period);

        //alarm
        AlarmManager alarmMgr = (AlarmManager)_activity.getSystemService(Context.ALARM_SERVICE);

        int nApiLevel = Build.VERSION.SDK_INT;

        //intent
        Intent targetIntent = new Intent(_activity, XGarreRoAlarmReceiver.class);
        targetIntent.setAction(NOTIFICATION_ACTION);
        targetIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        targetIntent.putExtra("title", title);
        targetIntent.putExtra("msg", content);
        targetIntent.putExtra("idx", nKey); //通知 Id

        //tick
        final long iTick = second * 1000L;
        // Period in milliseconds, e.g. 3600 seconds gives 3,600,000.
        final  long iPeriod = period * 1000L; //周期间隔

        //pendingIntent
        PendingIntent pendingIntent = null;

        // support >= API 31
        if (nApiLevel >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(_activity, nKey, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(_activity, nKey, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Inexact repeating alarms are not subject to the exact-alarm permission check above; the
        // system may shift each firing to batch alarms.
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + iTick, iPeriod, pendingIntent);
    }

    public static void ShowToast(String value) {
        if(_activity == null) {
            return;
        }

        // Shown on the calling thread, unlike MessageBox, which posts its toast to the main
        // thread.
        Toast toast = Toast.makeText(_applicationContext, value, Toast.LENGTH_SHORT);
        toast.show();
    }

    //WebView
    public static void WebViewCreate() {
        // Every WebView call below goes through the object returned by getInstance().
        XGarreRoWebViewImpl.getInstance().createGarreRoWebView(null, null);
    }

    public static void WebViewDestroy() {
        XGarreRoWebViewImpl.getInstance().destroyGarreRoWebView();
    }

    public static void WebViewLoadUrl(String url) {
        XGarreRoWebViewImpl.getInstance().loadUrl(url);
    }

    public static void WebViewSetMargins(int left, int top, int right, int bottom) {
        XGarreRoWebViewImpl.getInstance().setGarreRoWebViewMargins(left, top, right, bottom);
    }

    public static void WebViewSetVisibility(boolean visibility) {
        XGarreRoWebViewImpl.getInstance().setGarreRoWebViewVisibility(visibility);
    }

    //////////////////////////////////////////////
    //  SDK 内部
    //////////////////////////////////////////////

    /**
     * 数据解码
     * @param value
     * @return
     */
    public static String[] MessageDecode(String value) {
        // Null or empty input gives null, which CallMethod and GetNativeData treat as "nothing to
        // do".
        if(value == null || value.length() == 0) {
            return null;
        }

        // split drops trailing empty pieces, e.g. "a{#t#}{#t#}" gives ["a"]; the {null} marker is
        // what keeps such fields present.
        String []args = value.split(_splitTokenReg);
        for(int i = 0, nLen = args.length; i < nLen; i++) {
            // Only whole fields equal to the marker are replaced, e.g. "a{#t#}{null}{#t#}b" gives
            // ["a", "", "b"].
            if(args[i].equals(_splitEmpty)) {
                args[i] = "";
            }
        }

        return args;
    }

    /**
     * 数据编码
     * @param message
     * @param strings
     * @return
     */
    public static String MessageEncode(String message, String... strings) {
        // With no extra strings the message is returned unchanged; String.join writes a null
        // element as the text "null", not as the {null} marker.
        if(strings.length > 0) {
            message = message + _splitToken  + String.join(_splitToken, strings);
        }

        return message;
    }
}
