/*
 * Shows a deprecated full-screen prompt asking a signed-in player to add an email, either by
 * linking Facebook or by entering an email and a verification code sent to it. The prompt is for
 * players whose linked Facebook and email accounts have no non-empty email.
 * showPayBindFacebookEmailUI is the entry point: it checks the "pay_link_config" block of the
 * online params, inflates or reuses the dialog and wires its buttons, then raises the per-day,
 * per-week and per-month show counters in preferences and drops yesterday's stale counter keys.
 * The isInFaceBookBindEmail checks read those same keys, so the key formats in both places must
 * stay identical. A main-looper Handler drives the resend countdown and shares canSendVerifyCode
 * with the send-code button. The dismiss listener is told "cancel" or "success".
 */
package com.valderia.ui.oversea;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.listener.SDKUIDismissListener;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.ui.BaseView;
import com.valderia.ui.R;
import com.valderia.ui.inner.BaseViewHolder;
import com.valderia.ui.utils.ViewUtil;
import com.solraren.authcore.SolrarenSDKAccessToken;
import com.solraren.authcore.SolrarenSDKAccountType;
import com.solraren.authcore.SolrarenSDKLoginManager;
import com.solraren.authcore.SolrarenSDKThirdPartyAccount;
import com.solraren.authcore.info.FacebookLinkRequest;
import com.solraren.authcore.info.LinkResult;
import com.solraren.authcore.info.LinkWithEmailRequest;
import com.solraren.core.SolrarenSDKCallback;
import com.solraren.core.SolrarenSDKEvents;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.purchase.func.PaymentGuideManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//obsolete UI
@Deprecated
public class PayBindFacebookEmailUI extends BaseViewHolder {
    /**
     * Tip dialog currently on screen; each showBindFaceBookEmailTipView call replaces it, and its
     * confirm button leads back to the bind dialog.
     */
    private View mViewCommonTip;
    /**
     * Built on the main looper so countdown ticks can set the button text directly from
     * handleMessage.
     */
    private final Handler mHandler;
    /**
     * Serves both as the tick interval in seconds and as the message what code; the handler's flag
     * value 1 must equal it, and removeMessages(CHANGE_WAIT_SECOND) relies on that to cancel a
     * running countdown.
     */
    private static final int CHANGE_WAIT_SECOND = 1;
    /**
     * Length of the resend countdown: the button first shows "60s", then ticks show 59 down to 1
     * one second apart, and 0 restores the send text.
     */
    private static final int TOTAl_EMAIL_VERIFY_CODE_WAIT_SECOND = 60;
    /**
     * Bind dialog view; kept between calls, so a re-show with needResetUI false keeps typed text
     * and any running countdown.
     */
    private View mViewBindFacebookEmail;
    /**
     * Set false by a successful code request and set back to true only at the 0 tick or on a
     * reset; while false, the send-code button ignores taps.
     */
    private boolean canSendVerifyCode = true;
    /**
     * Overwritten on every showPayBindFacebookEmailUI call, so callbacks report to the most recent
     * caller.
     */
    private SDKUIDismissListener mUIDismissListener;

    public PayBindFacebookEmailUI(BaseView baseView) {
        super(baseView);
        // Each message carries the seconds left in obj; a tick shows that number and reposts
        // itself with one less, so a chain started at 59 reaches 0 after 59 more seconds.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                final int flag = 1;
                // The countdown keeps advancing while the bind view exists, attached or not, so
                // canSendVerifyCode returns to true at the 0 tick even if the view was removed.
                if (msg.what == flag && mViewBindFacebookEmail != null) {
                    // The shown senders always put an int here, which is boxed to Integer.
                    final int leftSecond = (Integer) msg.obj;
                    Button btnSendVerifyCode = mViewBindFacebookEmail.findViewById(R.id.btn_get_verify_code);
                    final String btnTxt;
                    // At 0 nothing is reposted, which ends the chain.
                    if (leftSecond == 0) {
                        //倒计时结束
                        btnTxt = getActivity().getString(R.string.uicore_send);
                        btnSendVerifyCode.setText(btnTxt);
                        canSendVerifyCode = true;
                    } else {
                        btnTxt = String.format(Locale.getDefault(), "%ds", leftSecond);
                        btnSendVerifyCode.setText(btnTxt);

                        Message nextMessage = Message.obtain();
                        nextMessage.what = flag;
                        nextMessage.obj = leftSecond - 1;
                        // Reposting from within handleMessage keeps a single chain alive; every
                        // starter calls removeMessages first so two chains never run at once.
                        sendMessageDelayed(nextMessage, CHANGE_WAIT_SECOND * 1000L);
                    }
                }
            }
        };
    }

    /**
     * True as soon as a Facebook account is linked, whether or not it carries an email; this
     * decides the button color and whether linking is attempted.
     */
    private boolean isBindFaceBookAccount() {
        SolrarenSDKThirdPartyAccount faceBookAccount = BaseView.getLinkAccount(SolrarenSDKAccountType.Facebook);
        return faceBookAccount != null;
    }

    /**
     * 是否绑定了邮箱or facebook邮箱
     */
    private boolean isBindFaceBookEmailOrEmail() {
        // Used after a Facebook link succeeds, to tell whether the link brought an email with it.
        SolrarenSDKThirdPartyAccount faceBookAccount = BaseView.getLinkAccount(SolrarenSDKAccountType.Facebook);
        SolrarenSDKThirdPartyAccount emailAccount = BaseView.getLinkAccount(SolrarenSDKAccountType.Email);
        if ((faceBookAccount == null) && (emailAccount == null)) {
            //都没绑定直接
            return false;
        }
        //绑定了其中一个，如果没email，说明还是没绑定
        return (faceBookAccount != null && !TextUtils.isEmpty(faceBookAccount.getEmail()))
                || (emailAccount != null && !TextUtils.isEmpty(emailAccount.getEmail()));
    }

    //当天，绑定facebook邮箱的次数
    private boolean isInFaceBookBindEmailDay(int limitCount) {
        // The day key is year, zero-based month and day of month concatenated with no separator;
        // showPayBindFacebookEmailUI builds the same string when it increments, and a missing key
        // reads as 0.
        Calendar calendar = PaymentGuideManager.getCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        final String key = "day_count_of_bind_facebook_email_" + year + month + day;
        final int showCount = PreferencesUtil.getInt(ApplicationContextHolder.get(), key, 0);
        // Example: with limit 2 and a stored count of 1 this returns true; after the second show
        // the count is 2 and it returns false until the date changes.
        return showCount < limitCount;
    }

    //当月，绑定facebook邮箱的次数
    private boolean isInFaceBookBindEmailMonth(int limitCount) {
        // Keyed by calendar month although the config period is "P30D", so the count restarts
        // whenever the month changes.
        Calendar calendar = PaymentGuideManager.getCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        LogUtil.d("purchase", "current month---year:" + year + "---month:" + month);
        final String key = "month_count_of_bind_facebook_email_" + year + month;
        final int monthCount = PreferencesUtil.getInt(ApplicationContextHolder.get(), key, 0);
        LogUtil.d("purchase", "month show count:" + monthCount + "---limit count:" + limitCount);
        return monthCount < limitCount;
    }

    //当周，绑定facebook邮箱的次数
    private boolean isInFaceBookBindEmailWeek(int limitCount) {
        Calendar calendar = PaymentGuideManager.getCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());
        final int year = calendar.get(Calendar.YEAR);
        // Week number is paired with Calendar.YEAR, mirroring the week key written in
        // showPayBindFacebookEmailUI.
        final int weekNumber = calendar.get(Calendar.WEEK_OF_YEAR);

        LogUtil.d("purchase", "current week---year:" + year + "---weekNumber:" + weekNumber);
        final String key = "week_count_of_bind_facebook_email_" + year + weekNumber;
        final int weekCount = PreferencesUtil.getInt(ApplicationContextHolder.get(), key, 0);
        LogUtil.d("purchase", "week show count:" + weekCount + "---limit count:" + limitCount);
        return weekCount < limitCount;
    }

    /**
     * 是否需要显示FacebookEmail绑定弹窗
     */
    private boolean isNeedShowFacebookEmailBindUI() {
        OnlineParams onlineParams = OnlineParams.getInstance();
        // A missing key, a null root or a wrong value type throws here or below; the catch logs it
        // and returns false, so an incomplete config keeps the prompt hidden.
        JSONObject rootJSON = onlineParams.getRootJson();

        try {
            JSONObject sdkJson = rootJSON.getJSONObject("sdk_params");
            JSONObject facebookEmailBindUIJson = sdkJson.getJSONObject("pay_link_config");
            final String enable = facebookEmailBindUIJson.getString("enable");
            if (!enable.equals("1")) {
                //没开启
                return false;
            }

            //没登陆，直接返回
            if (SolrarenSDKAccessToken.currentAccessToken() == null) {
                return false;
            }

            SolrarenSDKThirdPartyAccount faceBookAccount = BaseView.getLinkAccount(SolrarenSDKAccountType.Facebook);
            SolrarenSDKThirdPartyAccount emailAccount = BaseView.getLinkAccount(SolrarenSDKAccountType.Email);

            // Same test as isBindFaceBookEmailOrEmail: a linked account with an empty email does
            // not count.
            boolean isBindFacebookOrEmail = (faceBookAccount != null && !TextUtils.isEmpty(faceBookAccount.getEmail()))
                    || (emailAccount != null && !TextUtils.isEmpty(emailAccount.getEmail()));
            if (isBindFacebookOrEmail) {
                //绑定了(facebook)邮箱什么都不用显示
                return false;
            }

            //已登录且没绑定邮箱，按配置的频率判断
            JSONArray jsonArray = facebookEmailBindUIJson.getJSONArray("frequencies");

            // Starts true, so an empty frequencies array means no limit and the prompt is shown.
            boolean isInLimit = true;

            // Each entry overwrites isInLimit and an unknown period leaves the previous value.
            // Example: [{"period":"P1D","count":2},{"period":"P1W","count":5}] with two shows
            // already today makes the day check false, and the loop stops before checking the
            // week.
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject object = jsonArray.getJSONObject(i);
                final String period = object.getString("period");
                // getInt throws on a missing count, which hides the prompt through the catch.
                final int count = object.getInt("count");
                if ("P1D".equals(period)) {
                    isInLimit = isInFaceBookBindEmailDay(count);
                } else if ("P1W".equals(period)) {
                    isInLimit = isInFaceBookBindEmailWeek(count);
                } else if ("P30D".equals(period)) {
                    isInLimit = isInFaceBookBindEmailMonth(count);
                }

                //有一个项不满足就直接break
                if (!isInLimit) {
                    break;
                }
            }

            //配置的周期都没超过次数
            return isInLimit;
        } catch (Throwable throwable) {
            LogUtil.e("ui", "isNeedShowFacebookEmailBindUI Throwable:" + throwable);
        }

        return false;
    }

    /**
     * Any earlier tip is detached before a new one is inflated, so at most one tip from this class
     * is attached.
     */
    private void showBindFaceBookEmailTipView(String tip) {
        baseView.removeView(mViewCommonTip);
        mViewCommonTip = View.inflate(getActivity(), R.layout.uicore_view_common_tip, null);

        TextView tvTipContent = mViewCommonTip.findViewById(R.id.tv_tip_content);
        tvTipContent.setText(tip);

        baseView.addView(mViewCommonTip);
        ViewUtil.makeViewBlock(mViewCommonTip);
        Button btnConfirm = mViewCommonTip.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseView.removeView(mViewCommonTip);
                // Goes back to the bind dialog without a reset; this re-runs the show check and
                // counts as another show in the counters.
                showPayBindFacebookEmailUI(false, mUIDismissListener);
            }
        });

    }

    /**
     * needResetUI true discards the old view and countdown for a fresh dialog; false reuses the
     * existing view when there is one. Each call re-registers all button listeners.
     */
    public void showPayBindFacebookEmailUI(boolean needResetUI, SDKUIDismissListener uiDismissListener) {
        LogUtil.d("ui", "showPayBindFacebookEmailUI");

        mUIDismissListener = uiDismissListener;

        // When the check fails nothing is shown, the listener gets "cancel" at once, and the show
        // counters are left unchanged.
        if (!isNeedShowFacebookEmailBindUI()) {
            if (mUIDismissListener != null) {
                mUIDismissListener.onDismiss("cancel");
            }
            return;
        }

        // A reset cancels pending ticks and re-enables sending so the new view starts with a
        // usable send button.
        if (needResetUI) {
            canSendVerifyCode = true;
            mHandler.removeMessages(CHANGE_WAIT_SECOND);
            mViewBindFacebookEmail = View.inflate(getActivity(), R.layout.uicore_view_bind_facebook_email, null);
        } else if (mViewBindFacebookEmail == null) {
            mViewBindFacebookEmail = View.inflate(getActivity(), R.layout.uicore_view_bind_facebook_email, null);
        }

        // Removing first lets a reused view be added again without being attached twice, and
        // brings it to the top.
        baseView.removeView(mViewBindFacebookEmail);
        baseView.addView(mViewBindFacebookEmail);
        ViewUtil.makeViewBlock(mViewBindFacebookEmail);

        //展示邮箱绑定UI
        SolrarenSDKEvents.logCustomEvent("show_email_bind", null);

        // Both stay empty when the config lacks title or content, because the catch below swallows
        // the error.
        String title = "";
        String content = "";

        try {
            OnlineParams onlineParams = OnlineParams.getInstance();
            JSONObject rootJSON = onlineParams.getRootJson();
            JSONObject sdkJson = rootJSON.getJSONObject("sdk_params");
            JSONObject facebookEmailBindUIJson = sdkJson.getJSONObject("pay_link_config");
            title = facebookEmailBindUIJson.getString("title");
            content = facebookEmailBindUIJson.getString("content");

        } catch (Throwable throwable) {
        }

        TextView tvTitle = mViewBindFacebookEmail.findViewById(R.id.tv_title);
        TextView tvContent = mViewBindFacebookEmail.findViewById(R.id.tv_tip_content);

        tvTitle.setText(title);

        // The regex matches the two characters backslash and n; in the replacement the escaped
        // backslash yields a real newline, so config text "Line1\nLine2" holding a literal
        // backslash shows on two lines.
        content = content.replaceAll("\\\\n", "\\\n");
        tvContent.setText(content);

        final Button btnBindEmail = mViewBindFacebookEmail.findViewById(R.id.btn_bind_email);

        btnBindEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //快速邮箱绑定事件
                SolrarenSDKEvents.logCustomEvent("click_quick_email", null);

                // When Facebook is already linked, linking is not tried again; the dialog is
                // swapped for a tip whose confirm brings it back.
                if (isBindFaceBookAccount()) {
                    //已绑定Facebook账号
                    baseView.removeView(mViewBindFacebookEmail);
                    showBindFaceBookEmailTipView(getActivity().getString(R.string.uicore_authorized_facebook_email_tip));
                    return;
                }

                baseView.addLoadingView(baseView.getActivity());
                // On failure only the loading view is removed; the dialog stays up for another
                // attempt.
                SolrarenSDKLoginManager.getInstance().linkFacebook(baseView.getActivity(), new FacebookLinkRequest("1"), new SolrarenSDKCallback<LinkResult>() {
                    @Override
                    public void failure(SolrarenSDKError error) {
                        baseView.removeLoadingView(baseView.getActivity());
                    }

                    @Override
                    public void success(LinkResult result) {
                        baseView.removeLoadingView(baseView.getActivity());

                        // A link can succeed without giving an email; then the button turns gray
                        // and the tip replaces the dialog, and no result reaches the listener yet.
                        if (!isBindFaceBookEmailOrEmail()) {
                            //绑定了Facebook但是发现没有邮箱
                            btnBindEmail.setBackgroundResource(R.drawable.btn_tap_bind_gray_bg);
                            baseView.removeView(mViewBindFacebookEmail);
                            showBindFaceBookEmailTipView(getActivity().getString(R.string.uicore_bind_facebook_email_tip));
                            return;
                        }

                        baseView.removeView(mViewBindFacebookEmail);
                        baseView.showToastViewWithView(getActivity().getString(R.string.uicore_bind_fb_email_success));

                        if (mUIDismissListener != null) {
                            mUIDismissListener.onDismiss("success");
                        }
                    }
                }, false);
            }
        });

        // Gray when Facebook is already linked, the same state set after a link that gave no
        // email.
        if (isBindFaceBookAccount()) {
            btnBindEmail.setBackgroundResource(R.drawable.btn_tap_bind_gray_bg);
        } else {
            btnBindEmail.setBackgroundResource(R.drawable.btn_common_confirm_bg);
        }

        final EditText edtEmail = mViewBindFacebookEmail.findViewById(R.id.edit_email);
        final EditText edtVerifyCode = mViewBindFacebookEmail.findViewById(R.id.edit_verify_code);
        final Button btnCancel = mViewBindFacebookEmail.findViewById(R.id.btn_cancel);
        final Button btnConfirm = mViewBindFacebookEmail.findViewById(R.id.btn_confirm);
        final Button btnGetVerifyCode = mViewBindFacebookEmail.findViewById(R.id.btn_get_verify_code);

        btnGetVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during the countdown do nothing, so no extra code requests go out.
                if (!canSendVerifyCode) {
                    return;
                }

                final String email = edtEmail.getText().toString().trim();
                // An empty email stops here with a toast, before any event or request.
                if (TextUtils.isEmpty(email)) {
                    baseView.showToastViewWithView(getActivity().getString(R.string.uicore_enter_facebook_email_tip));
                    return;
                }
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("email", email);
                SolrarenSDKEvents.logCustomEvent("click_email_code", paramsMap);

                baseView.addLoadingView(baseView.getActivity());
                // On failure canSendVerifyCode stays true, so the user can ask again at once.
                SolrarenSDKLoginManager.getInstance().fetchEmailAuthCode(email, new SolrarenSDKCallback<String>() {
                    @Override
                    public void failure(SolrarenSDKError error) {
                        baseView.removeLoadingView(baseView.getActivity());
                    }

                    @Override
                    public void success(String result) {
                        baseView.removeLoadingView(baseView.getActivity());
                        final String btnTxt = String.format(Locale.getDefault(), "%ds", TOTAl_EMAIL_VERIFY_CODE_WAIT_SECOND);
                        btnGetVerifyCode.setText(btnTxt);
                        // The button shows "60s" now and the first tick, one second later, shows
                        // "59s".
                        canSendVerifyCode = false;

                        // Clears any earlier chain before starting this one.
                        mHandler.removeMessages(CHANGE_WAIT_SECOND);
                        Message message = Message.obtain();
                        message.what = CHANGE_WAIT_SECOND;
                        message.obj = TOTAl_EMAIL_VERIFY_CODE_WAIT_SECOND - 1;
                        mHandler.sendMessageDelayed(message, CHANGE_WAIT_SECOND * 1000L);
                    }
                });
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseView.removeView(mViewBindFacebookEmail);
                SolrarenSDKEvents.logCustomEvent("click_emailbind_cancel", null);
                if (mUIDismissListener != null) {
                    mUIDismissListener.onDismiss("cancel");
                }
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String email = edtEmail.getText().toString().trim();
                final String verifyCode = edtVerifyCode.getText().toString().trim();
                // The email is checked before the code, so with both empty only the email toast
                // appears.
                if (TextUtils.isEmpty(email)) {
                    baseView.showToastViewWithView(getActivity().getString(R.string.uicore_enter_facebook_email_tip));
                    return;
                } else if (TextUtils.isEmpty(verifyCode)) {
                    baseView.showToastViewWithView(getActivity().getString(R.string.uicore_verify_code_empty_tip));
                    return;
                }

                SolrarenSDKEvents.logCustomEvent("click_emailbind_confirm", null);
                baseView.addLoadingView(baseView.getActivity());
                SolrarenSDKLoginManager.getInstance().linkEmail(baseView.getActivity(),
                        new LinkWithEmailRequest(email, null, verifyCode, "1"),
                        new SolrarenSDKCallback<LinkResult>() {
                            @Override
                            public void failure(SolrarenSDKError error) {
                                baseView.removeLoadingView(baseView.getActivity());
                            }

                            @Override
                            public void success(LinkResult result) {
                                baseView.removeLoadingView(baseView.getActivity());

                                // Stops the countdown once the dialog is removed after a
                                // successful link.
                                mHandler.removeMessages(CHANGE_WAIT_SECOND);
                                baseView.removeView(mViewBindFacebookEmail);
                                baseView.showToastViewWithView(getActivity().getString(R.string.uicore_bind_fb_email_success));

                                if (mUIDismissListener != null) {
                                    mUIDismissListener.onDismiss("success");
                                }
                            }
                        }, false);
            }
        });

        //更新currentDate的day 月 周的 更新弹窗状态到库
        Calendar calendar = PaymentGuideManager.getCalendar();
        // Runs on every show that passed the check, whatever the user does next: each of the three
        // counters is read, defaulting to 0, and raised by one.
        calendar.setTimeInMillis(System.currentTimeMillis());
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        final int weekNumber = calendar.get(Calendar.WEEK_OF_YEAR);

        //更新天
        String currentDayKey = "day_count_of_bind_facebook_email_" + year + month + day;
        int dayCount = PreferencesUtil.getInt(ApplicationContextHolder.get(), currentDayKey, 0);

        //更新月
        String currentMonthKey = "month_count_of_bind_facebook_email_" + year + month;
        int monthCount = PreferencesUtil.getInt(ApplicationContextHolder.get(), currentMonthKey, 0);

        //更新周
        String currentWeekKey = "week_count_of_bind_facebook_email_" + year + weekNumber;
        int weekCount = PreferencesUtil.getInt(ApplicationContextHolder.get(), currentWeekKey, 0);

        // Example: stored day 0, week 1, month 3 become 1, 2, 4 and are written together in one
        // putInts call.
        Map<String, Integer> temp = new HashMap<>();
        //更新弹窗次数
        temp.put(currentDayKey, ++dayCount);
        temp.put(currentMonthKey, ++monthCount);
        temp.put(currentWeekKey, ++weekCount);

        //保存到库
        PreferencesUtil.putInts(ApplicationContextHolder.get(), temp);
        LogUtil.d("purchase", "update guide count for year:" + year +
                "---month:" + month + "---day:" + day + "---weekNumber:" + weekNumber);
        LogUtil.d("purchase", "update guide---dayCount:" + dayCount +
                "---weekCount:" + weekCount + "---monthCount:" + monthCount);

        //时间回退一天，清理昨天的过期记录
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        // The calendar now holds yesterday; its fields rebuild yesterday's keys, which may be
        // stale.
        int lastTestYear = calendar.get(Calendar.YEAR);
        int lastTestMonth = calendar.get(Calendar.MONTH);
        int lastTestDay = calendar.get(Calendar.DAY_OF_MONTH);
        int lastTestWeekNumber = calendar.get(Calendar.WEEK_OF_YEAR);
        LogUtil.d("purchase", "last date---year:" + lastTestYear +
                "---month:" + lastTestMonth + "---weekNumber:" + lastTestWeekNumber + "---day:" + lastTestDay);

        List<String> needRemoveKeys = new ArrayList<>();
        // Yesterday always differs from today in at least one of these fields, so yesterday's day
        // key is queued on each show.
        if (lastTestYear != year || lastTestMonth != month || lastTestDay != day) {
            //前提是避免当day 和month以及week 均没发生变化
            String lastDayKey = "day_count_of_bind_facebook_email_" + lastTestYear + lastTestMonth + lastTestDay;
            needRemoveKeys.add(lastDayKey);
        }
        // True only on the first day of a month, when yesterday's month key is queued.
        if (lastTestYear != year || lastTestMonth != month) {
            //前提是避免当month发生变化
            String lastMonthKey = "month_count_of_bind_facebook_email_" + lastTestYear + lastTestMonth;
            needRemoveKeys.add(lastMonthKey);
        }
        // True only when yesterday falls in a different week number or year, so yesterday's week
        // key is queued at the start of a new week.
        if (lastTestYear != year || lastTestWeekNumber != weekNumber) {
            //前提是避免当week发生变化
            String lastMonthKey = "week_count_of_bind_facebook_email_" + lastTestYear + lastTestWeekNumber;
            needRemoveKeys.add(lastMonthKey);
        }

        // Only keys built from yesterday's date are removed here; today's freshly written counts
        // are left in place.
        PreferencesUtil.removeKeys(ApplicationContextHolder.get(), needRemoveKeys);
    }

}
