package com.solraren.sdk.purchase.func;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A store payment flow driven by the lifecycle of the screen hosting it (a transparent pay
 * activity, or the game's own activity during init).
 */
public interface PaymentAction {
    void onActivityCreate(Activity activity, Bundle savedInstanceState);

    void onActivityDestroy(Activity activity);

    void onActivityResume(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * Asks the server for the payment parameters and then launches the store's purchase.
     */
    void onPaymentParamsFetch();

    /**
     * The host of a flow; exit closes it when the flow has ended.
     */
    interface PaymentUIAction {
        void exit();
    }
}
