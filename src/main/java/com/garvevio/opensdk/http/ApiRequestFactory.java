/*
 * Builds every HttpRequest the SDK sends, one method per endpoint. Each joins a path onto
 * SdkConfig.apiBaseUrl or SdkConfig.connectionBaseUrl and collects parameters from the arguments,
 * SdkContext, RequestParams and PrefsStore. The builder calls keep a fixed order of url, then
 * method, then params. HttpRequest.Builder adds headers when the url is set and folds GET
 * parameters into the query string only when setParams runs after the method is known. POST
 * parameters stay in the map, and HttpExecutor writes them as a form body.
 */
package com.garvevio.opensdk.http;

import android.text.TextUtils;

import com.garvevio.opensdk.PrefsStore;
import com.garvevio.opensdk.util.SdkConfig;
import com.garvevio.opensdk.util.SdkContext;
import com.garvevio.opensdk.util.SdkLogger;

import java.util.HashMap;
import java.util.Map;

public class ApiRequestFactory {

    public HttpRequest getProducts() {
        String url = buildApiUrl("/payment/products");
        SdkLogger.debug("url = " + url);

        Map<String, Object> params = new HashMap<>();
        // Sent as the query parameter token; the X-User-Token header carries the same user token.
        params.put("token", SdkContext.getUser().getUserToken());

        return new HttpRequest.Builder()
                .setUrl(url)
                .setMethod(Http.Method2.GET)
                .setParams(params)
                .build();
    }

    /**
     * 最新的SDK
     */
    public HttpRequest getLatestVersion() {
        // There is no setParams call, so params stay null and the url carries no query string.
        String url = buildApiUrl("/api/open-v2/sdk-business/latestVersion");
        return new HttpRequest.Builder()
                .setUrl(url)
                .setMethod(Http.Method2.GET)
                .build();
    }


    /**
     * 查詢已购买的商品
     */
    public HttpRequest getPurchases(String filter, String productIds) {
        String url = buildApiUrl("/payment/purchases");
        SdkLogger.debug("url = " + url);

        Map<String, Object> params = new HashMap<>();
        params.put("filter", filter);
        params.put("productIds", productIds);

        return new HttpRequest.Builder()
                .setUrl(url)
                .setMethod(Http.Method2.GET)
                .setParams(params)
                .build();
    }

    /**
     * 授权用户
     *
     * @param userToken 授权用户Token
     */
    public HttpRequest authPaymentUser(String playId, String userToken) {
        String url = buildApiUrl("/payment/auth");
        SdkLogger.debug("url = " + url);

        Map<String, Object> params = new HashMap<>();
        // play_id comes from the current user, while play_user_id is the caller's argument.
        params.put("play_id", SdkContext.getUser().getPlayId());
        params.put("play_user_id", playId);

        // An empty token or report is left out of the map rather than sent as an empty form field.
        // The report is whatever PrefsStore holds when this request is built.
        if (!TextUtils.isEmpty(userToken)) {
            params.put("userLoginToken", userToken);
        }

        String r = PrefsStore.getReport();
        if (!TextUtils.isEmpty(r)) {
            params.put("report", r);
        }
        SdkLogger.debug("userToken = " + (TextUtils.isEmpty(userToken) ? "" : "***") + ", r:" + r);

        return new HttpRequest.Builder()
                .setUrl(url)
                .setMethod(Http.Method2.POST)
                .setParams(params)
                .build();
    }

    /**
     * Connection endpoints use a different base url from API endpoints. Both bases are read from
     * SdkConfig on every call, so a change there affects the next request built.
     */
    private String buildConnectionUrl(String path) {
        return SdkConfig.connectionBaseUrl + path;
    }

    private String buildApiUrl(String path) {
        return SdkConfig.apiBaseUrl + path;
    }

    /**
     * 取得商品列表
     */
    public HttpRequest getProductList(int start, int limit) {
        String url = buildApiUrl("/api/open-v2/sdk-business/products");
        SdkLogger.debug("url = " + url);

        Map<String, Object> params = new HashMap<>();
        // start is sent as page and limit as size. For example, start 2 and limit 20 produce
        // page=2&size=20 in whatever order the HashMap yields.
        params.put("page", start);
        params.put("size", limit);

        return new HttpRequest.Builder()
                .setUrl(url)
                .setMethod(Http.Method2.GET)
                .setParams(params)
                .build();
    }

    public HttpRequest connectSdkStart(String loginToken) {
        // This is a POST, so deviceId, packageId, loginToken and x-locale go in the form body. A
        // null loginToken is skipped when HttpExecutor writes the body.
        String url = buildConnectionUrl("/connection/sdk/start");

        Map<String, Object> params = new HashMap<>();
        params.put("deviceId", SdkContext.getRequestParams().getDeviceUuid());
        params.put("packageId", SdkContext.getRequestParams().getPackageId());
        params.put("loginToken", loginToken);
        params.put("x-locale", SdkContext.getRequestParams().getLocale());

        return new HttpRequest.Builder()
                .setUrl(url)
                .setMethod(Http.Method2.POST)
                .setParams(params)
                .build();
    }

    public HttpRequest sync(long issued) {
        String url = buildApiUrl("/sync");
        SdkLogger.debug("url = " + url);

        Map<String, Object> params = new HashMap<>();
        params.put("issued", issued);

        return new HttpRequest.Builder()
                .setUrl(url)
                .setMethod(Http.Method2.POST)
                .setParams(params)
                .build();
    }

    public HttpRequest consumePurchase(String purchase_id, String token) {
        // purchase_id is joined into the path as given, with no encoding, and is also repeated in
        // the form body.
        String url = buildApiUrl("/payment/purchases/" + purchase_id + "/consume");
        Map<String, Object> params = new HashMap<>();
        params.put("purchase_id", purchase_id);
        params.put("token", token);

        return new HttpRequest.Builder()
                .setUrl(url)
                .setMethod(Http.Method2.POST)
                .setParams(params)
                .build();
    }

    /**
     * The caller supplies the whole url, and nothing from SdkConfig is prefixed; the locale is
     * also present in the X-Locale header.
     */
    public HttpRequest getWithLocale(String url) {
        Map<String, Object> params = new HashMap<>();
        params.put("packageId", SdkContext.getRequestParams().getPackageId());
        params.put("x-locale", SdkContext.getRequestParams().getLocale());

        return new HttpRequest.Builder()
                .setUrl(url)
                .setMethod(Http.Method2.GET)
                .setParams(params)
                .build();
    }

    public HttpRequest updateUser(String user_id, String userToken) {
        // user_id appears both in the path and in the POST body.
        String url = buildApiUrl("/users/" + user_id);
        SdkLogger.debug("url = " + url);

        Map<String, Object> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("userLoginToken", userToken);

        return new HttpRequest.Builder()
                .setUrl(url)
                .setMethod(Http.Method2.POST)
                .setParams(params)
                .build();
    }

    /**
     * 取得購買資訊
     */
    public HttpRequest getPurchase(String purchase_id) {
        String url = buildApiUrl("/payment/purchases/" + purchase_id);
        SdkLogger.debug("url = " + url);

        // The empty map leaves the url unchanged, because Builder appends a query only when the
        // map has entries.
        Map<String, Object> params = new HashMap<>();
        return new HttpRequest.Builder()
                .setUrl(url)
                .setMethod(Http.Method2.GET)
                .setParams(params)
                .build();
    }

    public HttpRequest getProduct(String product_id) {
        String url = buildApiUrl("/api/open-v2/sdk-business/products/" + product_id);
        SdkLogger.debug("url = " + url);

        return new HttpRequest.Builder()
                .setUrl(url)
                .setMethod(Http.Method2.GET)
                .build();
    }


    /**
     * 上报 waste 信息
     */
    public HttpRequest reportWaste(String r) {
        String url = buildApiUrl("/api/open-v2/sdk-business/report/waste");
        SdkLogger.debug("url = " + url);
        SdkLogger.debug("report = " + r);

        Map<String, Object> params = new HashMap<>();
        params.put("report", r);

        return new HttpRequest.Builder()
                .setUrl(url)
                .setMethod(Http.Method2.POST)
                .setParams(params)
                .build();
    }

    /**
     * 取得连线后的用户资讯
     */
    public HttpRequest getConnectionUserInfo(String token) {
        // This is a GET, so all seven values become query parameters. The token and device
        // identifiers therefore appear in the url itself, and null values are dropped.
        String url = buildConnectionUrl("/connection/sdk/user-info");

        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("deviceId", SdkContext.getRequestParams().getDeviceUuid());  // 為裝置唯一代碼
        // uuid repeats the installation id already sent as deviceId.
        params.put("uuid", SdkContext.getRequestParams().getDeviceUuid());
        params.put("androidId", SdkContext.getRequestParams().getAndroidId());
        params.put("adid", SdkContext.getRequestParams().getAdid());
        params.put("packageId", SdkContext.getRequestParams().getPackageId());
        params.put("x-locale", SdkContext.getRequestParams().getLocale());

        return new HttpRequest.Builder()
                .setUrl(url)
                .setMethod(Http.Method2.GET)
                .setParams(params)
                .build();
    }

}
