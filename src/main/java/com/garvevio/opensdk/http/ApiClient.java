/*
 * Exposes one method per server call. Each method asks ApiRequestFactory for a ready HttpRequest
 * and hands it to a new RequestTask, whose execute receives the caller's callback. The methods
 * return nothing, so callers must rely on that callback. One shared instance, created when the
 * class loads, owns the single factory that every call uses.
 */
package com.garvevio.opensdk.http;

import com.garvevio.opensdk.common.GarveVioCallback;

public class ApiClient {

    private ApiRequestFactory api;

    /**
     * Created eagerly during class initialisation, so getInstance never returns null and needs no
     * locking.
     */
    private static ApiClient INSTANCE = new ApiClient();

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    private ApiClient() {
        api = new ApiRequestFactory();
    }

    /**
     * 取得最新的SDK 信息
     */
    public void fetchLatestVersion(GarveVioCallback callback) {
        // Each call builds a fresh request. Headers such as X-Sign and X-Time are therefore
        // computed when the method runs, not reused from an earlier call.
        new RequestTask(api.getLatestVersion())
                .execute(callback);
    }

    /**
     * 查询已购买的商品
     */
    public void fetchPurchases(String filter, String productIds, GarveVioCallback callback) {
        new RequestTask(api.getPurchases(filter, productIds))
                .execute(callback);
    }

    /**
     * The factory adds the token and any stored report only when they are non-empty.
     */
    public void authPaymentUser(String playUserId, String userToken, GarveVioCallback callback) {
        new RequestTask(api.authPaymentUser(playUserId, userToken))
                .execute(callback);
    }

    /**
     * Sends issued as a POST form field.
     */
    public void sync(long issued, GarveVioCallback callback) {
        new RequestTask(api.sync(issued))
                .execute(callback);
    }

    /**
     * 消费
     */
    public void consumePurchase(String purchase_id, String token, GarveVioCallback callback) {
        new RequestTask(api.consumePurchase(purchase_id, token))
                .execute(callback);
    }


    public void fetchProducts(GarveVioCallback callback) {
        new RequestTask(api.getProducts())
                .execute(callback);
    }

    /**
     * 附带 packageId 与 x-locale 参数
     */
    public void fetchWithLocale(String url, GarveVioCallback callback) {
        // The url is used exactly as given, with no base prefix; only packageId and x-locale are
        // appended as query parameters.
        new RequestTask(api.getWithLocale(url))
                .execute(callback);
    }

    /**
     * 更新用户信息
     */
    public void updateUser(String user_id, String userToken, GarveVioCallback callback) {
        new RequestTask(api.updateUser(user_id, userToken))
                .execute(callback);
    }

    /**
     * 取得購買資訊
     */
    public void fetchPurchase(String purchase_id, GarveVioCallback callback) {
        new RequestTask(api.getPurchase(purchase_id))
                .execute(callback);
    }


    public void fetchProduct(String product_id, GarveVioCallback callback) {
        new RequestTask(api.getProduct(product_id))
                .execute(callback);
    }


    /**
     * 取得商品列表
     */
    public void fetchProductList(int start, int limit, GarveVioCallback callback) {
        new RequestTask(api.getProductList(start, limit))
                .execute(callback);
    }

    /**
     * 取得必要資訊
     */
    public void startConnection(String loginToken, GarveVioCallback callback) {
        // loginToken travels in the POST body together with the device id, package id and locale.
        new RequestTask(api.connectSdkStart(loginToken))
                .execute(callback);
    }

    /**
     * 上报 waste 信息
     */
    public void reportWaste(String r, GarveVioCallback callback){
        new RequestTask(api.reportWaste(r))
                .execute(callback);
    }

    /**
     * 取得连线后的用户资讯
     */
    public void fetchConnectionUserInfo(String token, GarveVioCallback callback){
        new RequestTask(api.getConnectionUserInfo(token))
                .execute(callback);
    }

}
