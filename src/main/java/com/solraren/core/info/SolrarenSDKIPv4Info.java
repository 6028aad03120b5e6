package com.solraren.core.info;

import org.json.JSONObject;

/**
 * The player's public IPv4 address, its country code and region, as the server sees them.
 */
public class SolrarenSDKIPv4Info {
    private final String ip;
    private final String countryCode;
    private final String region;

    public SolrarenSDKIPv4Info(String ip, String countryCode, String region) {
        this.ip = ip;
        this.countryCode = countryCode;
        this.region = region;
    }

    /**
     * From the server's data: {"ip", "country_code", "region"}.
     */
    public static SolrarenSDKIPv4Info fromJson(JSONObject json) {
        return new SolrarenSDKIPv4Info(json.optString("ip"), json.optString("country_code"), json.optString("region"));
    }

    public String getIp() {
        return ip;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getRegion() {
        return region;
    }

    @Override
    public String toString() {
        return "SolrarenSDKIPv4Info{ip='" + ip + "', countryCode='" + countryCode + "', region='" + region + "'}";
    }
}
