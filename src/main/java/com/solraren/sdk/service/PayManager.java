/*
 * Keeps a persisted list of pending CN payment orders and checks them with the server.
 * savePendingOrder and removePendingOrder rewrite a JSON array of type and paymentId pairs, stored
 * in preferences under PENDING_KEY, and both run under the instance lock. The validate methods
 * pick orders by type and ask the WeChat or Alipay receipt command on a background thread. On
 * success they remove the order and reset the purchase delegate's loop interval on the main
 * thread. checkReportPayEvent separately logs a purchase event for each record the payment record
 * command returns.
 */
package com.solraren.sdk.service;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.solraren.core.SolrarenSDKEvents;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.bean.ValidatePayResult;
import com.solraren.sdk.commond.task.CmdPaymentRecord;
import com.solraren.sdk.commond.task.CmdValidateAliPayReceipt;
import com.solraren.sdk.commond.task.CmdValidateWeChatReceipt;
import com.solraren.sdk.purchase.SolrarenSDKPaymentItemDetails;
import com.solraren.sdk.purchase.func.SDKPurchaseDelegate;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The CN payments (WeChat, Alipay, H5 cashier pages) that end outside the app. Each order handed
 * to such a payment is kept as pending; after a login the pending orders are asked about again,
 * and a paid one is dropped from the list and restarts polling so it reaches the game.
 */
public class PayManager {
    /**
     * Preferences key whose value is the pending list as a JSON array string, e.g.
     * [{"type":"WECHAT_PAY","paymentId":"p1"}].
     */
    private static final String PENDING_KEY = "cn_pay_pending_orders";
    private static final PayManager instance = new PayManager();

    private PayManager() {
    }

    public static PayManager getInStance() {
        return instance;
    }

    /**
     * Appends without checking for duplicates, so saving the same order twice stores two entries;
     * a later removal drops both.
     */
    public synchronized void savePendingOrder(String payType, String paymentId) {
        JSONArray pending = readPending();
        try {
            pending.put(new JSONObject().put("type", payType).put("paymentId", paymentId));
        } catch (Exception e) {
            // On failure nothing is written, so the stored list stays as it was.
            LogUtil.e("purchase", "save pending order failed:" + e);
            return;
        }
        PreferencesUtil.putString(ApplicationContextHolder.get(), PENDING_KEY, pending.toString());
    }

    public synchronized void removePendingOrder(String payType, String paymentId) {
        JSONArray pending = readPending();
        JSONArray left = new JSONArray();
        for (int i = 0; i < pending.length(); i++) {
            JSONObject order = pending.optJSONObject(i);
            // Keeps every entry except those matching both type and paymentId. Non-object entries
            // are dropped as well, because optJSONObject gives null for them.
            if (order != null && !(payType.equals(order.optString("type")) && paymentId.equals(order.optString("paymentId")))) {
                left.put(order);
            }
        }
        PreferencesUtil.putString(ApplicationContextHolder.get(), PENDING_KEY, left.toString());
    }

    private synchronized JSONArray readPending() {
        String stored = PreferencesUtil.getString(ApplicationContextHolder.get(), PENDING_KEY);
        try {
            // Missing, empty or unparsable stored text all read as an empty list, so a corrupt
            // value is replaced on the next save.
            return stored == null || stored.isEmpty() ? new JSONArray() : new JSONArray(stored);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * Logs the purchase event of every paid order the server has not reported yet.
     */
    public void checkReportPayEvent() {
        new CmdPaymentRecord().getList(new CmdPaymentRecord.PaymentParamsListener() {
            @Override
            public void onSucceed(List<SolrarenSDKPaymentItemDetails> records) {
                for (SolrarenSDKPaymentItemDetails record : records) {
                    Map<String, Object> params = new HashMap<>();
                    // Record type "1" is logged as consume, and any other type as subs.
                    params.put("content_type", "1".equals(record.getType()) ? "consume" : "subs");
                    params.put("content_id", record.getItemID());
                    params.put("content", record.getDisplayName());
                    params.put("currency", record.getCurrency());
                    params.put("quantity", record.getQuantity());
                    params.put("price", record.getPrice());
                    params.put("order_id", record.getOrderId());
                    params.put("value", record.getPrice());
                    params.put("paymentMethod", record.getPaymentMethod());
                    SolrarenSDKEvents.logCustomEvent("purchase", params);
                }
            }

            @Override
            public void onFail(SolrarenSDKError error) {
                LogUtil.e("purchase", "check pay records failed:" + error);
            }
        });
    }

    public void validateWechat() {
        validatePending(new String[]{"WECHAT_PAY"});
    }

    public void validateAliPay() {
        validatePending(new String[]{"ALI_PAY"});
    }

    /**
     * The H5 cashier orders; a WeChat page is asked about as a WeChat order, any other as an
     * Alipay one.
     */
    public void validateOtherPay() {
        validatePending(null);
    }

    /**
     * @param types the pay types to ask about; null for every type but WECHAT_PAY and ALI_PAY
     */
    private void validatePending(final String[] types) {
        // The list is read once here, so orders saved while the background loop runs are not
        // checked in this pass.
        final JSONArray pending = readPending();
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < pending.length(); i++) {
                    JSONObject order = pending.optJSONObject(i);
                    if (order == null) {
                        continue;
                    }
                    String type = order.optString("type");
                    // With a non-null array only types[0] is matched; e.g. validateWechat passes
                    // {"WECHAT_PAY"} and picks only those orders.
                    boolean wanted = types == null ? !"WECHAT_PAY".equals(type) && !"ALI_PAY".equals(type)
                            : type.equals(types[0]);
                    if (!wanted) {
                        continue;
                    }
                    String paymentId = order.optString("paymentId");
                    // Any type containing WECHAT goes to the WeChat receipt check and every other
                    // type to the Alipay one. The call returns its result directly, so it holds
                    // this background thread until it is done.
                    ValidatePayResult result = type.contains("WECHAT")
                            ? new CmdValidateWeChatReceipt().validateWeChatPayReceipt(paymentId, type)
                            : new CmdValidateAliPayReceipt().validateAliPayReceipt(paymentId, type);
                    // Orders not yet paid stay in the list for the next validation.
                    if (result.isSuccess()) {
                        removePendingOrder(type, paymentId);
                        // The loop interval reset is posted to the main thread once for each paid
                        // order.
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                SDKPurchaseDelegate.getInstance().resetLoopIntervalTime();
                            }
                        });
                    }
                }
            }
        });
    }
}
