/*
 * Wraps the SDK's real-name checks behind one lazily created instance. queryRealnameInfo and
 * realnameAuthentication each run a background command task, read state.code from the returned
 * JSON and turn it into a status for the caller's callback. fetchPaidAmount turns a paid-amount
 * response into a status the same way. A verified or ID-exists query result also recomputes the
 * instance's age from the returned birthday, and getAge reports it. Heartbeats are either posted
 * once directly or driven by a looper that openPrevention and closePrevention start and stop. The
 * bind-phone query reads a per-user preferences cache first and falls back to a signed network
 * request with retries, writing the result back to that cache.
 */
package com.solraren.sdk.realname;

import android.text.TextUtils;

import com.IPublic;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.config.info.SolrarenCoreError;
import com.valderia.core.func.attribute.SEAttributeSDK;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;
import com.valderia.core.network.retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.solraren.authcore.SolrarenSDKAccessToken;
import com.solraren.core.SolrarenSDKEvents;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.base.AddictionHeatBeatTaskLooper;
import com.solraren.sdk.bean.TapTapBindPhoneInfo;
import com.solraren.sdk.commond.Info.IdCardStartInfo;
import com.solraren.sdk.commond.Info.RealNameInfoFinishMessage;
import com.solraren.sdk.commond.task.CmdAddictionHeartBeat;
import com.solraren.sdk.commond.task.CmdFetchPaidAmount;
import com.solraren.sdk.commond.task.CmdQueryRealnameInfo;
import com.solraren.sdk.commond.task.CmdRealnameAuthentication;
import com.solraren.sdk.config.SubSDKConfigManager;
import com.solraren.sdk.listener.OnCommonListener;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.TapTapBindConfigRequest;
import com.solraren.sdk.task.BaseTask;
import com.solraren.sdk.task.BaseTaskStartInfo;
import com.solraren.sdk.task.TaskResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * All state lives on the single instance (last computed age, heartbeat looper, bind-phone info)
 * except amount, which is static and so shared process-wide regardless of the instance.
 */
public class SolrarenSDKRealNameManager implements IPublic {

    /**
     * State codes compared against state.code in both verification handlers; a code matching none
     * of the compared ones ends in the UnDefined branch.
     */
    private static int ServerStateCodeSysBusy = 1022;

    private static int ServerStateCodeNotAuthentication = 5024;
    private static int ServerStateCodeVerifying = 5026;
    private static int ServerStateCodeVerifyFailed = 5023;
    private static int ServerStateCodeOverTimes = 5027;
    private static int ServerStateCodeIDIllegal = 5034;
    private static int ServerStateCodeIDEXIST = 5031;

    private static int ServerStateCodeAddictionControl = 5025;
    private static SolrarenSDKRealNameManager manager;

    /**
     * Creates the instance on the first call only; every later call returns the same object, so
     * age, the looper and the bind-phone info persist across all callers.
     */
    public static SolrarenSDKRealNameManager getInstance() {
        if (manager == null) {
            manager = new SolrarenSDKRealNameManager();
        }
        return manager;
    }

    private SolrarenSDKRealNameManager() {
    }

    /**
     * Starts at 19 and changes only when a verification response with a birthday is run through
     * realAge; getAge returns the latest value.
     */
    private int age = 19;
    private static int amount;

    public static void setAmount(int amount) {
        SolrarenSDKRealNameManager.amount = amount;
    }

    public static int getAmount(){
        return amount;
    }

    /**
     * Stores the amount, runs the fetch command task, and maps the finished result to a status for
     * the callback; a null callback means the result is dropped.
     */
    public void fetchPaidAmount(int amount, final SolrarenSDKFetchPaidAmountCallback callback) {
        // setAmount runs before runTask, so getAmount already returns this amount by the time the
        // task is started.
        setAmount(amount);
        BaseTask.runTask(CmdFetchPaidAmount.class, new BaseTaskStartInfo(null), new BaseTask.FinishListner<RealNameInfoFinishMessage>() {
            @Override
            public void onFinish(TaskResult<RealNameInfoFinishMessage> finishMessage) {
                if (callback != null) {
                    if (finishMessage.isFinish()) {
                        try {
                            // The data field is read as a string and parsed again; a missing data
                            // key, non-JSON content, or a missing amount or status key throws and
                            // goes to the catch, which reports client error 10072.
                            String resultMsg = finishMessage.getFinishResult().getJsonMsg().getString("data");
                            LogUtil.d("fetchPaidAmount response data: " + resultMsg);
                            JSONObject json = new JSONObject(resultMsg);
                            int amount = json.getInt("amount");
                            String statusStr = json.getString("status");
                            SolrarenSDKRealnamePaidAmountInfo.Status status;
                            // Only the three FORBIDDEN strings get their own status; any other
                            // value, for example "NORMAL" or an unexpected string, falls to the
                            // default and becomes NORMAL.
                            switch (statusStr) {
                                default:
                                    status = SolrarenSDKRealnamePaidAmountInfo.Status.NORMAL;
                                    break;
                                case "FORBIDDEN_AMOUNT_EXCEED_LIMIT":
                                    status = SolrarenSDKRealnamePaidAmountInfo.Status.FORBIDDEN_AMOUNT_EXCEED_LIMIT;
                                    break;
                                case "FORBIDDEN_ONCE_EXCEED_LIMIT":
                                    status = SolrarenSDKRealnamePaidAmountInfo.Status.FORBIDDEN_ONCE_EXCEED_LIMIT;
                                    break;
                                case "FORBIDDEN_USER_UNDER_EIGHT":
                                    status = SolrarenSDKRealnamePaidAmountInfo.Status.FORBIDDEN_USER_UNDER_EIGHT;
                                    break;
                            }
                            if (callback != null) {
                                callback.onSuccess(new SolrarenSDKRealnamePaidAmountInfo(amount, status));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFail(SolrarenSDKError
                                    .newBuilder(10072)
                                    .setClientMessage("response param format error")
                            .build());
                        }
                    } else {
                        // The task did not finish, so its own error object is passed on unchanged.
                        callback.onFail(finishMessage.getErrorResult());
                    }
                }
            }
        });
    }

    /**
     * Runs the query command task and converts state.code plus the optional data field into a
     * status, birthday or waitSec for the callback; parsing errors become client error 10066.
     */
    public void queryRealnameInfo(final SolrarenSDKRealNameInfoCallback callback) {
        BaseTask.runTask(CmdQueryRealnameInfo.class, new BaseTaskStartInfo(null), new BaseTask.FinishListner<RealNameInfoFinishMessage>() {
            @Override
            public void onFinish(TaskResult<RealNameInfoFinishMessage> finishMessage) {
                if (callback != null) {
                    if (finishMessage.isFinish()) {
                        // These initial values are only visible if parsing throws before state is
                        // read, and then the catch reports 10066 instead.
                        int code = -1;
                        String msg = "";
                        try {
                            JSONObject jsonObj = finishMessage.getFinishResult().getJsonMsg();
                            JSONObject stateObject = jsonObj.getJSONObject("state");
                            code = stateObject.getInt("code");
                            msg = stateObject.optString("msg");
                            final int codeFinal = code;
                            final String msgFinal = msg;
                            // Logged for every parsed response, including non-zero codes, before
                            // the code is branched on.
                            SolrarenSDKEvents.logCustomEvent("identifyQuery_succ", new HashMap(){
                                {
                                    put("code", codeFinal);
                                    put("msg", msgFinal);
                                }
                            });

                            // Values reported when the data field is blank: waitSec 0, the
                            // placeholder birthday, and an empty status that never matches
                            // ADDICTION_PREVENT.
                            int waitSec = 0;
                            String birthday = "0000-00-00";
                            String status = "";


                            if (code == 0) {
                                // When the attribute_domestic sub-SDK config is true, setLazy(0)
                                // is called on the attribution SDK; the ID-exists branch repeats
                                // the same check.
                                if (SubSDKConfigManager.
                                        getInstance().
                                        getBooleanConfig(
                                                "attribute_domestic",
                                                false,
                                                ApplicationContextHolder.get())) {
                                    SEAttributeSDK.getInstance().setLazy(0);
                                }

                                // Only a non-blank data field changes age; with blank data the
                                // callback gets the placeholder birthday and age keeps its
                                // previous value. getString throws if birthday is absent, sending
                                // the call to the 10066 failure path.
                                String data = jsonObj.optString("data");
                                if (!StringUtil.isBlank(data)) {
                                    JSONObject jData = new JSONObject(data);
                                    birthday = jData.getString("birthday");
                                    age = realAge(birthday);
                                }
                                callback.onSuccess(new SolrarenSDKRealNameInfo(SolrarenSDKRealNameInfo.SolrarenSDKRealNameStatus.Verified, birthday));
                            } else if (code == ServerStateCodeNotAuthentication) {
                                String data = jsonObj.optString("data");
                                if (!StringUtil.isBlank(data)) {
                                    JSONObject jData = new JSONObject(data);
                                    waitSec = jData.optInt("waitSec");
                                }
                                callback.onSuccess(new SolrarenSDKRealNameInfo(SolrarenSDKRealNameInfo.SolrarenSDKRealNameStatus.NotAuthentication, waitSec, msg));
                            } else if (code == ServerStateCodeVerifying) {
                                String data = jsonObj.optString("data");
                                if (!StringUtil.isBlank(data)) {
                                    JSONObject jData = new JSONObject(data);
                                    waitSec = jData.optInt("waitSec");
                                    status = jData.optString("status");
                                }
                                // The verifying code splits on data.status: ADDICTION_PREVENT
                                // gives AddictionPrevent, and any other value, including the empty
                                // default, gives Verifying.
                                if ("ADDICTION_PREVENT".equals(status)) {
                                    callback.onSuccess(new SolrarenSDKRealNameInfo(SolrarenSDKRealNameInfo.SolrarenSDKRealNameStatus.AddictionPrevent, waitSec, msg));
                                } else {
                                    callback.onSuccess(new SolrarenSDKRealNameInfo(SolrarenSDKRealNameInfo.SolrarenSDKRealNameStatus.Verifying, waitSec, msg));
                                }

                            } else if (code == ServerStateCodeVerifyFailed) {
                                String data = jsonObj.optString("data");
                                if (!StringUtil.isBlank(data)) {
                                    JSONObject jData = new JSONObject(data);
                                    waitSec = jData.optInt("waitSec");
                                }
                                callback.onSuccess(new SolrarenSDKRealNameInfo(SolrarenSDKRealNameInfo.SolrarenSDKRealNameStatus.VerifyFailed, waitSec, msg));
                            } else if (code == ServerStateCodeOverTimes) {
                                String data = jsonObj.optString("data");
                                if (!StringUtil.isBlank(data)) {
                                    JSONObject jData = new JSONObject(data);
                                    waitSec = jData.optInt("waitSec");
                                }
                                callback.onSuccess(new SolrarenSDKRealNameInfo(SolrarenSDKRealNameInfo.SolrarenSDKRealNameStatus.VerifyFailedOverTimes, waitSec, msg));
                            } else if (code == ServerStateCodeIDIllegal) {
                                String data = jsonObj.optString("data");
                                if (!StringUtil.isBlank(data)) {
                                    JSONObject jData = new JSONObject(data);
                                    waitSec = jData.optInt("waitSec");
                                }
                                callback.onSuccess(new SolrarenSDKRealNameInfo(SolrarenSDKRealNameInfo.SolrarenSDKRealNameStatus.IDIllegal, waitSec, msg));
                            } else if (code == ServerStateCodeIDEXIST) {
                                if (SubSDKConfigManager.
                                        getInstance().
                                        getBooleanConfig(
                                                "attribute_domestic",
                                                false,
                                                ApplicationContextHolder.get())) {
                                    SEAttributeSDK.getInstance().setLazy(0);
                                }

                                // ID-exists is treated like success for age: birthday is required
                                // when data is present and age is recomputed, but the status
                                // passed on is IDExist.
                                String data = jsonObj.optString("data");
                                if (!StringUtil.isBlank(data)) {
                                    JSONObject jData = new JSONObject(data);
                                    birthday = jData.getString("birthday");
                                    age = realAge(birthday);
                                }
                                callback.onSuccess(new SolrarenSDKRealNameInfo(SolrarenSDKRealNameInfo.SolrarenSDKRealNameStatus.IDExist, birthday));
                            } else if (code == ServerStateCodeSysBusy) {
                                String data = jsonObj.optString("data");
                                if (!StringUtil.isBlank(data)) {
                                    JSONObject jData = new JSONObject(data);
                                    waitSec = jData.optInt("waitSec");
                                }
                                callback.onSuccess(new SolrarenSDKRealNameInfo(SolrarenSDKRealNameInfo.SolrarenSDKRealNameStatus.SysBusy, waitSec, msg));
                            } else {
                                // Any unmatched code still reaches onSuccess with UnDefined and
                                // the message, so callers must check the status rather than treat
                                // onSuccess as verified.
                                String data = jsonObj.optString("data");
                                if (!StringUtil.isBlank(data)) {
                                    JSONObject jData = new JSONObject(data);
                                    waitSec = jData.optInt("waitSec");
                                }
                                callback.onSuccess(new SolrarenSDKRealNameInfo(SolrarenSDKRealNameInfo.SolrarenSDKRealNameStatus.UnDefined, waitSec, msg));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFail(SolrarenSDKError
                                    .newBuilder(10066)
                                    .setClientMessage("Inner Error")
                                    .build());
                        }
                    } else {
                        // Server-domain errors report their domain code and message, and every
                        // other domain reports the client code and message; for example a server
                        // error with domain code 5000 logs 5000, not the client code.
                        final Object codeFinal = "SDKErrorDomainSDKServer".equals(finishMessage.getErrorResult().getErrorDomain()) ?
                                finishMessage.getErrorResult().getDomainCode() : finishMessage.getErrorResult().getClientCode();
                        final String msgFinal = "SDKErrorDomainSDKServer".equals(finishMessage.getErrorResult().getErrorDomain()) ?
                                finishMessage.getErrorResult().getDomainMessage() : finishMessage.getErrorResult().getClientMessage();
                        SolrarenSDKEvents.logCustomEvent("identifyQuery_failed", new HashMap(){
                            {
                                put("code", codeFinal);
                                put("msg", msgFinal);
                            }
                        });

                        // The event only records the chosen code and message; the caller receives
                        // the full original error object.
                        callback.onFail(finishMessage.getErrorResult());
                    }
                }
            }
        });

    }

    /**
     * Submits name and ID number through the authentication command task and maps the response
     * with the same code table as queryRealnameInfo; parsing errors become client error 10067.
     */
    public void realnameAuthentication(String name, final String idCard, final SolrarenSDKRealNameInfoCallback callback) {
        BaseTask.runTask(CmdRealnameAuthentication.class, new IdCardStartInfo(null, idCard, name), new BaseTask.FinishListner<RealNameInfoFinishMessage>() {

            @Override
            public void onFinish(TaskResult<RealNameInfoFinishMessage> finishMessage) {
                if (callback != null) {
                    if (finishMessage.isFinish()) {
                        try {
                            JSONObject jsonObj = finishMessage.getFinishResult().getJsonMsg();
                            JSONObject stateObject = jsonObj.getJSONObject("state");
                            int code = stateObject.getInt("code");
                            String msg = stateObject.optString("msg");
                            String birthday = "0000-00-00";
                            String status = "";
                            int waitSec = 0;
                            // Unlike the query path, data is parsed once before branching and all
                            // three fields use opt getters, so a missing birthday yields an empty
                            // string instead of an exception.
                            String data = jsonObj.optString("data");
                            if (!StringUtil.isBlank(data)) {
                                JSONObject jData = new JSONObject(data);
                                waitSec = jData.optInt("waitSec");
                                birthday = jData.optString("birthday");
                                status = jData.optString("status");
                            }
                            final int codeFinal = code;
                            final String msgFinal = msg;
                            final int waitSecFinal = waitSec;
                            // The failure event fires for every non-zero code, before the
                            // callback, and carries waitSec 0 when data was blank.
                            if (code != 0) {
                                SolrarenSDKEvents.logCustomEvent("realname_auth_failed", new HashMap(){{
                                    put("code", codeFinal);
                                    put("reason", msgFinal);
                                    put("waitSec", waitSecFinal);
                                }});
                            }
                            if (code == 0) {
                                boolean attributeDomestic = SubSDKConfigManager.
                                        getInstance().
                                        getBooleanConfig(
                                                "attribute_domestic",
                                                false,
                                                ApplicationContextHolder.get());

                                // Age is recomputed from whatever birthday arrived, which is the
                                // placeholder when data was blank or an empty string when only
                                // that key was missing.
                                age = realAge(birthday);
                                // The caller is notified first; the setLazy call and the success
                                // event follow only after onSuccess returns.
                                callback.onSuccess(new SolrarenSDKRealNameInfo(SolrarenSDKRealNameInfo.SolrarenSDKRealNameStatus.Verified, birthday));
                                if (attributeDomestic) {
                                    SEAttributeSDK.getInstance().setLazy(0);
                                }

                                final String finalBirthday = birthday;
                                SolrarenSDKEvents.logCustomEvent("realname_auth_succ", new HashMap(){
                                    {
                                        put("birthday", finalBirthday);
                                    }
                                });
                            } else if (code == ServerStateCodeNotAuthentication) {

                                callback.onSuccess(new SolrarenSDKRealNameInfo(SolrarenSDKRealNameInfo.SolrarenSDKRealNameStatus.NotAuthentication, waitSec, msg));
                            } else if (code == ServerStateCodeVerifying) {
                                if ("ADDICTION_PREVENT".equals(status)) {
                                    callback.onSuccess(new SolrarenSDKRealNameInfo(SolrarenSDKRealNameInfo.SolrarenSDKRealNameStatus.AddictionPrevent, waitSec, msg));
                                } else {
                                    callback.onSuccess(new SolrarenSDKRealNameInfo(SolrarenSDKRealNameInfo.SolrarenSDKRealNameStatus.Verifying, waitSec, msg));
                                }

                            } else if (code == ServerStateCodeVerifyFailed) {
                                callback.onSuccess(new SolrarenSDKRealNameInfo(SolrarenSDKRealNameInfo.SolrarenSDKRealNameStatus.VerifyFailed, waitSec, msg));
                            } else if (code == ServerStateCodeOverTimes) {
                                callback.onSuccess(new SolrarenSDKRealNameInfo(SolrarenSDKRealNameInfo.SolrarenSDKRealNameStatus.VerifyFailedOverTimes, waitSec, msg));
                            } else if (code == ServerStateCodeIDIllegal) {
                                callback.onSuccess(new SolrarenSDKRealNameInfo(SolrarenSDKRealNameInfo.SolrarenSDKRealNameStatus.IDIllegal, waitSec, msg));
                            } else if (code == ServerStateCodeIDEXIST) {
                                // IDExist passes the birthday along without recomputing age.
                                callback.onSuccess(new SolrarenSDKRealNameInfo(SolrarenSDKRealNameInfo.SolrarenSDKRealNameStatus.IDExist, birthday));
                            } else if (code == ServerStateCodeSysBusy) {
                                callback.onSuccess(new SolrarenSDKRealNameInfo(SolrarenSDKRealNameInfo.SolrarenSDKRealNameStatus.SysBusy, waitSec, msg));
                            } else {
                                callback.onSuccess(new SolrarenSDKRealNameInfo(SolrarenSDKRealNameInfo.SolrarenSDKRealNameStatus.UnDefined, waitSec, msg));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The exception goes to both the stack trace and the SDK log before
                            // the caller gets 10067.
                            LogUtil.e("realnameAuthentication--Exception:" + e);
                            callback.onFail(SolrarenSDKError
                                    .newBuilder(10067)
                                    .setClientMessage("Inner Error")
                                    .build());
                        }
                    } else {
                        callback.onFail(finishMessage.getErrorResult());
                    }
                }
            }
        });
    }

    /**
     * One looper per instance, built with 60 and never replaced, so openPrevention and
     * closePrevention always act on this same object.
     */
    private AddictionHeatBeatTaskLooper looper = new AddictionHeatBeatTaskLooper(60);

    /**
     * Posts a single heartbeat with 0L as the online time through a fresh command object,
     * independent of the looper, and forwards either the heartbeat or the error straight to cb.
     */
    public void heartBeatOnceImmediately(SolrarenSDKRealNameHeartBeatCallback cb) {
        new CmdAddictionHeartBeat().postOnlineTime(0L, new CmdAddictionHeartBeat.CmdAddictionHeartBeatListener() {
            @Override
            public void onFail(SolrarenSDKError error) {
                cb.onFail(error);
            }

            @Override
            public void onSuccess(SolrarenSDKRealnameHeartBeat heatBeat) {
                cb.onSuccess(heatBeat);
            }
        });
    }

    /**
     * Starts the shared looper; its heartbeat info and total time become readable through
     * getHeatBeat and getTotalOnlineTime.
     */
    public void openPrevention() {
        looper.startLoop();
    }

    public void closePrevention() {
        looper.stopLoop();
    }

    /**
     * Reads the looper's heartbeat info; nothing in this class writes to it directly.
     */
    public SolrarenSDKRealnameHeartBeat getHeatBeat() {
        return looper.getHeartBeatInfo();
    }

    public int getAge() {
        return age;
    }

    /**
     * Total time as counted by the looper.
     */
    public long getTotalOnlineTime() {
        return looper.getTotalTime();
    }

    /**
     * Parses a yyyy-MM-dd birthday and returns whole years elapsed: the year difference, minus one
     * if this year's birthday has not come yet. Also called by the response handlers, which store
     * the result in age.
     */
    public int realAge(String birthDay) {

        Calendar cal = Calendar.getInstance();

        Calendar birthDayTime = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // On a parse failure the exception is only printed and birthDayTime keeps the current
            // time, so the year, month and day all match now and the result is 0.
            birthDayTime.setTime(sdf.parse(birthDay));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int yearNow = cal.get(Calendar.YEAR);
        int yearBirth = birthDayTime.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int monthBirth = birthDayTime.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
        int dayOfMonthBirth = birthDayTime.get(Calendar.DAY_OF_MONTH);
        int age = yearNow - yearBirth;

        // Month and day decide the decrement; for a birth year 20 years back: an earlier month
        // gives 20, a later month gives 19, the same month with a later day gives 19, and the same
        // month and day gives 20.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
            } else {
                age--;
            }
        }

        return age;
    }

    /**
     * Last bind-phone info loaded from cache or network; reset to null when the current user's
     * cache entry is empty.
     */
    private TapTapBindPhoneInfo mTapTapBindPhoneInfo;

    /**
     * Answers from the per-user cache when it holds a non-empty show path; otherwise posts the
     * device puid in a signed request, retrying on failure, and caches the successful result for
     * the same user.
     */
    public void queryTapTapBindPhoneState(OnCommonListener commonListener) {
        SolrarenSDKAccessToken token = SolrarenSDKAccessToken.currentAccessToken();
        String uid = "";
        if (token != null) {
            uid = token.getUid();
        }
        // Keyed by uid, which is empty when there is no access token, so all signed-out calls
        // share one entry.
        String cacheContent = PreferencesUtil.getString(
                ApplicationContextHolder.get(), "taptap_bind_phone_info_" + uid);
        if (!TextUtils.isEmpty(cacheContent)) {
            mTapTapBindPhoneInfo = TapTapBindPhoneInfo.fromJson(cacheContent);
        } else {
            mTapTapBindPhoneInfo = null;
        }
        // Cached info counts only if it has a show path; an entry without one is discarded and
        // triggers a network request, though mTapTapBindPhoneInfo keeps the parsed value until the
        // response arrives.
        if (mTapTapBindPhoneInfo != null && !TextUtils.isEmpty(mTapTapBindPhoneInfo.getShowPath())) {
            if (commonListener != null) {
                commonListener.onSuccess(mTapTapBindPhoneInfo.toJson());
            }
            return;
        }
        // If the puid lookup throws, the body is sent as an empty JSON object rather than the call
        // failing.
        JSONObject jsonObject = new JSONObject();
        try {
            String puid = Puid.getPuid(ApplicationContextHolder.get());
            jsonObject.put("puid", puid);
        } catch (Exception e) {
            // do nothing
        }
        String body = jsonObject.toString();
        // The header sign is computed over the exact body string that is sent, so both must come
        // from the same body.
        Call<SDKServerResponse> queryTaptapBindCall = SdkUrlManager.getOriginRetrofit().create(TapTapBindConfigRequest.class).request(HeaderManager.getInstance().getHeaderSign(body), body);
        // uid is reassigned above, so it cannot be captured by the anonymous callback; this copy
        // is captured instead.
        String finalUid = uid;
        SDKRetrofitHelper.getInstance().retryEnqueue(queryTaptapBindCall, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                if (commonListener != null) {
                    // Every failure reaches the listener as a server-domain error with domain code
                    // -1 and the throwable's text as the message.
                    commonListener.onFailed(SolrarenCoreError.newBuilder("SolrarenErrorDomainServer")
                            .setDomainCode(-1)
                            .setDomainMessage(t == null ? "" : t.toString())
                            .build());
                }
            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                // Transport failures and non-2xx responses are routed through onFailure so the
                // listener sees one error shape.
                if (response == null || !response.isSuccessful()) {
                    onFailure(call, new Exception("queryTapTapBindPhoneState failed:" + response));
                    return;
                }
                // An HTTP success is still a failure unless the body's state counts as succeeded.
                if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                    mTapTapBindPhoneInfo = TapTapBindPhoneInfo.fromJson(response.body().getData());
                    // Written under the uid captured at request time, even if the signed-in user
                    // changed while the request was in flight.
                    PreferencesUtil.putString(ApplicationContextHolder.get(), "taptap_bind_phone_info_" + finalUid, mTapTapBindPhoneInfo.toJson());
                    if (commonListener != null) {
                        commonListener.onSuccess(mTapTapBindPhoneInfo.toJson());
                    }
                } else {
                    onFailure(call, new Exception("queryTapTapBindPhoneState failed:" + response));
                }
            }

            @Override
            public long onRetryDelay(int tryCount) {
                // The same 5000 delay is returned for every retry, whatever tryCount is.
                return 5000;
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {

            }

        }, 3);
    }

    /**
     * Null until a cache hit with content or a successful response has filled it.
     */
    public TapTapBindPhoneInfo getTapTapBindInfo() {
        return mTapTapBindPhoneInfo;
    }

    public String phoneNum;
}
