package com.solraren.sdk.base;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

/**
 * An SDK screen shown over the game: no title, the game dimmed behind it, the layout the subclass
 * names.
 */
public abstract class BaseMaskActivity extends Activity {

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0x99, 0, 0, 0)));
        setContentView(getLayoutId());
    }
}
