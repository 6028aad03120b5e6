/*
 * Base class for the SDK's screens: it follows which activity is in front, attaches and detaches
 * views on that activity's content frame, and turns SDK errors into toasts or a popup. The
 * constructor registers application-wide lifecycle callbacks that update the top activity, create
 * a loading view for each resumed activity, and clear each destroyed activity's entries from the
 * receiver and loading-view maps. View helpers act on the activity given to the constructor, held
 * weakly, and post their work through ThreadUtil.runOnMainThread. The many show methods are hooks
 * that do nothing or report straight back, for subclasses to override. onDestroyed must be called
 * to unregister the lifecycle callbacks.
 */
package com.valderia.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valderia.core.listener.SDKUIDismissListener;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.ui.inner.ConfigurationChangeReceiver;
import com.valderia.ui.inner.OnThrottleClickListener;
import com.valderia.ui.listener.AccentCenterViewListener;
import com.valderia.ui.listener.UICommonListener;
import com.valderia.ui.listener.UIDismissListener;
import com.valderia.ui.listener.UIListener;
import com.valderia.ui.listener.ViewConfigurationChange;
import com.valderia.ui.uid_tag.UidTagService;
import com.solraren.authcore.SolrarenSDKAccessToken;
import com.solraren.authcore.SolrarenSDKAccountType;
import com.solraren.authcore.SolrarenSDKLoginManager;
import com.solraren.authcore.SolrarenSDKThirdPartyAccount;
import com.solraren.core.SolrarenSDKCore;
import com.solraren.core.SolrarenSDKEvents;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.event_bus.ShowPayMethodListUIInfo;
import com.solraren.sdk.event_bus.ShowPaymentGuidUIInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 所有UI的基类
 */
public abstract class BaseView {
    //记录Activity添加的Receiver
    private Map<Activity, ConfigurationChangeReceiver> configurationChangeReceiverMap = new HashMap<>();
    //记录Activity添加的loadingView
    public Map<Activity, View> loadingViewMap = new HashMap<>();

    /**
     * Set once in the constructor from AppUtils.isCNGame and read only by showLayoutId to choose
     * between the two layout families.
     */
    public boolean releaseChannelInland;
    /**
     * Created lazily by showUidTagView, so removeUidTagView does nothing until a tag view has been
     * shown at least once.
     */
    private UidTagService mUidTagService;

    /**
     * The constructor's activity, held weakly; getActivity, getRootView, the popup and the toast
     * helpers all go through it rather than through topActivity.
     */
    public WeakReference<Activity> instanceActivityWeakRef;
    /**
     * Strong reference, replaced on every resume of any activity in the application; onDestroyed
     * uses it to reach the Application for unregistering.
     */
    private Activity topActivity;
    public UIListener uiListener;//任意UI回调处理Listener

    /**
     * Kept in a field so onDestroyed can unregister the same callback instance that the
     * constructor registered.
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;


    /**
     * The loading view for the first activity is created here, because the resume callback only
     * sees activities resumed after registration.
     */
    public BaseView(Activity activity) {
        releaseChannelInland = AppUtils.isCNGame(activity);
        topActivity = activity;
        instanceActivityWeakRef = new WeakReference<>(activity);
        setLoadingView(activity);

        // Registered on the Application, so these callbacks fire for every activity of the app,
        // not only the one passed in.
        activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                // Each resumed activity becomes the top activity and gets a loading view if it has
                // none, so addLoadingView finds one later.
                LogUtil.i("ui", "onActivityResumed activity is:" + activity);
                topActivity = activity;
                setLoadingView(activity);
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
                // Cleanup on destroy: the receiver registered by configurationChange is
                // unregistered from the dying activity, and both map entries are dropped so the
                // maps stop holding destroyed activities.
                ConfigurationChangeReceiver receiver = configurationChangeReceiverMap.get(activity);
                if (receiver != null) {
                    activity.unregisterReceiver(receiver);
                    configurationChangeReceiverMap.remove(activity);
                }
                if (loadingViewMap.get(activity) != null) {
                    loadingViewMap.remove(activity);
                }
            }
        };
        // Registration lasts until onDestroyed removes it.
        activity.getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    public Activity getTopActivity() {
        return topActivity;
    }

    /**
     * 设置任意UI回调处理Listener
     */
    public void setUIListener(UIListener uiListener) {
        this.uiListener = uiListener;
    }

    /**
     * 获取当前渠道如果是国内渠道，获取国内渠道的布局文件，反之获取海外渠道的布局文件
     *
     * @param keyString 布局文件key，定义国内和海外渠道文件名
     * @return 渠道布局文件id
     */
    public int showLayoutId(String keyString) {

        // Maps a layout key to a resource id for the current channel family; for example
        // "payment_confirm" gives chn_popup_payment_confirm when the flag is true and
        // ui2_popup_payment_confirm otherwise. "payment_info" resolves to the same layout either
        // way, and any unknown key returns 0.
        boolean isInland = releaseChannelInland;
        if (isInland) {
            if ("payment_progress".equals(keyString)) {
                return R.layout.chn_payment_progress;
            }
            if ("payment_confirm".equals(keyString)) {
                return R.layout.chn_popup_payment_confirm;
            }
            if ("popup_reminder".equals(keyString)) {
                return R.layout.chn_popup_reminder;
            }
            if ("payment_info".equals(keyString)) {
                return R.layout.chn_solraren_activity_payment_info;
            }

        } else {
            if ("payment_progress".equals(keyString)) {
                return R.layout.ui2_mobile_activity_payment_progress;
            }
            if ("payment_confirm".equals(keyString)) {
                return R.layout.ui2_popup_payment_confirm;
            }
            if ("popup_reminder".equals(keyString)) {
                return R.layout.ui2_popup_reminder;
            }
            if ("payment_info".equals(keyString)) {
                return R.layout.chn_solraren_activity_payment_info;
            }
        }
        return 0;
    }

    /**
     * Does nothing if setLoadingView was never called for this activity. The view is detached from
     * any earlier parent before being added, because Android refuses to add a view that already
     * has a parent.
     */
    public void addLoadingView(Activity activity) {
        final View loadingView = loadingViewMap.get(activity);
        if (loadingView == null) return;
        removeView(loadingView);
        ThreadUtil.runOnMainThread(() -> ((FrameLayout) activity.findViewById(android.R.id.content)).addView(loadingView));
    }

    /**
     * Safe when the activity has no loading view: removeView ignores null.
     */
    public void removeLoadingView(Activity activity) {
        removeView(loadingViewMap.get(activity));
    }

    /**
     * Reports the current orientation to the callback at once, then registers a receiver that
     * rechecks the orientation on each broadcast matching
     * ConfigurationChangeReceiver.getInterFilter. The map keeps one receiver per activity, so a
     * later call for the same activity replaces the stored entry, and only the stored receiver is
     * unregistered on destroy. The weakly held activity must still be alive when this runs.
     */
    public void configurationChange(ViewConfigurationChange callback) {
        boolean islandscape = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (islandscape) {
            if (callback != null) {
                callback.landscape();
            }
        } else {
            if (callback != null) {
                callback.portrait();
            }
        }
        ConfigurationChangeReceiver receiver = new ConfigurationChangeReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (callback != null) {
                        callback.landscape();
                    }
                } else {
                    if (callback != null) {
                        callback.portrait();
                    }
                }
            }
        };
        getActivity().registerReceiver(receiver, ConfigurationChangeReceiver.getInterFilter());
        configurationChangeReceiverMap.put(getActivity(), receiver);
    }

    /**
     * Inflates core_holo_bar at most once per activity; repeat calls keep the first view, so the
     * same instance is moved in and out by addLoadingView and removeLoadingView.
     */
    public void setLoadingView(Activity activity) {
        if (!loadingViewMap.containsKey(activity)) {
            @SuppressLint("InflateParams")
            View loadingView = View.inflate(activity, R.layout.core_holo_bar, null);
            loadingViewMap.put(activity, loadingView);
        }
    }


    /**
     * Returns null once the constructor's activity has been garbage collected; callers here
     * dereference it without checking.
     */
    public @Nullable
    Activity getActivity() {
        return instanceActivityWeakRef.get();
    }

    /**
     * The platform's content container, android.R.id.content, is a FrameLayout, so the cast holds
     * and added views stack over the activity's own layout.
     */
    public FrameLayout getRootView() {
        return (FrameLayout) getActivity()
                .findViewById(android.R.id.content);
    }


    /**
     * Null is ignored. The view is detached first so the same view can be shown again without a
     * parent conflict.
     */
    public void addView(final View view) {
        if (view == null) return;
        removeView(view);
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                getRootView().addView(view);
            }
        });
    }

    /**
     * Posted to the main thread; it removes the view only if it still has a parent, so calling it
     * twice or on a view never shown is harmless.
     */
    public void removeView(final View view) {

        if (view == null) return;
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            }
        });

    }

    /**
     * Passes the current, possibly null, activity to the service and only acts once a service
     * exists.
     */
    public void removeUidTagView() {
        if (null != mUidTagService)
            mUidTagService.removeUidTagView(getActivity());
    }

    /**
     * The service is created once and reused for later show and remove calls.
     */
    public void showUidTagView() {
        if (null == mUidTagService) {
            mUidTagService = new UidTagService();
        }
        mUidTagService.showUidTagView(getActivity());
    }

    /**
     * 针对SDK内错误统一提示对应的语言
     */
    public void SDKErrorToast(SolrarenSDKError error) {
        // Alias that forwards to showSDKErrorToast.
        showSDKErrorToast(error);
    }

    /**
     * Builds a one-button tip popup from uicore_view_common_tip and adds it over the content
     * frame. The title text chooses the behaviour by comparing it with localized strings, so the
     * match depends on the language active when the title was built. Every branch's button removes
     * the popup and then calls dismissListener with null.
     */
    public void showPopView(String title, String button, UIDismissListener dismissListener) {
        @SuppressLint("InflateParams")
        View popView = View.inflate(getActivity(), R.layout.uicore_view_common_tip, null);
        TextView tv_tip_content = popView.findViewById(R.id.tv_tip_content);
        LinearLayout uvct_ll0 = popView.findViewById(R.id.uvct_ll0);
        TextView uvct_tv0 = popView.findViewById(R.id.uvct_tv0);
        ImageView uvct_iv0 = popView.findViewById(R.id.uvct_iv0);
        Button btn_confirm = popView.findViewById(R.id.btn_confirm);
        tv_tip_content.setText(title);
        btn_confirm.setText(button);
        uvct_ll0.setVisibility(View.GONE);
        // Blocked-account title: logs an event, shows the hidden row with the device Puid, and
        // lets its icon copy that Puid to the clipboard with a confirmation toast.
        if (getActivity().getString(R.string.uicore_Your_account_has_been_blocked).equals(title)) {
            SolrarenSDKEvents.logCustomEvent("show_black_tips", new HashMap<String, Object>() {
                {
                    put("type", "blacklist");
                }
            });
            uvct_ll0.setVisibility(View.VISIBLE);
            uvct_tv0.setText(Puid.getPuid(getActivity()));
            // Throttled listener, so rapid taps on the copy icon do not each copy and toast.
            uvct_iv0.setOnClickListener(new OnThrottleClickListener() {
                @Override
                protected void onThrottleClick(View v) {
                    ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("Label", Puid.getPuid(getActivity()));
                    cm.setPrimaryClip(mClipData);
                    showToastViewWithView(getActivity().getString(R.string.uicore_copy_successful));
                }
            });
            btn_confirm.setOnClickListener((v) -> {
                removeView(popView);
                if (dismissListener != null) {
                    dismissListener.onDismiss(null);
                }
            });
        } else if (getActivity().getString(R.string.uicore_Current_login_invalid_Please_relogin).equals(title)) {
            SolrarenSDKEvents.logCustomEvent("show_token_tips", null);
            btn_confirm.setOnClickListener((v) -> {
                SolrarenSDKEvents.logCustomEvent("click_token_confirm", null);
                removeView(popView);
                if (dismissListener != null) {
                    dismissListener.onDismiss(null);
                }
            });
        } else {
            btn_confirm.setOnClickListener((v) -> {
                removeView(popView);
                if (dismissListener != null) {
                    dismissListener.onDismiss(null);
                }
            });
        }

        // Shown only after all listeners are in place; addView posts the add to the main thread.
        addView(popView);
    }

    /**
     * Switches to the SDK target language first so every getString below returns the localized
     * text. Errors are routed by domain string: client errors by client code, server errors by
     * domain code. An error whose domain is neither is only logged and shows nothing.
     */
    public void showSDKErrorToast(SolrarenSDKError error) {
        AppUtils.switchLanguage(getActivity(), SolrarenSDKCore.getInstance().getTargetLanguage());
        LogUtil.e("ui", "solraren sdk error:" + error);
        if ("SDKErrorDomainSDKClient".equals(error.getErrorDomain())) { // sdkclient 提示
            switch (error.getClientCode()) {
                case 100001:
                    showToastViewWithView(getActivity().getString(R.string.uicore_operate_cancel));
                    break;
                case 100004: // 未登录
                    showToastViewWithView(getActivity().getString(R.string.uicore_no_login));
                    break;
                case 100010: // 无网络
                    showToastViewWithView(getActivity().getString(R.string.uicore_net_error));
                    break;
                // One group of client codes all fall back to fixed one-tap login messages: 101004,
                // 101005 and 101008 each get a specific variant, and every other code in the
                // group, 100000 included, gets the generic one.
                case 100000:
                case 101001: // 一键登录
                case 101002:
                case 101003:
                case 101004:
                case 101005:
                case 101006:
                case 101007:
                case 101008:
                case 101009:
                case 101010:
                case 101011:
                case 101012:
                case 101013:
                case 101014:
                case 101015:
                    error.getClientCode();
                    switch (error.getClientCode()) {
                        case 101004:
                            showToastViewWithView("一键登录无法使用，已为您切换登录方式(未检测到SIM卡)");
                            break;
                        case 101005:
                            showToastViewWithView("一键登录无法使用，已为您切换登录方式(蜂窝网络未开启或不稳定)");
                            break;
                        case 101008:
                            showToastViewWithView("一键登录无法使用，已为您切换登录方式(预取号失败)");
                            break;
                        default:
                            showToastViewWithView("一键登录无法使用，已为您切换登录方式");
                            break;
                    }
                    break;
                // 101016 reuses the same cancel string as 100001.
                case 101016:
                    showToastViewWithView(getActivity().getString(R.string.uicore_operate_cancel));
                    break;
                case 101018: // 不提示
                    break;
                case 10022: // 初始化失败
                    showToastViewWithView(getActivity().getString(R.string.uicore_sdkinit_error));
                    break;
                // Unlisted client codes show the client message carried by the error itself.
                default:
                    showToastViewWithView(error.getClientMessage());
                    break;
            }
        } else if ("SDKErrorDomainSDKServer".equals(error.getErrorDomain())) { // Server端错误提示
            switch (error.getDomainCode()) {
                // Codes 1019, 2006 and 5001 share handling. A null domain message is turned into
                // an empty string so the string switch cannot throw; only "DUP_LOGIN_NAME" gives
                // the account-exists text, and everything else gives uicore_yan_zheng_ma_cuo_wu.
                case 1019:
                case 2006:
                case 5001:
                    String domainMsg = error.getDomainMessage();
                    switch (domainMsg == null ? "" : domainMsg) {
                        case "DUP_LOGIN_NAME": // 用户已存在,无法重复注册
                            showToastViewWithView(getActivity().getString(R.string.uicore_account_already_exists));
                            break;
                        default:
                            showToastViewWithView(getActivity().getString(R.string.uicore_yan_zheng_ma_cuo_wu));
                            break;
                    }
                    break;
                case 5003: //未注册
                    showToastViewWithView(getActivity().getString(R.string.uicore_no_register));
                    break;
                case 5004:
                case 2002: //已经绑定
                    showToastViewWithView(getActivity().getString(R.string.uicore_has_link));
                    break;
                case 5022:
                    showToastViewWithView(getActivity().getString(R.string.uicore_auth_frequent));
                    break;
                case 5202:
                    showToastViewWithView(getActivity().getString(R.string.uicore_black_user_login));
                    break;
                case 5007:
                    showToastViewWithView(getActivity().getString(R.string.uicore_black_user_login));
                    break;
                case 2017:
                    showToastViewWithView(getActivity().getString(R.string.uicore_common_old_password_error));
                    break;
                case 5037:
                    showToastViewWithView("一键登录/绑定失败，请重新登录/绑定");
                    break;
                case 5035:
                    showToastViewWithView(getActivity().getString(R.string.INVALID_PASSWORD_V3));
                    break;
                // Codes 1003 and 5006 show a popup instead of a toast. Only when it is dismissed
                // are the stored login details cleared, the login-flow flag set in preferences,
                // and a Logout callback sent if a listener is set.
                case 1003:
                case 5006:
                    showPopView(getActivity().getString(R.string.uicore_Current_login_invalid_Please_relogin), getActivity().getString(R.string.uicore_Relogin), new UIDismissListener() {
                        @Override
                        public void onDismiss(Object object) {
                            // 清 号
                            SolrarenSDKLoginManager.getInstance().clearLoginInfo(getActivity());
                            // 标记登录流程重新启动
                            PreferencesUtil.putBoolean(getActivity(), "main_login_ui_status", true);
                            // 调用登出
                            if (uiListener != null) {
                                uiListener.onCallBack(UIListener.CallBackType.Logout, "");
                            }
                        }
                    });
                    break;
                case 5029:
                    showToastViewWithView(getActivity().getString(R.string.uicore_phone_informot));
                    break;
                case 5008:
                    showToastViewWithView("该存档绑定次数已超过上限，如需帮助，请联系客服。");
                    break;

                case 5210:
                case 5216:
                    showToastViewWithView(getActivity().getString(R.string.uicore_active_code_error));

                    break;
                case 5211:
                case 5217:
                    showToastViewWithView(getActivity().getString(R.string.uicore_active_code_not_use));

                    break;
                case 5212:
                case 5218:
                    showToastViewWithView(getActivity().getString(R.string.uicore_active_code_not_enabled));

                    break;
                case 5213:
                case 5219:
                    showToastViewWithView(getActivity().getString(R.string.uicore_active_code_over_limit));

                    break;
                case 5214:
                case 5220:
                    showToastViewWithView(getActivity().getString(R.string.uicore_active_code_expire_date));

                    break;
                case 5215:
                    showToastViewWithView(getActivity().getString(R.string.uicore_active_code_not_match));
                    break;
                case 5019:
                    showToastViewWithView(getActivity().getString(R.string.uicore_active_code_error));
                    break;
                case 5221:
                    showToastViewWithView(getActivity().getString(R.string.uicore_Epoint_balance_is_insufficient));
                    break;
                // Code 1021 uses the localized email text only when the server message contains
                // "email is invalid"; otherwise the raw server message is shown.
                case 1021:
                    if (error.getDomainMessage() != null && error.getDomainMessage().contains("email is invalid")) {
                        showToastViewWithView(getActivity().getString(R.string.uicore_email_regex));
                    } else {
                        showToastViewWithView(error.getDomainMessage());
                    }
                    break;
                case 5030:
                    showToastViewWithView(getActivity().getString(R.string.uicore_oper_error));
                    break;
                case 5203:
                    showToastViewWithView(getActivity().getString(R.string.uicore_this_email_has_register_before_please_log_in));
                    break;
                case 5231:
                    showToastViewWithView(getActivity().getString(R.string.the_number_is_invalid));
                    break;
                case 5230:
                    showToastViewWithView(getActivity().getString(R.string.the_maximum_number_of_verifications_today_has_been_reached));
                    break;
                // Unlisted server codes show the server's domain message as is.
                default:
                    showToastViewWithView(error.getDomainMessage());
                    break;
            }
        }
    }

    /**
     * 根据View，操作Toast内容
     */
    public void showToastViewWithView(final String toastString) {
        // The toast is built on the main thread with a custom view, centred and long, on the
        // application context so it does not belong to one activity's window. The language is
        // switched again because this can also be called directly, not only from
        // showSDKErrorToast.
        ThreadUtil.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                AppUtils.switchLanguage(getActivity(), SolrarenSDKCore.getInstance().getTargetLanguage());
                @SuppressLint("InflateParams")
                View toastView = View.inflate(getActivity(),
                        R.layout.uicore_toast_view, null);
                TextView text = toastView.findViewById(R.id.text);
                text.setText(toastString);
                Toast toastStart = new Toast(getActivity()
                        .getApplicationContext());
                toastStart.setGravity(Gravity.CENTER, 0, 0);
                toastStart.setDuration(Toast.LENGTH_LONG);
                toastStart.setView(toastView);
                toastStart.show();
            }
        });
    }

    /**
     * Returns true when there is no access token or no linked-account object, and false as soon as
     * any linked account has a non-null type whose name differs from the Device type's name.
     * Accounts with a null type are skipped. For example, [Device, Facebook] gives false, while
     * [Device] or an empty list gives true.
     */
    public static boolean isOnlyDevice() {
        SolrarenSDKAccessToken accessToken = SolrarenSDKAccessToken.currentAccessToken();
        if (accessToken == null || accessToken.getLinkedAccount() == null) {
            return true;
        }
        boolean onlyDevice = true;
        for (SolrarenSDKThirdPartyAccount linkAccount : accessToken.getLinkedAccount().getAccounts()) {
            if (linkAccount.getType() != null && !linkAccount.getType().getName().equals(SolrarenSDKAccountType.Device.getName())) {
                onlyDevice = false;
            }
        }
        return onlyDevice;
    }

    /**
     * Returns the linked account whose type is the same instance as the argument; when several
     * match, the last one in the list wins. Returns null when there is no token, the list is null
     * or empty, or nothing matches.
     */
    public static SolrarenSDKThirdPartyAccount getLinkAccount(SolrarenSDKAccountType type) {
        SolrarenSDKAccessToken accessToken = SolrarenSDKAccessToken.currentAccessToken();
        if (accessToken == null) {
            return null;
        }
        List<SolrarenSDKThirdPartyAccount> linkAccounts = accessToken.getLinkedAccount().getAccounts();
        if (linkAccounts == null || linkAccounts.size() == 0) {
            return null;
        }
        SolrarenSDKThirdPartyAccount result = null;

        for (SolrarenSDKThirdPartyAccount item : linkAccounts) {
            if (item.getType() == type) {
                result = item;
            }
        }
        return result;
    }

    /**
     * Hook with an empty default; subclasses that offer a login screen override it.
     */
    public void showLoginView() {
    }

    public void showFloatButtonUI() {
    }

    public void showAccountCenter() {
    }

    /**
     * The default has no notice to show, so it reports dismissal at once with null and the
     * caller's flow carries on.
     */
    public void showLoginNotice(SDKUIDismissListener uiDismissListener) {
        if (uiDismissListener != null) {
            uiDismissListener.onDismiss(null);
        }
    }

    public void loginPopView() {
    }

    public void notifyDeleteAccountSuccess() {
    }

    public void logoutFinishUI() {
    }

    public void showYueNanOnlineView(String url) {
    }


    /**
     * Default reports dismissal immediately so the payment flow does not wait on a list that is
     * never shown.
     */
    public void showPayMethodListUI(ShowPayMethodListUIInfo uiInfo) {
        if (uiInfo != null && uiInfo.getDismissListener() != null) {
            uiInfo.getDismissListener().onDismiss(null);
        }
    }

    /**
     * Default answers with "cancel" rather than null, so a caller can tell that no binding
     * happened.
     */
    public void showPayBindFacebookEmailUI(boolean bindEmail, SDKUIDismissListener dismissListener) {
        if (dismissListener != null) {
            dismissListener.onDismiss("cancel");
        }
    }

    /**
     * Default closes the guide step at once by calling its dismiss listener with null.
     */
    public void showPayFinishGuidUI(ShowPaymentGuidUIInfo uiInfo) {
        if (uiInfo != null && uiInfo.getDismissListener() != null) {
            uiInfo.getDismissListener().onDismiss(null);
        }
    }

    /**
     * Default shows no form and reports AddictionNormal straight to the UI listener, as if the
     * check had passed.
     */
    public void showRealNameView() {
        if (uiListener != null) {
            uiListener.onCallBack(UIListener.CallBackType.AddictionNormal, "");
        }
    }


    public void showBindMobileUI() {

    }

    public void showBindEmailUI() {

    }

    /**
     * Default shows no guide page and reports GuidAgree directly, so callers proceed as if the
     * user agreed.
     */
    public void showGuidPageView() {
        if (uiListener != null) {
            uiListener.onCallBack(UIListener.CallBackType.GuidAgree, "");
        }

    }

    public void showLoggedConfigView() {

    }

    /**
     * Deprecated empty overload; the login result listener is never called.
     */
    @Deprecated
    public void showLoginView(boolean single, UICommonListener<SolrarenSDKUILoginAccessToken, SolrarenSDKError> listener) {

    }

    /**
     * Deprecated and empty; the listener is neither stored nor called.
     */
    @Deprecated
    public void showAccountCenter(AccentCenterViewListener listener) {
    }

    @Deprecated
    public void setAccountCenterListener(AccentCenterViewListener listener) {
    }

    /**
     * Unregisters the lifecycle callbacks through the Application of the current top activity and
     * drops the UI listener, so later SDK callbacks through uiListener are skipped. The receiver
     * and loading-view maps are not cleared here; their entries are removed only as activities are
     * destroyed.
     */
    public void onDestroyed() {
        topActivity.getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        uiListener = null;
    }

    /**
     * Deprecated empty overload kept for older callers; nothing is shown and the listener is never
     * invoked.
     */
    @Deprecated
    public void showLoginView(UICommonListener<SolrarenSDKUILoginAccessToken, SolrarenSDKError> listener) {

    }

    /**
     * Deprecated; unlike the no-argument showRealNameView, this sends no callback at all.
     */
    @Deprecated
    public void showRealNameView(UICommonListener<Object, Object> listener) {

    }

    /**
     * Deprecated; unlike the no-argument showGuidPageView, this reports nothing to any listener.
     */
    @Deprecated
    public void showGuidPageView(UICommonListener listener) {

    }


}
