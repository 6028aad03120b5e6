/*
 * Shows a QR code for a scan-to-pay WeChat payment described by a WechatBarCodePayInfo. The static
 * startActivity must launch it, because initView reads that static field without a null check. The
 * QR bitmap is built on a background runnable; once it is shown, a main-looper Handler polls
 * payment validation every 2 s until it succeeds. Separately, a 1 s countdown to the expiry time
 * runs. Success, expiry and back each finish the activity and report "success", "failed" or "back"
 * to the info's listener, and onDestroy clears the static info and every pending message, ending
 * both loops.
 */
package com.valderia.ui.chn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.ui.ViewUtils;
import com.valderia.ui.R;
import com.solraren.core.SolrarenSDKEvents;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.event_bus.WechatBarCodePayInfo;
import com.solraren.sdk.purchase.SolrarenSDKPaymentManager;
import com.solraren.sdk.purchase.wechat.WechatValidateBillListener;

public class WechatBarcodePayActivity extends Activity implements View.OnClickListener {
    /**
     * what codes for the Handler: 0x02 drives the once-a-second expiry countdown, and 0x01 below
     * drives payment polling.
     */
    private static final int UPDATE_BARCODE_NO_ENABLE_TIME = 0X02;
    private static final int CHECK_WECHAT_BILL = 0X01;
    /**
     * 2 * 1000 = 2000 ms between payment validation attempts.
     */
    private static final int CHECK_WECHAT_BILL_INTERVAL = 2 * 1000;

    private ImageView mImgBarCode;
    private TextView mTextBarcodeNoEnableTime;
    private Handler mHandler;
    private Bitmap mBarcodeBitmap;
    /**
     * Static, so it is shared across instances. startActivity sets it before the activity exists,
     * and onDestroy nulls it, which makes late Handler ticks return early.
     */
    private static WechatBarCodePayInfo barCodePayInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_barcode_pay);
        initHandler();
        initView();
    }

    @Override
    protected void onDestroy() {
        barCodePayInfo = null;
        if (mHandler != null) {
            // Passing null removes every callback and message, so neither polling nor the
            // countdown continues after destruction.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void initHandler() {
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case CHECK_WECHAT_BILL:
                        // A tick arriving after onDestroy finds the info null and stops here
                        // without rescheduling.
                        if (barCodePayInfo == null) {
                            return;
                        }
                        SolrarenSDKPaymentManager.getInstance().validateWechatPayReceipt(barCodePayInfo.getPaymentId(), null, barCodePayInfo.getItemId(), barCodePayInfo.getPaymentMethod(), new WechatValidateBillListener() {
                            @Override
                            public void onSuccess() {
                                // No new poll is scheduled on success, so polling ends. The
                                // activity is finished before the listener hears "success".
                                if (barCodePayInfo != null && barCodePayInfo.getListener() != null) {
                                    WechatBarcodePayActivity.this.finish();
                                    barCodePayInfo.getListener().onDismiss("success");
                                }
                            }

                            @Override
                            public void onFailed(SolrarenSDKError error) {
                                // A failed validation is retried after 2 s unless the activity is
                                // closing. Removing first keeps at most one poll pending.
                                if (isFinishing() || isDestroyed()) {
                                    return;
                                }
                                removeMessages(CHECK_WECHAT_BILL);
                                sendEmptyMessageDelayed(CHECK_WECHAT_BILL, CHECK_WECHAT_BILL_INTERVAL);
                            }
                        });
                        break;
                    case UPDATE_BARCODE_NO_ENABLE_TIME:
                        if (barCodePayInfo == null) {
                            return;
                        }
                        // Remaining time in ms. Example: 125500 ms left becomes 125 s after
                        // integer division, shown as 2分5秒. The countdown then ticks again in 1 s.
                        long time = barCodePayInfo.getExpireTime() - System.currentTimeMillis();
                        // On expiry an event is logged, the activity finishes and the listener
                        // gets "failed". Any pending poll is only cleared later, by onDestroy.
                        if (time <= 0) {
                            SolrarenSDKEvents.logCustomEvent("code_expired", null);
                            WechatBarcodePayActivity.this.finish();
                            if (barCodePayInfo != null && barCodePayInfo.getListener() != null) {
                                barCodePayInfo.getListener().onDismiss("failed");
                            }
                            return;
                        }
                        time /= 1000;
                        long minute = time / 60;
                        long second = time % 60;
                        mTextBarcodeNoEnableTime.setText(getString(R.string.uicore_wechat_barcode_no_enable_time, minute + "分" + second + "秒"));
                        removeMessages(UPDATE_BARCODE_NO_ENABLE_TIME);
                        sendEmptyMessageDelayed(UPDATE_BARCODE_NO_ENABLE_TIME, 1000);
                        break;
                }
            }
        };
    }

    private void initView() {
        SolrarenSDKEvents.logCustomEvent("show_qr_wx", null);
        mTextBarcodeNoEnableTime = findViewById(R.id.tv_barcode_no_enable_time);
        ImageView imgBack = findViewById(R.id.img_back);
        TextView textTips = findViewById(R.id.tv_first_use_wechat_tip);
        SpannableString ss = new SpannableString(textTips.getText().toString());
        // Underlines the whole tip text, with no span flags, to mark it as tappable.
        ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
        textTips.setText(ss);
        TextView textProductName = findViewById(R.id.tv_product_name);
        // Requires startActivity to have set a non-null info beforehand; otherwise this
        // dereference throws.
        textProductName.setText(barCodePayInfo.getProductName());
        TextView textFormattedPrice = findViewById(R.id.tv_formatted_price);
        textFormattedPrice.setText(barCodePayInfo.getFormattedPrice());
        imgBack.setOnClickListener(this);
        textTips.setOnClickListener(this);
        mImgBarCode = findViewById(R.id.img_barcode);
        // The first Runnable fills mBarcodeBitmap and the second reads it. Polling starts only
        // when a bitmap was produced, so a failed encode leaves the code blank and never polls,
        // while the countdown still runs.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                generateBarCode(barCodePayInfo.getBarCodeUrl());
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                if (mBarcodeBitmap != null) {
                    mImgBarCode.setImageBitmap(mBarcodeBitmap);
                    if (mHandler != null) {
                        mHandler.removeMessages(CHECK_WECHAT_BILL);
                        mHandler.sendEmptyMessageDelayed(CHECK_WECHAT_BILL, CHECK_WECHAT_BILL_INTERVAL);
                    }
                }
            }
        }, true);
        // The countdown starts at once, independent of whether the QR code has been generated yet.
        mHandler.sendEmptyMessage(UPDATE_BARCODE_NO_ENABLE_TIME);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            onBackPressed();
        } else if (id == R.id.tv_first_use_wechat_tip) {
            SolrarenSDKEvents.logCustomEvent("click_first_wx", null);
            goToDownloadWechatApp();
        }
    }

    private void goToDownloadWechatApp() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse("https://sj.qq.com/appdetail/com.tencent.mm");
        intent.setData(content_url);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        SolrarenSDKEvents.logCustomEvent("click_back_wx", null);
        WechatBarcodePayActivity.this.finish();
        if (barCodePayInfo != null && barCodePayInfo.getListener() != null) {
            barCodePayInfo.getListener().onDismiss("back");
        }
    }

    public static void startActivity(Context context, WechatBarCodePayInfo info) {
        // The info is stored before the intent is sent so that onCreate, which runs later, can
        // read it.
        barCodePayInfo = info;
        Intent intent = new Intent(context, WechatBarcodePayActivity.class);
        context.startActivity(intent);
    }

    private void generateBarCode(String url) {
        try {
            QRCodeWriter writer = new QRCodeWriter();
            // A 163 dp square converted to pixels; the same size is used for the matrix and the
            // bitmap so the pixels map one to one.
            int size = ViewUtils.dip2px(ApplicationContextHolder.get(), 163);
            BitMatrix bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE, size, size);
            // RGB_565 has no alpha. Each set module becomes opaque black and every other pixel
            // white, set one pixel at a time with x as column and y as row.
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
            mBarcodeBitmap = bitmap;
        } catch (Throwable e) {
            e.printStackTrace();
            mBarcodeBitmap = null;
        }
    }
}
