/*
 * Runs in-app social sharing for several platform SDKs and reports each outcome to a caller
 * callback and an analytics event. Server JSON is parsed first into per-entrance configuration
 * maps and a background image download, and later share calls read those maps by entrance. The
 * WeChat and QQ paths cannot get a reliable result from their SDKs, so they record the channel in
 * a per-entrance bit field, launch the share, and decide success or failure when a non-Tencent
 * activity resumes, partly from how long the user stayed away. The other channels report through
 * their own SDK callbacks, through onActivityResult forwarding, or as soon as a share intent is
 * started.
 */
package com.solraren.sdk.social.share;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.config.info.SolrarenCoreCallback;
import com.valderia.core.config.info.SolrarenCoreError;
import com.valderia.core.func.open_params.OverseaSDKParams;
import com.valderia.core.func.permission.PermissionFactory;
import com.valderia.core.func.permission.PermissionPurposeBean;
import com.valderia.core.func.permission.inteface.IPermRequestCallBack;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.app.DrawableUtil;
import com.valderia.core.utils.app.PackageUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.encrypt.MD5Util;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.img.ImageDownloadBean;
import com.valderia.core.utils.img.ImageDownloader;
import com.valderia.core.utils.img.ImageDownloaderFactory;
import com.valderia.core.utils.io.FileUtils;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.core.utils.ui.ToastUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.SuperGroupObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.solraren.authcore.SolrarenSDKAccessToken;
import com.solraren.core.SolrarenSDKCallback;
import com.solraren.core.SolrarenSDKCore;
import com.solraren.core.SolrarenSDKEvents;
import com.solraren.core.info.SolrarenSDKBaseShareData;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.core.info.SolrarenSDKInviteShareActivityBean;
import com.solraren.core.info.SolrarenSDKQQShareData;
import com.solraren.core.info.SolrarenSDKWeChatShareData;
import com.solraren.sdk.R;
import com.solraren.sdk.config.SubSDKConfigManager;
import com.xingin.xhssharesdk.XhsShareSdkTools;
import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.core.XhsShareSdk;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.sharedata.XhsImageInfo;
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;
import com.xingin.xhssharesdk.model.sharedata.XhsVideoInfo;
import com.xingin.xhssharesdk.model.sharedata.XhsVideoResourceBean;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that holds all sharing state, so only one WeChat or QQ share can be
 * tracked at a time; starting a new one overwrites the entrance, data and callback of the previous
 * one.
 */
public class AppShareManager {

    /**
     * Receives the media-store Uri produced by getMediaUri, or null when the copy or scan cannot
     * be done; callers then fall back to a FileProvider Uri.
     */
    public interface OnGetMediaUriListener {
        void onGet(Uri uri);
    }

    /**
     * Log tag for every message written by this class.
     */
    public static final String TAG = "share";
    /**
     * Invite activities from the "inviteIdList" array; stays null until parseAppSharedData sees
     * that key, and is replaced as a whole on each parse.
     */
    private List<SolrarenSDKInviteShareActivityBean> inviteActivityBeanList;
    /**
     * Share activities from the "shareList" array, built the same way as the invite list and
     * searched by getInviteShareActivity for non-invite types.
     */
    private List<SolrarenSDKInviteShareActivityBean> shareActivityBeanList;
    /**
     * Server share configuration keyed by entrance; rebuilt whenever "entranceList" is parsed, and
     * read by the WeChat and QQ paths to get the failure rules, threshold and toast templates.
     */
    private Map<String, AppShareV2Bean> entranceSharedMap = new HashMap<>();
    private Map<String, AppShareBean> entryWbNormalShare;//微博非超话分享
    private Map<String, AppShareBean> entrySuperShare;//微博超话分享
    /**
     * Entrance of the current WeChat or QQ share; it also selects which shareStatusMap slot the
     * status getters and setters use, so it must be set before any of them runs.
     */
    private String entrance;
    /**
     * Xiaohongshu share configuration keyed by entrance; null until parseXHSShareData sees an
     * enabled config with a "shareList".
     */
    private Map<String, AppShareBean> entryXHSShare;

    /**
     * Becomes true after the Xiaohongshu SDK registration succeeds, so later shares skip
     * registerApp and go straight to realShareXhs.
     */
    boolean xhsRegister = false;
    /**
     * Local clock in seconds taken when the share data was parsed; with the SDK timestamp it gives
     * an estimate of the current server time.
     */
    private long tagSystemTime;

    /**
     * Wall-clock milliseconds when the share UI was launched; checkShareTimesAndDelta measures the
     * time away from the app from this point.
     */
    private long lastLeftUi;

    /**
     * 这个标志位的设定目的是保证在分享时，onActivityResume只有一次会生效。
     * 如果中间出现其他Activity，那么会有多个Activity回调生命周期方法。
     * 而我们想要的只是Share的那个Activity回来时的回到生命周期。
     * 但是这个类又是个单例对象。
     */
    private boolean canCheckShareTimesAndDelta;

    /**
     * WeChat data of the latest share, kept so the resume-time check can log it with the result.
     */
    private SolrarenSDKWeChatShareData weChatShareData;
    /**
     * QQ data of the latest share, kept for the resume-time callback and log.
     */
    private SolrarenSDKQQShareData qqShareData;

    /**
     * Callback of the latest WeChat share; it is replaced on each openShareChat call and invoked
     * once per resolved share.
     */
    private SolrarenSDKCallback<String> shareWechatCallback;
    /**
     * Callback of the latest QQ share, invoked by the resume-time check.
     */
    private SolrarenSDKCallback<String> shareQQCallback;

    /**
     * Server media item picked for a mini-program share; it is passed to
     * AppShareHelper.logAppShare with each WeChat or QQ result.
     */
    private AppShareV2Bean.MediaBean targetMediaBean;

    /**
     * Image downloader created when "entranceList" is parsed; the WeChat, Facebook, Instagram and
     * Line paths read cached files through it.
     */
    private ImageDownloader downloader;
    /**
     * Configuration of the current entrance, looked up at the start of each WeChat or QQ share;
     * null means the default threshold and default toast texts are used.
     */
    private AppShareV2Bean appShareV2Bean;
    /**
     * Callback manager of the current Facebook dialog; onActivityResult feeds it results for
     * non-AppCompat activities.
     */
    private CallbackManager facebookShareCallbackManager;
    private ShareDialog facebookShareDialog;
    /**
     * Weak reference to the activity that opened the Facebook dialog, so the singleton does not
     * keep it alive; cleared once the dialog reports any outcome.
     */
    private WeakReference<Activity> facebookShareActivityRef;

    /**
     * Weibo API created lazily on the first Weibo share and dropped by onDestroy when a Weibo app
     * key is configured.
     */
    private IWBAPI mWBAPI;
    /**
     * Status bit 4 marks WeChat as the channel of the pending share.
     */
    private static final int MASK_SHARE_WECHAT = 4;//上次分享方式为微信
    /**
     * Status bit 8 marks QQ as the channel of the pending share.
     */
    private static final int MASK_SHARE_QQ = 8;//上次分享方式为qq
    /**
     * Status bit 1 holds whether the last judged WeChat share succeeded.
     */
    private static final int MASK_CHECK_LAST_RES = 1;//判断上次分享结果
    /**
     * Status bit 2 marks that no share has been judged yet for this entrance.
     */
    private static final int MASK_CHECK_FIRST = 2;//标记是否首次分享
    /**
     * Both channel bits (4 | 8 = 12); a status with neither set means no WeChat or QQ share is
     * pending.
     */
    private static final int MASK_SHARE_TYPE = MASK_SHARE_WECHAT | MASK_SHARE_QQ;
    /**
     * Keeps only the two result bits (1 | 2 = 3); ANDing with it drops the channel bits while
     * keeping the history, e.g. 0b0110 & 3 = 0b0010.
     */
    private static final int MASK_RESET = MASK_CHECK_LAST_RES | MASK_CHECK_FIRST;
    /**
     * 0xd is 0b1101, so ANDing clears only the first-share bit; e.g. status 0b0110 becomes 0b0100.
     */
    private static final int MASK_FIRST_SHARE = 0xd;
    /**
     * 0xe is 0b1110, so ANDing clears only the last-success bit; e.g. status 0b0101 becomes
     * 0b0100.
     */
    private static final int MASK_FLAG_LAST_RES = 0xe;
    /**
     * Permission scope string handed to the Weibo AuthInfo when the API is first registered.
     */
    private static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";
    /**
     * Redirect value handed to the Weibo AuthInfo together with the scope.
     */
    private static final String REDIRECT_URL = "http://www.sina.com";


    /**
     * Minimum time away, in milliseconds, for a WeChat share to count as a success when the
     * entrance has no failure rules enabled.
     */
    private final static long DEFAULT_THRESHOLD = 4000;
    /**
     * 状态标志位的含义：
     * 0x0000 0008 最后一次分享是QQ
     * 0x0000 0004 最后一次分享是微信
     * 0x0000 0002 上次分享是否首次分享
     * 0x0000 0001 最后一次分享结果，1成功，0 失败
     */
    private final Map<String, Integer> shareStatusMap = new HashMap<>();
    /**
     * Weibo result listener of the latest share; onActivityResult passes result intents to it
     * through the Weibo API.
     */
    private WbShareCallback wbShareCallback;

    /**
     * Holder idiom: the JVM creates the instance when getInstance first touches this class, and
     * class initialization makes that creation thread-safe without locking.
     */
    static class Holder {
        static AppShareManager manager = new AppShareManager();
    }

    /**
     * Private so getInstance is the only way to reach the shared instance.
     */
    private AppShareManager() {
    }

    public static AppShareManager getInstance() {
        return AppShareManager.Holder.manager;
    }

    /**
     * Stamps the launch time and waits for the user to come back to a non-Tencent activity, where
     * the pending WeChat or QQ share is judged exactly once.
     */
    private void addLifeCycleForShare(final Activity shareActivity) {
        lastLeftUi = System.currentTimeMillis();
        // A new listener is registered on each call and removes itself after its first qualifying
        // resume, so a share that never resumes leaves its listener registered.
        shareActivity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                LogUtil.i(TAG, "onActivityResumed:" + (activity.getClass().getName()));
                // 排除腾讯系界面的回调
                if (activity.getClass().getName().startsWith("com.tencent")) {
                    return;
                }
                // The judgement runs before unregistering; an exception thrown from it would leave
                // this listener registered.
                onActivityResume();
                shareActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
    }

    /**
     * Judges the pending share only when a channel bit is set; every result path clears those bits
     * with MASK_RESET, so a second resume for the same share returns here without a callback.
     */
    public void onActivityResume() {
        if ((getShareStatus() & MASK_SHARE_TYPE) == 0) {
            LogUtil.i(TAG, "onActivityResume---do not launch share");
            return;
        }
        checkShareTimesAndDelta();
    }

    /**
     * Decides the WeChat result from the status history and the time away; QQ always reports
     * success. Example with failure rules on and threshold 3: a first share is failed and its
     * first bit cleared; the next share, if away 5000 ms, exceeds 3000 ms, so it succeeds and sets
     * the last-success bit; the share after that is failed because the last one succeeded, and
     * that bit is cleared.
     */
    private void checkShareTimesAndDelta() {
        long left = System.currentTimeMillis();
        long delta = left - lastLeftUi;
        String shareChannel = getShareChannel();
        LogUtil.i(TAG, "checkShareTimesAndDelta---type:" + shareChannel + "---delta:" + delta);
        if (shareChannel.equals("weixin")) {
            SolrarenSDKCallback<String> callback = shareWechatCallback;
            SolrarenSDKWeChatShareData data = weChatShareData;
            // Only the mini-program path turns this flag on; image shares and repeat resumes reach
            // this branch and are reported as successful without any timing check.
            if (!canCheckShareTimesAndDelta) {
                //环境不满足判定条件，分享回调的都是成功
                callbackShareSuccess(shareChannel, delta, data, callback);
                return;
            }
            // Cleared before judging so that another resume for the same share cannot run the
            // rules again.
            canCheckShareTimesAndDelta = false;

            // The first-share and last-success rules apply only when the entrance config enables
            // failures.
            if (appShareV2Bean != null && appShareV2Bean.isFailureEnable()) {
                if (isFirstShare()) {
                    // Clears the first-share bit so the next share of this entrance reaches the
                    // timing check.
                    setShareStatus(getShareStatus() & MASK_FIRST_SHARE);
                    LogUtil.i(TAG, "checkShareTimesAndDelta---first share");
                    callbackShareFail(shareChannel, delta, data, 105003, "User hit failure sharing", "分享失败", callback);
                    return;
                }

                //上一次分享成功，本次判定为失败
                if (isLastShareSuccess()) {
                    // Clears the last-success bit, so failures and successes alternate under this
                    // rule.
                    setShareStatus(getShareStatus() & MASK_FLAG_LAST_RES);
                    LogUtil.i(TAG, "checkShareTimesAndDelta---The last share was successful");
                    callbackShareFail(shareChannel, delta, data, 105003, "User hit failure sharing", "分享失败", callback);
                    return;
                }
            }
            // 分享回来后，检查时间间隔
            long threshold = DEFAULT_THRESHOLD;
            if (appShareV2Bean != null && appShareV2Bean.isFailureEnable()) {
                // The configured threshold is in seconds; e.g. 3 becomes 3000 ms, and 0 would let
                // any positive delta pass.
                threshold = appShareV2Bean.getThreshold() * 1000L;
            }
            LogUtil.i(TAG, "checkShareTimesAndDelta---threshold:" + threshold);
            // Strictly greater: a delta equal to the threshold counts as a failure.
            if (delta > threshold) {
                setShareStatus(getShareStatus() | MASK_CHECK_LAST_RES);
                callbackShareSuccess(shareChannel, delta, data, callback);
            } else {
                //不满足延迟时间
                callbackShareFail(shareChannel, delta, data, 105003, "User hit failure sharing", "分享失败", callback);
            }
        } else {
            // The QQ path has no timing rule; any other channel value also ends here and reads the
            // QQ fields.
            SolrarenSDKQQShareData data = qqShareData;
            SolrarenSDKCallback<String> callback = shareQQCallback;
            callbackShareSuccess(shareChannel, delta, data, callback);
        }
    }

    /**
     * Reports success to the caller, logs it, clears the channel bits so no further resume acts on
     * this share, and shows the entrance's success template or a default text.
     */
    private void callbackShareSuccess(String shareChannel,
                                      long delta,
                                      SolrarenSDKBaseShareData data,
                                      SolrarenSDKCallback<String> callback) {
        callback.success("success");
        AppShareHelper.logAppShare(entrance, shareChannel, delta, data, targetMediaBean, null);
        setShareStatus(getShareStatus() & MASK_RESET);
        // The toast uses the application context, so it does not depend on the share activity
        // still existing.
        ToastUtil.bottom(appShareV2Bean != null ? appShareV2Bean.getSuccessTemplate() : "分享成功", ApplicationContextHolder.get());
    }

    /**
     * Same as the eight-argument form with directToast false, so the entrance's failure template
     * takes precedence over the default tip.
     */
    private void callbackShareFail(String shareChannel,
                                   long delta,
                                   SolrarenSDKBaseShareData data,
                                   int errorCode,
                                   String msg,
                                   String defaultTip,
                                   SolrarenSDKCallback<String> callback) {
        callbackShareFail(shareChannel, delta, data, errorCode, msg, defaultTip, callback, false);
    }

    /**
     * Builds a client-domain error, reports it and logs it, clears the channel bits like the
     * success path, then toasts either the given tip (directToast) or the entrance's failure
     * template, falling back to the tip when no config is loaded.
     */
    private void callbackShareFail(String shareChannel,
                                   long delta,
                                   SolrarenSDKBaseShareData data,
                                   int errorCode,
                                   String msg,
                                   String defaultTip,
                                   SolrarenSDKCallback<String> callback,
                                   boolean directToast) {
        LogUtil.e(TAG, "callbackShareFail---msg:" + msg);
        SolrarenSDKError error =
                SolrarenSDKError.newBuilder(errorCode)
                        .setClientMessage(msg)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build();
        callback.failure(error);
        AppShareHelper.logAppShare(entrance, shareChannel, delta, data, targetMediaBean, error);
        setShareStatus(getShareStatus() & MASK_RESET);
        if (directToast) {
            ToastUtil.bottom(defaultTip, ApplicationContextHolder.get());
            return;
        }
        ToastUtil.bottom(appShareV2Bean != null ? appShareV2Bean.getFailureTemplate() : defaultTip, ApplicationContextHolder.get());
    }

    /**
     * Writes the status of the current entrance; a null entrance is a valid HashMap key, so that
     * case shares one slot.
     */
    private void setShareStatus(int status) {
        shareStatusMap.put(entrance, status);
    }

    /**
     * An entrance never parsed or set reads as 0, so it has neither the first-share bit nor a
     * channel bit.
     */
    private int getShareStatus() {
        Integer status = shareStatusMap.get(entrance);
        return status != null ? status : 0;
    }

    /**
     * True when bit 1 is set, e.g. status 0b0101 gives true and 0b0100 gives false.
     */
    private boolean isLastShareSuccess() {
        return (getShareStatus() & MASK_CHECK_LAST_RES) == MASK_CHECK_LAST_RES;
    }

    /**
     * True while bit 2 is set; parseAppSharedData sets it for every entrance it reads.
     */
    private boolean isFirstShare() {
        return (getShareStatus() & MASK_CHECK_FIRST) == MASK_CHECK_FIRST;
    }

    /**
     * WeChat is tested first, so a status with both channel bits, such as 0b1100, reads as
     * "weixin"; neither bit gives "unknown".
     */
    private String getShareChannel() {
        int status = getShareStatus();
        if ((status & MASK_SHARE_WECHAT) == MASK_SHARE_WECHAT) {
            return "weixin";
        } else if ((status & MASK_SHARE_QQ) == MASK_SHARE_QQ) {
            return "qq";
        } else {
            return "unknown";
        }
    }

    /**
     * Returns the first activity of the requested list whose time window contains the estimated
     * server time, or null; any type other than invite searches the share list.
     */
    public SolrarenSDKInviteShareActivityBean getInviteShareActivity(SolrarenSDKInviteShareActivityBean.ActivityType type) {
        if (type == SolrarenSDKInviteShareActivityBean.ActivityType.invite) {
            for (SolrarenSDKInviteShareActivityBean bean : inviteActivityBeanList) {
                boolean ret = checkTargetInviteShareActivity(bean);
                if (ret) {
                    return bean;
                }
            }
        } else {
            for (SolrarenSDKInviteShareActivityBean bean : shareActivityBeanList) {
                boolean ret = checkTargetInviteShareActivity(bean);
                if (ret) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * Estimates server time in seconds as SDK time plus the local seconds elapsed since parsing.
     * Example: an SDK timestamp of "500000" ms gives 500 s; with tagSystemTime 1000 and local now
     * 1030, current is 530, which matches a window of 520 to 600. Both ends of the window are
     * inclusive.
     */
    private boolean checkTargetInviteShareActivity(SolrarenSDKInviteShareActivityBean bean) {
        // Long.parseLong throws NumberFormatException if the SDK timestamp is null or not numeric.
        long sdkTime = Long.parseLong(SolrarenSDKCore.getInstance().getTimestamp()) / 1000;
        long currentTime = sdkTime + ((System.currentTimeMillis() / 1000) - tagSystemTime);
        return bean.getStartTimestamp() <= currentTime && bean.getEndTimestamp() >= currentTime;
    }

    /**
     * Must be forwarded from the host activity's onActivityResult, because the Weibo result and
     * the Facebook result for non-AppCompat activities arrive only through it.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (mWBAPI != null && wbShareCallback != null) {
            // The Weibo API reads the result intent and calls the stored listener's complete,
            // error or cancel method.
            mWBAPI.doResultIntent(data, wbShareCallback);
        }

        if (facebookShareActivityRef != null) {
            LogUtil.d(TAG, "facebook onActivityResult");
            Activity activity = facebookShareActivityRef.get();
            // The Facebook callback manager is fed only when the activity is still alive and is
            // not an AppCompatActivity.
            if (activity != null && !(activity instanceof AppCompatActivity) && facebookShareCallbackManager != null) {
                facebookShareCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Drops the Xiaohongshu result callback and the Weibo API and listener, each only when that
     * platform's app key is configured, so a later Weibo share registers the API again.
     */
    public void onDestroy(Context activity) {
        String xhsAppKey = SubSDKConfigManager.getInstance().getStringConfig("xhs_appkey", activity);
        if (!StringUtil.isBlank(xhsAppKey)) {
            XhsShareSdk.setShareCallback(null);
        }

        String wbAppKey = SubSDKConfigManager.getInstance().getStringConfig("wb_appkey", activity);
        if (!StringUtil.isBlank(wbAppKey)) {
            mWBAPI = null;
            wbShareCallback = null;
        }
    }

    /**
     * Parses the server share configuration; each section is replaced only when its key is
     * present, so absent keys keep earlier data. A malformed array entry throws JSONException
     * partway, leaving the sections already built in place.
     */
    public void parseAppSharedData(JSONObject jsonData) throws JSONException {
        //记录解析时的本地系统时间(秒)，用于推算当前服务器时间
        tagSystemTime = System.currentTimeMillis() / 1000;
        if (jsonData.has("inviteIdList")) {
            JSONArray array = jsonData.optJSONArray("inviteIdList");
            if (array != null) {
                inviteActivityBeanList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // getJSONObject throws if an element is not an object, unlike optJSONArray
                    // above.
                    JSONObject object = array.getJSONObject(i);
                    inviteActivityBeanList.add(new SolrarenSDKInviteShareActivityBean(SolrarenSDKInviteShareActivityBean.ActivityType.invite, object));
                }
            }
        }
        if (jsonData.has("shareList")) {
            JSONArray array = jsonData.optJSONArray("shareList");
            if (array != null) {
                shareActivityBeanList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    shareActivityBeanList.add(new SolrarenSDKInviteShareActivityBean(SolrarenSDKInviteShareActivityBean.ActivityType.share, object));
                }
            }
        }

        if (jsonData.has("entranceList")) {
            LogUtil.i(TAG, "parseAppSharedData:" + (Thread.currentThread().getName()));
            // A new downloader and map are created on every parse that contains "entranceList",
            // replacing what the share paths used before.
            downloader = ImageDownloaderFactory.getInstance().create(ApplicationContextHolder.get());
            entranceSharedMap = new HashMap<>();
            JSONArray jsonArray = jsonData.getJSONArray("entranceList");
            List<ImageDownloadBean> downloadBeans = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                AppShareV2Bean bean = new AppShareV2Bean(object);
                // A repeated entrance keeps the later bean, but images of both are still queued.
                entranceSharedMap.put(bean.getEntrance(), bean);
                downloadBeans.addAll(bean.getImageDownloadBeans());
                // Resets the status of every listed entrance to just the first-share bit, so a new
                // WeChat share there is judged as a first share again.
                shareStatusMap.put(bean.getEntrance(), MASK_CHECK_FIRST);
            }
            // Cache validity is checked before the download is started for the same list of beans.
            downloader.checkImageCacheValidity(downloadBeans);
            // The download is started without a listener; share paths that find no cached file
            // fail with a not-ready message instead of waiting.
            downloader.download(downloadBeans, null);
        }
    }

    /**
     * 微信分享渠道
     */
    public void openShareChat(Context context,
                              String entrance,//分享入口
                              SolrarenSDKWeChatShareData data,//分享数据
                              SolrarenSDKCallback<String> callback) {
        // Returns silently for a non-Activity context, so the callback is never called; the
        // activity is needed to watch its lifecycle after launching.
        if (!(context instanceof Activity)) {
            return;
        }
        // Off by default; only the mini-program branch turns it on, so the timing rules apply only
        // to mini-program shares.
        canCheckShareTimesAndDelta = false;
        this.entrance = entrance;
        weChatShareData = data;
        // Keeps the result history, replaces any channel bit with WeChat. Example: status 0b1001
        // from a QQ share becomes 0b0001, then 0b0101.
        setShareStatus((getShareStatus() & MASK_RESET) | MASK_SHARE_WECHAT);
        shareWechatCallback = callback;
        LogUtil.i(TAG, "start---openShareChat---" + data);
        String appId = SubSDKConfigManager.getInstance().getStringConfig("wechat_appid", context);
        if (StringUtil.isBlank(appId)) {
            // For market-group channels the fixed tip is shown directly, bypassing the entrance's
            // failure template.
            if (AppUtils.isMarketGroupChannel()) {
                callbackShareFail("weixin", 0, data, 105002, "微信 appId 配置错误", "请更换分享方式", callback, true);
            } else {
                callbackShareFail("weixin", 0, data, 105002, "微信 appId 配置错误", SubSDKConfigManager.getInstance().getStringConfig("app_share_config_error_title", context, "微信配置异常"), callback);
            }
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        // The installed check runs through the WeChat API built from the configured app id; a
        // false result fails with 105001.
        boolean needInstall = AppShareHelper.isWeChatAppInstalled(context, api);
        if (!needInstall) {
            callbackShareFail("weixin", 0, data, 105001, "微信客户端没有安装", "请先安装微信", callback);
            return;
        }

        WXMediaMessage msg = new WXMediaMessage();
        byte[] result = null;
        String error;
        // Looked up before branching so later toasts and the resume-time check use this entrance's
        // settings; null if the entrance was never parsed.
        appShareV2Bean = entranceSharedMap.get(entrance);
        if (data.getMediaType() == SolrarenSDKBaseShareData.MediaType.MiniProgram) {
            canCheckShareTimesAndDelta = true;
            String rightTitle = data.getTitle();
            String path = "";
            // Server media is used when either the title or the thumbnail is missing; the
            // mini-program path query is built only in this case, otherwise it stays empty.
            if (StringUtil.isBlank(data.getTitle()) || StringUtil.isBlank(data.getThumbData())) {
                // 未传标题或缩略图时，使用后台配置的分享素材
                AppShareV2Bean shareV2Bean = appShareV2Bean;
                if (shareV2Bean == null) {
                    callbackShareFail("weixin", 0, data, 105002, "分享数据未准备好，请稍后重试！", "分享数据未准备好，请稍后重试！", callback);
                    return;
                }
                // AppShareHelper.randomValidMediaBean picks from the entrance's media list using
                // the downloader; null means none can be used and the share fails.
                targetMediaBean = AppShareHelper.randomValidMediaBean(downloader, shareV2Bean.getMediaList());
                if (targetMediaBean == null) {
                    callbackShareFail("weixin", 0, data, 105002, "分享数据未准备好，请稍后重试！", "分享数据未准备好，请稍后重试！", callback);
                    return;
                }

                if (StringUtil.isBlank(data.getTitle())) {
                    rightTitle = targetMediaBean.getTemplate();
                }

                if (StringUtil.isBlank(data.getThumbData())) {
                    // The cache key is the media id plus its image URL; a null path means the
                    // image is not downloaded yet.
                    String bitmapCacheUri = downloader.getImageCache(new ImageDownloadBean(targetMediaBean.getMid(), targetMediaBean.getImageUrl()));
                    if (bitmapCacheUri == null) {
                        callbackShareFail("weixin", 0, data, 105002, "分享数据未准备好，请稍后重试！", "分享数据未准备好，请稍后重试！", callback);
                        return;
                    }
                    result = FileUtils.readFile2BytesByStream(new File(bitmapCacheUri));
                } else {
                    result = Base64.decode(data.getThumbData(), Base64.DEFAULT);
                }
                // Query parameters for the mini-program page; the map is handed to
                // WebUtil.encryptMD5 before serialization, so any entry it adds or changes becomes
                // part of the path.
                Map<String, String> params = new HashMap<>();
                params.put("from_cgi", SubSDKConfigManager.getInstance().getStringConfig("game_id", context));
                String accountId = "";
                // The current access token is read twice; without a logged-in user the account id
                // is sent empty.
                if (SolrarenSDKAccessToken.currentAccessToken() != null) {
                    accountId = SolrarenSDKAccessToken.currentAccessToken().getUid();
                }
                params.put("from_account_id", accountId);
                params.put("from", "android");
                params.put("from_puid", Puid.getPuid(context));
                params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                params.put("entrance", entrance);
                if (data.getActivityType() == SolrarenSDKInviteShareActivityBean.ActivityType.invite) {
                    SolrarenSDKInviteShareActivityBean bean = getInviteShareActivity(SolrarenSDKInviteShareActivityBean.ActivityType.invite);
                    if (bean != null) {
                        params.put("inviteId", bean.getActivityName());
                    }
                }
                params.put("mediaId", targetMediaBean.getMid());
                WebUtil.encryptMD5(params);
                // Joins entries in HashMap iteration order, not insertion order, then drops the
                // trailing separator. Example: entries a=1 and b=2 give "?a=1&b=2&", then
                // "?a=1&b=2". Values are appended as they are.
                StringBuilder builder = new StringBuilder("?");
                Set<Map.Entry<String, String>> entries = params.entrySet();
                for (Map.Entry<String, String> entry : entries) {
                    builder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
                }
                builder.deleteCharAt(builder.length() - 1);
                path = builder.toString();
                LogUtil.i(TAG, "miniPath---" + path);
            }

            // A caller-provided thumbnail always replaces whatever was read from the cache.
            if (!StringUtil.isBlank(data.getThumbData())) {
                result = Base64.decode(data.getThumbData(), Base64.DEFAULT);
            }

            // Reached with no bytes when the caller gave a blank thumbnail and no cached image was
            // read.
            if (result == null) {
                callbackShareFail("weixin", 0, data, 105002, "分享数据未准备好，请稍后重试！", "分享数据未准备好，请稍后重试！", callback);
                return;
            }
            msg.title = rightTitle;
            // The thumbnail is recompressed with a size argument of 64 before being attached.
            msg.thumbData = DrawableUtil.compressImageForSize(result, 64);

            // Only a mini-program media object is accepted here; any other object fails the share
            // with the not-ready message.
            if (data.getMediaType() != null && data.getMediaObject() instanceof SolrarenSDKWeChatShareData.MiniProgramObject) {
                WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                SolrarenSDKWeChatShareData.MiniProgramObject miniProgramObject = (SolrarenSDKWeChatShareData.MiniProgramObject) data.getMediaObject();
                miniProgramObj.webpageUrl = miniProgramObject.getWebPageUrl();
                miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;//正式版:0，测试版:1，体验版:2
                miniProgramObj.userName = miniProgramObject.getOriginId();     // 小程序原始id
                miniProgramObj.path = path;            //小程序页面路径
                msg.mediaObject = miniProgramObj;
            } else {
                error = "微信分享数据错误###1";
                LogUtil.e(TAG, error);
                callbackShareFail("weixin", 0, data, 105002, "分享数据未准备好，请稍后重试！", "分享数据未准备好，请稍后重试！", callback);
                return;
            }
        } else if (data.getMediaType() == SolrarenSDKBaseShareData.MediaType.Image) {
            if (data.getMediaObject() != null && data.getMediaObject() instanceof SolrarenSDKWeChatShareData.ImageObject) {
                SolrarenSDKWeChatShareData.ImageObject imageObject = (SolrarenSDKWeChatShareData.ImageObject) data.getMediaObject();
                WXImageObject imgObj = new WXImageObject();
                if (!StringUtil.isBlank(imageObject.getImagePath())) {
                    LogUtil.e(TAG, "setImagePath---" + imageObject.getImagePath());
                    // 微信版本支持 FileProvider 时使用 content 路径
                    if (api.getWXAppSupportAPI() >= 654314752) {
                        String uri = AppShareHelper.getFileUri(context, "com.tencent.mm", new File(imageObject.getImagePath()));
                        imgObj.setImagePath(uri);
                    } else {
                        imgObj.setImagePath(imageObject.getImagePath());
                    }
                } else if (!StringUtil.isBlank(imageObject.getImageData())) {
                    // Inline image data is Base64-decoded and recompressed with a size argument of
                    // 800 before being wrapped.
                    result = Base64.decode(imageObject.getImageData(), Base64.DEFAULT);
                    result = DrawableUtil.compressImageForSize(result, 800);
                    imgObj = new WXImageObject(result);
                } else {
                    callbackShareFail("weixin", 0, data, 105002, "分享数据未准备好，请稍后重试！", "分享数据未准备好，请稍后重试！", callback);
                    return;
                }
                msg.mediaObject = imgObj;
            } else {
                error = "微信分享数据错误###2";
                LogUtil.e(TAG, error);
                callbackShareFail("weixin", 0, data, 105002, "分享数据未准备好，请稍后重试！", "分享数据未准备好，请稍后重试！", callback);
                return;
            }
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the current time in milliseconds, enough to tell successive
        // requests apart.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Mini-programs cannot be posted to the timeline, so a timeline request for one is sent as
        // a session share; scenes other than Timeline also go to session.
        switch (data.getShareScene()) {
            case Timeline:
                if (data.getMediaType() == SolrarenSDKBaseShareData.MediaType.MiniProgram) {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }
                break;
            default:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
        }
        api.sendReq(req);
        // Registered after sendReq, and after lastLeftUi is stamped here, so the away time starts
        // when the request has been sent.
        addLifeCycleForShare((Activity) context);
    }


    /**
     * QQ分享渠道
     */
    public void openShareQQ(Context context, String entrance, SolrarenSDKQQShareData data, SolrarenSDKCallback<String> callback) {
        if (!(context instanceof Activity)) {
            return;
        }
        // Kept false for QQ; the resume-time check does not use it on the QQ path, which always
        // reports success there.
        canCheckShareTimesAndDelta = false;
        this.entrance = entrance;
        shareQQCallback = callback;
        qqShareData = data;
        // Same history-preserving update as WeChat but with the QQ bit, e.g. 0b0101 becomes
        // 0b1001.
        setShareStatus((getShareStatus() & MASK_RESET) | MASK_SHARE_QQ);
        String appId = SubSDKConfigManager.getInstance().getStringConfig("qq_appid", context);
        if (StringUtil.isBlank(appId)) {
            callbackShareFail("qq", 0, qqShareData, 105002, "qq appId 没有配置", SubSDKConfigManager.getInstance().getStringConfig("app_share_config_error_title", context, "qq配置异常"), callback);
            return;
        }
        // Tells the QQ SDK that permission is granted, passing the device model, before the
        // instance is created.
        Tencent.setIsPermissionGranted(true, Build.MODEL);
        // The authority is the host package plus ".AppShareProvider", which must match a provider
        // declared by the host app.
        Tencent mTencent = Tencent.createInstance(appId, context.getApplicationContext(), context.getPackageName() + ".AppShareProvider");
        boolean needInstall = AppShareHelper.isQQAppInstalled(context, mTencent);
        if (!needInstall) {
            callbackShareFail("qq", 0, qqShareData, 105001, "没有安装QQ客户端", "请先安装qq", callback);
            return;
        }

        // Every method is empty; QQ results are reported by the resume-time check instead of this
        // listener.
        IUiListener listener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
            }

            @Override
            public void onError(UiError e) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onWarning(int cancel) {
            }
        };
        appShareV2Bean = entranceSharedMap.get(entrance);
        Bundle bundle = new Bundle();
        String cacheUri = null;
        if (data.getMediaType() == SolrarenSDKBaseShareData.MediaType.Image) {
            // Session sharing sends one local image: only the first entry of the list is used.
            if (data.getShareScene() == SolrarenSDKBaseShareData.ShareScene.Session) {
                bundle.putString("appName", AppUtils.getAppName(context));
                bundle.putInt("req_type", 5);
                if (data.getImageList() == null || data.getImageList().size() <= 0) {
                    callbackShareFail("qq", 0, qqShareData, 105002, "图片不能为空", "分享数据未准备好，请稍后重试！", callback);
                    return;
                }
                String imagePath = data.getImageList().get(0);
                //压缩后
                cacheUri = DrawableUtil.compressImageForSizeByPath(context, imagePath, 5000);
                bundle.putString("imageLocalUrl", cacheUri);
                mTencent.shareToQQ((Activity) context, bundle, listener);
            } else if (data.getShareScene() == SolrarenSDKBaseShareData.ShareScene.QZone) {
                if (StringUtil.isBlank(data.getTitle())) {
                    callbackShareFail("qq", 0, qqShareData, 105002, "标题不能为空", "分享数据未准备好，请稍后重试！", callback);
                    return;
                }
                bundle.putString("title", data.getTitle());
                bundle.putString("summary", data.getDescription());
                bundle.putString("targetUrl", data.getTargetUrl());
                bundle.putInt("req_type", 1);
                if (data.getImageList() != null && data.getImageList().size() > 0) {
                    ArrayList<String> imageList = new ArrayList<>();
                    for (String url : data.getImageList()) {
                        //压缩后
                        String path = DrawableUtil.compressImageForSizeByPath(context, url, 5000);
                        imageList.add(path);
                    }
                    bundle.putStringArrayList("imageUrl", imageList);
                }
                mTencent.shareToQzone((Activity) context, bundle, listener);
            } else {
                callbackShareFail("qq", 0, qqShareData, 105002, "不支持此场景分享", "分享数据未准备好，请稍后重试！", callback);
                return;
            }
            // Only the session image copy is removed here, right after shareToQQ returns.
            if (cacheUri != null) {
                File file = new File(cacheUri);
                boolean ret = file.delete();
                LogUtil.i(TAG, "delete image cache:" + ret);
            }
            // Watches for the return only when a share call was made; the unsupported-scene and
            // unsupported-type paths have already reported failure.
            addLifeCycleForShare((Activity) context);
        } else {
            callbackShareFail("qq", 0, qqShareData, 105002, "不支持此媒体类型分享", "分享数据未准备好，请稍后重试！", callback);
        }
    }

    /**
     * Checks the entrance, the remote Facebook config, its enable flag, its entrance list and the
     * app id in turn; each failure reports code 105004 to the callback and an analytics event,
     * then stops. Images are the caller's paths or else the configured images read from the
     * download cache.
     */
    public void openShareFacebook(Activity activity, SolrarenCoreCallback<String> callback, ShareMessageObject messageData) {
        if (messageData == null || StringUtil.isBlank(messageData.getEntrance())) {
            if (callback != null) {
                callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("分享入口为空，请检查").build());
            }
            // A blank object is logged here because messageData itself may be null.
            shareEvent("facebook", new ShareMessageObject(), null, 105004, "分享入口为空，请检查");
            return;
        }
        OverseaSDKParams.CommonShareConfig facebookShareConfig = OverseaSDKParams.getInstance().getFacebookShareConfig();
        if (facebookShareConfig == null) {
            if (callback != null) {
                callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("zcc facebook配置错误").build());
            }
            shareEvent("facebook", messageData, null, 105004, "zcc facebook配置错误");
            return;
        }
        if (!facebookShareConfig.isEnable()) {
            if (callback != null) {
                callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("zcc配置禁止facebook分享").build());
            }
            shareEvent("facebook", messageData, null, 105004, "zcc配置禁止facebook分享");
            return;
        }
        List<OverseaSDKParams.ShareEntryConfig> entryConfigList = facebookShareConfig.getEntryConfigList();
        if (entryConfigList == null || entryConfigList.size() == 0) {
            if (callback != null) {
                callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("zcc facebook配置错误").build());
            }
            shareEvent("facebook", messageData, null, 105004, "zcc facebook配置错误");
            return;
        }
        String appid = SubSDKConfigManager.getInstance().getStringConfig("facebook_appid", activity);
        if (StringUtil.isBlank(appid)) {
            if (callback != null) {
                callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("facebook appid为空，请检查").build());
            }
            shareEvent("facebook", messageData, null, 105004, "facebook appid为空，请检查");
            return;
        }
        // 入口的配置
        Map<String, List<OverseaSDKParams.ShareEntryConfig>> configMap = new HashMap<>();
        for (OverseaSDKParams.ShareEntryConfig entryConfig : entryConfigList) {
            List<OverseaSDKParams.ShareEntryConfig> config = configMap.get(entryConfig.getEntrance());
            if (config == null) {
                config = new ArrayList<>();
                configMap.put(entryConfig.getEntrance(), config);
            }
            config.add(entryConfig);
        }
        // 入口数据
        String entrance = messageData.getEntrance();
        if (!configMap.containsKey(entrance)) {
            if (callback != null) {
                callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("参数入口未在zcc上配置").build());
            }
            shareEvent("facebook", messageData, null, 105004, "参数入口未在zcc上配置");
            return;
        }
        List<String> imageUrls;
        List<String> imagePathList = new ArrayList<>();
        if (messageData.getImageUrlList() == null || messageData.getImageUrlList().size() == 0) {
            //如果图片没有url，则使用后台配置的图片url，从缓存中拿取图片
            imageUrls = configMap.get(entrance).get(0).getImgUrls();
            List<ImageDownloadBean> downloadBeans = new ArrayList<>();
            for (String url : imageUrls) {
                // Cache names are the MD5 of the URL plus its extension, e.g. ".../a.png" gives the
                // MD5 plus ".png"; a path without one gives the MD5 alone. A URL with no dot is
                // skipped.
                int pointIndex = url.lastIndexOf(".");
                // A URL with no dot is skipped rather than failing the share.
                if (pointIndex < 0) {
                    continue;
                }
                // Gives an empty suffix when the last dot comes before the last slash; e.g.
                // "h.com/img" has its dot in the host, so only the MD5 is used.
                String suffix = pointIndex < url.lastIndexOf("/") ? "" : url.substring(pointIndex);
                String fileName = MD5Util.getMD5String(url) + suffix;
                downloadBeans.add(new ImageDownloadBean(fileName, url));
            }
            for (ImageDownloadBean bean : downloadBeans) {
                String filePath = downloader.getImageCache(bean);
                // Any configured image missing from the cache aborts the whole share; a cached
                // path whose file has gone is only skipped.
                if (TextUtils.isEmpty(filePath)) {
                    if (callback != null) {
                        callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("数据未准备好").build());
                    }
                    shareEvent("facebook", new ShareMessageObject(), null, 105004, "数据未准备好");
                    return;
                }
                File file = new File(filePath);
                if (file.exists()) {
                    imagePathList.add(filePath);
                }
            }
        }

        // 发送的时候，如果图片地址为空，则用后台配置的
        List<SharePhoto> photos = new ArrayList<>();
        // 待分享的图片路径
        List<String> photoUrls = new ArrayList<>();
        List<String> messageDataImageUrlList = messageData.getImageUrlList();
        // Caller paths take full priority over cached images; the two sources are never mixed.
        if (messageDataImageUrlList != null && messageDataImageUrlList.size() > 0) {
            photoUrls.addAll(messageDataImageUrlList);
        } else {
            photoUrls.addAll(imagePathList);
        }
        if (photoUrls.size() == 0) {
            if (callback != null) {
                callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("传入的图片路径为空").build());
            }
            shareEvent("facebook", new ShareMessageObject(), null, 105004, "数据未准备好");
            return;
        }
        for (String path : photoUrls) {
            File file = new File(path);
            // FileProvider.getUriForFile throws IllegalArgumentException for a file outside the
            // roots configured for this authority, so caller paths must lie inside them.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".AppShareProvider", file);
            SharePhoto photo = new SharePhoto.Builder().setImageUrl(uri).build();
            photos.add(photo);
        }
        // Stored before showing the dialog so onActivityResult can find the activity.
        facebookShareActivityRef = new WeakReference<>(activity);
        SharePhotoContent content = new SharePhotoContent.Builder().addPhotos(photos).build();
        // A fresh callback manager and dialog are created per share, replacing those of any
        // earlier share.
        facebookShareCallbackManager = CallbackManager.Factory.create();
        facebookShareDialog = new ShareDialog(activity);
        facebookShareDialog.registerCallback(facebookShareCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                LogUtil.d(TAG, "user share facebook success");
                if (callback != null) {
                    callback.success("");
                }
                shareEvent("facebook", messageData, null, 0, "");
                facebookShareActivityRef = null;
            }

            @Override
            public void onCancel() {
                LogUtil.d(TAG, "user cancel facebook share");
                if (callback != null) {
                    callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("用户取消分享").build());
                }
                shareEvent("facebook", messageData, null, 105004, "用户取消分享");
                facebookShareActivityRef = null;
            }

            @Override
            public void onError(@NonNull FacebookException e) {
                LogUtil.d(TAG, "user share facebook error:" + e);
                if (callback != null) {
                    callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("分享错误:" + e).build());
                }
                shareEvent("facebook", messageData, null, 105004, "分享错误:" + e);
                facebookShareActivityRef = null;
            }
        });
        facebookShareDialog.show(content);
    }

    /**
     * Validates the entrance and remote Instagram config like the Facebook path, then needs the
     * full or lite Instagram app installed, picks an image and sends it with a send intent to that
     * app.
     */
    public void openShareInstagram(Activity activity, SolrarenCoreCallback<String> callback, ShareMessageObject messageData) {
        if (messageData == null || StringUtil.isBlank(messageData.getEntrance())) {
            if (callback != null) {
                callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("分享入口为空，请检查").build());
            }
            shareEvent("instagram", new ShareMessageObject(), null, 105004, "分享入口为空，请检查");
            return;
        }
        OverseaSDKParams.CommonShareConfig instagramShareConfig = OverseaSDKParams.getInstance().getInstagramShareConfig();
        if (instagramShareConfig == null) {
            if (callback != null) {
                callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("zcc instagram配置错误").build());
            }
            shareEvent("instagram", messageData, null, 105004, "zcc instagram配置错误");
            return;
        }
        if (!instagramShareConfig.isEnable()) {
            if (callback != null) {
                callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("zcc配置禁止instagram分享").build());
            }
            shareEvent("instagram", messageData, null, 105004, "zcc配置禁止instagram分享");
            return;
        }
        List<OverseaSDKParams.ShareEntryConfig> entryConfigList = instagramShareConfig.getEntryConfigList();
        if (entryConfigList == null || entryConfigList.size() == 0) {
            if (callback != null) {
                callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("zcc instagram配置错误").build());
            }
            shareEvent("instagram", messageData, null, 105004, "zcc instagram配置错误");
            return;
        }
        // 优先使用 instagram 正式版，其次 lite 版
        String targetPackage = "com.instagram.android";
        if (!PackageUtil.isPackageInstalled(AppUtils.getApp(), "com.instagram.android")) {
            targetPackage = null;
        }
        if (targetPackage == null && PackageUtil.isPackageInstalled(AppUtils.getApp(), "com.instagram.lite")) {
            targetPackage = "com.instagram.lite";
        }
        if (targetPackage == null) {
            if (callback != null) {
                callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("instagram app没有安装").build());
            }
            shareEvent("instagram", messageData, null, 105004, "instagram app没有安装");
            return;
        }
        // 入口的配置
        Map<String, List<OverseaSDKParams.ShareEntryConfig>> configMap = new HashMap<>();
        for (OverseaSDKParams.ShareEntryConfig entryConfig : entryConfigList) {
            List<OverseaSDKParams.ShareEntryConfig> config = configMap.get(entryConfig.getEntrance());
            if (config == null) {
                config = new ArrayList<>();
                configMap.put(entryConfig.getEntrance(), config);
            }
            config.add(entryConfig);
        }
        String entrance = messageData.getEntrance();
        if (!configMap.containsKey(entrance)) {
            if (callback != null) {
                callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("参数入口未在zcc上配置").build());
            }
            shareEvent("instagram", messageData, null, 105004, "参数入口未在zcc上配置");
            return;
        }
        // The configured image list is read even when the caller supplies images; it is only used
        // when they do not.
        List<String> imageUrls = configMap.get(entrance).get(0).getImgUrls();
        List<String> messageDataImageUrlList = messageData.getImageUrlList();
        List<String> imagePathList = new ArrayList<>();
        if (messageDataImageUrlList == null || messageDataImageUrlList.size() == 0) {
            //如果图片没有url，则使用后台配置的图片url，从缓存中拿取图片
            List<ImageDownloadBean> downloadBeans = new ArrayList<>();
            for (String url : imageUrls) {
                int pointIndex = url.lastIndexOf(".");
                if (pointIndex < 0) {
                    continue;
                }
                String suffix = pointIndex < url.lastIndexOf("/") ? "" : url.substring(pointIndex);
                String fileName = MD5Util.getMD5String(url) + suffix;
                downloadBeans.add(new ImageDownloadBean(fileName, url));
            }
            for (ImageDownloadBean bean : downloadBeans) {
                String filePath = downloader.getImageCache(bean);
                if (TextUtils.isEmpty(filePath)) {
                    if (callback != null) {
                        callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("数据未准备好").build());
                    }
                    shareEvent("instagram", new ShareMessageObject(), null, 105004, "数据未准备好");
                    return;
                }
                if (new File(filePath).exists()) {
                    imagePathList.add(filePath);
                }
            }
        }
        List<String> photoUrls = new ArrayList<>();
        if (messageDataImageUrlList != null && messageDataImageUrlList.size() > 0) {
            photoUrls.addAll(messageDataImageUrlList);
        } else {
            photoUrls.addAll(imagePathList);
        }
        if (photoUrls.size() == 0) {
            if (callback != null) {
                callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("传入的图片路径为空").build());
            }
            shareEvent("instagram", new ShareMessageObject(), null, 105004, "传入的图片路径为空");
            return;
        }
        final String targetPackageName = targetPackage;
        // Only the first image is shared.
        final String cacheImgPath = photoUrls.get(0);
        // The image is first copied into the external media directory and scanned; a null Uri from
        // that step falls back to a FileProvider Uri of the original file.
        getMediaUri(cacheImgPath, new OnGetMediaUriListener() {
            @Override
            public void onGet(Uri uri) {
                // The intent is started on the main thread because the media Uri may arrive on a
                // background thread.
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Uri shareUri = uri;
                        if (shareUri == null) {
                            shareUri = FileProvider.getUriForFile(AppUtils.getApp(), AppUtils.getApp().getPackageName() + ".AppShareProvider", new File(cacheImgPath));
                        }
                        LogUtil.d(TAG, "分享路径为:" + shareUri);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setPackage(targetPackageName);
                        intent.setType("image/*");
                        // The read-permission flag lets the receiving app open a content Uri owned
                        // by this app.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                        activity.startActivity(Intent.createChooser(intent, AppUtils.getApp().getString(R.string.share_to_instagram)));
                        // Success is reported when the chooser is started, not when the post is
                        // made.
                        if (callback != null) {
                            callback.success("");
                        }
                        shareEvent("instagram", messageData, null, 0, "");
                    }
                });
            }
        });
    }

    /**
     * Same checks and image selection as the Instagram path, with the Line package fixed as the
     * target; success is reported once the chooser is started.
     */
    public void openShareLine(Activity activity, SolrarenCoreCallback<String> callback, ShareMessageObject messageData) {
        if (messageData == null || StringUtil.isBlank(messageData.getEntrance())) {
            if (callback != null) {
                callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("分享入口为空，请检查").build());
            }
            shareEvent("line", new ShareMessageObject(), null, 105004, "分享入口为空，请检查");
            return;
        }
        OverseaSDKParams.CommonShareConfig lineShareConfig = OverseaSDKParams.getInstance().getLineShareConfig();
        if (lineShareConfig == null) {
            if (callback != null) {
                callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("zcc line配置错误").build());
            }
            shareEvent("line", messageData, null, 105004, "zcc line配置错误");
            return;
        }
        if (!lineShareConfig.isEnable()) {
            if (callback != null) {
                callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("zcc配置禁止line分享").build());
            }
            shareEvent("line", messageData, null, 105004, "zcc配置禁止line分享");
            return;
        }
        List<OverseaSDKParams.ShareEntryConfig> entryConfigList = lineShareConfig.getEntryConfigList();
        if (entryConfigList == null || entryConfigList.size() == 0) {
            if (callback != null) {
                callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("zcc line配置错误").build());
            }
            shareEvent("line", messageData, null, 105004, "zcc line配置错误");
            return;
        }
        if (!PackageUtil.isPackageInstalled(AppUtils.getApp(), "jp.naver.line.android")) {
            if (callback != null) {
                callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("line app没有安装").build());
            }
            shareEvent("line", messageData, null, 105004, "line app没有安装");
            return;
        }
        // 入口的配置
        Map<String, List<OverseaSDKParams.ShareEntryConfig>> configMap = new HashMap<>();
        for (OverseaSDKParams.ShareEntryConfig entryConfig : entryConfigList) {
            List<OverseaSDKParams.ShareEntryConfig> config = configMap.get(entryConfig.getEntrance());
            if (config == null) {
                config = new ArrayList<>();
                configMap.put(entryConfig.getEntrance(), config);
            }
            config.add(entryConfig);
        }
        String entrance = messageData.getEntrance();
        if (!configMap.containsKey(entrance)) {
            if (callback != null) {
                callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("参数入口未在zcc上配置").build());
            }
            shareEvent("line", messageData, null, 105004, "参数入口未在zcc上配置");
            return;
        }
        List<String> imageUrls = configMap.get(entrance).get(0).getImgUrls();
        List<ImageDownloadBean> downloadBeans = new ArrayList<>();
        List<String> messageDataImageUrlList = messageData.getImageUrlList();
        List<String> imagePathList = new ArrayList<>();
        if (messageDataImageUrlList == null || messageDataImageUrlList.size() == 0) {
            //如果图片没有url，则使用后台配置的图片url，从缓存中拿取图片
            for (String url : imageUrls) {
                int pointIndex = url.lastIndexOf(".");
                if (pointIndex < 0) {
                    continue;
                }
                String suffix = pointIndex < url.lastIndexOf("/") ? "" : url.substring(pointIndex);
                String fileName = MD5Util.getMD5String(url) + suffix;
                downloadBeans.add(new ImageDownloadBean(fileName, url));
            }
            for (ImageDownloadBean bean : downloadBeans) {
                String filePath = downloader.getImageCache(bean);
                if (TextUtils.isEmpty(filePath)) {
                    if (callback != null) {
                        callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("数据未准备好").build());
                    }
                    shareEvent("line", new ShareMessageObject(), null, 105004, "数据未准备好");
                    return;
                }
                if (new File(filePath).exists()) {
                    imagePathList.add(filePath);
                }
            }
        }
        List<String> photoUrls = new ArrayList<>();
        if (messageDataImageUrlList != null && messageDataImageUrlList.size() > 0) {
            photoUrls.addAll(messageDataImageUrlList);
        } else {
            photoUrls.addAll(imagePathList);
        }
        if (photoUrls.isEmpty()) {
            if (callback != null) {
                callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("传入图片路径为空").build());
            }
            shareEvent("line", new ShareMessageObject(), null, 105004, "传入图片路径为空");
            return;
        }
        final String cacheImgPath = photoUrls.get(0);
        getMediaUri(cacheImgPath, new OnGetMediaUriListener() {
            @Override
            public void onGet(Uri uri) {
                // The null case falls back to a FileProvider Uri for the original file.
                if (uri == null) {
                    uri = FileProvider.getUriForFile(AppUtils.getApp(), AppUtils.getApp().getPackageName() + ".AppShareProvider", new File(cacheImgPath));
                }
                LogUtil.d(TAG, "分享路径为:" + uri);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage("jp.naver.line.android");
                intent.setType("image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                activity.startActivity(Intent.createChooser(intent, AppUtils.getApp().getString(R.string.share_to_instagram)));
                if (callback != null) {
                    callback.success("");
                }
                shareEvent("line", messageData, null, 0, "");
            }
        });
    }

    /**
     * Looks up the super-topic or normal Weibo config for the entrance, fills in missing text and
     * title, registers the Weibo API if needed and sends a multi-message; the outcome arrives
     * later through wbShareCallback via onActivityResult.
     */
    public void openShareWeibo(Activity activity, SolrarenCoreCallback<String> callback, ShareMessageObject messageData) {
        if (messageData == null || StringUtil.isBlank(messageData.getEntrance())) {
            if (callback != null) {
                callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("分享入口为空，请检查").build());
            }
            shareEvent("weibo", new ShareMessageObject(), null, 105004, "分享入口为空，请检查");
            return;
        }

        AppShareBean shareBean;
        // Super-topic and normal shares use separate maps, and an entrance has to exist in the
        // matching one.
        if (messageData.isSuperShare()) {
            if (entrySuperShare == null || entrySuperShare.get(messageData.getEntrance()) == null) {
                if (callback != null) {
                    callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("入口和后台入口不一致，请检查").build());
                }
                shareEvent("weibo", messageData, messageData.isSuperShare() ? "weiboSuperGroup" : "weiboNormal", 105004, "入口和后台入口不一致，请检查");
                return;
            }
            shareBean = entrySuperShare.get(messageData.getEntrance());
        } else {
            if (entryWbNormalShare == null || entryWbNormalShare.get(messageData.getEntrance()) == null) {
                if (callback != null) {
                    callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("入口和后台入口不一致，请检查").build());
                }
                shareEvent("weibo", messageData, messageData.isSuperShare() ? "weiboSuperGroup" : "weiboNormal", 105004, "入口和后台入口不一致，请检查");
                return;
            }
            shareBean = entryWbNormalShare.get(messageData.getEntrance());
        }
        // Blank text and title are filled from config on the caller's own object, so those values
        // also appear in later analytics events.
        if (StringUtil.isBlank(messageData.getText())) {
            messageData.setText(shareBean.getText());
        }
        if (StringUtil.isBlank(messageData.getTitle())) {
            messageData.setTitle(shareBean.getTitle());
        }
        String weiboAppKey = SubSDKConfigManager.getInstance().getStringConfig("wb_appkey", activity);
        if (StringUtil.isBlank(weiboAppKey)) {
            if (callback != null) {
                callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("appkey为空，请检查依赖配置").build());
            }
            shareEvent("weibo", messageData, messageData.isSuperShare() ? "weiboSuperGroup" : "weiboNormal", 105004, "appkey为空，请检查依赖配置");
            return;
        }
        // Created once and reused; onDestroy drops it only when a Weibo app key is configured.
        if (mWBAPI == null) {
            AuthInfo authInfo = new AuthInfo(activity, weiboAppKey, REDIRECT_URL, SCOPE);
            mWBAPI = WBAPIFactory.createWBAPI(activity);
            mWBAPI.registerApp(activity, authInfo);
        }
        boolean wbAppInstalled = mWBAPI.isWBAppInstalled();
        if (!wbAppInstalled) {
            if (callback != null) {
                callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105001).setDomainMessage("未安装微博客户端").build());
            }
            shareEvent("weibo", messageData, messageData.isSuperShare() ? "weiboSuperGroup" : "weiboNormal", 105001, "未安装微博客户端");
            return;
        }
        // Stored in a field because the result comes back through onActivityResult, not through
        // this call.
        wbShareCallback = new WbShareCallback() {
            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.success(null);
                }
                shareEvent("weibo", messageData, messageData.isSuperShare() ? "weiboSuperGroup" : "weiboNormal", 0, null);
            }

            @Override
            public void onError(com.sina.weibo.sdk.common.UiError uiError) {
                if (callback != null) {
                    callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(uiError.errorCode).setDomainMessage(uiError.errorMessage).build());
                }
                shareEvent("weibo", messageData, messageData.isSuperShare() ? "weiboSuperGroup" : "weiboNormal", uiError.errorCode, uiError.errorDetail);
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105006).setDomainMessage("分享取消").build());
                }
                shareEvent("weibo", messageData, messageData.isSuperShare() ? "weiboSuperGroup" : "weiboNormal", 105006, "分享取消");
            }
        };

        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
        // For super-topic shares the topic and section names come from the config bean, not from
        // the caller.
        if (messageData.isSuperShare()) {
            SuperGroupObject superGroupObject = new SuperGroupObject();
            superGroupObject.sgName = shareBean.getSuperTopic();
            superGroupObject.secName = shareBean.getSectionName();
            weiboMultiMessage.superGroupObject = superGroupObject;
        }
        TextObject textObject = new TextObject();
        textObject.text = messageData.getText();
        weiboMultiMessage.textObject = textObject;
        ImageObject imageObject = new ImageObject();
        // Image source priority: the first path in the list through AppShareHelper.getFileUri for
        // the Weibo package, then the bitmap, then the Base64 thumbnail; with none, an empty image
        // object is attached.
        if (messageData.getImageUrlList() != null && messageData.getImageUrlList().size() > 0) {
            LogUtil.i("openShareWeibo imageObject imagePath1:" + messageData.getImageUrlList().get(0));
            String imagePath = AppShareHelper.getFileUri(activity, "com.sina.weibo", new File(messageData.getImageUrlList().get(0)));
            imageObject.setImagePath(imagePath);
            LogUtil.i("openShareWeibo imageObject imagePath2:" + imagePath);
        } else {
            if (messageData.getBitmap() != null) {
                imageObject.setImageData(messageData.getBitmap());
            } else if (!StringUtil.isBlank(messageData.getThumbData())) {
                byte[] bytes = Base64.decode(messageData.getThumbData(), Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                imageObject.setImageData(bitmap);
            }
        }
        weiboMultiMessage.imageObject = imageObject;
        // The last argument asks the Weibo SDK to share through its client.
        mWBAPI.shareMessage(activity, weiboMultiMessage, true);
    }

    /**
     * Validates the entrance against the Xiaohongshu config, fills missing title and text from it,
     * checks the app key and the client support code, registers the SDK once and then builds and
     * shares the note.
     */
    public void openShareXHS(Activity context, ShareMessageObject messageData, SolrarenCoreCallback<String> callback) {
        if (messageData == null || StringUtil.isBlank(messageData.getEntrance())) {
            if (callback != null) {
                callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("分享入口错误或后台没有配置，请检查").build());
            }
            shareEvent("xiaohongshu", new ShareMessageObject(), null, 105004, "分享入口错误或后台没有配置，请检查");
            return;
        }

        if (entryXHSShare == null || entryXHSShare.get(messageData.getEntrance()) == null) {
            if (callback != null) {
                callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("分享入口错误或后台没有配置，请检查").build());
            }
            shareEvent("xiaohongshu", new ShareMessageObject(), null, 105004, "分享入口错误或后台没有配置，请检查");
            return;
        }

        AppShareBean shareBean = entryXHSShare.get(messageData.getEntrance());
        if (StringUtil.isBlank(messageData.getTitle())) {
            messageData.setTitle(shareBean.getTitle());
        }
        if (StringUtil.isBlank(messageData.getText())) {
            messageData.setText(shareBean.getText());
        }
        String xhsAppKey = SubSDKConfigManager.getInstance().getStringConfig("xhs_appkey", context);
        if (StringUtil.isBlank(xhsAppKey)) {
            if (callback != null) {
                callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("appkey为空，请检查依赖配置").build());
            }
            shareEvent("xiaohongshu", messageData, null, 105004, "appkey为空，请检查依赖配置");
            return;
        }

        // The branches treat -2 as a client too old and -1 as no client installed; any other code
        // goes on to share.
        int code = XhsShareSdkTools.isSupportShareNote(context).checkResultCode;
        if (code == -2) {
            if (callback != null) {
                callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("小红书版本过低，请升级").build());
            }
            shareEvent("xiaohongshu", messageData, null, 105004, "小红书版本过低，请升级");
        } else if (code == -1) {
            if (callback != null) {
                callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105001).setDomainMessage("未安装小红书客户端").build());
            }
            shareEvent("xiaohongshu", messageData, null, 105001, "未安装小红书客户端");
        } else {
            XhsShareGlobalConfig config = new XhsShareGlobalConfig();
            // The provider authority is the host package plus ".AppShareProvider", the same one
            // used by the other channels.
            config.setClearCacheWhenShareComplete(true)
                    .setEnableLog(true)
                    .setFileProviderAuthority(context.getPackageName() + ".AppShareProvider");
            // The first share waits for asynchronous registration; later shares go straight to
            // realShareXhs.
            if (xhsRegister) {
                realShareXhs(context, messageData, callback);
            } else {
                XhsShareSdk.registerApp(context, xhsAppKey, config, new XhsShareRegisterCallback() {
                    @Override
                    public void onSuccess() {
                        xhsRegister = true;
                        realShareXhs(context, messageData, callback);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, @Nullable Exception e) {
                        if (callback != null) {
                            callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(errorCode).setDomainMessage(errorMessage).build());
                        }
                        shareEvent("xiaohongshu", messageData, null, errorCode, errorMessage);
                    }
                });
            }
            // The share callback is replaced on every call, so only the latest share's callback
            // and data are reported; onDestroy clears it.
            XhsShareSdk.setShareCallback(new XhsShareCallback() {
                @Override
                public void onSuccess(@NonNull String tag) {
                    LogUtil.i("xhs分享成功");
                    if (callback != null) {
                        callback.success(null);
                    }
                    shareEvent("xiaohongshu", messageData, null, 0, null);
                }

                // Left empty; failures are reported from onError2 only.
                @Override
                public void onError(@NonNull String tag, int errorCode, @NonNull String subMessage, @Nullable Throwable thr) {
                }

                @Override
                public void onError2(@NonNull String tag, int errorCode, int subCode, @NonNull String subMessage, @Nullable Throwable thr) {
                    if (callback != null) {
                        callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(errorCode).setDomainMessage(subMessage).build());
                    }
                    shareEvent("xiaohongshu", messageData, null, errorCode, subMessage);
                }
            });
        }
    }

    /**
     * Builds a video note when a video URL is given, with the first image as cover if any,
     * otherwise an image note from all images; an empty image list without video fails. Storage
     * permissions are asked for before the note is sent.
     */
    private void realShareXhs(Activity context, ShareMessageObject messageData, SolrarenCoreCallback<String> callback) {
        XhsNote xhsNote = new XhsNote();
        xhsNote.setTitle(messageData.getTitle());
        xhsNote.setContent(messageData.getText());
        List<XhsImageResourceBean> resourceBeans = new ArrayList<>();
        if (!StringUtil.isBlank(messageData.getVideoUrl())) {
            // 分享视频
            XhsVideoResourceBean resourceBean = XhsVideoResourceBean.fromUrl(messageData.getVideoUrl());
            XhsImageResourceBean coverImageResBean = null;
            if (messageData.getImageUrlList() != null && messageData.getImageUrlList().size() > 0) {
                coverImageResBean = XhsImageResourceBean.fromUrl(messageData.getImageUrlList().get(0));
            }
            XhsVideoInfo videoInfo = new XhsVideoInfo(resourceBean, coverImageResBean);
            xhsNote.setVideoInfo(videoInfo);

        } else {
            // 分享图片
            if (messageData.getImageUrlList() != null && messageData.getImageUrlList().size() > 0) {
                for (String url : messageData.getImageUrlList()) {
                    XhsImageResourceBean imageResourceBean = XhsImageResourceBean.fromUrl(url);
                    resourceBeans.add(imageResourceBean);
                }
                XhsImageInfo imageInfo = new XhsImageInfo(resourceBeans);
                xhsNote.setImageInfo(imageInfo);
            } else {
                if (callback != null) {
                    callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("图片资源不能为空").build());
                }
                shareEvent("xiaohongshu", messageData, null, 105004, "图片资源不能为空");
                return;
            }
        }
        // The permission helper gets purpose beans for its request, while the checks use the plain
        // permission names.
        PermissionPurposeBean[] permission = new PermissionPurposeBean[2];
        permission[0] = new PermissionPurposeBean("分享图片到小红书", Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permission[1] = new PermissionPurposeBean("分享图片到小红书", Manifest.permission.READ_EXTERNAL_STORAGE);
        final String[] mPermissionList = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};

        if (!hasPermissions(context, mPermissionList)) {
            PermissionFactory
                    .create(context, permission)
                    .askPermission(context, new IPermRequestCallBack() {
                        @Override
                        public void onFinishPermissionAsk() {
                            // Checked again after the request because finishing the request does
                            // not mean both permissions were granted.
                            if (!hasPermissions(context, mPermissionList)) {
                                if (callback != null) {
                                    callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(105004).setDomainMessage("未获取到权限").build());
                                }
                                shareEvent("xiaohongshu", messageData, null, 105004, "未获取到权限");
                                return;
                            }
                            XhsShareSdk.shareNote(context, xhsNote);
                        }
                    });
        } else {
            XhsShareSdk.shareNote(context, xhsNote);
        }
    }

    /**
     * Returns false at the first permission not granted; with no permissions passed it returns
     * true.
     */
    private boolean hasPermissions(Context application, String... permissions) {
        int checkResult;
        for (String permission : permissions) {
            checkResult = ContextCompat.checkSelfPermission(application, permission);
            if (checkResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the Weibo config; getBoolean throws if "enable" is missing, and a disabled config
     * returns early, keeping the maps of an earlier parse.
     */
    public void parseWeiboShareData(JSONObject jsonObject) throws JSONException {
        boolean enable = jsonObject.getBoolean("enable");
        if (!enable) {
            return;
        }
        //超话话题
        String superTopic = jsonObject.optString("superTopic");
        if (jsonObject.has("superShareList")) {
            entrySuperShare = new HashMap<>();
            JSONArray array = jsonObject.getJSONArray("superShareList");
            for (int i = 0; i < array.length(); i++) {
                // An entry without "entrance" throws JSONException, stopping the loop with the map
                // partly filled.
                String entrance = array.getJSONObject(i).getString("entrance");
                AppShareBean shareBean = new AppShareBean(array.getJSONObject(i));
                shareBean.setSuperTopic(superTopic);
                entrySuperShare.put(entrance, shareBean);
            }
        }
        if (jsonObject.has("normalShareList")) {
            entryWbNormalShare = new HashMap<>();
            JSONArray array = jsonObject.getJSONArray("normalShareList");
            for (int i = 0; i < array.length(); i++) {
                String entrance = array.getJSONObject(i).getString("entrance");
                AppShareBean shareBean = new AppShareBean(array.getJSONObject(i));
                entryWbNormalShare.put(entrance, shareBean);
            }
        }
    }

    /**
     * Reads the Xiaohongshu config the same way; a disabled config keeps the map of an earlier
     * parse.
     */
    public void parseXHSShareData(JSONObject jsonObject) throws JSONException {
        boolean enable = jsonObject.getBoolean("enable");
        if (!enable) {
            return;
        }
        if (jsonObject.has("shareList")) {
            entryXHSShare = new HashMap<>();
            JSONArray array = jsonObject.getJSONArray("shareList");
            for (int i = 0; i < array.length(); i++) {
                String entrance = array.getJSONObject(i).getString("entrance");
                AppShareBean shareBean = new AppShareBean(array.getJSONObject(i));
                entryXHSShare.put(entrance, shareBean);
            }
        }
    }

    /**
     * Sends an "app_share" analytics event; is_success is 1 only for code 0. Error fields are
     * added when the code is nonzero or the message is non-null, so a success with "" (Facebook,
     * Instagram, Line) includes error_code 0, while a success with null (Weibo, Xiaohongshu) omits
     * them.
     */
    private void shareEvent(final String share_channel, final ShareMessageObject shareMessageObject, final String scene, final int errorCode, final String errorMsg) {
        // Double-brace initialization creates an anonymous HashMap subclass holding a reference to
        // this singleton.
        Map<String, Object> params = new HashMap<String, Object>() {{
            put("share_channel", share_channel);
            put("share_entry", shareMessageObject.getEntrance());
            put("text", shareMessageObject.getText());
            put("title", shareMessageObject.getTitle());
            put("is_success", errorCode == 0 ? 1 : 0);
            put("share_type", StringUtil.isBlank(shareMessageObject.getVideoUrl()) ? "image" : "video");
            put("scene", scene);
            put("activity_type", 0);
        }};
        if (errorCode != 0 || errorMsg != null) {
            params.put("error_code", errorCode);
            params.put("error_msg", errorMsg);
        }
        SolrarenSDKEvents.logCustomEvent("app_share", params);
    }

    /**
     * On a background thread, copies the file into the first external media directory under a
     * content-hash name and scans it so the media store can return a Uri; every failure before the
     * scan calls the listener with null from the background thread.
     */
    private void getMediaUri(String path, OnGetMediaUriListener listener) {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                // getExternalMediaDirs may return an empty array; only the first directory is
                // used.
                File[] pictures = AppUtils.getApp().getExternalMediaDirs();
                if (pictures == null || pictures.length == 0) {
                    if (listener != null) {
                        listener.onGet(null);
                    }
                    return;
                }
                File mediaDir = pictures[0];
                if (!mediaDir.exists()) {
                    mediaDir.mkdirs();
                }
                String md5 = null;
                try {
                    // Any exception from MD5Util.getMD5String2 is swallowed and handled like a
                    // null hash.
                    md5 = MD5Util.getMD5String2(AppUtils.getApp(), new File(path));
                } catch (Exception ignored) {
                }
                if (md5 == null) {
                    if (listener != null) {
                        listener.onGet(null);
                    }
                    return;
                }
                int suffixIndex = path.lastIndexOf(".");
                // Paths without a dot are rejected here, unlike the URL loops, which skip them.
                if (suffixIndex < 0) {
                    if (listener != null) {
                        listener.onGet(null);
                    }
                    return;
                }
                // Same suffix rule as the cache names: e.g. "/d/a.png" gives the hash plus ".png",
                // while "/d.x/a" gives the hash alone.
                String fileName = md5 + (suffixIndex < path.lastIndexOf("/") ? "" : path.substring(suffixIndex));
                File sharePath = new File(mediaDir, fileName);
                String sharePathStr = sharePath.getAbsolutePath();
                // An existing copy with the same name is reused; since the name comes from the
                // hash, equal content maps to one file.
                if (!sharePath.exists()) {
                    FileUtils.copyFile(path, sharePathStr);
                }
                // The scan is started on the main thread; per Android, its completion Uri is null
                // when the scan fails, which sends callers to the FileProvider fallback.
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        MediaScannerConnection.scanFile(AppUtils.getApp(), new String[]{sharePathStr}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String scannedPath, Uri uri) {
                                //获取媒体库路径成功
                                if (listener != null) {
                                    listener.onGet(uri);
                                }
                            }
                        });
                    }
                });
            }
        });
    }
}
