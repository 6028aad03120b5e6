/*
 * Keeps launch statistics in the launch_pre preferences file through PreferencesUtil: a total
 * launch count, the last launch time, the number of distinct calendar days with a launch, the
 * current streak of consecutive launch days, and first-launch flags for the app and for each
 * versionCode. onLauncher updates the count, time and day counters on each call and is meant to
 * run once per launch. The getters read the stored values with a default for keys never written.
 * Day comparisons use the device's default time zone.
 */
package com.valderia.core.utils;

import android.content.Context;
import android.util.Log;

import com.valderia.core.utils.io.PreferencesUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class LauncherUtil {
  public static final String PRE_NAME         = "launch_pre";
  public static final String KEY_LAST_SHARE_TIME    = "last_share_time";
  static final String        KEY_FIRST_LAUNCH              = "first_launch";
  static final String        KEY_LAST_LAUNCH_TIME          = "last_launch_time";
  static final String        KEY_LAUNCH_DAY_COUNT          = "launch_day_count";
  static final String        KEY_CONTINU_LAUNCH_DAY_COUNT  = "continu_launch_day_count";
  /**
   * Durations in milliseconds: 3,600,000 for an hour, 86,400,000 for a day and 60,000 for a
   * minute.
   */
  public static final long   TIME_ONEHOUSE         = 1000L * 60 * 60;
  public static final long   TIME_ONEDAY           = 1000L * 60 * 60 * 24;
  public static final long   TIME_ONEMINUTE        = 1000L*60;

    public static int getContinuLauncherDayCount(final Context context) {
        // Defaults to 1, so before any streak is written, including right after the very first
        // launch, the streak reads as one day.
        return PreferencesUtil.getInt(context, PRE_NAME, KEY_CONTINU_LAUNCH_DAY_COUNT, 1);
    }

    public static long getLastLaunchTime(final Context context) {
        return PreferencesUtil.getLong(context, PRE_NAME, KEY_LAST_LAUNCH_TIME, 0);
    }

    public static int getLauncherCount(final Context context) {
        try {
            // Stored under the literal key lc_count, the same one onLauncher increments; any
            // exception reads as 0.
            return PreferencesUtil.getInt(context, PRE_NAME, "lc_count", 0);
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    public static int getLauncherDayCount(final Context context) {
        return PreferencesUtil.getInt(context, PRE_NAME, KEY_LAUNCH_DAY_COUNT, 0);
    }

    public static int getNotLaunchDayCount(final Context context) {
    long mLastLanuchTime = PreferencesUtil.getLong(context, PRE_NAME, KEY_LAST_LAUNCH_TIME, 0);
    long intervalTime = System.currentTimeMillis() - mLastLanuchTime;
    // A last launch time at or after now, such as one just written by onLauncher, gives 0.
    if (intervalTime <= 0) {
      return 0;
    }
    // Whole days, truncated: intervals of 36 hours and 47 hours both give 1.
    int mNotLaunchDay = (int) (intervalTime / TIME_ONEDAY);
    return mNotLaunchDay;
  }

  public static boolean isFirstLaunchApp(final Context context) {
    // Defaults to true until setNotFirstLaunchCursion writes false.
    return PreferencesUtil.getBoolean(context, PRE_NAME, KEY_FIRST_LAUNCH, true);
  }

  public static boolean isFirstLaunchCurVersion(final Context context) {
    try {
      // The key appends the versionCode, so versionCode 12 uses first_launch12 and each new
      // version starts unflagged; a failure reading package info counts as a first launch.
      return PreferencesUtil.getBoolean(
          context, PRE_NAME, KEY_FIRST_LAUNCH + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode, true);
    } catch (Exception e) {
      LogUtil.e(new Throwable().getStackTrace()[0].toString() + " Exception ", e);
      return true;
    }
  }

  /**
   * 检查时间是否在同一天
   */
  private static boolean isSameDate(long timeLastLanuch, long timeNowLanuch) {
    Date dateLast    = new Date(timeLastLanuch);
    Date dateNow     = new Date(timeNowLanuch);
    Calendar calLast = Calendar.getInstance();
    calLast.setTime(dateLast);
    Calendar calNow = Calendar.getInstance();
    calNow.setTime(dateNow);
    // Equal only when year, month and day all agree, so 23:59 and 00:01 of the next day differ
    // even though they are two minutes apart.
    return calLast.get(Calendar.YEAR) == calNow.get(Calendar.YEAR) && calLast.get(Calendar.MONTH) == calNow.get(Calendar.MONTH) &&
           calLast.get(Calendar.DAY_OF_MONTH) == calNow.get(Calendar.DAY_OF_MONTH);
  }

  /**
   * 判断两个时间是不是昨日执行
   */
  private static boolean isYesterday(long dateLast, long dayNow) {
    Date dayTime              = new Date(dateLast);
    Date dayNowDate           = new Date(dayNow);
    // Formatting and then parsing with yyyy-MM-dd drops the time of day, leaving d at local
    // midnight of the current day.
    SimpleDateFormat sdf      = new SimpleDateFormat("yyyy-MM-dd");
    String mDateTime          = sdf.format(dayNowDate);
    Date d                    = new Date();
    try {
      d = sdf.parse(mDateTime);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    long subResult = d.getTime() - dayTime.getTime();
    // A last launch at or after today's midnight is today, not yesterday.
    if (subResult <= 0) {
      return false;
    }
    // With now at 10:00, a last launch at 20:00 the previous day is 4 hours before midnight and
    // gives true, while one at 23:00 two days earlier is 25 hours before and gives false.
    if ((subResult > 0) && (subResult <= TIME_ONEDAY)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * 更新启动数据(包括启动时间、启动次数、启动天数、连续启动天数等)
   */
  public static void onLauncher(final Context context) {
        try {
        	int count = getLauncherCount(context);
        	count++;
        	// The total count goes up on every call, including repeat launches on the same day.
        	PreferencesUtil.putInt(context, PRE_NAME, "lc_count", count);
            //更新启动时间，并更新是否是首次启动
            long mTimeNowLaunch = System.currentTimeMillis();
            // The previous time must be read before it is overwritten just below, because the day
            // comparisons use it.
            long mTimeLastLaunch = PreferencesUtil.getLong(context, PRE_NAME,
                    KEY_LAST_LAUNCH_TIME, 0);
            PreferencesUtil.putLong(context, PRE_NAME, KEY_LAST_LAUNCH_TIME,
                    mTimeNowLaunch);
            // On the very first launch the day count starts at 1 and both first-launch flags are
            // cleared; the streak is not written, so its getter default of 1 applies.
            if (isFirstLaunchApp(context)) {
                PreferencesUtil.putLong(context, PRE_NAME, KEY_LAST_LAUNCH_TIME,
                        mTimeNowLaunch);
                setLauncherDayCount(context, 1);
                setNotFirstLaunchCursion(context);
            } else {
                // A new versionCode only clears that version's flag and resets no counters.
                if (isFirstLaunchCurVersion(context)) {
                    setNotFirstLaunchCursion(context);
                }
                int countDay = getLauncherDayCount(context);
                // Launches on the same calendar day leave both day counters unchanged.
                if (!isSameDate(mTimeLastLaunch, mTimeNowLaunch)) {
                    countDay++;
                    setLauncherDayCount(context, countDay);
                    // A launch yesterday extends the streak, so 3 becomes 4; a gap of two or more
                    // days resets it to 1.
                    if (isYesterday(mTimeLastLaunch, mTimeNowLaunch)) {
                    	int continDay = getContinuLauncherDayCount(context);
                        continDay++;
                        setContinuLauncherDayCount(context, continDay);
                    } else {
                        setContinuLauncherDayCount(context, 1);
                    }
                }
            }
        } catch (Throwable e) {
            // Failures are printed and ignored, and any writes made before the failure stay in
            // place.
            e.printStackTrace();
        }
    }

    public static void setContinuLauncherDayCount(final Context context,
                                                  int contiuDayCount) {
        Log.d("DialogAskToRate", "setContinuLauncherDayCount---------"
                + contiuDayCount);
        PreferencesUtil.putInt(context, PRE_NAME,
                KEY_CONTINU_LAUNCH_DAY_COUNT, contiuDayCount);
    }

    public static void setLauncherDayCount(final Context context,
                                           int launcherDayCount) {
        PreferencesUtil.putInt(context, PRE_NAME,
                KEY_LAUNCH_DAY_COUNT, launcherDayCount);
    }

    public static void setNotFirstLaunchCursion(final Context context) {
    // The app-wide flag is cleared first, so a failure reading package info below still leaves
    // isFirstLaunchApp false while the version flag stays unset.
    PreferencesUtil.putBoolean(context, PRE_NAME, KEY_FIRST_LAUNCH, false);
    try {
      PreferencesUtil.putBoolean(
          context, PRE_NAME, KEY_FIRST_LAUNCH + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode, false);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
