package com.garvevio.opensdk.http;

/**
 * Holds the shared client that GarveVioOpenSDK builds and RequestTask sends with.
 */
public class HttpConstants {

    private static HttpExecutor httpClient;

    private HttpConstants() {
    }

    public static void setHttpClient(HttpExecutor client) {
        httpClient = client;
    }

    public static HttpExecutor getHttpClient() {
        return httpClient;
    }
}
