/*
 * Visitor login needing no user input: login reads the stored visitor id, creates and saves a
 * random UUID when none is stored, and reports a VisitorAccount carrying it; silentLogin does the
 * same, and logout only reports success, leaving the stored id in place.
 */
package com.solraren.sdk.login.visitor;

import android.app.Activity;
import android.content.Context;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.solraren.sdk.login.BaseAdditionLoginManager;

import java.util.UUID;

/**
 * Visitor login. The visitor id is made on the first visitor login and kept under
 * "login_visitor_uuid"; a successful bind removes it, so the next visitor is a new one.
 */
public class VisitorLoginManager extends BaseAdditionLoginManager<VisitorAccount> {
    private static final String KEY_VISITOR_UUID = "login_visitor_uuid";

    private VisitorLoginManager() {
    }

    public static VisitorLoginManager getInstance() {
        return Instance.instance;
    }

    private static class Instance {
        static VisitorLoginManager instance = new VisitorLoginManager();
    }

    @Override
    public void login(Activity activity, AdditionLoginListener<VisitorAccount> listener) {
        // Falls back to the application context when no activity is given, so a login without an
        // activity can still read and write the preference.
        Context context = activity != null ? activity : ApplicationContextHolder.get();
        String uuid = PreferencesUtil.getString(context, KEY_VISITOR_UUID);
        // A blank stored value counts as no visitor yet; otherwise repeated logins on one device
        // return the same id.
        if (StringUtil.isBlank(uuid)) {
            uuid = UUID.randomUUID().toString();
            PreferencesUtil.putString(context, KEY_VISITOR_UUID, uuid);
        }
        if (listener != null) {
            listener.onSucceed(new VisitorAccount(uuid));
        }
    }

    @Override
    public void logout(Activity activity, AdditionLogoutListener listener) {
        if (listener != null) {
            listener.onSucceed();
        }
    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<VisitorAccount> listener) {
        login(activity, listener);
    }
}
