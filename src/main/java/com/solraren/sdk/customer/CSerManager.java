package com.solraren.sdk.customer;

/**
 * Customer service settings from the online params: whether it is on, and its page.
 */
public class CSerManager {
    private static boolean enableCustomer;
    private static String customerUrl;

    private CSerManager() {
    }

    public static boolean isEnableCustomer() {
        return enableCustomer;
    }

    public static void setEnableCustomer(boolean enable) {
        enableCustomer = enable;
    }

    public static String getCustomerUrl() {
        return customerUrl;
    }

    public static void setCustomerUrl(String url) {
        customerUrl = url;
    }
}
