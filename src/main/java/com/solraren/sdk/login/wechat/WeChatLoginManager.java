/*
 * Runs WeChat authorization and turns WeChat's answer into a WeChatAccount. login checks the
 * enable flag, the configured wechat_appid and that WeChat is installed, then registers the app,
 * stores the listener and a fresh state string, and sends a snsapi_userinfo auth request; the
 * answer arrives later in onResp. The listener and state are shared between those two calls, so
 * only the latest login's listener is answered. The userVerify, authCode and forceLink given to
 * setLoginInfo are copied onto each successful account and stay until set again.
 */
package com.solraren.sdk.login.wechat;

import android.app.Activity;
import android.content.Context;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.text.StringUtil;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.config.SubSDKConfigManager;
import com.solraren.sdk.login.BaseAdditionLoginManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in through the WeChat OpenSDK. WeChat answers an auth code, which the login sends to
 * the server. The online param "wechat_enable" can switch it off.
 */
public class WeChatLoginManager extends BaseAdditionLoginManager<WeChatAccount> implements IWXAPIEventHandler {
    private static final String TAG = "WeChatLoginManager";

    private boolean enable = true;
    private String pendingState;
    private AdditionLoginListener<WeChatAccount> loginListener;
    private String authCode;
    private boolean userVerify;
    private boolean forceLink;

    private WeChatLoginManager() {
    }

    public static WeChatLoginManager getInstance() {
        return Instance.instance;
    }

    private static class Instance {
        static WeChatLoginManager instance = new WeChatLoginManager();
    }

    /**
     * While false, every login and silent login fails at once with wechatDisabled, before any
     * WeChat call.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * What the next login or link carries besides WeChat's code.
     */
    public void setLoginInfo(boolean userVerify, String authCode, boolean forceLink) {
        this.userVerify = userVerify;
        this.authCode = authCode;
        this.forceLink = forceLink;
    }

    @Override
    public void login(Activity activity, AdditionLoginListener<WeChatAccount> listener) {
        Context context = activity != null ? activity : ApplicationContextHolder.get();
        if (!enable) {
            fail(listener, "wechatDisabled");
            return;
        }
        String appId = SubSDKConfigManager.getInstance().getStringConfig("wechat_appid", context);
        if (StringUtil.isBlank(appId)) {
            fail(listener, "wechatAppIdEmpty");
            return;
        }
        // The third argument asks the OpenSDK to check the app signature; the API is made anew on
        // each login with the app id read at that moment.
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        if (!api.isWXAppInstalled()) {
            fail(listener, "wechatNotInstalled");
            return;
        }
        api.registerApp(appId);
        loginListener = listener;
        // The millisecond timestamp makes each request's state distinct, so an answer to an
        // earlier request fails the state match in onResp.
        pendingState = "sdk_login_" + System.currentTimeMillis();
        // WeChat answers through the entry activity's intent; handing it to the API makes this
        // manager the handler of the answer.
        if (activity != null) {
            api.handleIntent(activity.getIntent(), this);
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = pendingState;
        // When WeChat refuses the request no answer will come, so the stored listener is dropped
        // before wechatSendReqFailed is reported.
        if (!api.sendReq(req)) {
            loginListener = null;
            fail(listener, "wechatSendReqFailed");
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (!(resp instanceof SendAuth.Resp)) {
            return;
        }
        AdditionLoginListener<WeChatAccount> listener = loginListener;
        // Taking and clearing the listener first means a repeated answer, or one after a failed
        // send, finds null and is ignored.
        loginListener = null;
        if (listener == null) {
            return;
        }
        SendAuth.Resp authResp = (SendAuth.Resp) resp;
        LogUtil.i(TAG, "onResp errCode:" + authResp.errCode);
        // Success needs both ERR_OK and the latest request's state; an OK answer with another
        // state falls to onFail, carrying WeChat's errCode as the error code.
        if (authResp.errCode == BaseResp.ErrCode.ERR_OK && pendingState != null && pendingState.equals(authResp.state)) {
            WeChatAccount account = new WeChatAccount(authResp.code);
            account.setUserVerify(userVerify);
            account.setAuthCode(authCode);
            account.setForceLink(forceLink);
            listener.onSucceed(account);
        } else if (authResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            listener.onCancel();
        } else {
            listener.onFail(SolrarenSDKError.newBuilder(authResp.errCode)
                    .setClientMessage("wechatAuthError:" + authResp.errStr)
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
        }
    }

    /**
     * Local failures all use code 100002 with the given message; nothing is reported when the
     * listener is null.
     */
    private void fail(AdditionLoginListener<WeChatAccount> listener, String message) {
        if (listener != null) {
            listener.onFail(SolrarenSDKError.newBuilder(100002)
                    .setClientMessage(message)
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
        }
    }

    @Override
    public void logout(Activity activity, AdditionLogoutListener listener) {
        if (listener != null) {
            listener.onSucceed();
        }
    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<WeChatAccount> listener) {
        login(activity, listener);
    }
}
