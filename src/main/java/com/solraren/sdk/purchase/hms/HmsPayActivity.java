/*
 * Runs one HMS purchase or subscription restore inside its own screen. One of the two static start
 * methods first stores its listener in a static field and then launches this activity. onCreate
 * reads the intent extras and uses them to build the payment handler. Every lifecycle callback and
 * activity result is then passed on to that handler. The handler ends the screen through exit(),
 * which is why the back button is ignored.
 */
package com.solraren.sdk.purchase.hms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solraren.core.SolrarenSDKEvents;
import com.solraren.core.SolrarenSDKModuleInfo;
import com.solraren.sdk.purchase.BasePayActivity;
import com.solraren.sdk.purchase.func.BasePayManager;
import com.solraren.sdk.purchase.func.PaymentAction;
import com.solraren.sdk.purchase.func.SolrarenPayInfo;

public class HmsPayActivity extends BasePayActivity implements PaymentAction.PaymentUIAction  {

    /**
     * Intent extra keys written by start() and read back in onCreate; the two sides must use the
     * same strings.
     */
    private static final String IS_FROM_INIT_KEY = "isFromInit";
    private static final String IS_IN_APP = "isInApp";

    private PaymentAction payment;
    /**
     * Static because a listener cannot be put in an Intent; start() sets it just before launching,
     * so a second start() before onCreate runs replaces the first listener.
     */
    private static BasePayManager.OnPayResultInternalListener resultListener;

    /**
     * Purchase entry point; payInfo travels as a parcelable extra, and RETURN_SUBS_KEY is left
     * unset so onCreate reads it as false and takes the purchase branch.
     */
    public static void start(Context context, SolrarenPayInfo payInfo, boolean isInApp, boolean isFromInit, BasePayManager.OnPayResultInternalListener listener) {
        resultListener = listener;
        Intent intent = new Intent(context, HmsPayActivity.class);
        intent.putExtra(IS_FROM_INIT_KEY, isFromInit);
        intent.putExtra(IS_IN_APP, isInApp);
        intent.putExtra("payInfo", payInfo);
        context.startActivity(intent);
    }

    @Override
    public void exit() {
        // Drops the static reference so the finished purchase's listener is not kept alive after
        // the screen closes.
        resultListener = null;
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Purchase screens started by the handler report back here, so every result goes to the
        // same handler built in onCreate.
        payment.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {

            SolrarenPayInfo payInfo = intent.getParcelableExtra("payInfo");
            boolean isFromInit = intent.getBooleanExtra(IS_FROM_INIT_KEY, false);
            boolean isInApp = intent.getBooleanExtra(IS_IN_APP, false);
            // The restore entry point sets this flag to true; it picks which handler constructor
            // is used and which static listener it receives.
            boolean returnSubs = intent.getBooleanExtra(RETURN_SUBS_KEY, false);
            if (!returnSubs) {
                payment = new HmsNativePayment(payInfo, isInApp, this, isFromInit, resultListener);
            } else {
                payment = new HmsNativePayment(this, subsListener);
            }
            // Must run after payment is assigned, because the pause, resume, destroy and result
            // callbacks below all call into it.
            payment.onActivityCreate(this, savedInstanceState);
            SolrarenSDKEvents.logSDKInfo("HmsActivityCreated", new SolrarenSDKModuleInfo("sdk", "purchase"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // super runs first and the handler is told afterwards; it still receives this activity so
        // it can release whatever it tied to it.
        payment.onActivityDestroy(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        payment.onActivityPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        payment.onActivityResume(this);
    }

    @Override
    public void onBackPressed() {
        // back navigation is ignored while this screen is shown
    }

    private static final String RETURN_SUBS_KEY = "returnSubs";
    /**
     * Set only by the restore overload of start() and handed to the handler when returnSubs is
     * true.
     */
    private static BasePayManager.OnRestoreSubsResultListener subsListener;

    /**
     * Restore entry point; it sends no pay info, only the returnSubs flag.
     */
    public static void start(Context context, BasePayManager.OnRestoreSubsResultListener resultListener) {
        subsListener = resultListener;
        Intent intent = new Intent(context, HmsPayActivity.class);
        intent.putExtra(RETURN_SUBS_KEY, true);
        context.startActivity(intent);
    }

}
