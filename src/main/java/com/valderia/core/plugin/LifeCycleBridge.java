/*
 * Forwards host Activity lifecycle events to the SolrarenSDKCore singleton and sends string
 * results back to a Unity or Cocos game layer. Each lifecycle method looks up getInstance and the
 * matching SDK method by reflection, invokes it, and prints and swallows any exception, so SDK
 * problems do not reach the host Activity callback. onActivityCreate needs to run first because it
 * stores mActivity, which callBackToCocos and openSystemNotificationSetting read, and
 * onActivityDestroy clears it after forwarding. callBackToPlugin chooses the delivery path from
 * pluginType on each call, and the JSON helpers build the string payloads sent along it.
 */
package com.valderia.core.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.IPublic;
import com.valderia.core.ModuleAnalysis;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.NotificationUtils;
import com.unity3d.player.UnityPlayer;
import com.solraren.core.SolrarenSDKCore;

import java.lang.reflect.Method;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge between the host Activity, SolrarenSDKCore and the game engine. Lifecycle events
 * are forwarded to the SDK by reflection, and results go back to the engine chosen by pluginType.
 * mActivity holds the current Activity from onActivityCreate until onActivityDestroy.
 */
public class LifeCycleBridge implements IPublic{

    //region    Cocos引擎依赖项
    public static Activity mActivity;
    //endregion

    //region    U3d引擎依赖项
    public static final String UNITY_CLASS = "MopubManager";
    //endregion

    //region    共用常量
    public enum PluginType implements IPublic {UNITY, COCOS, NATIVE}

    /**
     * Defaults to NATIVE, for which callBackToPlugin delivers nothing. SolrarenUnityPlugin.init
     * sets UNITY; a Cocos game sets COCOS before any callback reaches it.
     */
    public static PluginType pluginType = PluginType.NATIVE;
    //endregion


    public static Context onActivityAttachBaseContext(Context base){
        // getInstance is static, so the class object passed to invoke is not used as a receiver;
        // the same call shape repeats in every forwarder below.
        try{
            Object vlink = SolrarenSDKCore.class.getMethod("getInstance").invoke(SolrarenSDKCore.class);
            Method method = SolrarenSDKCore.class.getMethod("attachBaseContext", Context.class, boolean.class);
            if(method!=null){
                // On success the Context returned by the SDK replaces base; on any exception the
                // original base is returned unchanged.
                base = (Context) method.invoke(SolrarenSDKCore.class.cast(vlink),base,false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return base;

    }

    public static String mapParamsToJson(Map<String, String> params) {
        // Copies each entry into a flat JSON object with the values kept as strings; a null map or
        // an exception partway through is logged, and whatever was added before it is still
        // serialized, so a null map yields {}.
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            LogUtil.e("MopubUnityPlugin---mapParamsToJson---parse " + "error:" + e.getMessage());
        }

        return json.toString();
    }

    public static String transformErrorToStr(String errorDomain, int domainCodeI, String domainMessage) {
        // For ("net", 404, "timeout") the payload is errorDomain net, domainCode 404,
        // domainMessage timeout, with clientCode fixed at 0 and clientMessage and exception empty.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errorDomain", errorDomain);
            jsonObject.put("domainCode", domainCodeI);
            jsonObject.put("domainMessage", domainMessage);

            jsonObject.put("clientCode", 0);
            jsonObject.put("clientMessage", "");
            jsonObject.put("exception", "");
        } catch (JSONException e) {

        }
        return jsonObject.toString();
    }

    public static void callBackToUnity(final String className, final String methodName, final String params) {
        // UnitySendMessage calls methodName on the GameObject named className and passes params as
        // its single string argument.
        UnityPlayer.UnitySendMessage(className, methodName, params);
    }

    public static void callBackToUnity(final String methodName, final String params) {
        // Sends to the GameObject named by UNITY_CLASS.
        callBackToUnity(UNITY_CLASS, methodName, params);
    }

    public static void callBackToCocos(final String methodName, final String params) {
        final String className = COCOS_CLASS;
        // With methodName onAdLoaded and params {} the script is
        // window.get_mopub_callback().onAdLoaded('{}'); params are placed inside single quotes
        // unchanged.
        final String jsString = className + "" + methodName + "('" + params + "')";
        // The script is queued to the Cocos GL thread with runOnGLThread instead of running on the
        // caller's thread.
        try {
            ((Cocos2dxActivity) mActivity).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(jsString);
                }
            });
        } catch (Exception e) {
            // If mActivity is null or not a Cocos2dxActivity, the cast throws and the callback is
            // dropped after this log line.
            LogUtil.e("LifeCycleBridge", "异常：" + e.toString());
        }
    }

    public static void callBackToPlugin(final String methodName, final String params) {
        // pluginType is read on every call, so changing it redirects later callbacks at once.
        switch (pluginType) {
            case COCOS:
                callBackToCocos(methodName, params);
                break;
            case UNITY:
                callBackToUnity(methodName, params);
                break;
        }
    }

    //region    ------------------------------------------- 引擎结构区 -------------------------------------------

    //region    ------------------------------------------- 引擎回调方法 -------------------------------------------

    public static void setEventGlobalParams(Map<String, String> params) {
        LogUtil.i("Plugin-setEventGlobalParams");
        ModuleAnalysis.setGlobalParams(params);
    }

    public static long getOnlineTime() {
        return JMData.getOnlineTime();

    }

    public static void openSystemNotificationSetting() {
        LogUtil.i("Plugin-openSystemNotificationSetting");
        // Uses the stored Activity, so this depends on onActivityCreate having run and
        // onActivityDestroy not yet having cleared it.
        NotificationUtils.openSystemNotificationSetting(LifeCycleBridge.mActivity);
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        try{
            // Looks up the SDK method by exact name and parameter types; a NoSuchMethodException,
            // or an exception thrown inside the SDK and wrapped in InvocationTargetException, is
            // printed and ignored.
            Object obj = SolrarenSDKCore.class.getMethod("getInstance").invoke(SolrarenSDKCore.class);
            Method method = SolrarenSDKCore.class.getMethod("onConfigurationChanged",Activity.class,Configuration.class);
            if(method!= null){
                method.invoke(SolrarenSDKCore.class.cast(obj),activity,newConfig);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void onActivityReStart(Activity a) {
        try{
            Object obj = SolrarenSDKCore.class.getMethod("getInstance").invoke(SolrarenSDKCore.class);
            // The SDK method is onActivityRestart, which differs in case from this bridge's
            // onActivityReStart; getMethod matches names exactly.
            Method method = SolrarenSDKCore.class.getMethod("onActivityRestart",Activity.class);
            if(method!= null){
                method.invoke(SolrarenSDKCore.class.cast(obj),a);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void onActivityResume(Activity a) {
        try{
            Object obj = SolrarenSDKCore.class.getMethod("getInstance").invoke(SolrarenSDKCore.class);
            Method method = SolrarenSDKCore.class.getMethod("onActivityResume",Activity.class);
            if(method!= null){
                method.invoke(SolrarenSDKCore.class.cast(obj),a);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void onActivityStart(Activity a) {
        try{
            Object obj = SolrarenSDKCore.class.getMethod("getInstance").invoke(SolrarenSDKCore.class);
            Method method = SolrarenSDKCore.class.getMethod("onActivityStart",Activity.class);
            if(method!= null){
                method.invoke(SolrarenSDKCore.class.cast(obj),a);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void onActivityPause(Activity a) {
        try{
            Object obj = SolrarenSDKCore.class.getMethod("getInstance").invoke(SolrarenSDKCore.class);
            Method method = SolrarenSDKCore.class.getMethod("onActivityPause",Activity.class);
            if(method!= null){
                method.invoke(SolrarenSDKCore.class.cast(obj),a);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void onActivityStop(Activity a) {
        try{
            Object obj = SolrarenSDKCore.class.getMethod("getInstance").invoke(SolrarenSDKCore.class);
            Method method = SolrarenSDKCore.class.getMethod("onActivityStop",Activity.class);
            if(method!= null){
                method.invoke(SolrarenSDKCore.class.cast(obj),a);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void onActivityNewIntent(Activity a, Intent newIntent) {
        try{
            Object obj = SolrarenSDKCore.class.getMethod("getInstance").invoke(SolrarenSDKCore.class);
            Method method = SolrarenSDKCore.class.getMethod("onActivityNewIntent",Activity.class,Intent.class);
            if(method!= null){
                method.invoke(SolrarenSDKCore.class.cast(obj),a,newIntent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void onActivityResult(Activity a, int requestCode, int resultCode, Intent data) {
        try{
            Object obj = SolrarenSDKCore.class.getMethod("getInstance").invoke(SolrarenSDKCore.class);
            Method method = SolrarenSDKCore.class.getMethod("onActivityResult",Activity.class,int.class,int.class,Intent.class);
            if(method!= null){
                // The int codes are boxed for invoke and unboxed again to fit the int.class
                // parameters.
                method.invoke(SolrarenSDKCore.class.cast(obj),a,requestCode,resultCode,data);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //endregion

    //region    ------------------------------------------- 引擎数据区 -------------------------------------------

    public static void onActivityBackPress(Activity a) {
        try{
            Object obj = SolrarenSDKCore.class.getMethod("getInstance").invoke(SolrarenSDKCore.class);
            // The bridge's onActivityBackPress maps to the SDK's onActivityBackPressed.
            Method method = SolrarenSDKCore.class.getMethod("onActivityBackPressed",Activity.class);
            if(method!= null){
                method.invoke(SolrarenSDKCore.class.cast(obj),a);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void onActivityDestroy(Activity a) {
        try{
            Object obj = SolrarenSDKCore.class.getMethod("getInstance").invoke(SolrarenSDKCore.class);
            Method method = SolrarenSDKCore.class.getMethod("onActivityDestroy",Activity.class);
            if(method!= null){
                method.invoke(SolrarenSDKCore.class.cast(obj),a);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Cleared only after forwarding, so the SDK handles destroy first; after this, Cocos
        // callbacks are dropped and openSystemNotificationSetting receives null.
        LifeCycleBridge.mActivity = null;
    }

    public static void onActivityCreate(Activity a, Bundle bundle) {
        //所有SDK所需的Actvity数据结构，都会通过此方法传入
        LifeCycleBridge.mActivity = a;
        // mActivity is already set when the SDK sees onActivityCreate, so callbacks the SDK issues
        // during creation can reach Cocos.
        try{
            Object obj = SolrarenSDKCore.class.getMethod("getInstance").invoke(SolrarenSDKCore.class);
            Method method = SolrarenSDKCore.class.getMethod("onActivityCreate",Activity.class,Bundle.class);
            if(method!= null){
                method.invoke(SolrarenSDKCore.class.cast(obj),a,bundle);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Prefix ending in a dot; callBackToCocos appends the method name and the quoted argument to
     * it.
     */
    private static final String COCOS_CLASS = "window.get_mopub_callback()" + ".";
    //endregion
}
