/*
 * Shows a consent dialog the first time a CN game starts, and tells callers once the user has
 * agreed. showGuidView asks needShowGuid whether the stored "already_agree_page" flag and the
 * channel call for the dialog. When shown, the first dialog offers agree or disagree and links to
 * the user agreement and privacy policy. Disagree swaps in a confirmation dialog, and declining
 * there closes the app. Agreeing in either dialog stores the flag, posts AGREE_PRIVACY_POLICY and
 * calls baseView.uiListener and the optional UICommonListener; the skip path only calls the two
 * listeners.
 */
package com.valderia.ui.chn;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.event_bus.SDKEventBusMsgType;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.activity.MyWebViewActivity;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.core.utils.ui.ViewUtils;
import com.valderia.ui.BaseView;
import com.valderia.ui.R;
import com.valderia.ui.inner.BaseViewHolder;
import com.valderia.ui.listener.UICommonListener;
import com.valderia.ui.listener.UIListener;
import com.valderia.ui.listener.ViewConfigurationChange;
import com.valderia.ui.utils.ViewUtil;
import com.solraren.core.SolrarenSDKEvents;
import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 开始页面管理
 */
public class GuidViewManager extends BaseViewHolder {
    /**
     * Dialogs are held weakly, so every dismiss checks both the reference and its referent before
     * use.
     */
    private WeakReference<AlertDialog> alertDialog1;
    private WeakReference<AlertDialog> alertDialog2;
    /**
     * Filled by the constructor from config, and read by the link spans each time they are
     * clicked.
     */
    public String userAgreement;
    public String privacyPolicy;

    public GuidViewManager(BaseView baseView) {
        super(baseView);
        String pp = SDKConfigManager.getInstance().getStringConfig("privacy_policy_url", ApplicationContextHolder.get());
        String ua = SDKConfigManager.getInstance().getStringConfig("user_agreement_url", ApplicationContextHolder.get());
        // A blank config value falls back to the built-in default page for that document.
        userAgreement = StringUtil.isBlank(ua) ? "https://docs.example/game/userAgreement.html" : ua;
        privacyPolicy = StringUtil.isBlank(pp) ? "https://docs.example/game/privacyPolicy.html" : pp;
    }

    private String getDistributor(Activity activity) {
        return SDKConfigManager.getInstance().getFinalDistributor(activity);
    }

    // 是否需要显示开始页面，如果是国内渠道并且第一次进入游戏弹出，则返回true
    private boolean needShowGuid(Activity activity) {
        // Once the flag is stored this always returns false, so the dialog stops appearing after
        // agreement.
        if (!PreferencesUtil.getBoolean(activity, "already_agree_page")) {
            // 获取渠道
            String distributor = getDistributor(activity);
            // A null distributor returns false without storing the flag, so the check runs again
            // on the next call.
            if ((distributor != null)) {
                if (AppUtils.isCNGame(activity)) {
                    SolrarenSDKEvents.logCustomEvent("app_guid_page_show", null);
                    return true;
                } else {
                    // Outside CN games agreement is recorded automatically, and the same event is
                    // posted so subscribers behave as if the user had clicked agree.
                    PreferencesUtil.putBoolean(baseView.getActivity(), "already_agree_page", true);
                    EventBus.getDefault().post(new SDKEventBusMsgInfo(SDKEventBusMsgType.AGREE_PRIVACY_POLICY));
                }
            }
        }
        return false;
    }

    public void showGuidView() {
        showGuidView(null);
    }

    public void showGuidView(UICommonListener commonListener) {
        // When the dialog is not needed, the else branch notifies both listeners at once, as if
        // the user had agreed.
        if (needShowGuid(baseView.getActivity())) {
            View view = View.inflate(getActivity(), R.layout.uicore_view_userinfo_protect, null);
            // The confirmation view is inflated up front so that the click listeners below can
            // capture it and its buttons.
            View useinfo_protect_comfirm = View.inflate(getActivity(), R.layout.uicore_view_userinfo_protect_comfirm, null);
            LinearLayout ll_useinfo_protect = (LinearLayout) view.findViewById(R.id.ll_userinfo_protect);
            LinearLayout ll_useinfo_protect_confirm = (LinearLayout) useinfo_protect_comfirm.findViewById(R.id.ll_useinfo_protect_confirm);

            TextView tvAgree = (TextView) view.findViewById(R.id.tv_agree);
            TextView tvDisagree = (TextView) view.findViewById(R.id.tv_disagree);
            TextView tvGuidPage = (TextView) view.findViewById(R.id.tv_guid_page);
            // 同意
            tvAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing before the bookkeeping closes the dialog even if a listener below
                    // throws.
                    if (alertDialog1 != null && alertDialog1.get() != null) {
                        alertDialog1.get().dismiss();
                    }
                    {/**记录已经点击过同意开始页面*/
                        // The flag is stored before the listeners run, so a showGuidView call made
                        // from a callback will not show the dialog again.
                        PreferencesUtil.putBoolean(baseView.getActivity(), "already_agree_page", true);
                        EventBus.getDefault().post(new SDKEventBusMsgInfo(SDKEventBusMsgType.AGREE_PRIVACY_POLICY));
                        // "result" 1 marks agreement; the disagree path in the confirmation dialog
                        // logs 0.
                        SolrarenSDKEvents.logCustomEvent("app_guid_page_select", new HashMap() {
                            {
                                put("result", "1");
                            }
                        });
                    }
                    // 告诉外部用户已经同意
                    UIListener callBack = baseView.uiListener;
                    if (callBack != null) {
                        callBack.onCallBack(UIListener.CallBackType.GuidAgree, "");
                    }
                    if (commonListener != null) {
                        commonListener.success(null);
                    }
                }
            });
            // 不同意
            tvDisagree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertDialog1 != null && alertDialog1.get() != null) {
                        alertDialog1.get().dismiss();
                    }
                    // alertDialog2 is assigned only here, so the confirmation buttons can dismiss
                    // it only after the user has first declined.
                    alertDialog2 = new WeakReference<>(ViewUtil.addDialog(useinfo_protect_comfirm, baseView.getTopActivity()));
                }
            });
            // 点击《游戏用户协议》、《隐私政策》打开对应网页
            String text = baseView.getActivity().getString(R.string.uicore_user_infi_protectd);
            SpannableStringBuilder guidTip = new SpannableStringBuilder(text);

            //设置点击事件
            ClickableSpan clickableSpan1 = new OnClickableSpanClickListener() {
                @Override
                protected void onThrottleClick(View v) {
                    MyWebViewActivity.startActivityWithTitle(baseView.getActivity(), userAgreement, baseView.getActivity().getString(R.string.uicore_user_pro), 0, 0);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Both links are drawn in the same fixed colour without an underline.
                    ds.setColor(Color.parseColor("#ffff2f2f"));
                    ds.setUnderlineText(false);
                }
            };

            ClickableSpan clickableSpan2 = new OnClickableSpanClickListener() {
                @Override
                protected void onThrottleClick(View v) {
                    MyWebViewActivity.startActivityWithTitle(baseView.getActivity(), privacyPolicy, baseView.getActivity().getString(R.string.uicore_pri_pro), 0, 0);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#ffff2f2f"));
                    ds.setUnderlineText(false);
                }
            };

            // The spans use fixed character offsets into the string resource, six characters each
            // with the end excluded (58 to 63, 65 to 70). If the text or a translation changes
            // length, these numbers must move with it, or setSpan fails when an offset passes the
            // end.
            guidTip.setSpan(clickableSpan1, 58, 64, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            guidTip.setSpan(clickableSpan2, 65, 71, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //开启点击事件
            tvGuidPage.setMovementMethod(LinkMovementMethod.getInstance());
            //设置文本
            tvGuidPage.setText(guidTip);

            TextView tvAgreeTwo = (TextView) useinfo_protect_comfirm.findViewById(R.id.tv_agree_two);
            TextView tvDisagreeTwo = (TextView) useinfo_protect_comfirm.findViewById(R.id.tv_disagree_two);
            // 弹2次同意
            tvAgreeTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertDialog2 != null && alertDialog2.get() != null) {
                        alertDialog2.get().dismiss();
                    }
                    {/**记录已经点击过同意开始页面*/
                        // Same steps as the first dialog's agree button, so both routes leave
                        // identical state behind.
                        PreferencesUtil.putBoolean(baseView.getActivity(), "already_agree_page", true);
                        EventBus.getDefault().post(new SDKEventBusMsgInfo(SDKEventBusMsgType.AGREE_PRIVACY_POLICY));
                        SolrarenSDKEvents.logCustomEvent("app_guid_page_select", new HashMap() {
                            {
                                put("result", "1");
                            }
                        });
                    }
                    // 告诉外部用户已经同意
                    UIListener callBack = baseView.uiListener;
                    if (callBack != null) {
                        callBack.onCallBack(UIListener.CallBackType.GuidAgree, "");
                    }
                    if (commonListener != null) {
                        commonListener.success(null);
                    }
                }
            });
            // 弹2次不同意
            tvDisagreeTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The refusal is logged before the app is closed, since nothing can run after
                    // forceCloseApp.
                    SolrarenSDKEvents.logCustomEvent("app_guid_page_select", new HashMap() {
                        {
                            put("result", "0");
                        }
                    });
                    if (alertDialog2 != null && alertDialog2.get() != null) {
                        alertDialog2.get().dismiss();
                    }
                    // Refusing twice closes the app, and neither listener is ever called on this
                    // path.
                    AppUtils.forceCloseApp(baseView.getActivity());
                }
            });
            // 先取出原来的布局参数，方向变化时调整大小
            ViewGroup.LayoutParams protectLayoutParams = ll_useinfo_protect.getLayoutParams();
            ViewGroup.LayoutParams confirmLayoutParams = ll_useinfo_protect_confirm.getLayoutParams();

            // Landscape uses wider, shorter boxes (460x280 and 350x230 dp); portrait uses 310x437
            // and 310x230 dp, converted to pixels by dip2px.
            baseView.configurationChange(new ViewConfigurationChange() {
                @Override
                public void landscape() {
                    protectLayoutParams.width = ViewUtils.dip2px(baseView.getActivity(), 460);
                    protectLayoutParams.height = ViewUtils.dip2px(baseView.getActivity(), 280);
                    confirmLayoutParams.width = ViewUtils.dip2px(baseView.getActivity(), 350);
                    confirmLayoutParams.height = ViewUtils.dip2px(baseView.getActivity(), 230);
                    ll_useinfo_protect.setLayoutParams(protectLayoutParams);
                    ll_useinfo_protect_confirm.setLayoutParams(confirmLayoutParams);
                }

                @Override
                public void portrait() {
                    protectLayoutParams.width = ViewUtils.dip2px(baseView.getActivity(), 310);
                    protectLayoutParams.height = ViewUtils.dip2px(baseView.getActivity(), 437);
                    confirmLayoutParams.width = ViewUtils.dip2px(baseView.getActivity(), 310);
                    confirmLayoutParams.height = ViewUtils.dip2px(baseView.getActivity(), 230);
                    ll_useinfo_protect.setLayoutParams(protectLayoutParams);
                    ll_useinfo_protect_confirm.setLayoutParams(confirmLayoutParams);
                }
            });

            // The first dialog is shown only after all of its views and listeners are wired.
            alertDialog1 = new WeakReference<>(ViewUtil.addDialog(view, baseView.getTopActivity()));
        } else {
            // 告诉外部用户已经同意
            UIListener callBack = baseView.uiListener;
            if (callBack != null) {
                callBack.onCallBack(UIListener.CallBackType.GuidAgree, "");
            }
            if (commonListener != null) {
                commonListener.success(null);
            }
        }
    }

    /**
     * 带防抖功能的{@link ClickableSpan}
     */
    abstract class OnClickableSpanClickListener extends ClickableSpan {

        /**
         * 2次点击 button 的时间间隔
         */
        private static final int SKIP_DURATION = 500;

        /**
         * Starts at 0, so the first click always passes the interval check.
         */
        private long mLastClickTime;

        @Override
        public void onClick(View widget) {
            // A click counts only when more than SKIP_DURATION ms have passed since the last
            // accepted one. For example, accepted at t=1000, a click at t=1300 is dropped (300 is
            // not > 500), and one at t=1501 goes through. The time is stored after onThrottleClick
            // returns, so a slow handler moves the window later.
            if ((System.currentTimeMillis() - mLastClickTime) > SKIP_DURATION) {
                onThrottleClick(widget);
                mLastClickTime = System.currentTimeMillis();
            } else {
                LogUtil.e("ui", "OnThrottleClickListener: 重复点击");
            }
        }

        /**
         * 点击回调
         */
        protected abstract void onThrottleClick(View v);
    }
}
