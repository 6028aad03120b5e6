/*
 * Shows the login announcements from the online parameters one at a time as dialogs, and limits
 * how often each one appears within a day, a week and 30 days. show() parses the "login_notices"
 * array into noticeInfoList and starts NoticeLogic. NoticeLogic uses the size field as a cursor
 * into that list and either skips the current notice or hands it to showDialog. The dialog's
 * button callback saves updated counters to preferences, advances the cursor and calls NoticeLogic
 * again. Once the cursor passes the end of the list, the caller's listener is notified.
 */
package com.valderia.ui.oversea;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valderia.core.func.analysis.JMData;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.listener.SDKUIDismissListener;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.core.utils.view.UrlImageView;
import com.valderia.ui.BaseView;
import com.valderia.ui.R;
import com.valderia.ui.info.NoticeInfo;
import com.valderia.ui.inner.BaseViewHolder;
import com.valderia.ui.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//登录公告
public class LoginNotice extends BaseViewHolder {
    /**
     * Holds the dialog most recently returned by ViewUtil.addDialog; each showDialog call replaces
     * it, and the button uses it to close the current notice.
     */
    private AlertDialog dialog;
    private List<NoticeInfo> noticeInfoList = new ArrayList<>();
    /**
     * Length of each counting window in milliseconds. The L on the last factor makes the final
     * multiplication long, so 30 days (2,592,000,000 ms) does not overflow int.
     */
    private final long ONE_DAY_MILLISECONDS = 1 * 24 * 60 * 60 * 1000L;
    private final long ONE_WEEK_MILLISECONDS = 7 * 24 * 60 * 60 * 1000L;
    private final long ONE_MONTH_MILLISECONDS = 30 * 24 * 60 * 60 * 1000L;

    /**
     * Not a list length: this is the index of the next notice to process. It is reset to 0 after
     * the last notice so a later show() starts from the first.
     */
    private int size;
    /**
     * A jump URL containing this text is first tried as an app link, with FB_URL as the web
     * fallback.
     */
    private final String FB_SCHEME = "fb://";
    private final String FB_URL = "https://www.facebook.com/";

    public LoginNotice(BaseView activity) {
        super(activity);
    }

    //按展示规则依次展示登录公告，全部处理完后回调监听
    private void NoticeLogic(final SDKUIDismissListener noticeListener) {
        LogUtil.i("update", "NoticeDelegate NoticeLogic size:" + size);
        LogUtil.i("update", "NoticeDelegate NoticeLogic noticeInfoList size:" + noticeInfoList.size());

        // Each notice either recurses with the cursor advanced or waits for the dialog callback to
        // do so, so the list is walked one notice at a time.
        if (noticeInfoList.size() > size) {
            final NoticeInfo info = noticeInfoList.get(size);
            String uniqueId = info.getUniqueId();
            LogUtil.i("update", "NoticeDelegate NoticeLogic uniqueId:" + uniqueId);

            if (!StringUtil.isBlank(uniqueId)) {
                try {
                    //唯一区分id，用于存储
                    final String PRE_PERIOD = "login_notice_" + uniqueId;

                    //现在时刻
                    long now = System.currentTimeMillis();

                    //声明三个变量，用于存储用户的展示规则
                    int day_count = info.getDisplayRules().getDay_count();
                    int week_count = info.getDisplayRules().getWeek_count();
                    int month_count = info.getDisplayRules().getMonth_count();

                    //分别用于存放公告时间、展现次数
                    long p1dTime;
                    long p1wTime;
                    long p30dTime;
                    int p1dCount;
                    int p1wCount;
                    int p30dCount;

                    // 初始化 JSONObject 变量
                    JSONObject jsonRoot = new JSONObject();
                    JSONObject jsonP1D = new JSONObject();
                    JSONObject jsonP1W = new JSONObject();
                    JSONObject jsonP30D = new JSONObject();

                    //读取已保存的 JSON 字符串
                    String recordPeriod = PreferencesUtil.getString(getActivity(), PRE_PERIOD);

                    LogUtil.i("update", "NoticeDelegate NoticeLogic recordPeriod:" + recordPeriod);

                    // The stored record has the form
                    // {"P1D":{"time":t,"count":n},"P1W":{...},"P30D":{...}}. A malformed record or
                    // a missing key throws a JSONException, and the catch below skips this notice.
                    if (!StringUtil.isBlank(recordPeriod)) {
                        //如果存储信息不为空，即已经有记录
                        jsonRoot = new JSONObject(recordPeriod);

                        //解析 P1D 相关字段
                        jsonP1D = jsonRoot.getJSONObject("P1D");
                        p1dTime = jsonP1D.getLong("time");
                        p1dCount = jsonP1D.getInt("count");

                        //解析 P1W 相关字段
                        jsonP1W = jsonRoot.getJSONObject("P1W");
                        p1wTime = jsonP1W.getLong("time");
                        p1wCount = jsonP1W.getInt("count");

                        //解析 P30D 相关字段
                        jsonP30D = jsonRoot.getJSONObject("P30D");
                        p30dTime = jsonP30D.getLong("time");
                        p30dCount = jsonP30D.getInt("count");
                    } else {
                        //如果存储信息为空，即第一次设置，读取默认计数即1次
                        p1dTime = p1wTime = p30dTime = now;
                        p1dCount = p1wCount = p30dCount = 1;
                    }


                    // 检查是否需要重置 P1D（数据存储时间与现在时间相差24小时则判断为需要重置）
                    if (now - p1dTime > ONE_DAY_MILLISECONDS) {
                        p1dTime = now;
                        p1dCount = 1;
                        LogUtil.i("update", "NoticeDelegate NoticeLogic reset p1dTime");

                    }

                    // 检查是否需要重置 P1W（数据存储时间与现在时间相差7个24小时则判断为需要重置）
                    if (now - p1wTime > ONE_WEEK_MILLISECONDS) {
                        p1wTime = now;
                        p1wCount = 1;
                        LogUtil.i("update", "NoticeDelegate NoticeLogic reset p1wTime");

                    }

                    // 检查是否需要重置 P30D（数据存储时间与现在时间相差30个24小时则判断为需要重置）
                    if (now - p30dTime > ONE_MONTH_MILLISECONDS) {
                        p30dTime = now;
                        p30dCount = 1;
                        LogUtil.i("update", "NoticeDelegate NoticeLogic reset p30dTime");

                    }

                    // Example: with day_count 2, the first display has count 1 and stores 2, the
                    // second has 2 and stores 3. On the third try 3 > 2, so the notice is skipped
                    // until more than 24 hours after the window start. Breaching any one of the
                    // three limits is enough to skip.
                    if (p1dCount > day_count || p1wCount > week_count || p30dCount > month_count) {
                        size = size + 1;
                        NoticeLogic(noticeListener);
                        return;
                    }


                    // The anonymous listener can only capture effectively final locals, so the
                    // values are copied here.
                    final long finalP1dTime = p1dTime;
                    final int finalP1dCount = p1dCount;
                    final long finalP1wTime = p1wTime;
                    final int finalP1wCount = p1wCount;
                    final long finalP30dTime = p30dTime;
                    final int finalP30dCount = p30dCount;
                    final JSONObject finalJsonP1D = jsonP1D;
                    final JSONObject finalJsonP1W = jsonP1W;
                    final JSONObject finalJsonP30D = jsonP30D;
                    final JSONObject finalJsonRoot = jsonRoot;
                    // Counters are written only when this callback runs, so a display is counted
                    // once the user presses the button.
                    final SDKUIDismissListener dismissListener = new SDKUIDismissListener() {
                        @Override
                        public void onDismiss(String data) {
                            // 在用户点击按钮后，更新数据
                            try {
                                finalJsonP1D.put("time", finalP1dTime);
                                finalJsonP1D.put("count", finalP1dCount + 1);
                                finalJsonP1W.put("time", finalP1wTime);
                                finalJsonP1W.put("count", finalP1wCount + 1);
                                finalJsonP30D.put("time", finalP30dTime);
                                finalJsonP30D.put("count", finalP30dCount + 1);

                                finalJsonRoot.put("P1D", finalJsonP1D);
                                finalJsonRoot.put("P1W", finalJsonP1W);
                                finalJsonRoot.put("P30D", finalJsonP30D);

                                PreferencesUtil.putString(getActivity(), PRE_PERIOD, finalJsonRoot.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            LogUtil.i("update", "NoticeDelegate NoticeLogic jsonRoot:" + finalJsonRoot);
                            // The cursor advances only after the record is saved, then the next
                            // notice is processed.
                            size = size + 1;
                            NoticeLogic(noticeListener);

                        }
                    };
                    showDialog(info, dismissListener);
                } catch (JSONException e) {
                    LogUtil.e("update", "NoticeDelegate NoticeLogic JSONException:" + e);
                    e.printStackTrace();
                    // A notice whose record cannot be parsed is skipped and the walk continues, so
                    // one bad entry does not stop the rest.
                    size = size + 1;
                    NoticeLogic(noticeListener);
                }
            } else {
                // A notice without an id cannot be counted, so it is skipped.
                size = size + 1;
                NoticeLogic(noticeListener);
            }
        } else {
            // All notices have been handled. Resetting the cursor lets the next show() begin at
            // index 0 before the caller is told the sequence is finished.
            size = 0;
            if (noticeListener != null) {
                noticeListener.onDismiss(null);
            }
        }
    }

    /**
     * Builds the notice view and shows it. The button both closes the dialog and passes control
     * back through listener.
     */
    private void showDialog(final NoticeInfo info, final SDKUIDismissListener listener) {
        View v = View.inflate(getActivity(), R.layout.uicore_login_notice, null);
        TextView textView = v.findViewById(R.id.textView);
        UrlImageView imageView = v.findViewById(R.id.iv_content);
        Button button = v.findViewById(R.id.button);

        // Without language info, the title, image and button text keep their layout defaults, but
        // the button still closes the dialog and continues the walk.
        if (info.getLangInfo() != null) {
            textView.setText(info.getLangInfo().getTitle());
            imageView.setImageURL(info.getLangInfo().getImageUrl());
            imageView.setOnClickListener(v1 -> {
                String jumpUrl = info.getLangInfo().getJumpUrl();
                if (!StringUtil.isBlank(jumpUrl)) {
                    Uri uri = Uri.parse(jumpUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (jumpUrl.contains(FB_SCHEME)) {
                        // 优先打开Facebook应用，失败则改用网页地址
                        try {
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            String[] split = jumpUrl.split("/");
                            uri = Uri.parse(FB_URL + split[split.length - 1]);
                            intent = new Intent(Intent.ACTION_VIEW, uri);
                            getActivity().startActivity(intent);
                        }
                    } else {
                        getActivity().startActivity(intent);
                    }
                    // The click event is logged only when a non-blank jump URL was opened.
                    JMData.onEvent("click_photo_jump", null);
                }
            });
            button.setText(info.getLangInfo().getButtonTitle());
        }
        // The dialog is dismissed before the listener runs, because the listener may at once show
        // the next notice and replace the dialog field.
        button.setOnClickListener(v1 -> {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (listener != null) {
                listener.onDismiss(null);
            }
            LogUtil.i("update", "button onclick");
            JMData.onEvent("click_Got_it", null);



        });

        // The dialog is attached to the base view's top activity, while the view itself was
        // inflated with getActivity().
        dialog = ViewUtil.addDialog(v, baseView.getTopActivity());
        JMData.onEvent("show_announcement", null);
    }

    /**
     * If the online parameters have no "login_notices" array, the previous list is kept (empty at
     * first). An empty list makes NoticeLogic call listener right away.
     */
    public void show(SDKUIDismissListener listener) {
        JSONArray jsonArray = OnlineParams.getInstance().getRootJson().optJSONArray("login_notices");
        if (jsonArray != null) {
            noticeInfoList = NoticeInfo.parse(jsonArray);
        }
        for (NoticeInfo noticeInfo : noticeInfoList) {
            LogUtil.i("update", "noticeInfo:" + noticeInfo);
        }
        NoticeLogic(listener);

    }
}
