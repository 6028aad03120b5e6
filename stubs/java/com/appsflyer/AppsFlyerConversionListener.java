// Stand-in for the AppsFlyer Android SDK (com.appsflyer.AppsFlyerConversionListener): hears the install
// conversion data.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> data);

    void onConversionDataFail(String error);

    void onAppOpenAttribution(Map<String, String> data);

    void onAttributionFailure(String error);
}
