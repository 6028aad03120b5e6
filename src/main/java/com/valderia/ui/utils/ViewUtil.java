package com.valderia.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.text.method.TransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * View helpers of the SDK screens.
 */
public class ViewUtil {

    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Countdown on a "send code" button: while it runs the button is disabled and shows the seconds
     * left ("59s"); at the end it shows endText and can be pressed again. countingColor and
     * endColor are the text colours of the two states; 0 leaves the colour as it is. The caller
     * starts the timer.
     */
    public static CountDownTimer countTimer(Activity activity, final TextView view, final String endText, final int countingColor, final int endColor, int seconds) {
        return new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (activity.isFinishing()) {
                    cancel();
                    return;
                }
                view.setEnabled(false);
                view.setText(String.format("%ds", (millisUntilFinished + 999) / 1000));
                if (countingColor != 0) {
                    view.setTextColor(countingColor);
                }
            }

            @Override
            public void onFinish() {
                view.setEnabled(true);
                view.setText(endText);
                if (endColor != 0) {
                    view.setTextColor(endColor);
                }
            }
        };
    }

    /**
     * Switches a password field between shown and hidden and keeps the cursor where it was.
     */
    public static void setCursorPosition(EditText editText, TransformationMethod method) {
        int index = editText.getSelectionStart();
        editText.setTransformationMethod(method);
        if (index >= 0 && editText.getText() != null && index <= editText.getText().length()) {
            editText.setSelection(index);
        }
    }

    /**
     * Shows the view in a dialog that only the view's own buttons close.
     */
    public static AlertDialog addDialog(View view, Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).setCancelable(false).create();
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    /**
     * Lets no touch pass through the view to the game below it.
     */
    public static void makeViewBlock(View view) {
        view.setClickable(true);
        view.setOnTouchListener((v, event) -> true);
    }
}
