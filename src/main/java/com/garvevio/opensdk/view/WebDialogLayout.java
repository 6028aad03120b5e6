/*
 * Builds the dialog's view tree in code and hands out its parts through getters, so the dialog can
 * wire loading, error, retry, close and back behaviour. The children sit in a FrameLayout, so the
 * order of the addView calls decides what is drawn on top. The WebView is at the bottom, then the
 * progress bar, then the error panel, with the two buttons above all.
 */
package com.garvevio.opensdk.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvevio.opensdk.PaymentParams;

/**
 * The web dialog's layout, built in code: the WebView filling the dialog, a progress bar, an error
 * panel with a retry button, a close button at the top right and, on pages other than payment, a
 * back button at the top left.
 */
public class WebDialogLayout extends FrameLayout {

    private final WebView webView;
    private final ProgressBar pbBar;
    private final LinearLayout layoutError;
    private final TextView tvError;
    private final Button btnRetry;
    private final CloseButtonView close;
    private final TextView backView;

    public WebDialogLayout(Context context, boolean isPaymentView) {
        super(context);
        // The density is rounded to a whole number and used as the dp multiplier. At density 1.5
        // it becomes 2, so 32 * dp is 64 px rather than 48.
        int dp = Math.round(context.getResources().getDisplayMetrics().density);

        webView = new WebView(context);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        pbBar = new ProgressBar(context);
        addView(pbBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        layoutError = new LinearLayout(context);
        layoutError.setOrientation(LinearLayout.VERTICAL);
        layoutError.setGravity(Gravity.CENTER);
        layoutError.setBackgroundColor(Color.WHITE);
        layoutError.setPadding(24 * dp, 24 * dp, 24 * dp, 24 * dp);
        tvError = new TextView(context);
        tvError.setGravity(Gravity.CENTER);
        // The error panel starts hidden with the network-error text; the caller shows it and can
        // replace the text through getTvError.
        tvError.setText(PaymentParams.MSG_NETWORK_ERROR);
        layoutError.addView(tvError);
        btnRetry = new Button(context);
        btnRetry.setText(PaymentParams.MSG_RETRY);
        layoutError.addView(btnRetry);
        layoutError.setVisibility(View.GONE);
        addView(layoutError, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        close = new CloseButtonView(context);
        // A 32dp square pinned to the top-right corner, 12dp from the top and end edges.
        LayoutParams closeParams = new LayoutParams(32 * dp, 32 * dp, Gravity.TOP | Gravity.END);
        closeParams.setMargins(0, 12 * dp, 12 * dp, 0);
        addView(close, closeParams);

        backView = new TextView(context);
        backView.setText("<");
        backView.setTextColor(Color.WHITE);
        backView.setTextSize(24);
        backView.setPadding(12 * dp, 8 * dp, 12 * dp, 8 * dp);
        // Back visibility is chosen once here from isPaymentView; any later change goes through
        // getBackView.
        backView.setVisibility(isPaymentView ? View.GONE : View.VISIBLE);
        addView(backView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    public View getRootLayout() {
        // Returns the layout itself, which is the root of the dialog's content.
        return this;
    }

    public WebView getWebView() {
        return webView;
    }

    public View getPbBar() {
        return pbBar;
    }

    public View getLayoutError() {
        return layoutError;
    }

    public Button getBtnRetry() {
        return btnRetry;
    }

    public TextView getTvError() {
        return tvError;
    }

    public CloseButtonView getClose() {
        return close;
    }

    public View getBackView() {
        return backView;
    }
}
