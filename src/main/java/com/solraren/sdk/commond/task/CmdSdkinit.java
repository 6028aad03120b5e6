/*
 * Runs the SDK start-up sequence as a task that goes on after app init has finished. On the first
 * call it sets the device header, starts crash reporting and attribution, and counts launch days.
 * Unless an earlier run already succeeded, it then validates the config, sets up analytics and the
 * styleable scan in the background, and fetches online parameters, falling back to a cached file
 * and then to a bundled asset. Those parameters are applied to many managers, the device
 * fingerprint is awaited, and an update check may run before the channel SDK starts. On success,
 * polling loops start and ads and payment are set up on the main thread. Two static flags, shared
 * by every instance, decide which steps repeat on later calls.
 */
package com.solraren.sdk.commond.task;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.valderia.core.ModuleAnalysis;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.config.info.SolrarenCoreError;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.func.analysis.JMConfiguration;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.func.open_params.OverseaSDKParams;
import com.valderia.core.network.CoreUrlManager;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.utils.LauncherUtil;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.device.FingerInfo;
import com.valderia.core.utils.device.MsaHelper_v2;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.encrypt.MD5Util;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.io.FileUtils;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.solraren.addition_event.HMHelper;
import com.solraren.addition_event.MarketManager;
import com.solraren.addition_event.ThinkingManager;
import com.solraren.core.SolrarenSDKCallback;
import com.solraren.core.SolrarenSDKCore;
import com.solraren.core.SolrarenSDKEvents;
import com.solraren.core.info.SolrarenSDKError;
import org.greenrobot.eventbus.EventBus;
import com.solraren.market_group_sdk.SolrarenGroupSDK;
import com.solraren.market_group_sdk.bean.SDKErrorInfo;
import com.solraren.sdk.active_code.ActiveCodeManager;
import com.solraren.sdk.base.InternalInitUtil;
import com.solraren.sdk.commond.Info.SdkinitFinishMessage;
import com.solraren.sdk.commond.Info.SdkinitInfo;
import com.solraren.sdk.config.DeviceConfigManager;
import com.solraren.sdk.config.GameConfigManager;
import com.solraren.sdk.config.SDKIPv4InfoManager;
import com.solraren.sdk.config.SubSDKConfigManager;
import com.solraren.sdk.customer.CSerLoopManager;
import com.solraren.sdk.customer.CSerManager;
import com.solraren.sdk.event_bus.AnnouncementCheckCallback;
import com.solraren.sdk.event_bus.CheckAnnouncementInfo;
import com.solraren.sdk.event_bus.SubSDKEventBusMsgType;
import com.solraren.sdk.gameterm.TermManager;
import com.solraren.sdk.listener.OnCommonListener;
import com.solraren.sdk.login.taptap.TapTapNetLoginManager;
import com.solraren.sdk.login.twitter.TwitterLoginManager;
import com.solraren.sdk.login.wechat.WeChatLoginManager;
import com.solraren.sdk.market.rating.RatingManager;
import com.solraren.sdk.purchase.SolrarenSDKPaymentManager;
import com.solraren.sdk.purchase.func.BasePayManager;
import com.solraren.sdk.purchase.googlepay.GooglePayManager;
import com.solraren.sdk.purchase.linkage.LinkagePurchaseManager;
import com.solraren.sdk.serveState.ServeStateManager;
import com.solraren.sdk.service.InitConfigManager;
import com.solraren.sdk.service.LDSDKManager;
import com.solraren.sdk.service.QooSDKManager;
import com.solraren.sdk.social.SocialManager;
import com.solraren.sdk.social.share.AppShareManager;
import com.solraren.sdk.task.BaseTask;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import solraren.AndroidXUtils;

/**
 * sdk初始化的task
 */

public class CmdSdkinit extends AppinitDependentSingleTask<SdkinitInfo, SdkinitFinishMessage> {
    /**
     * Set to true only in the onSucceed callback passed to initOnlineParam; once true, every later
     * onAppinitFinish call reports CmdSdkInitFinish at once and skips config parsing, the online
     * fetch and channel init. It is static, so all instances share it.
     */
    public static boolean hadinitSucceed=false;
    /**
     * Guards the one-time block in onAppinitFinish (device header, crash reporting, launch-day
     * counter, attribution start). It is set when that block ends, whether or not the later online
     * steps succeed, so a retry after a failure skips the block but runs the online-parameter path
     * again.
     */
    private static boolean hadSdkinit = false;
    @Override
    protected boolean onAppinitError(SdkinitInfo input, SolrarenSDKError VEERLINKSDKError) {
        return false;
    }

    /**
     * 获取网络参数
     * @param context
     */
    private JSONObject getNetworkParam(Context context){
        if (context == null){
            return null;
        }
        //设备信息
        JSONObject json = new JSONObject();
        try {
            json.put("device_info", DeviceConfigManager.getInstance().getCommonDeviceInfoParamJson(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("sdk_info",  SubSDKConfigManager.getInstance().getSdkInfoParamJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("package_info",  GameConfigManager.getInstance().getPackageInfoJson(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("pub_info", SubSDKConfigManager.getInstance().getPublishInfoJson(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Whole seconds since the epoch, by integer division: 1700000000999 ms becomes
            // 1700000000.
            json.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebUtil.encryptSHA256(json);
        return json;
    }

    /**
     * 初始化线上参数
     * @param context
     * @param onlineParamInitListener
     */
    private void initOnlineParam(final Context context, final OnlineParamInitListener onlineParamInitListener) {
        LogUtil.d("initOnlineParam");
        /*====================log日志 开始===============*/
        // 获取data存储路径
        File dataFilesDir = AppUtils.getApp().getFilesDir();
        // When getFilesDir returns null, dataPath stays null and the internalFilePath key is left
        // out of the event rather than being logged empty.
        String dataPath = null;
        if (dataFilesDir != null) {
            dataPath = dataFilesDir.getAbsolutePath();
        }
        Map<String, String> logParam = new HashMap<>();
        logParam.put("distributor", SubSDKConfigManager.getInstance().getFinalDistributor(context));
        if (!TextUtils.isEmpty(dataPath)){
            logParam.put("internalFilePath", dataPath);
        }
        // Arrays.toString gives a bracketed, comma-separated list; for example two ABIs arm64-v8a
        // and armeabi-v7a become "[arm64-v8a, armeabi-v7a]".
        String[] abis = Build.SUPPORTED_ABIS;
        if (abis != null){
            logParam.put("cpuList", Arrays.toString(abis));
        }
        SolrarenSDKEvents.logCustomEvent("sdk_init", logParam);
        /*====================log日志 结束===============*/


        LogUtil.d("initOnlineParam---getParam");

        LogUtil.d("testLognetworkHeader:"+ HeaderManager.getInstance().getHeadersMap().toString());
            InitConfigManager.getInstance().getOnlineConfig(context, new InitConfigManager.OnGetOnlineConfigListener() {
                @Override
                public void onGetConfigFailed(SolrarenSDKError veerlinksdkError) {

                    //查看本地缓存文件
                    initOnlineParamFailed(context, onlineParamInitListener);
                }

                @Override
                public void onGetConfigSuccess(String onlineParamJson) {
                    // Writing the cache before applying means that even if applying fails part
                    // way, the next start that cannot reach the server can still use this copy
                    // through getOlineParamFromFile.
                    SolrarenSDKEvents.logCustomEvent("sdk_init_successful", null);
                    //将在线参数缓存到本地文件中
                    saveOnlineParamToFile(context, onlineParamJson);
                    initOnlineParamSuccess(context, onlineParamJson, onlineParamInitListener);
                }
            });
    }

    /**
     * 获取online param错误的情况
     * @param context
     * @param onlineParamInitListener
     */
    private void initOnlineParamFailed(Context context, OnlineParamInitListener onlineParamInitListener){
        //首先读取本地缓存文件中的online param
        String onlineParamJson = getOlineParamFromFile(context);
        // Any exception from the trial parse marks the cache as unusable; a null or empty string
        // therefore sends the flow to the default asset.
        boolean enableOnlineParamJson = true;
        try{
            new JSONObject(onlineParamJson);
        } catch (Exception e){
            enableOnlineParamJson = false;
        }
        if (!TextUtils.isEmpty(onlineParamJson) && enableOnlineParamJson) {
            //本地有在线参数缓存
            //走本地缓存逻辑
            SolrarenSDKEvents.logCustomEvent("sdk_init_with_cache", null);
            initOnlineParamSuccess(context, onlineParamJson, onlineParamInitListener);
        } else {
            //本地没缓存
            //读默认在线参数配置文件
            //走默认文件配置
            SolrarenSDKEvents.logCustomEvent("sdk_init_with_default_config", null);
            // getSDKOnlineInitConfig returns "" when the asset is missing. In that case
            // initOnlineParamSuccess keeps an empty JSON object, every has() check fails, and
            // retention, fingerprint and channel init still run with no online settings.
            String defaultJson = getSDKOnlineInitConfig(context);
            initOnlineParamSuccess(context, defaultJson, onlineParamInitListener);
        }
    }

    /**
     * 获取online param成功的情况
     * @param context
     * @param onlineParamJson
     * @param onlineParamInitListener
     */
    private void initOnlineParamSuccess(Context context, final String onlineParamJson, final OnlineParamInitListener onlineParamInitListener){
        // Starting from an empty object means unparseable input leaves every later has() check
        // false instead of causing null dereferences.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(onlineParamJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //解析线上参数
        try{
            // Parse errors from OnlineParams are ignored. The main-thread ad setup later reads
            // OnlineParams.getSdkParamsJson(), so it sees whatever this call stored.
            OnlineParams.getInstance().parseJsonInfo(jsonObject);
        } catch (JSONException e){

        }
        //解析 login_configs
        if (jsonObject.has("login_configs")) {
            JSONArray loginConfigsJson = new JSONArray();
            try {
                loginConfigsJson = jsonObject.getJSONArray("login_configs");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < loginConfigsJson.length(); i++) {
                JSONObject loginConfigJson = new JSONObject();
                // If entry i is not an object, loginConfigJson stays empty, getString throws, and
                // the inner catch skips only that entry; the loop goes on with i + 1.
                try {
                    loginConfigJson = loginConfigsJson.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    String accountType = loginConfigJson.getString("account_type");
                    if ("TWITTER".equals(accountType)) {
                        JSONArray authMethods = loginConfigJson.getJSONArray("auth_methods");
                        for (int j = 0; j < authMethods.length(); j++) {
                            JSONObject authMethod = authMethods.getJSONObject(j);
                            String methodName = authMethod.getString("name");
                            if ("TWITTER_AUTH".equals(methodName)) {
                                JSONObject params = authMethod.getJSONObject("params");
                                String key = params.getString("key");
                                LogUtil.d("configGet twitter key");
                                TwitterLoginManager.getInstance().setEncryptKey(key);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (jsonObject.has("open_params")){
            JSONObject openParamJson = new JSONObject();
            try {
                openParamJson = jsonObject.getJSONObject("open_params");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reads the ad fields with has() guards; each local keeps "" when its key is absent.
            if (openParamJson.has("ad")){
                JSONObject adParamJson = new JSONObject();
                try {
                    adParamJson = openParamJson.getJSONObject("ad");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String appId = "";
                String rewardsPlacementId = "";
                String mediationType = "";
                String extraAppKey = "";
                if (adParamJson.has("appid")) {
                    appId = adParamJson.optString("appid");
                }
                if (adParamJson.has("rewarded_placementId")) {
                    rewardsPlacementId = adParamJson.optString("rewarded_placementId");
                }
                if (adParamJson.has("mediation_type")) {
                    mediationType = adParamJson.optString("mediation_type");
                }

                if (adParamJson.has("extra_appKey")){
                    extraAppKey = adParamJson.optString("extra_appKey");
                }
            }

            if (openParamJson.has("social")) {
                JSONObject socialOpenParamJson = new JSONObject();
                try {
                    socialOpenParamJson = openParamJson.getJSONObject("social");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // optString returns "" for a missing key, so the chat group URL is set to an empty
                // string rather than left untouched when social has no addChatGroupUrl.
                String addChatGroupUrl = socialOpenParamJson.optString("addChatGroupUrl");
                SocialManager.getInstance().setAddChatGroupUrl(addChatGroupUrl);

                //whats app
                if (socialOpenParamJson.has("whatsapp")){
                    JSONObject whatsJson = new JSONObject();
                    try {
                        whatsJson = socialOpenParamJson.getJSONObject("whatsapp");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String contactPerson = whatsJson.optString("contact_person");
                    String preinfo = whatsJson.optString("pre_fill_info");
                    // A chat link is built only when contact_person is non-blank. preinfo is
                    // reused to hold the final address: contact "12345" with pre_fill_info "hi"
                    // gives the base address ending in phone=12345 followed by "&text=hi"; with a
                    // blank pre_fill_info, the base address alone is used.
                    if (!StringUtil.isBlank(contactPerson)) {
                        String baseUrl = "https://api.whatsapp.com/send?phone=" + contactPerson;
                        if (!StringUtil.isBlank(preinfo)){
                            preinfo = baseUrl + "&text=" + preinfo;
                        } else {
                            preinfo = baseUrl;
                        }
                        SocialManager.getInstance().setWhatsAppChatUrl(preinfo);
                    }
                }
            } else {
                // The whole online JSON goes to the error log when open_params has no social
                // block.
                LogUtil.e("OpenParams no exit social:" + onlineParamJson);
            }
            if (openParamJson.has("askRating")) {
                JSONObject ratingJson = new JSONObject();
                try {
                    ratingJson = openParamJson.getJSONObject("askRating");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The flag is read as a string and parsed with Boolean.parseBoolean: "true" in any
                // letter case gives true, and "1", "yes" or "" give false. optString turns a JSON
                // boolean true into "true", so both forms work.
                if (ratingJson.has("isEnableRating")) {
                    String isEnableRating = ratingJson.optString("isEnableRating");
                    RatingManager.isEnableRating = Boolean.parseBoolean(isEnableRating);
                }
                if (ratingJson.has("shop_info")) {
                    JSONArray shopinfo = ratingJson.optJSONArray("shop_info");
                    try {
                        RatingManager.parseShopInfo(shopinfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // This value can be overwritten later by sdk_params.customer_urls[0].enable, because
            // the sdk_params section runs after this one.
            if (openParamJson.has("customer_system_enable")){
                CSerManager.setEnableCustomer(openParamJson.optBoolean("customer_system_enable"));
            }
            if (openParamJson.has("wechat_enable")){
                WeChatLoginManager.getInstance().setEnable(openParamJson.optBoolean("wechat_enable"));
            }
            if (openParamJson.has("announcement_open")){
                ServeStateManager.setOpenServeState(openParamJson.optBoolean("announcement_open"));
            }
            // The terms and privacy URLs set here are replaced by non-blank AccountContracts
            // values from sdk_params, which are applied later.
            if (openParamJson.has("terms_service")) {
                TermManager.getInstance().setUserPolicyURL(openParamJson.optString("terms_service"));
            }
            if (openParamJson.has("privacy_policy")) {
                TermManager.getInstance().setPrivacyPolicyURL(openParamJson.optString("privacy_policy"));
            }
            if (openParamJson.has("activate_code")){
                SolrarenSDKCore.getInstance().setmActivateCode(openParamJson.optString("activate_code"));
            }

            // Sends a stable share of devices to an alternative analysis host. The bucket is the
            // absolute hash of the device puid modulo 100, so it stays the same across launches
            // for one puid. A device is switched when its bucket is below host_rate: a rate of 30
            // covers buckets 0 to 29, about 30% of devices. An unparseable rate stays 0 and
            // switches no device.
            if (openParamJson.has("analysis_sub_host")) {
                JSONObject subHostJson = new JSONObject();
                try {
                    subHostJson = openParamJson.getJSONObject("analysis_sub_host");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String subHost = subHostJson.optString("sub_host");
                String hostRate = subHostJson.optString("host_rate");
                if (!StringUtil.isBlank(subHost) && !StringUtil.isBlank(hostRate)) {
                    int rate = 0;
                    try {
                        rate = Integer.parseInt(hostRate);
                    } catch (Exception e) {
                        LogUtil.e("parse host_rate error:" + e);
                    }
                    //计算值
                    int host = Math.abs(Puid.getPuid(context).hashCode()) % 100;
                    LogUtil.i("host hash:" + host);
                    if (host < rate){
                        LogUtil.i("Hit the sub host:" + subHost);
                        CoreUrlManager.setAnalyzeHost(subHost);
                    }
                }
            }

            // Stored in a static field of MsaHelper_v2, so it applies to every later use of that
            // helper in the process.
            if (openParamJson.has("msa_cert")) {
                MsaHelper_v2.cert = openParamJson.optString("msa_cert");
            }

            // HMHelper gets the whole open_params object; its JSON errors are ignored, so a bad
            // block there does not stop the remaining sections.
            try{
                HMHelper.getInstance().parseJsonInfo(context, openParamJson);
            } catch (JSONException e){

            }
        }

        // region and ip are stored on the core singleton only when present; missing keys leave any
        // earlier values in place.
        if (jsonObject.has("region")) {
            String region = jsonObject.optString("region");
            SolrarenSDKCore.getInstance().setRegion(region);
        }

        if (jsonObject.has("ip")) {
            String ip = jsonObject.optString("ip");
            SolrarenSDKCore.getInstance().setIp(ip);
        }

        if (jsonObject.has("sdk_params")) {
            JSONObject sdkParamJson = new JSONObject();
            try {
                sdkParamJson = jsonObject.getJSONObject("sdk_params");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Each sdk_params sub-block has its own try, so a malformed block is skipped without
            // affecting the ones after it.
            if (sdkParamJson.has("appSharedConfig")) {
                try {
                    JSONObject appSharedConfig = sdkParamJson.getJSONObject("appSharedConfig");
                    SocialManager.getInstance().parseAppSharedData(appSharedConfig);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Only the first element of customer_urls is used. Its enable flag replaces
            // customer_system_enable from open_params. The core gets only scheme and host, joined
            // by "://", so port, path and query are dropped. An empty array makes getJSONObject(0)
            // throw, and nothing is set.
            if (sdkParamJson.has("customer_urls")) {
                try {
                    JSONArray customerUrlsJson = sdkParamJson.getJSONArray("customer_urls");
                    String customerUrl = customerUrlsJson.getJSONObject(0).getString("customer_url");
                    CSerManager.setCustomerUrl(customerUrl);
                    boolean isClickCustomer = customerUrlsJson.getJSONObject(0).optBoolean("enable");
                    CSerManager.setEnableCustomer(isClickCustomer);
                    if (!TextUtils.isEmpty(customerUrl)){
                        Uri customerUri = Uri.parse(customerUrl);
                        String tcpUrl = customerUri.getScheme() + "://" + customerUri.getHost();
                        SolrarenSDKCore.getInstance().setCustomerUrl(tcpUrl);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Only the first array element is passed on; an empty array throws, is caught, and
            // leaves the share settings unchanged.
            if (sdkParamJson.has("shareWeibo")) {
                try {
                    JSONArray weiboShareJsonArray = sdkParamJson.getJSONArray("shareWeibo");
                    JSONObject weiboShareJson = weiboShareJsonArray.getJSONObject(0);
                    //配置SDK微博分享信息
                    AppShareManager.getInstance().parseWeiboShareData(weiboShareJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (sdkParamJson.has("shareXHS")) {
                try {
                    JSONArray xhsShareJsonArray = sdkParamJson.getJSONArray("shareXHS");
                    JSONObject xhsShareJson = xhsShareJsonArray.getJSONObject(0);
                    //配置SDK小红书分享信息
                    AppShareManager.getInstance().parseXHSShareData(xhsShareJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // getString makes all three keys mandatory: if any is missing, the exception skips all
            // three setters. Blank values are not applied, so the earlier open_params URLs stay in
            // effect.
            if (sdkParamJson.has("AccountContracts")) {
                try {
                    JSONArray accountContractsJson = sdkParamJson.getJSONArray("AccountContracts");
                    String termService = accountContractsJson.getJSONObject(0).getString("termService");
                    String privacyContract = accountContractsJson.getJSONObject(0).getString("privacyContract");
                    String deleteContract = accountContractsJson.getJSONObject(0).getString("deleteContract");
                    if (!StringUtil.isBlank(termService)) {
                        TermManager.getInstance().setUserPolicyURL(termService);
                    }
                    if (!StringUtil.isBlank(privacyContract)) {
                        TermManager.getInstance().setPrivacyPolicyURL(privacyContract);
                    }
                    if (!StringUtil.isBlank(deleteContract)) {
                        TermManager.getInstance().setDeleteContractURL(deleteContract);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (sdkParamJson.has("sls")) {

            }
            if (sdkParamJson.has("ipv4Url")) {
                String ipv4Url = sdkParamJson.optString("ipv4Url");
                SDKIPv4InfoManager.getInstance().setIPv4Url(ipv4Url);
            }
            // A blank value counts as "0"; only the integer 1 turns on detailed logging. A
            // non-numeric value throws inside the try and leaves the setting unchanged.
            if (sdkParamJson.has("isDetailLog")) {
                String isDetailLog = sdkParamJson.optString("isDetailLog");
                if (StringUtil.isBlank(isDetailLog)) {
                    isDetailLog = "0";
                }
                try {
                    ModuleAnalysis.enableLogDetailEvent(Integer.parseInt(isDetailLog) == 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Only the first config's appId is used, and an empty array is skipped without error.
            if (sdkParamJson.has("toutiaoSDKConfig")){
                //头条投放sdk配置
                try {
                    JSONArray toutiaoConfigs = sdkParamJson.getJSONArray("toutiaoSDKConfig");
                    if (toutiaoConfigs.length() > 0){
                        String toutiaoAppid = toutiaoConfigs.getJSONObject(0).getString("appId");
                        MarketManager.setOnlineOceanAppId(toutiaoAppid);
                    }
                } catch (JSONException e){
                    LogUtil.e("get toutiao sdk config error:" + e);
                }
            }

        }

        // Runs after all sections are applied, whether or not parsing succeeded, so retention init
        // always sees the final parameter state.
        InternalInitUtil.initRetention(context);


        // The device puid is attached as a global property to every analytics event sent through
        // ThinkingManager.
        Map<String,Object> superProperties = new HashMap<>();
        superProperties.put("puid", Puid.getPuid(context));
        ThinkingManager.setStaticGlobalProperties(superProperties);
        TapTapNetLoginManager.getInstance().initTapTapSDK(context);

        // The rest of the start-up sequence waits for this asynchronous fingerprint callback.
        // Until onFinish runs, the idfa header is not set and afterCheckUpdate has not been
        // reached.
        FingerInfo.getFinger(context).complete(context, new FingerInfo.CompleteListener<FingerInfo>() {
            @Override
            public void onFinish(FingerInfo info) {
                LogUtil.d("FingerInfo---onFinish" +
                        "---idfa:" + info.getIdfa() + "---oaid:" + info.getOAId());
                // Domestic attribution starts only when the attribute_domestic config is true
                // (default false). Its result is only logged and does not affect init success.
                boolean enableAttribute = SDKConfigManager.getInstance().getBooleanConfig("attribute_domestic", false, context);
                if (enableAttribute){
                    SolrarenSDKCore.getInstance().startAttributeWithNew(context, false, new SolrarenSDKCallback<String>() {
                        @Override
                        public void failure(SolrarenSDKError error) {
                            LogUtil.e("attribute", "attributeDataFailure:" + error.toString());
                        }

                        @Override
                        public void success(String data) {
                            LogUtil.i("attribute", "attributeDataSuccess:" + data);
                        }
                    });
                }

                HeaderManager.getInstance().putHeader("idfa", info.getIdfa());
                // With the update module present, the online JSON is posted as a CHECK_UPDATE
                // event. Init continues only through onAnnouncementUnRefresh;
                // onAnnouncementNeedToRefresh has an empty body, so that path never calls
                // afterCheckUpdate or the listener here.
                if (AppUtils.isSupportUpdateModule()){
                    EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.CHECK_UPDATE, new CheckAnnouncementInfo(context, onlineParamJson, new AnnouncementCheckCallback() {
                        @Override
                        public void onAnnouncementUnRefresh() {
                            afterCheckUpdate(onlineParamJson, context, onlineParamInitListener);
                        }

                        @Override
                        public void onAnnouncementNeedToRefresh() {

                        }
                    })));
                } else {
                    afterCheckUpdate(onlineParamJson, context, onlineParamInitListener);
                }
            }
        });

    }

    /**
     * Last stage of online init. It starts the activation-code manager with the raw online JSON
     * and starts the analytics SDK, then picks one channel: Qoo package, else LD package, else
     * market group channel, else immediate success. In the channel branches, the channel SDK's own
     * result decides whether the listener gets onSucceed or onFail.
     */
    private void afterCheckUpdate(String onlineParamJson, Context context, OnlineParamInitListener onlineParamInitListener){
        ActiveCodeManager.getInstance().init(onlineParamJson, context);
        //初始化ThinkingdataSDK
        ThinkingManager.initSDK(context);

        if (QooSDKManager.getInstance().isQooPackage(context)){
            // The three channel branches cast context to Activity, so they require init to be
            // started from an Activity; any other Context throws ClassCastException here.
            QooSDKManager.getInstance().initSDK((Activity) context, new OnCommonListener() {
                @Override
                public void onFailed(SolrarenCoreError errorInfo) {
                    if (onlineParamInitListener != null){
                        // The core error's domain code becomes both the error code and the domain
                        // code, under the client error domain.
                        SolrarenSDKError veerlinksdkError = SolrarenSDKError.newBuilder(errorInfo.getDomainCode()).setDomainCode(errorInfo.getDomainCode()).setErrorDomain("SDKErrorDomainSDKClient").setDomainMessage(errorInfo.getDomainMessage()).build();
                        onlineParamInitListener.onFail(veerlinksdkError);
                    }
                }

                @Override
                public void onSuccess(String data) {
                    if (onlineParamInitListener != null){
                        onlineParamInitListener.onSucceed();
                    }
                }
            });
        } else if (LDSDKManager.getInstance().isLDPackage(AppUtils.getApp())){
            LDSDKManager.getInstance().initSDK((Activity) context, new OnCommonListener() {
                @Override
                public void onFailed(SolrarenCoreError errorInfo) {
                    if (onlineParamInitListener != null){
                        SolrarenSDKError veerlinksdkError = SolrarenSDKError.newBuilder(errorInfo.getDomainCode()).setDomainCode(errorInfo.getDomainCode()).setErrorDomain("SDKErrorDomainSDKClient").setDomainMessage(errorInfo.getDomainMessage()).build();
                        onlineParamInitListener.onFail(veerlinksdkError);
                    }
                }

                @Override
                public void onSuccess(String data) {
                    if (onlineParamInitListener != null){
                        onlineParamInitListener.onSucceed();
                    }
                }
            });
        } else {
            if (AppUtils.isMarketGroupChannel()){
                SolrarenGroupSDK.getInstance().initSDK((Activity) context, new com.solraren.market_group_sdk.listener.OnCommonListener() {
                    @Override
                    public void onFailed(SDKErrorInfo errorInfo) {
                        if (onlineParamInitListener != null){
                            // Errors from the market group SDK use code -1 in the system error
                            // domain, carrying the SDK's own code and message as the domain code
                            // and message.
                            SolrarenSDKError veerlinksdkError = SolrarenSDKError.newBuilder(-1).setErrorDomain("SDKErrorDomainSDKSystem").setDomainCode(errorInfo.getErrorCode()).setDomainMessage(errorInfo.getErrorMsg()).build();
                            onlineParamInitListener.onFail(veerlinksdkError);
                        }
                    }

                    @Override
                    public void onSuccess(String data) {
                        if (onlineParamInitListener != null){
                            onlineParamInitListener.onSucceed();
                        }
                    }
                });
            } else {
                if (onlineParamInitListener != null){
                    onlineParamInitListener.onSucceed();
                }
            }
        }
    }

    /**
     * 获取sdk在线初始化本地配置
     * 非直接调用网络接口之后获取的在线参数
     * @param context
     * @return
     */
    private String getSDKOnlineInitConfig(Context context) {
        InputStream inputStream;
        String result = "";
        try {
            inputStream = context.getAssets().open("sdk_online_init_config.json");
            result = FileUtils.readFile2String(inputStream, "UTF-8");
            inputStream.close();
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    /**
     * 获取保存在本地的在线参数
     * @param context
     * @return
     */
    private String getOlineParamFromFile(Context context) {
        String gameId = SolrarenSDKCore.getInstance().getGameId(context);
        File file = new File(context.getFilesDir(), MD5Util.getMD5String(gameId + "_online_param") + ".json");
        String jsonString = FileUtils.readFile2String(file);
        return jsonString;
    }

    /**
     * 将网络获取的在线参数保存在本地
     * @param context
     * @param onlineParamJson
     */
    private void saveOnlineParamToFile(final Context context, final String onlineParamJson) {
        String gameId = SolrarenSDKCore.getInstance().getGameId(context);
        File file = new File(context.getFilesDir(), MD5Util.getMD5String(gameId + "_online_param") + ".json");
        try {
            FileUtils.writeString2File(file, onlineParamJson);
        } catch (IOException e) {
        }

    }

    /**
     * Scans every class name in the app's own APK dex for names ending in R$styleable, loads each
     * one, and hands the list to AndroidXUtils. Names that fail to load are skipped. Any Throwable
     * from the scan is suppressed, so init goes on even if the dex cannot be opened.
     */
    private void loadStyleableClass(){

        try {
            //获取当前程序的DexFile
            DexFile dex = new DexFile(ApplicationContextHolder.get().getApplicationInfo().sourceDir);
            //取得Dex文件所有类名,包名+类名
            Enumeration<String> entries = dex.entries();
            List<Class<?>> classList = new ArrayList<>();
            //遍历
            while (entries.hasMoreElements()) {
                String entry = entries.nextElement();
                if (entry.endsWith("R$styleable")) {
                    try {
                        classList.add(Class.forName(entry));
                    } catch (ClassNotFoundException e) {

                    }
                }
            }
            AndroidXUtils.setStyleableClass(classList);
        } catch (Throwable e) {

        }
    }


    @Override
    public String getTaskName() {
        return "CmdSdkInit";
    }

    @Override
    protected void onAppinitFinish(SdkinitInfo info, BaseTask<SdkinitInfo, SdkinitFinishMessage>.CallbackHelper callbackHelper) {
        final Context mContext = info.getContext();

        if (!hadSdkinit){
            //如果是第一次判断hadSdkinit，否则直接走hadinitSucceed的逻辑

            if (mContext == null) {
                // Returning here leaves hadSdkinit false, so the next call with a valid context
                // runs the one-time block again.
                callbackHelper.onError(SolrarenSDKError.newBuilder(10022)
                        .setClientMessage("Context is null")
                        .setErrorDomain("SDKErrorDomainSDKClient").build());
                LogUtil.e("CmdSdkinit mContext is null");
                return;
            }

            //需要添加设备的id
            HeaderManager.getInstance().putHeader("device-id", Puid.getPuid(mContext));

            String gameId = SubSDKConfigManager.getInstance().getStringConfig("game_id", mContext);

            //启动bugly
            String buglyAppid = SubSDKConfigManager.getInstance().getStringConfig("bugly_app_id", mContext);
            // Crash reporting starts only when bugly_app_id is configured; the user id is set to
            // the puid so reports can be matched with analytics.
            if (!StringUtil.isBlank(buglyAppid)) {
                LogUtil.i("Launch Bugly appid:" + buglyAppid);
                CrashReport.initCrashReport(mContext, buglyAppid, true);
                CrashReport.setUserId(mContext, Puid.getPuid(mContext));
                SolrarenSDKEvents.logCustomEvent("bugly_init", new HashMap<String, String>(){
                    {
                        put("appid", buglyAppid);
                    }
                });
            } else {
                LogUtil.e("Bugly appid is null");
            }
            String asg5 = SolrarenSDKCore.getInstance().getAsg5(mContext);
            String asg1 = SolrarenSDKCore.getInstance().getAsg1(mContext);
            String asg2 = SolrarenSDKCore.getInstance().getAsg2(mContext);
            SolrarenSDKEvents.logCustomEvent("AppSgI", new HashMap<String, String>(){
                {
                    put("s5", asg5);
                    put("s1", asg1);
                    put("s2", asg2);
                }
            });
            //记录时间和登录次数
            Calendar curDate = Calendar.getInstance();
            curDate.setTimeInMillis(System.currentTimeMillis());
            // Year, zero-based month and day are concatenated without separators: 5 March 2024
            // gives "2024" + "2" + "5" = "202425".
            String curDateString = "" + curDate.get(Calendar.YEAR) + curDate.get(Calendar.MONTH) + curDate.get(Calendar.DAY_OF_MONTH);

            // The counter goes up only when today's string differs from the stored one, so it
            // counts days with a launch: three launches on one day add 1.
            int appLaunchCount = PreferencesUtil.getInt(mContext, "user_total_login_count", 0);
            String lastLaunchDate = PreferencesUtil.getString(mContext, "flag_last_login_day");
            if (!curDateString.equals(lastLaunchDate)) {
                //如果和上一次启动日期不一样，则登录次数加1
                PreferencesUtil.putString(mContext, "flag_last_login_day", curDateString);
                PreferencesUtil.putInt(mContext, "user_total_login_count", appLaunchCount + 1);
            }
            // Attribution starts only when a dev key is configured. Success and failure are only
            // logged as events; neither affects the init result.
            String appsFlyerKey = SubSDKConfigManager.getInstance().getStringConfig("appsflyer_dev_key", mContext);
            if (!StringUtil.isBlank(appsFlyerKey)) {
                SolrarenSDKEvents.logCustomEvent("AFStart", null);
                AppsFlyerLib.getInstance().start(mContext, appsFlyerKey, new AppsFlyerRequestListener() {
                    @Override
                    public void onSuccess() {
                        LogUtil.d("AF Start Success");
                        SolrarenSDKEvents.logCustomEvent("AFStartSuccess", null);
                    }

                    @Override
                    public void onError(int i, @NonNull String s) {
                        LogUtil.e("AF start error:" + i + "---" + s);
                        Map<String, Object> superProperties = new HashMap<>();
                        superProperties.put("errorCode", i);
                        superProperties.put("errorMsg", s);
                        SolrarenSDKEvents.logCustomEvent("AFStartFailed", superProperties);
                    }
                });
            }

            hadSdkinit = true;
        }

        // This fast path also covers repeated calls after success, which skip re-parsing the
        // configuration and fetching online parameters again.
        if (hadinitSucceed) {
            callbackHelper.onFinish(new SdkinitFinishMessage("CmdSdkInitFinish"));
            return;
        }
        // The input's game configuration is parsed before validation, so the content version
        // header is in place for the online-parameter request.
        GameConfigManager.getInstance().parseSdkinitConfig(info.getConfiguration());
        HeaderManager.getInstance().putHeader("cp_content_version", GameConfigManager.getInstance().getGameContentVersion());
        boolean configFileValidate = SubSDKConfigManager.getInstance().isSDKConfigFileValidate(mContext);
        if (!configFileValidate) {
            LogUtil.e("CmdSdkinit isSDKConfigFileValidate is false");
            // Same error code 10022 as the null-context case, but with message SdkConfigFileError.
            // hadinitSucceed stays false, so a later call runs this path again.
            callbackHelper.onError(SolrarenSDKError.newBuilder(10022)
                    .setClientMessage("SdkConfigFileError")
                    .setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        // The first Runnable sets up the analytics client and the styleable scan; the second
        // starts the online-parameter flow. ThreadUtil receives both with the flag true and
        // controls when and where each runs.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                String gameId = SubSDKConfigManager.getInstance().getStringConfig("game_id", mContext);
                // The analytics client is set up with the configured game_id and the post and time
                // URLs that CoreUrlManager holds at this moment.
                JMConfiguration configuration =
                        JMConfiguration.init(null, gameId).setPostUrl(CoreUrlManager.getAnalyzePostUrl())
                                .setTimeUrl(CoreUrlManager.getAnalyzeTimeUrl())
                                .setPostMaskKey("YOUR_POST_MASK_KEY");
                JMData.init(mContext, configuration);

                loadStyleableClass();
            }
        }, new Runnable() {
            @Override
            public void run() {
                initOnlineParam(mContext, new OnlineParamInitListener() {
                    @Override
                    public void onFail(SolrarenSDKError error) {
                        // hadinitSucceed stays false after a failure, so the next onAppinitFinish
                        // repeats the whole online path; the error is also shown to the user as a
                        // toast.
                        callbackHelper.onError(error);
                        //弹出提示错误toast
                        SolrarenSDKError.showErrorToast(error, mContext);
                    }

                    @Override
                    public void onSucceed() {
                        // The flag is set before the remaining steps, so a task started while they
                        // run takes the fast path.
                        hadinitSucceed = true;
                        LauncherUtil.onLauncher(mContext);
                        // 开启客服中心长轮询
                        CSerLoopManager.getInstance().starListen();
                        // 启动停服公告读取
                        ServeStateManager.getInstance(mContext).startLoop();
                        LinkagePurchaseManager.getInstance().init(mContext);
                        // onFinish is called before the main-thread block below is scheduled, so
                        // ad and payment setup may still be pending when the caller gets
                        // completion.
                        callbackHelper.onFinish(new SdkinitFinishMessage("CmdSdkInitFinish"));
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // 反射调用广告初始化的方法
                                String gameId = SubSDKConfigManager.getInstance().getStringConfig("game_id", mContext);
                                try {
                                    Class clazz = Class.forName("com.solraren.VEERLINKSDK");
                                    Method method = clazz.getMethod("initAds", Context.class, String.class, String.class, Map.class);
                                    method.invoke(null,
                                            mContext,
                                            gameId,
                                            Puid.getPuid(mContext),
                                            GameConfigManager.getInstance().getMap());
                                } catch (Exception e) {
                                    LogUtil.e("CmdSdkinit load ads error:" + e);
                                }

                                //执行广告核心库的信息
                                JSONObject openParamJson = OnlineParams.getInstance().getSdkParamsJson();
                                if (openParamJson.has("adMediation")) {
                                    try {
                                        Class clazz = Class.forName("com.solraren.VEERLINKSDK");
                                        Method method = clazz.getMethod("initAds", Context.class, String.class, String.class, Map.class);

                                        Map<String, String> params = new HashMap<>();
                                        params.put("adMediation", String.valueOf(openParamJson.get("adMediation")));
                                        method.invoke(null,
                                                mContext,
                                                null,
                                                null,
                                                params);
                                    } catch (Exception e) {
                                        Log.d("TestAd", "执行广告初始化出现异常:" + Log.getStackTraceString(e));
                                        LogUtil.e("CmdSdkinit load ads_core error:" + e);
                                    }
                                }

                                //初始化支付接口
                                if (!SubSDKConfigManager.getInstance().getBooleanConfig("disable_purchase", false, mContext)) {
                                    String distributor = SDKConfigManager.getInstance().getFinalDistributor(mContext);
                                    BasePayManager basePayManager = null;
                                    if ("GOOGLE_PLAY".equalsIgnoreCase(distributor)){
                                        basePayManager = GooglePayManager.getInstance();
                                    }
                                    if (basePayManager != null){
                                        basePayManager.preRegisterUserReward((Activity) mContext, false);
                                    }
                                    SolrarenSDKPaymentManager.getInstance().SDKPaymentInit(mContext);
                                }
                            }
                        });

                        // For non-CN games only, getInstance is called and its result discarded;
                        // the call just creates the oversea params singleton at this point.
                        if (!AppUtils.isCNGame(mContext)) {
                            OverseaSDKParams.getInstance();
                        }
                    }
                });
            }
        }, true);
    }

    /**
     * Completion callback for initOnlineParam. afterCheckUpdate reports onFail when a channel SDK
     * fails and onSucceed otherwise, and onAppinitFinish turns these into the task's error or
     * finish result.
     */
    interface OnlineParamInitListener {

        void onFail(SolrarenSDKError error);

        void onSucceed();
    }

}
