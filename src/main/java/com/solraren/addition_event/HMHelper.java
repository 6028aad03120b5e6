package com.solraren.addition_event;

import android.content.Context;

import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.HMEventRequest;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;
import com.valderia.core.network.retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The HM analytics backend: events go to the SDK server's "hm/event" once the online config has
 * switched it on (open_params.hm_enable), only those it lists under hm_events when it lists any.
 * Its replies carry the web-to-app data of the player (w2a) and the ad data (adv_data) the install
 * came with; both are kept.
 */
public class HMHelper {

    public interface OnUploadListener {
        void onComplete();
    }

    private static final String KEY_W2A = "hm_w2a_data";
    private static final String KEY_ADV = "hm_adv_data";

    private volatile boolean enable;
    private final Set<String> events = new HashSet<>();

    private HMHelper() {
    }

    public static HMHelper getInstance() {
        return Instance.instance;
    }

    /**
     * Reads the HM switch and event list from the online config's open_params.
     */
    public void parseJsonInfo(Context context, JSONObject openParams) throws JSONException {
        enable = openParams.optBoolean("hm_enable", false);
        synchronized (events) {
            events.clear();
            JSONArray list = openParams.optJSONArray("hm_events");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    events.add(list.getString(i));
                }
            }
        }
    }

    public void logHm(Context context, String eventName, Map eventInfo) {
        logHm(context, eventName, eventInfo, null);
    }

    /**
     * The listener hears when the event is done with: sent, failed or not for HM.
     */
    public void logHm(Context context, String eventName, Map eventInfo, final OnUploadListener listener) {
        boolean listed;
        synchronized (events) {
            listed = events.isEmpty() || events.contains(eventName);
        }
        if (!enable || !listed || context == null) {
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String body;
        try {
            JSONObject json = new JSONObject();
            json.put("event", eventName);
            json.put("params", eventInfo == null ? new JSONObject() : new JSONObject(eventInfo));
            json.put("puid", Puid.getPuid(appContext));
            json.put("w2a", getW2AData());
            json.put("timestamp", System.currentTimeMillis() / 1000);
            body = json.toString();
        } catch (Exception e) {
            LogUtil.e("logHm body error:" + e);
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }
        Call<SDKServerResponse> call = SdkUrlManager.getOriginRetrofit().create(HMEventRequest.class)
                .logEvent(HeaderManager.getInstance().getHeaderSign(body), body);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                SDKServerResponse serverResponse = response.body();
                if (serverResponse != null && SDKRetrofitHelper.isSucceedState(serverResponse.getState())) {
                    keepReplyData(appContext, serverResponse.getData());
                }
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                LogUtil.e("logHm failed:" + t);
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int tryCount) {
            }

            @Override
            public long onRetryDelay(int tryCount) {
                return 2000L;
            }
        }, 2);
    }

    private void keepReplyData(Context context, String data) {
        if (StringUtil.isBlank(data)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            if (!StringUtil.isBlank(json.optString("w2a"))) {
                PreferencesUtil.putString(context, KEY_W2A, json.optString("w2a"));
            }
            if (json.optJSONObject("adv_data") != null) {
                PreferencesUtil.putString(context, KEY_ADV, json.optJSONObject("adv_data").toString());
            }
        } catch (JSONException e) {
            LogUtil.e("hm reply data error:" + e);
        }
    }

    /**
     * The web-to-app data of the player, or "" when the install came from no web page.
     */
    public String getW2AData() {
        String data = PreferencesUtil.getString(ApplicationContextHolder.get(), KEY_W2A);
        return data == null ? "" : data;
    }

    /**
     * The ad data kept from the backend, as stored (a JSON object string), or "".
     */
    public String hmAdvDataRead() {
        String data = PreferencesUtil.getString(ApplicationContextHolder.get(), KEY_ADV);
        return data == null ? "" : data;
    }

    /**
     * The ad data as a JSON object; empty when there is none or it does not parse.
     */
    public JSONObject getAdvDataJson(String advData) {
        if (StringUtil.isBlank(advData)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(advData);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static class Instance {
        static HMHelper instance = new HMHelper();
    }
}
