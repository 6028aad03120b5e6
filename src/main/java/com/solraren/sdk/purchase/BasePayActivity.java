package com.solraren.sdk.purchase;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * The transparent screen a store payment runs on (theme in the manifest); it shows nothing of its
 * own.
 */
public class BasePayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
