package com.valderia.core.utils.encrypt;

import com.valderia.core.network.HeaderManager;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signatures. Each signs the parameters as "k=v" pairs joined by "&amp;" and puts the hex
 * digest into the same map or object.
 */
public class WebUtil {
    private static final String SIGN_SECRET = "YOUR_SIGN_SECRET";

    /**
     * Signs the params in their own order, followed by the mask key, with MD5, and puts the
     * signature under name.
     */
    public static void encrypt(Map<String, String> params, String name, String maskKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        sb.append(maskKey);
        params.put(name, MD5Util.getMD5String(sb.toString()));
    }

    /** Puts "sign": MD5 of the sorted params and the secret. */
    public static void encryptMD5(Map<String, String> params) {
        params.put("sign", MD5Util.getMD5String(join(new TreeMap<String, Object>(params))));
    }

    /** Puts "sign": SHA-256 of the object's sorted fields and the secret. */
    public static void encryptSHA256(JSONObject json) {
        put(json, sha256(join(fields(json))));
    }

    /** Puts "sign": MD5 of the object's fields and the common request headers, sorted, and the secret. */
    public static void encryptMD5WithNetworkHeader(JSONObject json) {
        TreeMap<String, Object> all = fields(json);
        for (Map.Entry<String, String> header : HeaderManager.getInstance().getHeadersMap().entrySet()) {
            if (!all.containsKey(header.getKey())) {
                all.put(header.getKey(), header.getValue());
            }
        }
        put(json, MD5Util.getMD5String(join(all)));
    }

    private static TreeMap<String, Object> fields(JSONObject json) {
        TreeMap<String, Object> map = new TreeMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!"sign".equals(key)) {
                map.put(key, json.opt(key));
            }
        }
        return map;
    }

    private static String join(TreeMap<String, Object> sorted) {
        sorted.remove("sign");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : sorted.entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        return sb.append("secret=").append(SIGN_SECRET).toString();
    }

    private static void put(JSONObject json, String sign) {
        try {
            json.put("sign", sign);
        } catch (Exception ignored) {
        }
    }

    private static String sha256(String text) {
        try {
            return MD5Util.hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }
}
