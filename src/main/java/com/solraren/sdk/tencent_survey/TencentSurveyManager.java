/*
 * A single shared instance keeps the last survey answer in surveyInfo: requestSurvey fills it from
 * the server's reply and openSurveyPage reads it, so a page can open only after a request has
 * succeeded with a non-blank url. The listener is read at the moment each event fires, so setting
 * it later still affects a page already opened. Request results reach OnRequestCallback through
 * the retrying Retrofit call. onEnd comes from an Application lifecycle callback that removes
 * itself once the game Activity resumes or is destroyed.
 */
package com.solraren.sdk.tencent_survey;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.IPublic;
import com.valderia.core.config.info.SolrarenCoreError;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;
import com.valderia.core.network.retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.text.StringUtil;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.SurveyRequest;

import org.json.JSONObject;

/**
 * Surveys (questionnaires) of the current account: the list comes from the server, the open
 * survey's page opens in the browser, and the listener hears when it starts and when the player
 * is back in the game.
 */
public class TencentSurveyManager {

    public interface OnRequestCallback extends IPublic {
        void onSuccess(SurveyInfo surveyInfo);

        void onFailed(SolrarenCoreError error);
    }

    public interface OnSurveyListener extends IPublic {
        void onStart(SurveyInfo surveyInfo);

        void onEnd();
    }

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final TencentSurveyManager instance = new TencentSurveyManager();

    /**
     * Written only on requestSurvey's success path, and null when the data was blank; failed
     * requests leave the previous value in place.
     */
    private SurveyInfo surveyInfo;
    private OnSurveyListener surveyListener;

    private TencentSurveyManager() {
    }

    public static TencentSurveyManager getInstance() {
        return instance;
    }

    public void setSurveyListener(OnSurveyListener listener) {
        this.surveyListener = listener;
    }

    /**
     * Fetches the surveys; the answer is also kept for openSurveyPage.
     */
    public void requestSurvey(final OnRequestCallback callback) {
        JSONObject object = new JSONObject();
        try {
            // Seconds, not milliseconds: for example 12345678 ms becomes 12345.
            object.put("timestamp", System.currentTimeMillis() / 1000);
            // If putting or signing throws, the error is only logged and the body is sent with
            // whatever the object holds at that point.
            WebUtil.encryptSHA256(object);
        } catch (Exception e) {
            LogUtil.e("requestSurvey body error:" + e);
        }
        Call<SDKServerResponse> call = SdkUrlManager.getOriginRetrofit().create(SurveyRequest.class)
                .list(HeaderManager.getInstance().getHeadersMap(), object.toString());
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                if (callback != null) {
                    // A transport failure becomes a client-domain error with code 100010 and the
                    // Throwable's text as the message.
                    callback.onFailed(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient")
                            .setDomainCode(100010)
                            .setDomainMessage(String.valueOf(t))
                            .build());
                }
            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                SDKServerResponse res = response.body();
                // A missing body or a non-success state is a server-domain error. With no state,
                // the code falls back to the HTTP status: a 502 reply with no body gives code 502
                // and message "".
                if (res == null || !SDKRetrofitHelper.isSucceedState(res.getState())) {
                    if (callback != null) {
                        callback.onFailed(SolrarenCoreError.newBuilder("SolrarenErrorDomainServer")
                                .setDomainCode(res == null || res.getState() == null ? response.code() : res.getState().getCode())
                                .setDomainMessage(res == null || res.getState() == null ? "" : res.getState().getMsg())
                                .build());
                    }
                    return;
                }
                try {
                    // A blank data string counts as success with no survey, so surveyInfo becomes
                    // null and onSuccess gets null. If the JSON cannot be parsed, the exception is
                    // thrown before the assignment, so the earlier surveyInfo stays.
                    surveyInfo = StringUtil.isBlank(res.getData()) ? null : new SurveyInfo(new JSONObject(res.getData()));
                } catch (Exception e) {
                    if (callback != null) {
                        // A parse failure becomes code 100008, with the exception text as the
                        // message.
                        callback.onFailed(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient")
                                .setDomainCode(100008)
                                .setDomainMessage(e.toString())
                                .build());
                    }
                    return;
                }
                if (callback != null) {
                    // Passes the field just set, which is the same object openSurveyPage will use.
                    callback.onSuccess(surveyInfo);
                }
            }

            @Override
            public long onRetryDelay(int tryCount) {
                // Returns the same delay for every try count; the 2 passed to retryEnqueue below
                // goes with it.
                return 2000L;
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int tryCount) {

            }
        }, 2);
    }

    /**
     * Opens the page of the survey that requestSurvey found; false when there is none. With an
     * activity, the listener's onEnd comes when that activity is resumed again.
     */
    public boolean openSurveyPage(Context context) {
        // Read once, so the url that is checked and the info handed to onStart are the same even
        // if requestSurvey replaces the field meanwhile.
        final SurveyInfo info = surveyInfo;
        if (context == null || info == null || StringUtil.isBlank(info.getUrl())) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUrl()));
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context
        // such as the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e("no app opens the survey:" + e);
            return false;
        }
        // onStart comes only after the page was launched.
        if (surveyListener != null) {
            surveyListener.onStart(info);
        }
        // Only an Activity context leads to an onEnd; with any other context the listener hears
        // onStart alone.
        if (context instanceof Activity) {
            final Activity gameActivity = (Activity) context;
            // Each successful call registers its own callback, so opening twice before the game
            // resumes produces two onEnd calls.
            gameActivity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    // Resumes of other activities are ignored. The first resume of the game
                    // activity unregisters this callback before calling onEnd, so each callback
                    // ends the survey once.
                    if (activity != gameActivity) {
                        return;
                    }
                    gameActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    if (surveyListener != null) {
                        surveyListener.onEnd();
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                // If the game activity is destroyed without resuming, this path ends the survey
                // instead, so the callback does not stay registered.
                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (activity != gameActivity) {
                        return;
                    }
                    gameActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    if (surveyListener != null) {
                        surveyListener.onEnd();
                    }
                }
            });
        }
        return true;
    }
}
