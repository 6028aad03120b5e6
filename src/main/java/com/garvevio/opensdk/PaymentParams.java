/*
 * Builds the query parameters and checkout URL for a payment web page, and classifies redirect
 * URIs that come back from it. buildCheckOutUrl starts from buildCommonParams, which reads device
 * and build details from SdkContext. It then adds order fields held in SdkContext and any caller
 * extras, and appends everything to the configured base URL. getPaymentCallbackType maps a
 * returned URI to one of the CALLBACK_TYPE constants. The MSG constants are fixed user-facing
 * texts for other code to show.
 */
package com.garvevio.opensdk;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.garvevio.opensdk.util.SdkConfig;
import com.garvevio.opensdk.util.SdkContext;
import com.garvevio.opensdk.util.StringUtils;
import com.garvevio.opensdk.util.UrlUtils;

import java.util.HashMap;
import java.util.Map;

public class PaymentParams {

    public static final String MSG_NETWORK_ERROR = "Network problem. Please retry.";
    public static final String MSG_TIMEOUT = "Timeout to connect to the server";
    public static final String MSG_URL_FORMAT_ERROR = "Can not support the url format";
    public static final String MSG_ENCODING_ERROR = "Can not support the encoding";
    public static final String MSG_CONNECT_ERROR = "Can not connect to the server";
    public static final String MSG_UNAUTHORIZED = "Unauthorized";
    public static final String MSG_RETRY = "Retry";
    public static final String MSG_UPGRADE_REQUIRED = "Please Upgrade to the latest GarveVio version";
    public static final String MSG_UPGRADE_REQUIRED_ZH = "QooApp版本太低，請先升級QooApp";
    public static final String MSG_INSTALL = "Install";
    public static final String MSG_INSTALL_ZH = "安裝";

    public static final String CALLBACK_TYPE_PAYMENT_GOOGLE = "callback_type_payment_google";
    public static final String CALLBACK_TYPE_PAYMENT_SUCCESS = "callback_type_payment_success";
    public static final String CALLBACK_TYPE_PAYMENT_CANCELED = "callback_type_payment_canceled";

    public static String getLocaleTag(Context context) {
        return context.getResources().getConfiguration().locale.toString();
    }

    /**
     * Checks run in a fixed order. A URI whose path contains /payment/pay/result and whose query
     * contains "google" anywhere is the Google type, even with status=canceled. Otherwise
     * status=canceled gives the canceled type, and any other query, such as status=ok, counts as
     * success. A URI whose path lacks that segment yields the empty string.
     */
    public static String getPaymentCallbackType(Uri uri) {
        if (!StringUtils.isEmpty(uri)) {
            if (uri.getPath().contains("/payment/pay/result")) {
                if (uri.getQuery().contains("google")) return CALLBACK_TYPE_PAYMENT_GOOGLE;
                if (TextUtils.equals("canceled", uri.getQueryParameter("status")))
                    return CALLBACK_TYPE_PAYMENT_CANCELED;

                return CALLBACK_TYPE_PAYMENT_SUCCESS;
            }
        }

        return "";
    }

    public static String buildCheckOutUrl(String token, String productID, boolean isLand, Map<String, Object> extraParams) {
        Map<String, Object> params = buildCommonParams();
        params.put("token", token);
        // Portrait sends 1 and landscape sends 0, the same encoding that
        // WebDialogFragment.loadLoginUrl uses.
        params.put("direction", !isLand ? 1 : 0);
        params.put("cpOrderId", SdkContext.cpOrderId);
        params.put("developerPayload", SdkContext.developerPayload);
        params.put("transparent", 1);

        if (StringUtils.isNotEmpty(SdkContext.encVersion)) {
            params.put("encVersion", SdkContext.encVersion);
        }

        if (!TextUtils.isEmpty(productID)) {
            params.put("product_id", productID);
        }

        // Extras are put last, so an extra whose key repeats a built-in one, such as "token",
        // replaces the earlier value.
        if (StringUtils.isNotEmpty(extraParams)) {
            for (Map.Entry<String, Object> entry : extraParams.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }

        // With base URL B, the result is B/web/check-out followed by the params as UrlUtils
        // appends them; a HashMap gives no fixed parameter order.
        return UrlUtils.appendParams(SdkConfig.getBaseUrl() + "/web/check-out", params);
    }

    /**
     * Returns a new mutable map on each call, so callers may add keys to it. The eight OS, device,
     * SDK, channel, manufacturer and fingerprint entries are always present. The package, device,
     * Android, UUID, advertising and locale ids are added only when SdkContext has a context.
     */
    public static Map<String, Object> buildCommonParams() {
        Context context = SdkContext.getContext();
        Map<String, Object> params = new HashMap<>();

        params.put("os", SdkContext.getDeviceInfo().getOsVersion());
        params.put("device", SdkContext.getDeviceInfo().getDevice());
        params.put("device_model", SdkContext.getDeviceInfo().getDeviceModel());

        params.put("sdk_version", SdkContext.getDeviceInfo().getSdkVersion());
        params.put("X-Channel-Name", SdkContext.getDeviceInfo().getChannelName());
        params.put("X-SDK-Code", SdkContext.getDeviceInfo().getSdkCode());
        params.put("X-Manufacturer", SdkContext.getDeviceInfo().getManufacturer());
        params.put("X-Fingerprint", SdkContext.getDeviceInfo().getFingerprint());

        if (context != null) {
            params.put("package_id", SdkContext.getDeviceInfo().getPackageId());
            params.put("device_id", SdkContext.getDeviceInfo().getDeviceId());
            params.put("android_id", SdkContext.getDeviceInfo().getAndroidId());
            params.put("uuid", SdkContext.getDeviceInfo().getDeviceUuid());
        }

        if (context != null) {
            params.put("adid", SdkContext.getDeviceInfo().getAdid());
            params.put("locale", SdkContext.getDeviceInfo().getLocale());
        }

        return params;
    }
}
