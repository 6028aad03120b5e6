/*
 * Builds and shows a payment-method picker overlay from a ShowPayMethodListUIInfo: one row per
 * method, the first row preselected into selectedMethod, a header line with the selected method's
 * rebate, and the order's formatted price. Tapping a row moves the check mark and rewrites the
 * header. Confirm hands the order id and selectedMethod to the info's action, close reports a
 * cancel error, and both remove the overlay. Rebate buttons on non-native rows open a popup,
 * rebateDetailView, placed just above the tapped button, and an icon at the end of each rebate
 * text opens a rule dialog. Every click wired through ToastViewMiss first removes that popup, so
 * an open popup closes before the click is handled.
 */
package com.valderia.ui.oversea;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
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

import com.valderia.core.utils.text.StringUtil;
import com.valderia.core.utils.ui.ViewUtils;
import com.valderia.core.utils.view.UrlImageView;
import com.valderia.ui.BaseView;
import com.valderia.ui.R;
import com.valderia.ui.inner.BaseViewHolder;
import com.valderia.ui.utils.MyScrollView;
import com.valderia.ui.utils.ViewUtil;
import com.solraren.core.SolrarenSDKEvents;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.event_bus.ShowPayMethodListUIInfo;
import com.solraren.sdk.purchase.SolrarenSDKPaymentMethods;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

//已废弃
@Deprecated
public class PayMethodListUIV2 extends BaseViewHolder {
    /**
     * Popup showing a method's rebate details. It is inflated anew on every showPayMethodListUI
     * call and shared with ToastViewMiss and the scroll listener, which both remove it by calling
     * baseView.removeView.
     */
    private View rebateDetailView;
    /**
     * Method the confirm button reports. It is set to the first row while the list is built and
     * replaced whenever a row is tapped.
     */
    public SolrarenSDKPaymentMethods selectedMethod;
    public PayMethodListUIV2(BaseView baseView) {
        super(baseView);
    }

    /**
     * Inflates the overlay and wires its listeners, then builds rows in list order before
     * attaching the overlay to baseView and logging the view event. The listeners capture the
     * local views, so each call works on its own set of views.
     */
    public void showPayMethodListUI(ShowPayMethodListUIInfo payMethodListUIInfo){
        View paymentListView = View.inflate(baseView.getActivity(), R.layout.paymentinfo_230817, null);
        RelativeLayout paymentInfoRl = (RelativeLayout) paymentListView.findViewById(R.id.paymentinfo_rl0);
        LinearLayout methodListLayout = (LinearLayout) paymentListView.findViewById(R.id.ui2_payment_list_info_ll0);
        LinearLayout showMoreLayout = (LinearLayout) paymentListView.findViewById(R.id.ui2_payment_list_info_ll1);
        ImageView closeImage = (ImageView) paymentListView.findViewById(R.id.ui2_payment_list_info_iv0);
        TextView priceText = (TextView) paymentListView.findViewById(R.id.ui2_payment_list_info_tv2);
        LinearLayout confirmButton = (LinearLayout) paymentListView.findViewById(R.id.paymentinfo_ll0);
        TextView rebatePercentText = (TextView) paymentListView.findViewById(R.id.paymentinfo_tv2);
        MyScrollView methodScroll = (MyScrollView) paymentListView.findViewById(R.id.ui2_payment_list_sl0);
        TextView detailRebateText = (TextView) paymentListView.findViewById(R.id.paymentinfo_tv1);
        // The rule dialog is inflated once per call and reused: every row's icon span writes its
        // own explanation into tipContentText before adding the dialog, and the dialog's button
        // removes it again.
        View rebateRuleView = View.inflate(baseView.getActivity(), R.layout.rebate_rule, null);
        TextView tipContentText = (TextView) rebateRuleView.findViewById(R.id.tv_tip_content);
        Button confirmRuleButton = (Button) rebateRuleView.findViewById(R.id.btn_confirm);
        rebateDetailView = View.inflate(baseView.getActivity(), R.layout.rebate_detail, null);
        TextView rebateDetailText = (TextView) rebateDetailView.findViewById(R.id.item_rebate_tv0);
        // Closes the rule dialog only; the picker and any rebate popup stay as they are.
        confirmRuleButton.setOnClickListener(v -> {
            baseView.removeView(rebateRuleView);
            SolrarenSDKEvents.logCustomEvent("click_got_rule",null);
        });
        // The dismiss body is empty, so a tap on the panel background only closes an open rebate
        // popup.
        paymentInfoRl.setOnClickListener(new ToastViewMiss() {
            @Override
            protected void dismissClick(View v) {
            }
        });
        closeImage.setOnClickListener(new ToastViewMiss() {
            @Override
            protected void dismissClick(View v) {
                SolrarenSDKEvents.logCustomEvent("payments_center_closed",null);
                // The caller receives the cancel as an error with a fixed code, domain and
                // message, not as a silent close.
                payMethodListUIInfo.getAction().onCancel(SolrarenSDKError.newBuilder(10069).setErrorDomain("SDKErrorDomainSDKClient").setClientMessage("User canceled payment").build());
                baseView.removeView(paymentListView);
            }
        });
        // Logs the chosen method's type, then passes the order id and selectedMethod to the
        // caller. The overlay is removed only after the callback returns.
        confirmButton.setOnClickListener(new ToastViewMiss() {
            @Override
            protected void dismissClick(View v) {
                SolrarenSDKEvents.logCustomEvent("payments_center_confirm", new HashMap<String, String>() {
                    {
                        put("payment_method", selectedMethod.getType());
                    }
                });
                payMethodListUIInfo.getAction().onItemClick(payMethodListUIInfo.getSdkOrderId(), selectedMethod);
                baseView.removeView(paymentListView);
            }
        });

        List<SolrarenSDKPaymentMethods> listSolrarenSDKPaymentMethods = payMethodListUIInfo.getListSolrarenSDKPaymentMethods();
        String formattedPrice = payMethodListUIInfo.getDetails().getFormattedPrice();
        int listSize = listSolrarenSDKPaymentMethods.size();

        // Scrolling stays off until the user taps "show more", so the list first appears at its
        // layout height.
        methodScroll.setScroll(false);

        // Only lists longer than four methods get the "show more" control. With five methods it is
        // shown; with four or none it stays gone.
        if (listSize > 4) {
            showMoreLayout.setVisibility(View.VISIBLE);
        } else {
            showMoreLayout.setVisibility(View.GONE);
        }

        // Expanding fixes the scroll area at 300dp in portrait or 220dp in landscape, hides the
        // control and enables scrolling. Any later scroll then closes the rebate popup, which was
        // placed at the button's old screen position.
        showMoreLayout.setOnClickListener(new ToastViewMiss() {
            @Override
            protected void dismissClick(View v) {
                ViewGroup.LayoutParams layoutParams = methodScroll.getLayoutParams();
                if (PayMethodListUIV2.this.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    layoutParams.height = ViewUtils.dip2px(baseView.getActivity(), 300);
                } else {
                    layoutParams.height = ViewUtils.dip2px(baseView.getActivity(), 220);
                }
                methodScroll.setLayoutParams(layoutParams);
                showMoreLayout.setVisibility(View.GONE);
                methodScroll.setScroll(true);
                methodScroll.setOnScrollListener(new MyScrollView.OnScrollListener() {
                    @Override
                    public void onScroll() {
                        baseView.removeView(rebateDetailView);
                    }
                });
            }
        });

        // One row per method. An empty list adds no rows and leaves the header rebate views in
        // their layout state.
        for (int i = 0; i < listSize; i++) {
            final SolrarenSDKPaymentMethods method = listSolrarenSDKPaymentMethods.get(i);
            // The spannable is built once per method and shared by the rebate popup, the header
            // text and the row click, which all decorate its last character.
            SpannableString s = new SpannableString(method.getRebate_details());
            // Tapping the trailing icon logs the tap and opens the rule dialog filled with this
            // method's explanation. A blank explanation opens nothing.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    SolrarenSDKEvents.logCustomEvent("click_rebate_qm",null);
                    if(!StringUtil.isBlank(method.getRebate_explanation())){
                        tipContentText.setText(method.getRebate_explanation());
                        baseView.addView(rebateRuleView);
                        SolrarenSDKEvents.logCustomEvent("show_rebate_rule",null);
                    }
                }
            };
            View itemView;
            // The two native store types use a plain row layout with no rebate button; every other
            // type gets the rebate layout.
            if (method.getType().equals("GOOGLE_PLAY_STORE")) {
                itemView = View.inflate(baseView.getActivity(), R.layout.ui2_payment_list_item_native_230817, null);
            } else if (method.getType().equals("HUAWEI_IAP")) {
                itemView = View.inflate(baseView.getActivity(), R.layout.ui2_payment_list_item_native_230817, null);
            } else {
                itemView = View.inflate(baseView.getActivity(), R.layout.ui2_payment_list_item_rebate_230817, null);
                Button rebateButton = (Button) itemView.findViewById(R.id.item_rebate_btn0);
                // A blank rebate percent hides the button. Otherwise the button reads "+" +
                // percent + " >", so a percent of "5%" gives "+5% >". The popup listener is
                // attached only when rebate details also exist, so without details a tap on the
                // button runs no handler here.
                if (StringUtil.isBlank(method.getRebate_percent())) {
                    rebateButton.setVisibility(View.GONE);
                } else {
                    rebateButton.setVisibility(View.VISIBLE);
                    rebateButton.setText("+" + method.getRebate_percent() + " >");

                    if(!StringUtil.isBlank(method.getRebate_details())){
                        ToastViewMiss rebateClick = new ToastViewMiss() {
                            @Override
                            protected void dismissClick(View v) {
                                SolrarenSDKEvents.logCustomEvent("click_rebate_tag",null);
                                // The last character of the details text is drawn as a 12dp white
                                // icon and made clickable. Because the spans cover only that
                                // character, the rest of the text is not a link.
                                Drawable drawable = baseView.getActivity().getResources().getDrawable(R.drawable.icon_about_white);
                                drawable.setBounds(0, 0, ViewUtil.dp2px(baseView.getActivity(), 12), ViewUtil.dp2px(baseView.getActivity(), 12));
                                ImageSpan imageSpan = new ImageSpan(drawable);
                                s.setSpan(imageSpan, s.length() - 1, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                s.setSpan(clickableSpan, s.length() - 1, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                // LinkMovementMethod lets the ClickableSpan receive taps, and the
                                // transparent highlight keeps the tapped span from being tinted.
                                rebateDetailText.setMovementMethod(LinkMovementMethod.getInstance());
                                rebateDetailText.setText(s);
                                rebateDetailText.setHighlightColor(getActivity().getResources().getColor(android.R.color.transparent));

                                // The popup is aligned to the overlay's bottom and placed from the
                                // button's screen position, with bottomMargin = screen height −
                                // button top + offset. In portrait, with a height of 2000px, a
                                // button top at 1500px and 30dp = 90px at density 3, bottomMargin
                                // is 590px. leftMargin = x − 60dp, so x = 800px gives 620px.
                                int[] coordinates = new int[2];
                                rebateButton.getLocationOnScreen(coordinates);
                                int horizontalCoordinate = coordinates[0];
                                int verticalCoordinate = coordinates[1];
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                                WindowManager wm = baseView.getActivity().getWindowManager();
                                DisplayMetrics dm = new DisplayMetrics();
                                wm.getDefaultDisplay().getMetrics(dm);
                                int height = dm.heightPixels;

                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    layoutParams.leftMargin = horizontalCoordinate - ViewUtil.dp2px(baseView.getActivity(), 60);
                                    layoutParams.bottomMargin = height - verticalCoordinate + ViewUtil.dp2px(baseView.getActivity(), 30);
                                } else {
                                    layoutParams.leftMargin = horizontalCoordinate - ViewUtil.dp2px(baseView.getActivity(), 80);
                                    // Landscape subtracts 20dp instead of adding 30dp, which
                                    // lowers the popup relative to the button's top rather than
                                    // raising it, and it shifts the popup left by 80dp.
                                    layoutParams.bottomMargin = height - verticalCoordinate - ViewUtil.dp2px(baseView.getActivity(), 20);
                                }
                                ((RelativeLayout) paymentListView).addView(rebateDetailView, layoutParams);
                            }
                        };
                        rebateButton.setOnClickListener(rebateClick);
                    }
                }
            }
            UrlImageView methodIcon = (UrlImageView) itemView.findViewById(R.id.ui2_payment_list_item_uiv0);
            TextView methodNameText = (TextView) itemView.findViewById(R.id.ui2_payment_list_item_tv0);
            TextView methodDescText = (TextView) itemView.findViewById(R.id.ui2_payment_list_item_tv1);
            ImageView methodCheckedImg = (ImageView) itemView.findViewById(R.id.ui2_payment_list_item_iv0);

            priceText.setText(formattedPrice);
            methodIcon.setImageURLByPlaceholder(method.getIcon());
            // Strips a rebate suffix of the form "(+N%)" from the display name. For example,
            // "Wallet (+5%)" splits into ["Wallet "], and that first piece becomes the row title.
            // A name without such a suffix is shown whole.
            Pattern pattern = Pattern.compile("\\(\\+\\d+%\\)");
            String[] middleString = pattern.split(method.getDisplayName());
            methodNameText.setText(middleString[0]);
            // The description line collapses when blank, so the row keeps only its title.
            if (StringUtil.isBlank(method.getDescription())) {
                methodDescText.setVisibility(View.GONE);
            } else {
                methodDescText.setText(method.getDescription());
                methodDescText.setVisibility(View.VISIBLE);
            }

            LinearLayout.LayoutParams itemLayoutParams;
            // Portrait rows have a fixed 55dp height; landscape rows wrap their content.
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtil.dp2px(getActivity(), 55));
            } else {
                itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }

            final LinearLayout listLayout = methodListLayout;
            // Only the first row is preselected: it sets selectedMethod, gets the xz mark and
            // fills the header with the percent plus the localized rebate string. Other rows get
            // wxz. A blank percent hides the percent text. Blank details make the detail text
            // invisible, which keeps its space in the layout.
            if (i == 0) {
                if (!StringUtil.isBlank(method.getRebate_percent())) {
                    rebatePercentText.setText("+" + method.getRebate_percent() + " " + getActivity().getString(R.string.uicore_Rebate));
                    rebatePercentText.setVisibility(View.VISIBLE);
                    if(!StringUtil.isBlank(method.getRebate_details())){
                        Drawable drawable = baseView.getActivity().getResources().getDrawable(R.drawable.icon_about_red);
                        drawable.setBounds(0, 0, ViewUtil.dp2px(baseView.getActivity(), 12), ViewUtil.dp2px(baseView.getActivity(), 12));
                        ImageSpan imageSpan = new ImageSpan(drawable);
                        s.setSpan(imageSpan, s.length() - 1, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        s.setSpan(clickableSpan, s.length() - 1, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        detailRebateText.setMovementMethod(LinkMovementMethod.getInstance());
                        detailRebateText.setText(s);
                        detailRebateText.setHighlightColor(getActivity().getResources().getColor(android.R.color.transparent));
                        detailRebateText.setVisibility(View.VISIBLE);
                    }else {
                        detailRebateText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    rebatePercentText.setVisibility(View.GONE);
                    detailRebateText.setVisibility(View.INVISIBLE);
                }
                selectedMethod = method;
                methodCheckedImg.setImageResource(R.drawable.xz);
                listLayout.addView(itemView, 0, itemLayoutParams);

            } else {
                methodCheckedImg.setImageResource(R.drawable.wxz);
                listLayout.addView(itemView, itemLayoutParams);
            }
            // A row tap first resets every row's mark to wxz, then marks this row xz and points
            // selectedMethod at its method, so exactly one row carries the xz mark.
            itemView.setOnClickListener(new ToastViewMiss() {
                @Override
                protected void dismissClick(View v) {
                    for (int j = 0; j < listLayout.getChildCount(); j++) {
                        View childAt = listLayout.getChildAt(j);
                        ImageView iv = (ImageView) childAt.findViewById(R.id.ui2_payment_list_item_iv0);
                        iv.setImageResource(R.drawable.wxz);
                    }
                    selectedMethod = method;
                    methodCheckedImg.setImageResource(R.drawable.xz);
                    // The header is rewritten for the tapped method the same way as for the first
                    // row, with the red icon on the details text.
                    if (!StringUtil.isBlank(method.getRebate_percent())) {
                        rebatePercentText.setText("+" + method.getRebate_percent() + " Rebate");
                        rebatePercentText.setVisibility(View.VISIBLE);
                        if(!StringUtil.isBlank(method.getRebate_details())){
                            Drawable drawable = baseView.getActivity().getResources().getDrawable(R.drawable.icon_about_red);
                            drawable.setBounds(0, 0, ViewUtil.dp2px(baseView.getActivity(), 12), ViewUtil.dp2px(baseView.getActivity(), 12));
                            ImageSpan imageSpan = new ImageSpan(drawable);
                            s.setSpan(imageSpan, s.length() - 1, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            s.setSpan(clickableSpan, s.length() - 1, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            detailRebateText.setMovementMethod(LinkMovementMethod.getInstance());
                            detailRebateText.setText(s);
                            detailRebateText.setHighlightColor(getActivity().getResources().getColor(android.R.color.transparent));
                            detailRebateText.setVisibility(View.VISIBLE);
                        }else {
                            detailRebateText.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        rebatePercentText.setVisibility(View.GONE);
                        detailRebateText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
        // The overlay is attached only after every row is built, and the view event is then logged
        // with the order's item ID.
        baseView.addView(paymentListView);
        SolrarenSDKEvents.logCustomEvent("payments_center_view", new HashMap<String, String>() {
            {
                put("items", payMethodListUIInfo.getDetails().getItemID());
            }
        });
    }

    /**
     * Click wrapper used by the overlay's buttons, rows and background. onClick removes the rebate
     * popup through baseView before delegating to dismissClick, and the subclasses here implement
     * only dismissClick.
     */
    private abstract class ToastViewMiss implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            baseView.removeView(rebateDetailView);
            dismissClick(v);
        }
        protected abstract void dismissClick( View v);
    }
}
