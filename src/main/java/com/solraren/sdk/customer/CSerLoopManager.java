package com.solraren.sdk.customer;

import android.os.Handler;
import android.os.Looper;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;
import com.valderia.core.network.retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.text.StringUtil;
import com.solraren.sdk.login.account.CommonAccount;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.CustomerUnreadRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Polls the unread customer service messages of the logged-in account once a minute while
 * customer service is on, and hands changes to SolrarenSDKCustomerManager. The reply's data is
 * {"unread": {conversation: count}, "accountDeleted": bool}.
 */
public class CSerLoopManager {
    private static final long LOOP_INTERVAL_MS = 60 * 1000L;
    private static final CSerLoopManager instance = new CSerLoopManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean listening;
    /**
     * The unread counts last handed on; null until the first answer, so the first one always
     * reaches the callbacks.
     */
    private Map<String, Integer> lastUnread;

    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            pollOnce();
            handler.postDelayed(this, LOOP_INTERVAL_MS);
        }
    };

    private CSerLoopManager() {
    }

    public static CSerLoopManager getInstance() {
        return instance;
    }

    /**
     * Starts the polling, at once; a second call while it runs only polls once more now.
     */
    public synchronized void starListen() {
        lastUnread = null;
        if (listening) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pollOnce();
                }
            });
            return;
        }
        listening = true;
        handler.post(loop);
    }

    private void pollOnce() {
        final CommonAccount account = SolrarenSDKCustomerManager.getCommonAccount();
        if (!CSerManager.isEnableCustomer() || account == null) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("timestamp", System.currentTimeMillis() / 1000);
            WebUtil.encryptSHA256(object);
        } catch (Exception e) {
            LogUtil.e("customer unread body error:" + e);
        }
        Call<SDKServerResponse> call = SdkUrlManager.getOriginRetrofit().create(CustomerUnreadRequest.class)
                .unread(HeaderManager.getInstance().getHeadersMap(), object.toString());
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                LogUtil.e("customer unread failed:" + t);
            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                SDKServerResponse res = response.body();
                if (res == null || !SDKRetrofitHelper.isSucceedState(res.getState()) || StringUtil.isBlank(res.getData())) {
                    LogUtil.e("customer unread failed:" + response);
                    return;
                }
                // An answer for an account that is no longer the current one is dropped.
                if (account != SolrarenSDKCustomerManager.getCommonAccount()) {
                    return;
                }
                try {
                    JSONObject data = new JSONObject(res.getData());
                    if (data.optBoolean("accountDeleted")) {
                        lastUnread = null;
                        SolrarenSDKCustomerManager.notifyDeleteAccountSuccess();
                        return;
                    }
                    Map<String, Integer> unread = new HashMap<>();
                    JSONObject counts = data.optJSONObject("unread");
                    if (counts != null) {
                        Iterator<String> keys = counts.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            int count = counts.optInt(key);
                            if (count > 0) {
                                unread.put(key, count);
                            }
                        }
                    }
                    if (!unread.equals(lastUnread)) {
                        lastUnread = unread;
                        SolrarenSDKCustomerManager.notifyUnreadMessage(unread);
                    }
                } catch (Exception e) {
                    LogUtil.e("customer unread data error:" + e);
                }
            }

            @Override
            public long onRetryDelay(int tryCount) {
                return 5000L;
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int tryCount) {

            }
        }, 1);
    }
}
