/*
 * Drives the real-name check and the play-time limit on top of SolrarenSDKRealNameManager, turning
 * SDK statuses into ResultRealName values and toasts for one registered RealNameListener.
 * queryRealnameInfo with firth true resets state and installs the listener. Its answer then
 * reports a result, lets the player in through allowEntryGame, or, for users under 18, sends one
 * heartbeat and starts a one-minute main-thread Handler loop that re-checks the heartbeat status.
 * realnameAuthentication validates name and ID input locally, remembers rejected pairs so they
 * cannot be resubmitted, and calls the SDK. The alreadyLogin flag, the listener and pending
 * Handler messages are shared state that onDestroy clears.
 */
package com.valderia.ui.chn;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.ui.BaseView;
import com.solraren.core.SolrarenSDKEvents;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.realname.SolrarenSDKRealNameHeartBeatCallback;
import com.solraren.sdk.realname.SolrarenSDKRealNameInfo;
import com.solraren.sdk.realname.SolrarenSDKRealNameInfoCallback;
import com.solraren.sdk.realname.SolrarenSDKRealNameManager;
import com.solraren.sdk.realname.SolrarenSDKRealnameHeartBeat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * 防沉迷认证的处理
 */
public class RealNameUIManager {
    /**
     * 首次通过认证进入游戏的埋点标识
     */
    public static final String FIRTH_ENTER = "realname_firth_enter";
    /**
     * Holder-class idiom: the JVM creates the instance when Instance is first loaded, which
     * happens on the first getInstance call, and class initialization makes that creation happen
     * once.
     */
    private static class Instance {
        private static RealNameUIManager instance = new RealNameUIManager();
    }

    public static RealNameUIManager getInstance() {
        return Instance.instance;
    }

    private RealNameUIManager() {

    }

    /**
     * 实名认证等接口各种回调状态
     */
    public enum ResultRealName {
        /**
         * 服务器处理中；
         */
        Verifying,
        /**
         * 防沉迷限制玩游戏：登录游戏；
         */
        LIMIT_LOGIN,
        /**
         * 防沉迷限制玩游戏：没登录游戏；
         */
        LIMIT_NOT_LOGIN,
        /**
         * 服务器异常无法获知是否是实名认证通过；
         */
        SERVER_ERROR,
        /**
         * 还没实名认证
         */
        NOT_REALNAME,
        /**
         * 当日认证已超出认证次数
         */
        VerifyFailedOverTimes,
        /**
         * 系统繁忙或状态未定义
         */
        UnDefined,
        /**
         * 实名认证成功
         */
        REALNAME_SUCC,
        /**
         * 姓名与身份证号不匹配
         */
        REALNAME_NAMENOT_MATCH_ID,
        /**
         * 正常
         */
        Normal,
        /**
         * 防沉迷到时间，限制游戏
         */
        LIMIT
    }

    //真实姓名+身份证验证错误列表
    private List<Map<String, String>> errIdNum = new ArrayList<>();

    //每分钟查询一次,看一下用户是否到时间了
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        // One tick of the heartbeat loop. NORMAL re-runs allowEntryGame, which only notifies on
        // its first call, and schedules the next tick. Any other status reports a limit and
        // schedules nothing, which ends the loop. A null heartbeat just retries a minute later.
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // 心跳数据尚未返回时 getHeatBeat() 为 null
            if (SolrarenSDKRealNameManager.getInstance().getHeatBeat() != null) {
                // The status is read through the class, not from the heartbeat object returned
                // above, so it reflects whatever the SDK last stored there.
                if (SolrarenSDKRealnameHeartBeat.getStatus() == SolrarenSDKRealnameHeartBeat.Status.NORMAL) {
                    LogUtil.d("ui", "handleMessage--NORMAL");
                    // 每分钟检查在线时长
                    allowEntryGame();
                    // 1000 * 60 = 60000 ms, so the check repeats once a minute for as long as the
                    // status stays NORMAL.
                    mHandler.sendEmptyMessageDelayed(0, 1000 * 60);
                } else {
                    LogUtil.d("ui", "handleMessage--限制进入游戏");
                    // alreadyLogin picks the variant: before allowEntryGame has run the game gets
                    // LIMIT_NOT_LOGIN, afterwards LIMIT_LOGIN.
                    if (!alreadyLogin) {
                        if (addictionCallBack != null) {
                            addictionCallBack.result(ResultRealName.LIMIT_NOT_LOGIN);
                        }

                    } else {
                        if (addictionCallBack != null) {
                            addictionCallBack.result(ResultRealName.LIMIT_LOGIN);
                        }
                    }
                }
            } else {
                LogUtil.d("ui", "handleMessage--getHeatBeat is null");
                mHandler.sendEmptyMessageDelayed(0, 1000 * 60);

            }

        }
    };

    /**
     * Becomes true on the first allowEntryGame call. It stops later calls from notifying again and
     * selects LIMIT_LOGIN over LIMIT_NOT_LOGIN. Only onDestroy resets it.
     */
    protected boolean alreadyLogin = false;


    /**
     * 判断玩家是否准备进入游戏 可以进入游戏会回调给游戏
     */
    public void allowEntryGame() {
        // Idempotent per session: success(), the analytics events and the first-enter check run
        // only while alreadyLogin is false. Later calls, such as each heartbeat tick, only keep
        // the flag true.
        LogUtil.i("ui", "allowEntryGame alreadyLogin:" + alreadyLogin);
        if (!alreadyLogin) {
            LogUtil.e("ui", "allowEntryGame--身份认证成功，且在可玩的时间内，可进入游戏");
            // 首次进入游戏埋点
            if (!PreferencesUtil.getBoolean(ApplicationContextHolder.get(), FIRTH_ENTER)) {
                // Gated by a persisted preference, so this event is logged once per app data, not
                // once per session.
                SolrarenSDKEvents.logCustomEvent("realname_first_enter_game_ui", null);
                PreferencesUtil.putBoolean(ApplicationContextHolder.get(), FIRTH_ENTER, true);
            }
            SolrarenSDKEvents.logCustomEvent("addiction_normal", null);
            if (addictionCallBack != null) addictionCallBack.success();
        }
        // Set after the branch so that every repeated call from the one-minute loop skips the
        // notification.
        alreadyLogin = true;
    }

    /**
     * 防沉迷到时间，游戏应该禁止玩家进入游戏
     */
    public void limitEntry() {
        // With no listener registered, nothing happens at all, including the analytics event.
        if (addictionCallBack != null) {
            LogUtil.e("ui", "limitTime--防成谜到时间");
            addictionCallBack.result(ResultRealName.LIMIT);
            SolrarenSDKEvents.logCustomEvent("addiction_limited", null);
        }
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending tick and so stops the heartbeat loop.
     * Clearing the listener means later SDK answers are silently dropped until queryRealnameInfo
     * installs a new one.
     */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        alreadyLogin = false;
        addictionCallBack = null;
    }

    /**
     * Assigned only by queryRealnameInfo with firth true and cleared by onDestroy, so every use
     * below checks it for null first.
     */
    @Keep
    private RealNameListener addictionCallBack;


    /**
     * firth: 游戏冷启动的时候调用 false游戏中途查询实名状态
     *
     * @param baseView        addLoading baseView
     * @param firth           是否为冷启动时的首次查询
     * @param addictionResult 防沉迷认证回调
     */
    public void queryRealnameInfo(BaseView baseView, boolean firth, RealNameListener addictionResult) {
        // Only a first query replaces the listener. With firth false the passed addictionResult is
        // ignored and results go to whatever listener the last first query installed, or nowhere.
        if (firth) {
            //每次请求时先销毁上次的残余信息
            onDestroy();
            addictionCallBack = addictionResult;
        }

        //load
        baseView.addLoadingView(baseView.getActivity());

        // The loading view added just above is removed in both onSuccess and onFail, so it never
        // outlives the request.
        SolrarenSDKRealNameManager.getInstance().queryRealnameInfo(new SolrarenSDKRealNameInfoCallback() {
            @Override
            public void onSuccess(SolrarenSDKRealNameInfo info) {
                LogUtil.e("ui", "queryRealnameInfo--身份验证成功：" + info);
                //cancel
                baseView.removeLoadingView(baseView.getActivity());
                switch (info.getStatus()) {
                    // Three different unverified statuses all collapse into NOT_REALNAME with the
                    // same toast.
                    case NotAuthentication:
                    case VerifyFailed:
                    case IDIllegal:
                        //提示玩家进行实名认证
                        baseView.showToastViewWithView("您还没实名认证，请认证！");
                        if (addictionCallBack != null) addictionCallBack.result(ResultRealName.NOT_REALNAME);
                        break;
                    // If this is the first entry, the listener can receive success() from
                    // allowEntryGame and then result(Verifying) for the same answer.
                    case Verifying://认证中，允许进入游戏
                        LogUtil.d("ui", "queryRealnameInfo--Verifying");
                        allowEntryGame();
                        if (addictionCallBack != null) addictionCallBack.result(ResultRealName.Verifying);
                        break;
                    case Verified:
                    case IDExist:
                        // 实名认证完成，未成年人需再检查防沉迷状态
                        LogUtil.e("ui", "queryRealnameInfo Verified IDExist");
                        // Only users under 18 get a heartbeat and the periodic loop. Adults go
                        // straight to allowEntryGame, and no timer is started for them.
                        if (SolrarenSDKRealNameManager.getInstance().getAge() < 18) {
                            //未成年人立即发送一次心跳
                            SolrarenSDKRealNameManager.getInstance().heartBeatOnceImmediately(new SolrarenSDKRealNameHeartBeatCallback() {
                                @Override
                                public void onFail(SolrarenSDKError error) {
                                    if (addictionCallBack != null) addictionCallBack.result(ResultRealName.SERVER_ERROR);
                                }

                                @Override
                                public void onSuccess(SolrarenSDKRealnameHeartBeat realnameHeartBeat) {
                                    if (SolrarenSDKRealnameHeartBeat.getStatus() == SolrarenSDKRealnameHeartBeat.Status.NORMAL) {
                                        LogUtil.i("ui", "queryRealnameInfo--NORMAL-1");
                                        // A cold-start query lets the player in. A mid-game query
                                        // only reports Normal and leaves alreadyLogin unchanged.
                                        if (firth) {
                                            allowEntryGame();
                                        } else {
                                            //游戏中来查询是否超额 返回正常
                                            if (addictionCallBack != null) addictionCallBack.result(ResultRealName.Normal);
                                        }

                                        // Removing any pending tick before scheduling keeps one
                                        // loop running even when queryRealnameInfo is called
                                        // repeatedly.
                                        mHandler.removeMessages(0);
                                        mHandler.sendEmptyMessageDelayed(0, 1000 * 60);
                                        SolrarenSDKRealNameManager.getInstance().openPrevention();

                                    } else {
                                        if (addictionCallBack != null) {
                                            // Example: a mid-game query after the player entered
                                            // gets LIMIT_LOGIN, while a cold-start query before
                                            // entry gets LIMIT_NOT_LOGIN.
                                            addictionCallBack.result(alreadyLogin ? ResultRealName.LIMIT_LOGIN : ResultRealName.LIMIT_NOT_LOGIN);
                                        }
                                    }
                                }
                            });
                        } else {
                            allowEntryGame();
                        }
                        break;
                    case AddictionPrevent:
                        //防沉迷限制
                        if (addictionCallBack != null) {
                            addictionCallBack.result(alreadyLogin ? ResultRealName.LIMIT_LOGIN : ResultRealName.LIMIT_NOT_LOGIN);
                        }
                        break;
                    case VerifyFailedOverTimes://实名次数达到上限，当日无法实名
                        baseView.showToastViewWithView("身份正在审核，请稍后重试");
                        if (addictionCallBack != null) addictionCallBack.result(ResultRealName.VerifyFailedOverTimes);
                        break;
                    case UnDefined:
                    case SysBusy:
                        baseView.showToastViewWithView("系统繁忙，请稍后重试");
                        if (addictionCallBack != null) addictionCallBack.result(ResultRealName.UnDefined);
                        break;
                    // Any other status is ignored: no toast and no listener call, though the
                    // loading view has already been removed.
                    default:
                        break;

                }
            }

            @Override
            public void onFail(SolrarenSDKError error) {
                //cancel
                baseView.removeLoadingView(baseView.getActivity());
                // Unlike the success branches, a request failure shows no toast and leaves the
                // limit loop untouched.
                if (addictionCallBack != null) addictionCallBack.result(ResultRealName.SERVER_ERROR);
            }
        });
    }

    /**
     * 认证失败后的冷却时间
     */
    public interface CoolingTime {
        /**
         * Receives info.getWaitSec() after some failed authentication attempts, so the UI can hold
         * off the next submit.
         */
        void time(int sec);
    }

    /**
     * 认证interface
     *
     * @param name     实名
     * @param idCard   身份证
     * @param callback 冷却时间回调
     */
    public void realnameAuthentication(BaseView baseView, String name, String idCard, CoolingTime callback) {


        // The ID is checked before the name, so when both are blank only the ID message is shown.
        if (StringUtil.isBlank(idCard)) {
            baseView.showToastViewWithView("身份证号不能为空");
            return;
        }

        if (StringUtil.isBlank(name)) {
            baseView.showToastViewWithView("姓名不能为空");
            return;
        }

        // All spaces are stripped from both inputs. The name keeps its case, while the ID is
        // upper-cased so a trailing lowercase x compares equal to X.
        String finName = name.replaceAll(" ", "");
        //身份证的不能有空格
        String finIdCard_n = idCard.replaceAll(" ", "");
        String idCard_n = idCard.replaceAll(" ", "").toUpperCase();

        // Shape check for an 18-character ID: a leading digit 1-9 and five digits, then a year
        // starting 18, 19, 20 or 3x plus two digits, a month 01-12, a day, three digits and a
        // final digit or X. The day is checked only by pattern, not against the month.
        String regex = "^[1-9]\\d{5}(18|19|20|(3\\d))\\d{2}((0[1-9])|(1[0-2]))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$";
        if (!idCard_n.matches(regex)) {
            baseView.showToastViewWithView("填写信息有误");
            return;
        }
        // Linear scan of pairs the server rejected earlier in this process, so an identical retry
        // fails locally without a network call. onDestroy does not clear this list, and it grows
        // by one per rejection.
        for (Map<String, String> map : errIdNum) {
            if (idCard_n.equals(map.get("idCard")) && finName.equals(map.get("name"))) {
                baseView.showToastViewWithView("填写信息有误");
                return;
            }
        }

        // The analytics event carries neither the name nor the ID card.
        SolrarenSDKEvents.logCustomEvent("realname_click_auth_ui", new HashMap<String, String>());
        //load
        baseView.addLoadingView(baseView.getActivity());
        //调用认证接口
        SolrarenSDKRealNameManager.getInstance().realnameAuthentication(finName, idCard_n, new SolrarenSDKRealNameInfoCallback() {
            @Override
            public void onSuccess(SolrarenSDKRealNameInfo info) {
                baseView.removeLoadingView(baseView.getActivity());
                LogUtil.e("ui", "realnameAuthentication onSuccess--info:" + info.toString());
                SolrarenSDKRealNameInfo.SolrarenSDKRealNameStatus status = info.getStatus();
                String msg = info.getMsg();
                // Unlike queryRealnameInfo, this switch maps Verifying to success, and
                // AddictionPrevent always to LIMIT_NOT_LOGIN regardless of alreadyLogin.
                switch (status) {
                    // The cooldown callback runs, and the server's message is appended when it is
                    // not blank. The listener gets no result here.
                    case NotAuthentication:
                    case SysBusy:
                    case UnDefined:
                        //尚未认证或系统繁忙
                        callback.time(info.getWaitSec());
                        LogUtil.e("ui", "realnameAuthentication UnDefined SysBusy NotAuthentication Verifying");
                        if (StringUtil.isBlank(msg)) {
                            baseView.showToastViewWithView("实名认证失败,请重试");
                        } else {
                            baseView.showToastViewWithView("实名认证失败:" + msg);
                        }
                        break;
                    case IDExist:
                    case Verified:
                    case Verifying:
                        // 实名认证成功
                        LogUtil.e("ui", "realnameAuthentication Verified IDExist");
                        // REALNAME_SUCC does not call allowEntryGame, so entering the game still
                        // depends on the listener starting a new query.
                        if (addictionCallBack != null) addictionCallBack.result(ResultRealName.REALNAME_SUCC);
                        break;
                    case AddictionPrevent:
                        //防沉迷限制
                        if (addictionCallBack != null) addictionCallBack.result(ResultRealName.LIMIT_NOT_LOGIN);
                        break;
                    // The normalized values are stored, so a later attempt that differs only in
                    // spaces or the case of x is caught by the scan above. The listener is
                    // notified before the toast.
                    case IDIllegal:
                    case VerifyFailed:
                        LogUtil.e("ui", "realnameAuthentication IDIllegal VerifyFailed");
                        callback.time(info.getWaitSec());
                        if (addictionCallBack != null) addictionCallBack.result(ResultRealName.REALNAME_NAMENOT_MATCH_ID);
                        Map<String, String> errIdMap = new HashMap<>();
                        errIdMap.put("name", finName);
                        errIdMap.put("idCard", idCard_n);
                        //实名认证失败
                        errIdNum.add(errIdMap);
                        baseView.showToastViewWithView("填写信息有误");
                        break;
                    case VerifyFailedOverTimes:
                        //实名次数达到上限，当日无法实名
                        LogUtil.e("ui", "realnameAuthentication VerifyFailedOverTimes");
                        baseView.showToastViewWithView("您今日已经超过认证次数,请明日再试！");
                        if (addictionCallBack != null) addictionCallBack.result(ResultRealName.VerifyFailedOverTimes);
                        break;
                    default:
                        break;

                }
            }

            @Override
            public void onFail(SolrarenSDKError error) {
                // On a request failure the loading view is removed, a message is shown and the
                // listener gets SERVER_ERROR. The cooldown is not invoked.
                baseView.removeLoadingView(baseView.getActivity());
                baseView.showToastViewWithView("实名认证失败,请重试");
                if (addictionCallBack != null) addictionCallBack.result(ResultRealName.SERVER_ERROR);
            }
        });

    }

    /**
     * 认证回调
     * <p>
     * 根据不同情况游戏应该进行的相对应的操作提示
     */
    public interface RealNameListener {
        /**
         * Called only from allowEntryGame, so at most once between calls to onDestroy.
         */
        void success();

        /**
         * Carries every other outcome, including limits, failures and, for a mid-game query,
         * Normal.
         */
        void result(ResultRealName result);
    }
}
