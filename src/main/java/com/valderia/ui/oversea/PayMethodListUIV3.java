/*
 * Shows a modal list of payment methods for a pending purchase, lets the user pick one, and
 * reports either the pick or a cancellation through the action carried by the
 * ShowPayMethodListUIInfo. start() puts the caller's BaseView and that info into static fields and
 * launches the activity. onCreate builds every row from the info, and onResume asks the server
 * again for the e-point balance whenever an EPOINT_PAY method is offered. The first method is
 * preselected. Tapping a row moves the selection marker, updates the rebate summary and the price
 * on the pay button, and sets selectedMethod, which the pay button hands onward. Rebate tips are
 * overlays added to the root RelativeLayout, and every ToastViewMiss handler first removes the
 * rebate-detail overlay before doing its own work.
 */
package com.valderia.ui.oversea;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.core.utils.ui.ViewUtils;
import com.valderia.core.utils.view.UrlImageView;
import com.valderia.ui.BaseView;
import com.valderia.ui.R;
import com.valderia.ui.utils.MyScrollView;
import com.valderia.ui.utils.ViewUtil;
import com.solraren.core.SolrarenSDKCallback;
import com.solraren.core.SolrarenSDKEvents;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.base.BaseMaskActivity;
import com.solraren.sdk.commond.task.CmdGetEpointBalance;
import com.solraren.sdk.event_bus.ShowPayMethodListUIInfo;
import com.solraren.sdk.purchase.SolrarenSDKPaymentMethods;
import com.solraren.sdk.purchase.web.WebViewActivity;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 支付方式列表
 */
public class PayMethodListUIV3 extends BaseMaskActivity {

    /**
     * Layout resource for this screen; each findViewById in showPayMethodListUI expects its views
     * to come from it.
     */
    @Override
    public int getLayoutId() {
        return R.layout.paymentinfo_230817;
    }

    /**
     * Back is handled exactly like the close button: it logs the close event, reports a
     * cancellation with error code 10069 to the caller's action, and only then lets the activity
     * finish.
     */
    @Override
    public void onBackPressed() {
        SolrarenSDKEvents.logCustomEvent("payments_center_closed", null);
        payMethodListUIInfo.getAction().onCancel(SolrarenSDKError.newBuilder(10069).setErrorDomain("SDKErrorDomainSDKClient").setClientMessage(getString(R.string.uicore_User_canceled_payment)).build());
        super.onBackPressed();
    }

    /**
     * These are static so that start(), which runs before any instance exists, can pass objects
     * that are not put in the Intent. Every instance reads them until onDestroy clears them.
     */
    private static BaseView baseView;
    private static ShowPayMethodListUIInfo payMethodListUIInfo;

    /**
     * Must run before the activity is created, because both the startedInfo initializer and
     * onCreate read the static fields set here. The activity is launched from the caller's own
     * activity.
     */
    public static void start(final BaseView baseView, ShowPayMethodListUIInfo payMethodListUIInfo) {
        PayMethodListUIV3.baseView = baseView;
        PayMethodListUIV3.payMethodListUIInfo = payMethodListUIInfo;
        Intent intent = new Intent(PayMethodListUIV3.baseView.getActivity(), PayMethodListUIV3.class);
        PayMethodListUIV3.baseView.getActivity().startActivity(intent);
    }

    /**
     * Builds the whole list once per instance. An instance recreated after a configuration change
     * rebuilds the list from the same static info, which onDestroy kept for that case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPayMethodListUI();
    }

    // What start() handed this instance; a later start() may have replaced the static fields.
    private final ShowPayMethodListUIInfo startedInfo = payMethodListUIInfo;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared here so the next start() supplies fresh objects, unless the activity is recreated
        // (rotation) or another start() already supplied them.
        if (!isChangingConfigurations() && payMethodListUIInfo == startedInfo) {
            baseView = null;
            payMethodListUIInfo = null;
        }
    }

    /**
     * Both values are counted in e-points. They are first filled from the EPOINT_PAY method while
     * rows are built, and the balance is refreshed by onResume. The pay button compares them: with
     * a balance of 80 and a price of 100, it shows the insufficient-balance toast and reports
     * nothing.
     */
    private int epointBalance;
    private int epointPrice;
    /**
     * Recharge target taken from the EPOINT_PAY method. A webViewMode of "1" opens the link in the
     * in-app WebViewActivity; any other value, null included, hands it to an external activity.
     */
    private String rechargeUrl;
    private String webViewMode;

    /**
     * Runs on every resume, including the return from the recharge page, so the displayed balance
     * picks up a top-up. The loop only detects whether any EPOINT_PAY method is present.
     */
    @Override
    protected void onResume() {
        super.onResume();
        boolean isEpointMethod = false;
        for (SolrarenSDKPaymentMethods method : payMethodListUIInfo.getListSolrarenSDKPaymentMethods()) {
            if ("EPOINT_PAY".equals(method.getType())) {
                isEpointMethod = true;
            }
        }
        if (isEpointMethod) {
            // The answer may come after onDestroy has cleared the static field.
            final BaseView baseView = PayMethodListUIV3.baseView;
            // The loading view is shown before the request and removed in both callbacks, so it
            // never outlives the answer.
            baseView.addLoadingView(this);
            CmdGetEpointBalance cmdGetEpointBalance = new CmdGetEpointBalance();
            cmdGetEpointBalance.getEpointBalance(new SolrarenSDKCallback<Integer>() {
                @Override
                public void failure(SolrarenSDKError error) {
                    baseView.removeLoadingView(PayMethodListUIV3.this);
                    baseView.SDKErrorToast(error);
                }

                @Override
                public void success(Integer epointBalanceData) {
                    baseView.removeLoadingView(PayMethodListUIV3.this);
                    // The field is written before the UI update is posted, so a pay tap that
                    // follows sees the fresh balance. The text view is only touched on the main
                    // thread.
                    epointBalance = epointBalanceData;
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (paymentinfo_epoint_tv0 != null) {
                                paymentinfo_epoint_tv0.setText(String.format("%s: %d", getString(R.string.uicore_Current_Balance), epointBalance));
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * A single tip view is reused for every row. Its text view is refilled with the tapped row's
     * details each time it is shown.
     */
    private View rebateDetailView;
    private TextView paymentinfo_epoint_tv0;
    /**
     * Set to the first row while the list is built, and replaced by each row tap. The pay button
     * reports whatever it holds when tapped.
     */
    public SolrarenSDKPaymentMethods selectedMethod;

    /**
     * Wires the static controls, then adds one row per payment method in list order, preselecting
     * the first one. Finally it sets up the recharge link and logs the view event. It keeps
     * references to views that the click handlers use later.
     */
    public void showPayMethodListUI() {
        //payment container
        final RelativeLayout paymentinfo_rl0 = (RelativeLayout) findViewById(R.id.paymentinfo_rl0);
        final LinearLayout ui2_payment_list_info_ll0 = (LinearLayout) findViewById(R.id.ui2_payment_list_info_ll0);
        final LinearLayout ui2_payment_list_info_ll1 = (LinearLayout) findViewById(R.id.ui2_payment_list_info_ll1);
        final View ui2_payment_list_info_iv0 = findViewById(R.id.ui2_payment_list_info_iv0);
        final TextView ui2_payment_list_info_tv2 = (TextView) findViewById(R.id.ui2_payment_list_info_tv2);
        final LinearLayout paymentinfo_ll0 = (LinearLayout) findViewById(R.id.paymentinfo_ll0);
        final TextView paymentinfo_tv2 = (TextView) findViewById(R.id.paymentinfo_tv2);
        final MyScrollView ui2_payment_list_sl0 = (MyScrollView) findViewById(R.id.ui2_payment_list_sl0);
        final TextView paymentinfo_tv1 = (TextView) findViewById(R.id.paymentinfo_tv1);
        paymentinfo_epoint_tv0 = (TextView) findViewById(R.id.paymentinfo_epoint_tv0);
        final LinearLayout paymentinfo_epoint_ll0 = (LinearLayout) findViewById(R.id.paymentinfo_epoint_ll0);
        final ImageView paymentinfo_epoint_iv0 = (ImageView) findViewById(R.id.paymentinfo_epoint_iv0);


        //关于返利提示
        final View rebateRuleView = View.inflate(this, R.layout.rebate_rule, null);
        final TextView tv_tip_content = rebateRuleView.findViewById(R.id.tv_tip_content);
        Button btn_confirm = rebateRuleView.findViewById(R.id.btn_confirm);

        rebateDetailView = View.inflate(this, R.layout.rebate_detail, null);
        final TextView item_rebate_tv0 = rebateDetailView.findViewById(R.id.item_rebate_tv0);
        btn_confirm.setOnClickListener(v -> {
            paymentinfo_rl0.removeView(rebateRuleView);
            SolrarenSDKEvents.logCustomEvent("click_got_rule", null);

        });

        //没有支付按钮不让点背后，不让关闭
        paymentinfo_rl0.setOnClickListener(new ToastViewMiss() {
            @Override
            protected void dismissClick(View view) {
            }
        });

        // Same cancellation as the back key: error 10069 with the user-canceled message, followed
        // by finish().
        ui2_payment_list_info_iv0.setOnClickListener(new ToastViewMiss() {//关闭按钮点击事件
            @Override
            protected void dismissClick(View view) {
                SolrarenSDKEvents.logCustomEvent("payments_center_closed", null);
                payMethodListUIInfo.getAction().onCancel(SolrarenSDKError.newBuilder(10069).setErrorDomain("SDKErrorDomainSDKClient").setClientMessage(getString(R.string.uicore_User_canceled_payment)).build());
                finish();
            }
        });

        //支付按钮点击事件
        paymentinfo_ll0.setOnClickListener(new ToastViewMiss() {
            @Override
            protected void dismissClick(View view) {

                // Only the EPOINT_PAY method is checked against the balance. Other methods go
                // straight through to the action.
                if ("EPOINT_PAY".equals(selectedMethod.getType()) && epointBalance < epointPrice) {
                    baseView.showToastViewWithView(getString(R.string.uicore_Epoint_balance_is_insufficient));
                    return;
                }

                SolrarenSDKEvents.logCustomEvent("payments_center_confirm", new HashMap<String, String>() {{
                    put("payment_method", selectedMethod.getType());
                }});
                // Hands the SDK order id and the chosen method to the caller, then closes the
                // screen. No onCancel is sent on this path.
                payMethodListUIInfo.getAction().onItemClick(payMethodListUIInfo.getSdkOrderId(), selectedMethod);
                finish();
            }
        });

        //===================================================================================================
        //payment container
        final List<SolrarenSDKPaymentMethods> listSolrarenSDKPaymentMethods = payMethodListUIInfo.getListSolrarenSDKPaymentMethods();
        // Shown on the pay button for every method except EPOINT_PAY, which shows epointPrice
        // instead.
        final String totalPrice = payMethodListUIInfo.getDetails().getFormattedPrice();
        int size = listSolrarenSDKPaymentMethods.size();
        // Scrolling starts disabled. With five or more methods the "more" control appears; with
        // four or fewer it stays hidden and the list keeps its natural height.
        ui2_payment_list_sl0.setScroll(false);
        //支付方式列表
        if (size > 4) {
            //大于4个显示更多功能
            ui2_payment_list_info_ll1.setVisibility(View.VISIBLE);
        } else {
            //否则不显示更多功能
            ui2_payment_list_info_ll1.setVisibility(View.GONE);
        }
        ui2_payment_list_info_ll1.setOnClickListener(new ToastViewMiss() {
            @Override
            protected void dismissClick(View view) {
                // Pressing "more" fixes the scroll view at 300dp in portrait or 220dp in
                // landscape, hides the control, and turns on scrolling. That is why it can only be
                // pressed once.
                ViewGroup.LayoutParams layoutParams = ui2_payment_list_sl0.getLayoutParams();
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    layoutParams.height = ViewUtils.dip2px(PayMethodListUIV3.this, 300);
                } else {
                    layoutParams.height = ViewUtils.dip2px(PayMethodListUIV3.this, 220);
                }
                ui2_payment_list_sl0.setLayoutParams(layoutParams);
                ui2_payment_list_info_ll1.setVisibility(View.GONE);
                ui2_payment_list_sl0.setScroll(true);

                // The detail tip is placed using screen coordinates, so after a scroll it would no
                // longer sit beside its button; it is removed instead.
                ui2_payment_list_sl0.setOnScrollListener(new MyScrollView.OnScrollListener() {
                    @Override
                    public void onScroll() {
                        //如果滑动了就隐藏提示
                        paymentinfo_rl0.removeView(rebateDetailView);
                    }
                });
            }
        });


        for (int i = 0; i < size; i++) {
            final SolrarenSDKPaymentMethods method = listSolrarenSDKPaymentMethods.get(i);
            // One spannable per method, shared by the rebate button, the preselected header, and
            // the row tap. Each of them attaches spans to its last character before showing it.
            final SpannableString spannableString = new SpannableString(method.getRebate_details());
            //点击返利说明图标时显示返利规则
            final ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    SolrarenSDKEvents.logCustomEvent("click_rebate_qm", null);
                    if (!StringUtil.isBlank(method.getRebate_explanation())) {
                        tv_tip_content.setText(method.getRebate_explanation());
                        paymentinfo_rl0.addView(rebateRuleView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        SolrarenSDKEvents.logCustomEvent("show_rebate_rule", null);
                    }
                }
            };
            View itemView;
            // Store methods of type GOOGLE_PLAY_STORE and HUAWEI_IAP use the native row layout,
            // which has no rebate button. Every other type uses the rebate layout.
            if (method.getType().equals("GOOGLE_PLAY_STORE") || method.getType().equals("HUAWEI_IAP")) {
                itemView = View.inflate(this, R.layout.ui2_payment_list_item_native_230817, null);
            } else {
                //EPOINT_PAY
                if ("EPOINT_PAY".equals(method.getType())) {
                    // If several EPOINT_PAY methods are listed, the last one's values are the ones
                    // kept.
                    epointPrice = method.getEpointPrice();
                    epointBalance = method.getEpointBalance();
                    rechargeUrl = method.getEpointRechargeLink();
                    webViewMode = method.getWebViewMode();
                }

                itemView = View.inflate(this, R.layout.ui2_payment_list_item_rebate_230817, null);

                final Button item_rebate_btn0 = itemView.findViewById(R.id.item_rebate_btn0);
                // The button is shown only when a rebate percent exists; for example, "5%" is
                // shown as "+5% >". It reacts to taps only when rebate details exist too.
                if (StringUtil.isBlank(method.getRebate_percent())) {
                    item_rebate_btn0.setVisibility(View.GONE);
                } else {
                    item_rebate_btn0.setVisibility(View.VISIBLE);
                    item_rebate_btn0.setText("+" + method.getRebate_percent() + " >");
                    if (!StringUtil.isBlank(method.getRebate_details())) {
                        item_rebate_btn0.setOnClickListener(new ToastViewMiss() {
                            @Override
                            protected void dismissClick(View view) {
                                //显示折扣详情

                                SolrarenSDKEvents.logCustomEvent("click_rebate_tag", null);
                                //在spannableString中的文字后面加上一个Drawable(icon)

                                Drawable drawable = getResources().getDrawable(R.drawable.icon_about_white);
                                drawable.setBounds(0, 0, ViewUtil.dp2px(PayMethodListUIV3.this, 12), ViewUtil.dp2px(PayMethodListUIV3.this, 12));


                                ImageSpan span = new ImageSpan(drawable);
                                //.setSpan()方法是把文本和Drawable相链接起来
                                //如果只想把icon放在文字的后面，避免产生多余空格问题,需要在startIndex前面+-1
                                spannableString.setSpan(span, spannableString.length() - 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spannableString.setSpan(clickableSpan, spannableString.length() - 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                //将spannableString加入到textview中
                                item_rebate_tv0.setMovementMethod(LinkMovementMethod.getInstance());

                                item_rebate_tv0.setText(spannableString);
                                item_rebate_tv0.setHighlightColor(getResources().getColor(android.R.color.transparent));

                                int[] location = new int[2];

                                // The tip is anchored to the parent's bottom edge. In portrait its
                                // bottom margin is the screen height minus the button's top y plus
                                // 30dp, so it sits 30dp above the button. For example, with a
                                // height of 2000px, y at 1500 and 30dp at 90px, the margin is 590.
                                item_rebate_btn0.getLocationOnScreen(location);
                                int x = location[0];
                                int y = location[1];
                                // 创建LayoutParams对象，设置margin值
                                RelativeLayout.LayoutParams margin = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                WindowManager windowManager = getWindowManager();
                                DisplayMetrics outMetrics = new DisplayMetrics();
                                windowManager.getDefaultDisplay().getMetrics(outMetrics);
                                int height = outMetrics.heightPixels;
                                margin.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    margin.leftMargin = x - ViewUtil.dp2px(PayMethodListUIV3.this, 60);
                                    margin.bottomMargin = height - y + ViewUtil.dp2px(PayMethodListUIV3.this, 30);
                                } else {
                                    margin.leftMargin = x - ViewUtil.dp2px(PayMethodListUIV3.this, 80);
                                    margin.bottomMargin = height - y - ViewUtil.dp2px(PayMethodListUIV3.this, 20);
                                }
                                // The base onClick already removed this view before dismissClick
                                // ran, so adding it here never attaches it twice.
                                paymentinfo_rl0.addView(rebateDetailView, margin);
                            }
                        });
                    }
                }
            }
            final UrlImageView ui2_payment_list_item_uiv0 = (UrlImageView) itemView.findViewById(R.id.ui2_payment_list_item_uiv0);
            final TextView ui2_payment_list_item_tv0 = (TextView) itemView.findViewById(R.id.ui2_payment_list_item_tv0);
            final TextView ui2_payment_list_item_tv1 = (TextView) itemView.findViewById(R.id.ui2_payment_list_item_tv1);
            final ImageView ui2_payment_list_item_iv0 = (ImageView) itemView.findViewById(R.id.ui2_payment_list_item_iv0);

            //设置图标
            ui2_payment_list_item_uiv0.setImageURLByPlaceholder(method.getIcon());
            // Cuts the name at the first "(+N%)" match and keeps what comes before it. "Card
            // (+10%)" becomes "Card " with its trailing space, and a name without the pattern is
            // kept whole.
            ui2_payment_list_item_tv0.setText(Pattern.compile("\\(\\+\\d+%\\)").split(method.getDisplayName())[0]);

            //支付方式 description 描述
            if (StringUtil.isBlank(method.getDescription())) {
                ui2_payment_list_item_tv1.setVisibility(View.GONE);
            } else {
                ui2_payment_list_item_tv1.setText(method.getDescription());
                ui2_payment_list_item_tv1.setVisibility(View.VISIBLE);
            }

            // Rows are a fixed 55dp high in portrait and wrap their content in landscape.
            LinearLayout.LayoutParams params;
            //竖屏时使用固定高度
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dp2px(PayMethodListUIV3.this, 55));
            } else {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // The first row starts selected, and the header shows its rebate and price. The row
            // tap handler repeats this same header logic, so the two must change together.
            if (i == 0) {
                //默认选中第一个
                if (!StringUtil.isBlank(method.getRebate_percent())) {
                    // For a percent of "5%" and a rebate string of "Rebate", this gives "+5%
                    // Rebate".
                    paymentinfo_tv2.setText(String.format("+%s %s", method.getRebate_percent(), getString(R.string.uicore_Rebate)));
                    paymentinfo_tv2.setVisibility(View.VISIBLE);
                    if (!StringUtil.isBlank(method.getRebate_details())) {

                        //在spannableString中的文字后面加上一个Drawable(icon)

                        Drawable drawable = getResources().getDrawable(R.drawable.icon_about_red);
                        drawable.setBounds(0, 0, ViewUtil.dp2px(PayMethodListUIV3.this, 12), ViewUtil.dp2px(PayMethodListUIV3.this, 12));


                        ImageSpan span = new ImageSpan(drawable);
                        //.setSpan()方法是把文本和Drawable相链接起来
                        //如果只想把icon放在文字的后面，避免产生多余空格问题,需要在startIndex前面+-1
                        spannableString.setSpan(span, spannableString.length() - 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(clickableSpan, spannableString.length() - 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        //将spannableString加入到textview中
                        paymentinfo_tv1.setMovementMethod(LinkMovementMethod.getInstance());
                        paymentinfo_tv1.setText(spannableString);
                        paymentinfo_tv1.setHighlightColor(getResources().getColor(android.R.color.transparent));

                        paymentinfo_tv1.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps the detail line's space, so the header
                        // height does not change from one method to the next.
                        paymentinfo_tv1.setVisibility(View.INVISIBLE);
                    }
                } else {
                    paymentinfo_tv2.setVisibility(View.GONE);
                    paymentinfo_tv1.setVisibility(View.INVISIBLE);
                }
                selectedMethod=method;
                ui2_payment_list_item_iv0.setImageResource(R.drawable.xz);
                ui2_payment_list_info_ll0.addView(itemView, 0, params);
                // The balance shown here comes from the method data. A later onResume answer
                // overwrites it.
                if ("EPOINT_PAY".equals(selectedMethod.getType())) {
                    paymentinfo_epoint_tv0.setText(String.format("%s: %d", getString(R.string.uicore_Current_Balance), epointBalance));
                    paymentinfo_epoint_tv0.setVisibility(View.VISIBLE);
                    ui2_payment_list_info_tv2.setText(String.valueOf(epointPrice));//设置支付按钮上的价格
                    paymentinfo_epoint_iv0.setVisibility(View.VISIBLE);
                    paymentinfo_epoint_ll0.setVisibility(View.VISIBLE);
                } else {
                    paymentinfo_epoint_tv0.setVisibility(View.GONE);
                    ui2_payment_list_info_tv2.setText(totalPrice);//设置支付按钮上的价格
                    paymentinfo_epoint_iv0.setVisibility(View.GONE);
                    paymentinfo_epoint_ll0.setVisibility(View.GONE);
                }
            } else {
                ui2_payment_list_item_iv0.setImageResource(R.drawable.wxz);
                ui2_payment_list_info_ll0.addView(itemView, params);
            }
            // A tap first resets every row's marker to the unselected drawable, then marks this
            // row, stores the method, and refreshes the header and price.
            itemView.setOnClickListener(new ToastViewMiss() {
                @Override
                protected void dismissClick(View view) {
                    // This walks the container's children and expects each one to contain
                    // ui2_payment_list_item_iv0, which both row layouts provide.
                    for (int j = 0; j < ui2_payment_list_info_ll0.getChildCount(); j++) {

                        ((ImageView) ui2_payment_list_info_ll0.getChildAt(j).findViewById(R.id.ui2_payment_list_item_iv0)).setImageResource(R.drawable.wxz);
                    }
                    selectedMethod = method;
                    ui2_payment_list_item_iv0.setImageResource(R.drawable.xz);
                    if (!StringUtil.isBlank(method.getRebate_percent())) {
                        paymentinfo_tv2.setText("+" + method.getRebate_percent() + " " + getString(R.string.uicore_Rebate));
                        paymentinfo_tv2.setVisibility(View.VISIBLE);
                        if (!StringUtil.isBlank(method.getRebate_details())) {
                            //在spannableString中的文字后面加上一个Drawable(icon)

                            Drawable drawable = getResources().getDrawable(R.drawable.icon_about_red);
                            drawable.setBounds(0, 0, ViewUtil.dp2px(PayMethodListUIV3.this, 12), ViewUtil.dp2px(PayMethodListUIV3.this, 12));


                            ImageSpan span = new ImageSpan(drawable);
                            //.setSpan()方法是把文本和Drawable相链接起来
                            //如果只想把icon放在文字的后面，避免产生多余空格问题,需要在startIndex前面+-1
                            spannableString.setSpan(span, spannableString.length() - 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(clickableSpan, spannableString.length() - 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            //将spannableString加入到textview中
                            paymentinfo_tv1.setMovementMethod(LinkMovementMethod.getInstance());
                            paymentinfo_tv1.setText(spannableString);
                            paymentinfo_tv1.setHighlightColor(getResources().getColor(android.R.color.transparent));

                            paymentinfo_tv1.setVisibility(View.VISIBLE);
                        } else {
                            paymentinfo_tv1.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        paymentinfo_tv2.setVisibility(View.GONE);
                        paymentinfo_tv1.setVisibility(View.INVISIBLE);
                    }
                    if ("EPOINT_PAY".equals(selectedMethod.getType())) {
                        paymentinfo_epoint_tv0.setText(getString(R.string.uicore_Current_Balance) + ": " + epointBalance);
                        paymentinfo_epoint_tv0.setVisibility(View.VISIBLE);
                        ui2_payment_list_info_tv2.setText(String.valueOf(epointPrice));//设置支付按钮上的价格
                        paymentinfo_epoint_iv0.setVisibility(View.VISIBLE);
                        paymentinfo_epoint_ll0.setVisibility(View.VISIBLE);
                    } else {
                        paymentinfo_epoint_tv0.setVisibility(View.GONE);
                        ui2_payment_list_info_tv2.setText(totalPrice);//设置支付按钮上的价格
                        paymentinfo_epoint_iv0.setVisibility(View.GONE);
                        paymentinfo_epoint_ll0.setVisibility(View.GONE);
                    }
                }
            });

        }

        // With a blank link, only a toast is shown. Otherwise mode "1" opens the in-app web view,
        // and any other mode sends an ACTION_VIEW intent.
        paymentinfo_epoint_ll0.setOnClickListener(new ToastViewMiss() {
            @Override
            protected void dismissClick(View view) {


                //单笔充值
                if (!StringUtil.isBlank(rechargeUrl)) {
                    if("1".equals(webViewMode)){
                        //1 - 内部浏览器打开
                        WebViewActivity.startActivity(PayMethodListUIV3.this, rechargeUrl);
                    }else{
                        //其他 - 系统浏览器打开
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(rechargeUrl));
                        // startActivity throws ActivityNotFoundException when no activity handles
                        // the intent, so resolveActivity is checked first and a toast is shown
                        // instead.
                        if (getPackageManager().resolveActivity(intent, 0) != null) {//没有安装要跳转的app应用，却调用了这个方法，系统会闪退崩溃
                            PayMethodListUIV3.this.startActivity(intent);
                        } else {
                            baseView.showToastViewWithView(getString(R.string.uicore_rechargeUrl_is_null_please_contact_customer));
                        }
                    }

                    // Logged whenever the link is non-blank, even when no handler was found.
                    SolrarenSDKEvents.logCustomEvent("click_Erecharge", null);
                } else {
                    baseView.showToastViewWithView(getString(R.string.uicore_rechargeUrl_is_null_please_contact_customer));
                }
            }
        });
        // Logged once per build, with the purchased item's ID.
        SolrarenSDKEvents.logCustomEvent("payments_center_view", new HashMap<String, String>() {{
            put("items", payMethodListUIInfo.getDetails().getItemID());
        }});

    }

    /**
     * Base for every click handler here. Each tap first removes the rebate-detail tip from the
     * root, then runs the subclass's dismissClick, so any tap dismisses the tip.
     */
    private abstract class ToastViewMiss implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            //点击任何地方都先移除返利详情提示
            ((RelativeLayout) findViewById(R.id.paymentinfo_rl0)).removeView(rebateDetailView);
            dismissClick(view);
        }

        protected abstract void dismissClick(View view);

    }
}
