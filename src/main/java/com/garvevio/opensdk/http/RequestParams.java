/*
 * Holds the device, app and user attributes sent with each request and turns them into the header
 * bundle that HttpRequest.Builder copies when a url is set. init fills the device and app fields
 * once from the Context and android.os.Build. The adid, installation UUID, locale, play id, user
 * token and last params are instead read fresh from PrefsStore, InstallationId or SdkContext on
 * each getter call. toBundle must run after init, because getSdkCode dereferences sdkVersion,
 * which init sets.
 */
package com.garvevio.opensdk.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.garvevio.opensdk.PrefsStore;
import com.garvevio.opensdk.util.BrowserUtils;
import com.garvevio.opensdk.util.InstallationId;
import com.garvevio.opensdk.util.SdkConfig;
import com.garvevio.opensdk.util.SdkContext;
import com.garvevio.opensdk.util.SdkLogger;
import com.garvevio.opensdk.util.StringUtils;
import com.garvevio.opensdk.util.UrlUtils;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {

    private static final String SIGN_METHOD = "sha256";

    /**
     * Starts empty rather than null, and init never sets it, so X-Channel-Name stays empty unless
     * setChannelName is called.
     */
    private String channelName = "";
    private String packageId;
    private String deviceModel;
    private String deviceId;
    private String deviceBrand;
    private String osVersion;
    private String device;
    /**
     * Overwritten as a side effect of each getSign call and read by getTimestamp.
     */
    private String timestamp;

    private String appVersion;
    private String sdkVersion;
    private String sdkInt;// Build.VERSION.SDK_INT

    private String androidId;
    private String playId;

    private String lastParamsCache;
    private String localeCache;

    private String osNameCache;
    private String networkType;
    private String manufacturer;
    private String fingerprint;

    private String signMethod = SIGN_METHOD;  // 使用哪一种双钥签章算法

    private String osName;

    private String deviceSerial;

    private Integer encVersion;

    public String getAdid() {
        return PrefsStore.getAdId();
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getDevice() {
        return device;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getDeviceUuid() {
        return InstallationId.getInstallationId();
    }

    public Integer getEncVersion() {
        return encVersion;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();

        bundle.putString("X-Package-Id", getPackageId());
        bundle.putString("X-Channel-Name", getChannelName());
        bundle.putString("X-Device-Model", getDeviceModel());
        bundle.putString("X-Device-Id", getDeviceId());
        bundle.putString("X-Device-UUID", getDeviceUuid());
        bundle.putString("X-Device-OS", getOsVersion());
        bundle.putString("X-Device", getDevice());

        bundle.putString("X-Locale", getLocale());
        bundle.putString("X-ADID", getAdid());
        bundle.putString("X-Android-Id", getAndroidId());
        bundle.putString("X-SDK-Version", getSdkVersion());
        bundle.putString("X-SDK-Code", getSdkCode());
        // The user token, play id and locale come from SdkContext, so each bundle reflects the
        // current user at the moment it is built.
        bundle.putString("X-User-Token", getUserToken());

        bundle.putString("X-Os-Version", getSdkInt());

        bundle.putString("X-Play-Id", getPlayId());
        bundle.putString("X-Sign-Method", getSignMethod());
        //Last Params
        bundle.putString("X-Last-Params", getLastParams());
        bundle.putString("X-Manufacturer", getManufacturer());
        bundle.putString("X-Fingerprint", getFingerprint());
        bundle.putString("X-GarveVio-Version", getAppVersion());

        //sign and time
        bundle.putString("X-Sign", getSign());
        // Read right after getSign has stored the signing time, so X-Sign and X-Time match.
        // Reading it before getSign would send the time of the previous sign.
        bundle.putString("X-Time", getTimestamp());

        // Added only when an enc version is set, and as an int rather than a string.
        if (StringUtils.isNotNull(getEncVersion())) {
            bundle.putInt("X-Enc-Version", getEncVersion());
        }

        return bundle;
    }

    public String getLastParams() {
        return PrefsStore.getGarveVioUserIdParams();
    }

    public String getLocale() {
        return SdkContext.getLocale();
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setVersionCode(int versionCode) {
        this.appVersion = String.valueOf(versionCode);
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = StringUtils.valueOf(fingerprint);
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = StringUtils.valueOf(manufacturer);
    }

    public void setSdkInt(String sdkInt) {
        this.sdkInt = sdkInt;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setPlayId(String playId) {
        this.playId = playId;
    }

    public void setSignMethod(String signMethod) {
        this.signMethod = signMethod;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void init(Context context, String signMethod) {
        setPackageId(context.getPackageName());
        // Model, device id, OS release and device name are URL-encoded once here, so both the
        // headers and the signed map carry the encoded form.
        setDeviceModel(UrlUtils.urlEncode(android.os.Build.MODEL));
        setDeviceId(UrlUtils.urlEncode(BrowserUtils.getDeviceId(context)));
        setOsVersion(UrlUtils.urlEncode(android.os.Build.VERSION.RELEASE));
        setDevice(UrlUtils.urlEncode(android.os.Build.DEVICE));
        setAndroidId(BrowserUtils.getAndroidId(context));
        // Fixes the SDK version string; getSdkCode derives the numeric code from it.
        setSdkVersion("2.2.4");
        setSignMethod(signMethod);
        // Manufacturer and fingerprint go through StringUtils.valueOf instead of URL encoding,
        // unlike the other Build values above.
        setManufacturer(android.os.Build.MANUFACTURER);
        setFingerprint(android.os.Build.FINGERPRINT);
        setSdkInt("" + android.os.Build.VERSION.SDK_INT);

        // Copied only when SdkContext has a value; otherwise no X-Enc-Version header is sent.
        if (SdkContext.encVersion != null)
            setEncVersion(SdkContext.encVersion);

        try {
            // appVersion is the versionCode of the package named by SdkConfig.appStorePackage, not
            // of the host app. If that package is not installed, the field stays null and only an
            // error is logged.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(SdkConfig.appStorePackage, 0);
            if (null != packageInfo) {
                int version = packageInfo.versionCode;
                setVersionCode(version);
            }
        } catch (PackageManager.NameNotFoundException e) {
            SdkLogger.error("no app ");
        }
    }

    public void setEncVersion(Integer encVersion) {
        this.encVersion = encVersion;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getSdkInt() {
        return sdkInt;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getPlayId() {
        // Ignores the playId field set by setPlayId and always reads the current user's play id.
        return SdkContext.getUser().getPlayId();
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getSdkCode() {
        // Removes every dot, so 2.2.4 becomes 224.
        return sdkVersion.replace(".", "");
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * Signs only the six package and device values, together with a fresh millisecond timestamp,
     * via BrowserUtils.sign, and stores that timestamp for X-Time. Locale, tokens and the other
     * headers are not part of the signed map.
     */
    public String getSign() {
        long timestamp = System.currentTimeMillis();
        setTimestamp(String.valueOf(timestamp));

        Map<String, Object> params = new HashMap<>();
        params.put("X-Package-Id", getPackageId());
        params.put("X-Device-Model", getDeviceModel());
        params.put("X-Device-Id", getDeviceId());
        params.put("X-Device-UUID", getDeviceUuid());
        params.put("X-Device-OS", getOsVersion());
        params.put("X-Device", getDevice());

        return BrowserUtils.sign(params, timestamp);

    }

    public String getSignMethod() {
        // Lowercased for the X-Sign-Method header, while getSignAlgorithm compares the stored
        // value as it is.
        return signMethod.toLowerCase();
    }

    public String getSignAlgorithm() {
        // Only an exact "sha256" selects SHA256withRSA. Every other value, including "SHA256" in
        // upper case, selects SHA1withRSA.
        if ("sha256".equals(signMethod)) {
            return "SHA256withRSA";
        } else {
            return "SHA1withRSA";
        }
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getUserToken() {
        return SdkContext.getUser().getUserToken();
    }
}
