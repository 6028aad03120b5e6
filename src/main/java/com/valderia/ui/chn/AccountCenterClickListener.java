/*
 * Keeps references to a set of account-center views, texts and a timer array, all supplied once at
 * construction. On every click it passes them unchanged, together with the clicked view, to
 * LoginAccountCenterUI.onPhoneAuthSubmit, so the listener holds no logic of its own.
 */
package com.valderia.ui.chn;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public final  class AccountCenterClickListener implements View.OnClickListener {
    public final LoginAccountCenterUI accountCenter;
    public final Button button;
    public final EditText editText;
    public final String[] texts;

    public final View contentView;
    public final View maskView;
    public final ImageView imageView;
    /**
     * Held as an array rather than a single timer, so the callee receives the same array object on
     * every click and any element it stores there is seen by the next click.
     */
    public final CountDownTimer[] timers;
    public final TextView textView;


    public AccountCenterClickListener(LoginAccountCenterUI accountCenter, Button button, String[] texts, EditText editText, View contentView, View maskView, ImageView imageView, CountDownTimer[] timers, TextView textView) {
        this.accountCenter = accountCenter;
        this.button = button;
        this.texts = texts;
        this.editText = editText;
        this.contentView = contentView;
        this.maskView = maskView;
        this.imageView = imageView;
        this.timers = timers;
        this.textView = textView;
    }



    @Override
    public final void onClick(View view) {
        // Every argument is forwarded exactly as captured, and the clicked view comes last, so all
        // clicks on the same listener share the same widgets and timer array.
        LoginAccountCenterUI.onPhoneAuthSubmit(
                this.accountCenter,
                this.button,
                this.texts,
                this.editText,
                this.contentView,
                this.maskView,
                this.imageView,
                this.timers,
                this.textView,
                view);
    }



}
