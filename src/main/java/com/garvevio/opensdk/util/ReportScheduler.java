/*
 * Counts minutes of SDK use per user and per day, and uploads the counts. After startCounting, a
 * main-looper Handler posts itself every 60 seconds, and each tick adds one to today's record for
 * the logged-in user. The records are kept in PrefsStore as one Base64-encoded JSON array.
 * uploadReports stops the ticks and sends that stored string. On success, removeUploaded subtracts
 * exactly what was sent, so minutes counted while the request was pending are kept.
 * serializeRecords and parseRecords are inverses and handle all reads and writes of the stored
 * report.
 */
package com.garvevio.opensdk.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.garvevio.opensdk.PrefsStore;
import com.garvevio.opensdk.common.GarveVioCallback;
import com.garvevio.opensdk.http.ApiClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportScheduler {

    private static final int MSG_REPORT = 1;
    private static ReportScheduler instance;
    /**
     * Running tick total, used only in the debug log; it is never reset.
     */
    private static int minutesCount;

    /**
     * Produces JSON and then Base64, the form that parseRecords reads back.
     */
    private static String serializeRecords(List<ReportRecord> records) {
        JSONArray ja = new JSONArray();
        for (ReportRecord r : records) {
            ja.put(r.toJson());
        }
        SdkLogger.debug("ja = " + ja);
        return SignatureVerifier.base64Encode(ja.toString());
    }

    /**
     * A null or empty string gives an empty list. Bad JSON stops parsing, but any records read
     * before the bad entry are still returned.
     */
    private static List<ReportRecord> parseRecords(String report) {
        SdkLogger.debug("s2l: " + report);
        List<ReportRecord> records = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(report)) {
                report = SignatureVerifier.base64Decode(report);
                SdkLogger.debug("s2l after: " + report);
                JSONArray ja = new JSONArray(report);
                int len = ja.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    ReportRecord raw = new ReportRecord(jo);
                    records.add(raw);
                }
            }
        } catch (JSONException e) {
            SdkLogger.error("format error: " + e.getMessage());
        }
        return records;
    }

    /**
     * Bound to the main looper, so ticks and dealDailyReport run on the main thread. Each tick
     * removes any pending tick and queues the next one a minute later before counting, so only one
     * tick is ever queued.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_REPORT) {
                minutesCount++;
                SdkLogger.debug("--- count " + minutesCount + " min");
                handler.removeMessages(MSG_REPORT);
                handler.sendEmptyMessageDelayed(MSG_REPORT, 1000 * 60);
                dealDailyReport();
            }
        }
    };

    private ReportScheduler() {
    }

    /**
     * Clears the whole stored report by deleting the "report" key.
     */
    public static void sendReportEvent() {
        String[] keys = new String[]{"report"};
        PrefsStore.removePreferenceKeys(SdkContext.getContext(), keys);
    }


    /**
     * Subtracts the sent counts from the current ones. Example: if the upload sent waste 5 for
     * user u1 on day D and a tick has since raised it to 6, the record drops to 1 and is kept; a
     * record that reaches 0 or below is dropped.
     */
    private static void removeUploaded(String sent) {
        String current = PrefsStore.getReport();
        // If no tick happened during the upload, the stored string equals the sent one and the key
        // is deleted without parsing.
        if (TextUtils.equals(current, sent)) {
            sendReportEvent();
            return;
        }
        List<ReportRecord> remaining = parseRecords(current);
        for (ReportRecord s : parseRecords(sent)) {
            // Only the first record matching both user and day is reduced; dealDailyReport keeps
            // one record per user and day.
            for (ReportRecord r : remaining) {
                if (r.getAppUserId().equals(s.getAppUserId()) && r.getDayTime() == s.getDayTime()) {
                    r.setWaste(r.getWaste() - s.getWaste());
                    break;
                }
            }
        }
        List<ReportRecord> kept = new ArrayList<>();
        for (ReportRecord r : remaining) {
            if (r.getWaste() > 0) {
                kept.add(r);
            }
        }
        if (kept.isEmpty()) {
            sendReportEvent();
        } else {
            PrefsStore.saveReport(serializeRecords(kept));
        }
    }

    /**
     * Returns the local date as the digits of yyyyMMdd read as an int, so later days compare
     * greater; returns 0 if formatting fails.
     */
    private static int getToday() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Date d = new Date();
            sdf.format(d);
            return Integer.parseInt(sdf.format(d));
        } catch (Exception e) {
            SdkLogger.error(e);
        }
        return 0;
    }

    public static ReportScheduler getInstance() {
        if (instance == null) {
            synchronized (ReportScheduler.class) {
                instance = new ReportScheduler();
            }
        }
        return instance;
    }

    /**
     * Skips the tick without counting when there is no user ID or no access token. Otherwise it
     * loads the stored records and adds one to the record for this user and today, or appends a
     * new record with waste 1. It then saves the whole list back.
     */
    private static void dealDailyReport() {
        String userId = SdkContext.getSession().getUserId();
        if (TextUtils.isEmpty(userId) || SdkContext.getSession().getAccessToken() == null) {
            SdkLogger.debug("u or t null, do n");
            return;
        }

        int d = getToday();
        SdkLogger.debug("deal d : " + d);

        //先判断存不存在本地数据
        List<ReportRecord> date_list = parseRecords(PrefsStore.getReport());
        // An empty list also covers an unreadable stored report, which is then replaced by the new
        // list.
        if (!date_list.isEmpty()) {
            //先判断当天的本地数据存不存在
            ReportRecord record = null;
            for (ReportRecord ds : date_list) {
                if (ds.getAppUserId().equals(userId) && ds.getDayTime() == d) {
                    record = ds;
                    break;
                }
            }
            //如果record == null说明本地不存在当天这个数据，则新建记录加入到date_list中
            if (record == null) {
                SdkLogger.debug("no cur d, new");
                date_list.add(new ReportRecord(userId, d, 1));
            } else {
                //如果存在则将waste加1
                record.setWaste(record.getWaste() + 1);
                SdkLogger.debug("add 1: " + record.toJson());
            }
        } else {
            SdkLogger.debug("no d, new");
            date_list = RecordStore.createRecordList(new ReportRecord(userId, d, 1));
        }
        //最后将date_list序列化并存入
        SdkLogger.debug("rep d : " + date_list.size());
        PrefsStore.saveReport(serializeRecords(date_list));
    }

    /**
     * 开始计时，并进行一次汇报数据的后台存储
     */
    public void startCounting() {
        // Removing first keeps a single tick chain; the first tick runs at once, so starting
        // counts one minute immediately.
        handler.removeMessages(MSG_REPORT);
        handler.sendEmptyMessage(MSG_REPORT);
    }

    /**
     * 停止计时并立即上传汇报数据，成功后删除本地存储
     */
    public void uploadReports() {
        // Counting stops before the upload starts.
        handler.removeMessages(MSG_REPORT);
        String report = PrefsStore.getReport();
        // Nothing is sent when no report is stored.
        if (!TextUtils.isEmpty(report)) {
            ApiClient.getInstance().reportWaste(report, new GarveVioCallback() {
                @Override
                public void onError(String msg) {
                    SdkLogger.error("report failed");
                }

                @Override
                public void onSuccess(String msg) {
                    SdkLogger.debug("report success");
                    // Passes the exact string that was sent, so removeUploaded can subtract it
                    // from whatever is stored by then.
                    removeUploaded(report);
                }
            });
        }
    }
}
