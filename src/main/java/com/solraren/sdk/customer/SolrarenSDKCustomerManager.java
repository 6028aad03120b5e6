package com.solraren.sdk.customer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.text.StringUtil;
import com.solraren.sdk.config.SubSDKConfigManager;
import com.solraren.sdk.gameterm.TermManager;
import com.solraren.sdk.login.account.CommonAccount;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Customer service for the logged-in account: opens its pages, and hands what CSerLoopManager
 * polls to every unread-message callback that a screen has set (several screens set one at
 * once, each removes its own).
 */
public class SolrarenSDKCustomerManager {
    private static final List<SolrarenSDKCustomerUnreadMessageCallback> callbacks = new CopyOnWriteArrayList<>();
    private static CommonAccount commonAccount;

    private SolrarenSDKCustomerManager() {
    }

    public static void setCustomerUnreadMessageCallback(SolrarenSDKCustomerUnreadMessageCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public static void removeCustomerUnreadMessageCallback(SolrarenSDKCustomerUnreadMessageCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * The account the customer service pages and the polling are for.
     */
    public static void setCommonAccount(CommonAccount account) {
        commonAccount = account;
    }

    static CommonAccount getCommonAccount() {
        return commonAccount;
    }

    /**
     * Opens the customer service page for the logged-in account, when customer service is on.
     */
    public static void launchCustomer(Context context) {
        if (!CSerManager.isEnableCustomer()) {
            LogUtil.e("customer service is off");
            return;
        }
        openPage(context, CSerManager.getCustomerUrl());
    }

    /**
     * Opens the account deletion page; a deletion made there reaches deleteAccountSuccess
     * through the polling.
     */
    public static void openDeleteAccountPage(Activity activity) {
        openPage(activity, TermManager.getInstance().getDeleteContractURL());
    }

    private static void openPage(Context activity, String url) {
        if (activity == null || StringUtil.isBlank(url)) {
            LogUtil.e("customer page url is blank");
            return;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon()
                .appendQueryParameter("game_id", SubSDKConfigManager.getInstance().getStringConfig("game_id", activity))
                .appendQueryParameter("puid", Puid.getPuid(activity));
        CommonAccount account = commonAccount;
        if (account != null) {
            builder.appendQueryParameter("account_id", account.getGameAccountId())
                    .appendQueryParameter("session_token", account.getSessionToken());
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
            if (!(activity instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e("no app opens the customer page:" + e);
        }
    }

    static void notifyUnreadMessage(final Map<String, Integer> unread) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (SolrarenSDKCustomerUnreadMessageCallback callback : callbacks) {
                    if (unread == null || unread.isEmpty()) {
                        callback.onUnreadMessageNull();
                    } else {
                        callback.onUnreadMessageUpdate(unread);
                    }
                }
            }
        });
    }

    static void notifyDeleteAccountSuccess() {
        commonAccount = null;
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (SolrarenSDKCustomerUnreadMessageCallback callback : callbacks) {
                    callback.deleteAccountSuccess();
                }
            }
        });
    }
}
