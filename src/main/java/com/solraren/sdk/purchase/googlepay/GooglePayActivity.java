/*
 * start stores the listener in a static field and launches the activity with the order and two
 * flags as extras; onCreate reads them back and builds a GoogleNativePaymentV2 around that
 * listener. Every lifecycle callback and activity result is forwarded to the payment object, which
 * calls exit when done; exit clears the listener and finishes the screen.
 */
package com.solraren.sdk.purchase.googlepay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solraren.core.SolrarenSDKEvents;
import com.solraren.core.SolrarenSDKModuleInfo;
import com.solraren.sdk.purchase.BasePayActivity;
import com.solraren.sdk.purchase.func.BasePayManager;
import com.solraren.sdk.purchase.func.PaymentAction;
import com.solraren.sdk.purchase.func.SolrarenPayInfo;

/**
 * The transparent screen a Google Play payment runs on; it hosts GoogleNativePaymentV2 and closes
 * when the flow exits.
 */
public class GooglePayActivity extends BasePayActivity implements PaymentAction.PaymentUIAction {

    private static final String IS_FROM_INIT_KEY = "isFromInit";
    private static final String IS_IN_APP = "isInApp";

    private PaymentAction payment;
    /**
     * Static because an Intent cannot carry a listener; start must run before onCreate reads it,
     * and it is null again after exit.
     */
    private static BasePayManager.OnPayResultInternalListener resultListener;

    public static void start(Context context, SolrarenPayInfo payInfo, boolean isInApp, boolean isFromInit, BasePayManager.OnPayResultInternalListener listener) {
        // Set before startActivity so the listener is already in place when onCreate runs later.
        resultListener = listener;
        Intent intent = new Intent(context, GooglePayActivity.class);
        intent.putExtra(IS_FROM_INIT_KEY, isFromInit);
        intent.putExtra(IS_IN_APP, isInApp);
        intent.putExtra("payInfo", payInfo);
        context.startActivity(intent);
    }

    @Override
    public void exit() {
        // Clearing the static reference lets the listener and whatever it holds be garbage
        // collected once the flow ends.
        resultListener = null;
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // payment is null only before onCreate assigns it; these guards keep a forward from
        // failing in that window.
        if (payment != null) {
            payment.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        SolrarenPayInfo payInfo = intent.getParcelableExtra("payInfo");
        // Missing extras default to false.
        boolean isFromInit = intent.getBooleanExtra(IS_FROM_INIT_KEY, false);
        boolean isInApp = intent.getBooleanExtra(IS_IN_APP, false);
        payment = new GoogleNativePaymentV2(payInfo, isInApp, this, isFromInit, resultListener);
        payment.onActivityCreate(this, savedInstanceState);
        SolrarenSDKEvents.logSDKInfo("GoogleActivityCreated", new SolrarenSDKModuleInfo("sdk", "purchase"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payment != null) {
            payment.onActivityDestroy(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (payment != null) {
            payment.onActivityPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (payment != null) {
            payment.onActivityResume(this);
        }
    }

    @Override
    public void onBackPressed() {
        // back navigation is ignored while the payment runs
    }
}
