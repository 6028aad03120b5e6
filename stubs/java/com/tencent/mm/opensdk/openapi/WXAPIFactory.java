/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.openapi.WXAPIFactory and the API it
 * makes). There is no WeChat app here: by default it is not installed. A test or the example
 * installs it and registers the sign-in answer: with an auth code registered, a sign-in request
 * is answered with it; with none, the user cancels. WeChat's answers go, on the main thread, to the
 * handler last given to handleIntent. Every request sent is kept so it can be read back.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXAPIFactory {

    /** The support API level a current WeChat reports. */
    public static final int SUPPORT_API = 0x27000D00;

    private static boolean installed;
    private static String authCode;
    private static IWXAPIEventHandler handler;
    private static final List<BaseReq> sent = new CopyOnWriteArrayList<>();
    private static final List<String> registeredApps = new CopyOnWriteArrayList<>();

    private WXAPIFactory() {
    }

    /** Installs (or removes) the WeChat app. */
    public static void standInSetInstalled(boolean isInstalled) {
        installed = isInstalled;
    }

    /** The next sign-in is answered with this auth code; null makes the user cancel. */
    public static void standInRegisterAuthCode(String code) {
        authCode = code;
    }

    /** The requests sent to WeChat so far, oldest first. */
    public static List<BaseReq> standInSent() {
        return sent;
    }

    /** The app ids registered with WeChat so far. */
    public static List<String> standInRegisteredApps() {
        return registeredApps;
    }

    /** Back to the default: WeChat not installed, nothing registered or sent. */
    public static void standInReset() {
        installed = false;
        authCode = null;
        handler = null;
        sent.clear();
        registeredApps.clear();
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                registeredApps.add(id);
                return installed;
            }

            @Override
            public boolean isWXAppInstalled() {
                return installed;
            }

            @Override
            public int getWXAppSupportAPI() {
                return installed ? SUPPORT_API : 0;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!installed) {
                    return false;
                }
                sent.add(req);
                if (req instanceof SendAuth.Req) {
                    final SendAuth.Resp resp = new SendAuth.Resp();
                    resp.state = ((SendAuth.Req) req).state;
                    resp.transaction = req.transaction;
                    if (authCode != null) {
                        resp.errCode = BaseResp.ErrCode.ERR_OK;
                        resp.code = authCode;
                    } else {
                        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (handler != null) {
                                handler.onResp(resp);
                            }
                        }
                    });
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler eventHandler) {
                handler = eventHandler;
                return true;
            }
        };
    }
}
