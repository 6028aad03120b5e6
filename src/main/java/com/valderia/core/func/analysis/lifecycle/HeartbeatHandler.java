/*
 * Tracks online play time with a single Handler on the main looper that reposts one message at
 * growing intervals of 10, 20, 30 and then 60 seconds. Each delivered beat credits that interval
 * to an in-memory counter sent to AnalyzeManager, to a persisted lifetime total that drives
 * one-time first-day milestone events, and, once onlineLimit has been called, to a per-account
 * daily total checked against the configured online-time limits. onStopHeartBeat and
 * onReStartHeartBeat pause and resume the cycle, carrying over the unused part of the current
 * wait. Limit hits are posted on the default EventBus as ONLINE_TIME messages.
 */
package com.valderia.core.func.analysis.lifecycle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valderia.core.ModuleAnalysis;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.event_bus.SDKEventBusMsgType;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.func.analysis.comman.AnalyzeManager;
import com.valderia.core.func.open_params.SwitchingAddiction;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class HeartbeatHandler extends Handler {
    private static final String tag = JMData.TAG;


    /**
     * Set once a "return" limit event has been posted; it lives only in memory and is never
     * cleared, so that event fires at most once per instance, across days and accounts.
     */
    private boolean showReturn;

    /**
     * Beat lengths in seconds; curPos walks from 10 up to 60 and then stays on the last entry.
     */
    private final int[] heatInterval;
    private final int maxPos;
    /**
     * Index of the interval being timed; handleMessage credits heatInterval[curPos] before
     * advancing it, so the credited value matches the delay that was scheduled.
     */
    private int curPos;
    /**
     * Holds milliseconds, not seconds: the delay for the next post, which onStopHeartBeat shrinks
     * to the unused remainder.
     */
    private long nextTimeHeartIntervalSeconds;
    /**
     * Wall-clock milliseconds when the current wait was scheduled, used by onStopHeartBeat to
     * measure elapsed time.
     */
    private long nextHeartCycleBeginTime;

    /**
     * Seconds credited since this instance was created; unlike the persisted total it starts from
     * zero in each process.
     */
    private long duration;

    // 在线message id
    private static final int MESSAGE_ON_LINE = 19;

    /**
     * Bound to the main looper, so handleMessage and every field update it makes run on the main
     * thread.
     */
    private final static HeartbeatHandler sHeartbeatHandler = new HeartbeatHandler(Looper.getMainLooper());

    HeartbeatHandler(Looper looper) {
        super(looper);
        heatInterval = new int[]{10, 20, 30, 60};
        curPos = 0;
        maxPos = heatInterval.length - 1;
        // First wait is 10 * 1000 = 10000 ms.
        nextTimeHeartIntervalSeconds = heatInterval[curPos] * 1000L;
        nextHeartCycleBeginTime = 0L;
        duration = 0L;
    }

    public static HeartbeatHandler getInstance() {
        return sHeartbeatHandler;
    }

    /**
     * Returns the persisted lifetime total in seconds written by handleMessage, not the in-memory
     * duration field.
     */
    public long getDuration() {
        return PreferencesUtil.getLong(ApplicationContextHolder.get(), "native_online_duration");
    }

    @Override
    public void handleMessage(Message msg) {
        // The full interval is credited even when this wait was a remainder left by
        // onStopHeartBeat, so the time before and after a pause adds up to one interval.
        duration += heatInterval[curPos];

        LogUtil.d(tag, "HeartbeatHandler---duration: " + duration + "---curPos: " + curPos);

        //发送心跳
        AnalyzeManager.getInstance().onLineTime(duration, heatInterval[curPos]);

        //自己累积心跳数
        Context context = ApplicationContextHolder.get();
        // Persisted lifetime seconds, kept apart from duration so it survives process restarts.
        long durationTotal = PreferencesUtil.getLong(context, "native_online_duration", 0L) + heatInterval[curPos];
        PreferencesUtil.putLong(context, "native_online_duration", durationTotal);

        //统计第一天停留时长，每个档位在第一天内只触发一次
        Date nowDate = new Date(System.currentTimeMillis());
        // Milestones are checked only within 24 hours after the stored "24hours_active" timestamp.
        long firstDayActiveTime = PreferencesUtil.getLong(context, "24hours_active");
        long activeInterval = nowDate.getTime() - firstDayActiveTime;
        long day = 24 * 60 * 60 * 1000;//毫秒
        if (activeInterval <= day) {

            // 300分钟 埋点
            if (durationTotal >= 18000L) {
                if (!PreferencesUtil.getBoolean(context, "day1_online_300m")) {
                    ModuleAnalysis.logCustomEvent("day1_online_300m", null, true);
                    PreferencesUtil.putBoolean(context, "day1_online_300m", true);
                }
            } else if (durationTotal >= 14400L) {
                // 240分钟 埋点
                if (!PreferencesUtil.getBoolean(context, "day1_online_240m")) {
                    ModuleAnalysis.logCustomEvent("day1_online_240m", null, true);
                    PreferencesUtil.putBoolean(context, "day1_online_240m", true);
                }
            } else if (durationTotal >= 10800L) {
                // 180分钟 埋点
                if (!PreferencesUtil.getBoolean(context, "day1_online_180m")) {
                    ModuleAnalysis.logCustomEvent("day1_online_180m", null, true);
                    PreferencesUtil.putBoolean(context, "day1_online_180m", true);
                }
            } else if (durationTotal >= 9000L) {
                // 150分钟 埋点
                if (!PreferencesUtil.getBoolean(context, "day1_online_150m")) {
                    ModuleAnalysis.logCustomEvent("day1_online_150m", null, true);
                    PreferencesUtil.putBoolean(context, "day1_online_150m", true);
                }

            } else if (durationTotal >= 7200L) {
                // 120分钟 埋点
                if (!PreferencesUtil.getBoolean(context, "day1_online_120m")) {
                    ModuleAnalysis.logCustomEvent("day1_online_120m", null, true);
                    PreferencesUtil.putBoolean(context, "day1_online_120m", true);
                }
            } else if (durationTotal >= 5400L) {
                // 90分钟 埋点
                if (!PreferencesUtil.getBoolean(context, "day1_online_90m")) {
                    ModuleAnalysis.logCustomEvent("day1_online_90m", null, true);
                    PreferencesUtil.putBoolean(context, "day1_online_90m", true);
                }
            } else if (durationTotal >= 3600L) {
                // 60分钟 埋点
                if (!PreferencesUtil.getBoolean(context, "day1_online_60m")) {
                    ModuleAnalysis.logCustomEvent("day1_online_60m", null, true);
                    PreferencesUtil.putBoolean(context, "day1_online_60m", true);
                }
            }
        } else {
            // Outside the first-day window every milestone flag is removed on each beat.
            PreferencesUtil.removeKey(context, "day1_online_300m");
            PreferencesUtil.removeKey(context, "day1_online_240m");
            PreferencesUtil.removeKey(context, "day1_online_180m");
            PreferencesUtil.removeKey(context, "day1_online_150m");
            PreferencesUtil.removeKey(context, "day1_online_120m");
            PreferencesUtil.removeKey(context, "day1_online_90m");
            PreferencesUtil.removeKey(context, "day1_online_60m");
        }

        //检查在线时长规则
        List<SwitchingAddiction.OnlineTimeLimit> onlineTimeLimits = SwitchingAddiction.getInstance().getOnlineTimeLimits();
        // Limit checks need addiction control on, at least one limit, a non-blank game-account-id
        // header and beginShow set by onlineLimit.
        if (SwitchingAddiction.getInstance().isAddictionEnable() && onlineTimeLimits.size() > 0) {
            String accountId = (String) HeaderManager.getInstance().getHeadersMap().get("game-account-id");
            if (!StringUtil.isBlank(accountId) && beginShow) {

                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                // Concatenates year, 1-based month and day without padding, e.g. month index 2 and
                // day 7 append "3" then "7" to the year digits; it changes with the date in that
                // fixed time zone.
                String key = year + String.valueOf(month + 1) + dayOfMonth;
                LogUtil.i("HeartbeatHandler 当前时间：" + key);
                //当前账号玩了的总时间
                String key1 = key + "_onlineTimeLimit_totalTime_" + accountId;
                // This preference holds, comma-separated, every key written for this account's
                // limit tracking, so they can be deleted when the day changes.
                String keyaccount = "onlineTimeLimit_key_" + accountId;
                String daystring = PreferencesUtil.getString(context, keyaccount);
                HashSet<String> keyset = new HashSet<>();
                if (daystring != null) {
                    keyset.addAll(Arrays.asList(daystring.split(",\\s*")));
                }
                //判断日期前时清空前一天数据
                String time = PreferencesUtil.getString(context, "onlineTimeLimit_daystring");
                // On a new day, or when no day is stored yet, each listed key is removed,
                // including the day marker, the old totals and the continue flags.
                if (!key.equals(time)) {
                    //清除没用的数据
                    Iterator<String> iterator = keyset.iterator();
                    while (iterator.hasNext()) {
                        String next = iterator.next();
                        PreferencesUtil.removeKey(context, next);
                    }
                    keyset.clear();
                }
                //存储当前的日期
                PreferencesUtil.putString(context, "onlineTimeLimit_daystring", key);
                keyset.add("onlineTimeLimit_daystring");

                // Adds this beat's seconds to today's total for this account.
                long value = PreferencesUtil.getLong(context, key1, 0L);
                value = value + heatInterval[curPos];
                PreferencesUtil.putLong(context, key1, value);
                keyset.add(key1);
                for (SwitchingAddiction.OnlineTimeLimit onlineTimeLimit : onlineTimeLimits) {
                    LogUtil.i("HeartbeatHandler onlineTimeLimit:" + onlineTimeLimit);
                    // Limits compare in seconds: a 90-minute limit trips when value reaches 5400.
                    if (value >= onlineTimeLimit.getTime_minute()*60f) {
                        // A break after posting allows at most one limit event per beat; a
                        // "return" limit already shown does not break, so later entries are still
                        // checked.
                        if ("return".equals(onlineTimeLimit.getRule())) {
                            //处理退出游戏,showReturn标识为了仅弹一次
                            if (!showReturn){
                                LogUtil.i("HeartbeatHandler 达到阀值:退出游戏");
                                EventBus.getDefault().post(new SDKEventBusMsgInfo(SDKEventBusMsgType.ONLINE_TIME,"return-"+onlineTimeLimit.getTime_minute()));
                                showReturn = true;
                                break;
                            }
                        } else if ("continue".equals(onlineTimeLimit.getRule())) {
                            //是否需要处理继续游戏
                            if ( !PreferencesUtil.getBoolean(context, key + "_onlineTimeLimit_continue_" + accountId + onlineTimeLimit.getRule())) {
                                //设置存储条目
                                LogUtil.i("HeartbeatHandler 达到阀值：继续游戏");
                                PreferencesUtil.putBoolean(context, key + "_onlineTimeLimit_continue_" + accountId + onlineTimeLimit.getRule(), true);
                                keyset.add(key + "_onlineTimeLimit_continue_" + accountId + onlineTimeLimit.getRule());

                                EventBus.getDefault().post(new SDKEventBusMsgInfo(SDKEventBusMsgType.ONLINE_TIME,"continue-"+onlineTimeLimit.getTime_minute()));
                                break;
                            }
                        }
                    }
                }

                //保存全部key
                PreferencesUtil.putString(context, keyaccount, keyset.toString().substring(1, keyset.toString().length() - 1));
            }
        }


        // Marks the start of the new wait for onStopHeartBeat.
        nextHeartCycleBeginTime = System.currentTimeMillis();
        // Intervals grow 10, 20, 30, 60 s and then repeat 60 s.
        if (curPos < maxPos) {
            curPos++;
        }
        nextTimeHeartIntervalSeconds = heatInterval[curPos] * 1000L;
        sendEmptyMessageDelayed(MESSAGE_ON_LINE, nextTimeHeartIntervalSeconds);

        super.handleMessage(msg);
    }

    /**
     * Posts the next beat after the remaining delay, 10000 ms on the first start; a pending beat
     * is not removed, so a second call without onStopHeartBeat queues another message.
     */
    public void onReStartHeartBeat() {
        nextHeartCycleBeginTime = System.currentTimeMillis();
        sendEmptyMessageDelayed(MESSAGE_ON_LINE, nextTimeHeartIntervalSeconds);

        LogUtil.d(tag, "onReStartHeartBeat--nextTimeHeartSeconds: " + nextTimeHeartIntervalSeconds);
    }

    public void onStopHeartBeat() {
        removeMessages(MESSAGE_ON_LINE);
        //使用了多少毫秒 心跳间隔数据
        long useHeartSeconds = System.currentTimeMillis() - nextHeartCycleBeginTime;
        nextTimeHeartIntervalSeconds = nextTimeHeartIntervalSeconds - useHeartSeconds;

        LogUtil.d(tag, "onStopHeartBeat---useHeartSeconds: " + useHeartSeconds + "---nextTimeHeartSeconds: " + nextTimeHeartIntervalSeconds);
    }


    /**
     * Set by onlineLimit and never cleared; until then beats still count time but skip limit
     * checks, so only later beats add to the per-account daily total.
     */
    private boolean beginShow;
    /**
     * Enables limit checks and runs one at once without adding time, so a limit already reached
     * today is reported now rather than at the next beat.
     */
    public void onlineLimit() {
        beginShow = true;

        Context context = ApplicationContextHolder.get();
        //检查在线时长规则
        List<SwitchingAddiction.OnlineTimeLimit> onlineTimeLimits = SwitchingAddiction.getInstance().getOnlineTimeLimits();
        if (SwitchingAddiction.getInstance().isAddictionEnable() && onlineTimeLimits.size() > 0) {
            String accountId = (String) HeaderManager.getInstance().getHeadersMap().get("game-account-id");
            if (StringUtil.isBlank(accountId) || !beginShow) {
                 return;
            }

            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            String key = year + String.valueOf(month + 1) + dayOfMonth;
            LogUtil.i("HeartbeatHandler 当前时间：" + key);
            //当前账号玩了的总时间
            String key1 = key + "_onlineTimeLimit_totalTime_" + accountId;
            String keyaccount = "onlineTimeLimit_key_" + accountId;
            String daystring = PreferencesUtil.getString(context, keyaccount);
            HashSet<String> keyset = new HashSet<>();
            if (daystring != null) {
                keyset.addAll(Arrays.asList(daystring.split(",\\s*")));
            }
            //判断日期前时清空前一天数据
            String time = PreferencesUtil.getString(context, "onlineTimeLimit_daystring");
            if (!key.equals(time)) {
                //清除没用的数据
                Iterator<String> iterator = keyset.iterator();
                while (iterator.hasNext()) {
                    String next = iterator.next();
                    PreferencesUtil.removeKey(context, next);
                }
                keyset.clear();
            }
            //存储当前的日期
            PreferencesUtil.putString(context, "onlineTimeLimit_daystring", key);
            keyset.add("onlineTimeLimit_daystring");

            long value = PreferencesUtil.getLong(context, key1, 0L);
            // Writes the total back unchanged so its key exists and is listed for later cleanup.
            PreferencesUtil.putLong(context, key1, value);
            keyset.add(key1);
            for (SwitchingAddiction.OnlineTimeLimit onlineTimeLimit : onlineTimeLimits) {
                LogUtil.i("HeartbeatHandler onlineTimeLimit:" + onlineTimeLimit);
                if (value >= onlineTimeLimit.getTime_minute()*60f) {
                    if ("return".equals(onlineTimeLimit.getRule())) {
                        //处理退出游戏,showReturn标识为了仅弹一次
                        if (!showReturn){
                            LogUtil.i("HeartbeatHandler 达到阀值:退出游戏");
                            EventBus.getDefault().post(new SDKEventBusMsgInfo(SDKEventBusMsgType.ONLINE_TIME,"return-"+onlineTimeLimit.getTime_minute()));
                            showReturn = true;
                            break;
                        }
                    } else if ("continue".equals(onlineTimeLimit.getRule())) {
                        //是否需要处理继续游戏
                        if ( !PreferencesUtil.getBoolean(context, key + "_onlineTimeLimit_continue_" + accountId + onlineTimeLimit.getRule())) {
                            //设置存储条目
                            LogUtil.i("HeartbeatHandler 达到阀值：继续游戏");
                            PreferencesUtil.putBoolean(context, key + "_onlineTimeLimit_continue_" + accountId + onlineTimeLimit.getRule(), true);
                            keyset.add(key + "_onlineTimeLimit_continue_" + accountId + onlineTimeLimit.getRule());

                            EventBus.getDefault().post(new SDKEventBusMsgInfo(SDKEventBusMsgType.ONLINE_TIME,"continue-"+onlineTimeLimit.getTime_minute()));
                            break;
                        }
                    }
                }
            }

            //保存全部key
            PreferencesUtil.putString(context, keyaccount, keyset.toString().substring(1, keyset.toString().length() - 1));
        }

    }
}
