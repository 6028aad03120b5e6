/*
 * Keeps one process-wide map of HTTP headers describing the game, package, device and locale,
 * filled by init and edited through putHeader, removeHeader and updateGameId. getHeadersMap
 * refreshes the locale header and hands back the live map. getHeaderSign returns a copy with an
 * added MD5 signature over a sorted subset of those headers plus the request body. Because both
 * read the same map, init must run before signing for the game and package values to be present.
 */
package com.valderia.core.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.app.PackageUtil;
import com.valderia.core.utils.encrypt.MD5Util;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * headers管理类
 */

public class HeaderManager {
    /**
     * headers
     */
    Map<String, String> headers = new ConcurrentHashMap<>();

    /**
     * header的uid key
     */
    public static final String HEADER_KEY_UID = "game-account-id";

    /**
     * 获取登录token key
     */
    public static final String HEADER_KEY_SESSION_TOKEN = "session-token";

    /**
     * 获取header实例
     *
     * @return headerManager实例
     */
    public static HeaderManager getInstance() {
        // The nested Instance class is loaded only on the first call here, which creates the
        // single instance lazily under the JVM's class-initialization locking.
        return Instance.instance;
    }

    public Map<String, String> getHeaderSign(String data) {
        // A TreeMap keeps keys in string order, which fixes the order of pairs in the signed text:
        // _body, device-id, game-id, package-name, session-token, system, since '_' sorts before
        // lowercase letters.
        TreeMap<String, String> tree = new TreeMap<>();
        // init does not set device-id; a key missing from headers is still put here with a null
        // value and shows up as device-id=null in the signed text.
        tree.put("game-id", headers.get("game-id"));
        tree.put("package-name", headers.get("package-name"));
        tree.put("device-id", headers.get("device-id"));
        tree.put("system", headers.get("system"));
        // An empty or null body is left out of the signature entirely rather than signed as an
        // empty value.
        if (!TextUtils.isEmpty(data)) {
            tree.put("_body", data);
        }
        if (!TextUtils.isEmpty(headers.get(HEADER_KEY_SESSION_TOKEN))) {
            tree.put(HEADER_KEY_SESSION_TOKEN, headers.get(HEADER_KEY_SESSION_TOKEN));
        }
        Set<String> treeKeys = tree.keySet();
        StringBuilder needSign = new StringBuilder();
        // For body {"a":1} and no token, the text becomes
        // _body={"a":1}&device-id=…&game-id=…&package-name=…&system=android& followed by the
        // secret pair below.
        for (String key : treeKeys) {
            needSign.append(key).append("=").append(tree.get(key)).append("&");
        }
        // The secret pair is appended after the sorted loop, so it always comes last regardless of
        // where its key would sort.
        needSign.append("secret").append("=").append("YOUR_SIGN_SECRET");
        // The result is a new map, so the sign entry never lands in the shared headers.
        Map<String, String> result = new HashMap<>(headers);
        result.put("sign", MD5Util.getMD5String(needSign.toString()));
        return result;
    }

    /**
     * 获取headers的Map对象
     *
     * @return headers map对象
     */
    public Map<String, String> getHeadersMap() {
        // The language is recomputed on every call, so a changed preference or system locale shows
        // up in the next request; an empty country gives a value such as "en-".
        String language = PreferencesUtil.getString(ApplicationContextHolder.get(), "refresh_language");
        if (StringUtil.isBlank(language)) {
            language = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        }
        headers.put("game-locale", language);
        // Returns the shared map itself, so callers that modify it change the headers for
        // everyone.
        return headers;
    }

    /**
     * 初始化headers
     *
     * @param context context
     * @param gameId  game id
     */
    public void init(Context context, String gameId) {
        // With no context nothing is stored, and the map keeps whatever it held before.
        if (context == null) {
            return;
        }
        String configGameId = gameId;
        // For packages matching isWDGooglePackage, the passed gameId is ignored in favour of the
        // game_id config value.
        if (AppUtils.isWDGooglePackage(context)) {
            configGameId = SDKConfigManager.getInstance().getStringConfig("game_id", context);
        }
        headers.put("game-id", configGameId); // 游戏ID
        headers.put("package-name", context.getPackageName()); // 包名
        // pn duplicates package-name, and os below duplicates system, each under a second key.
        headers.put("pn", context.getPackageName());
        headers.put("system", "android"); // 系统
        headers.put("os", "android"); // 系统
        headers.put("package_version", String.valueOf(PackageUtil.getAppVersionCode(context)));
        headers.put("brand", Build.MANUFACTURER); // 设备品牌
        headers.put("model", Build.MODEL); // 设备型号
        headers.put("system_vn", Build.VERSION.RELEASE); // 设备系统版本号
        headers.put("all-sdk-version", "20251015_1431");
    }

    /**
     * 给头部添加元素
     *
     * @param key   header key
     * @param value header value
     */
    public void putHeader(String key, String value) {
        // ConcurrentHashMap rejects null keys and values, so a null here throws
        // NullPointerException.
        headers.put(key, value);
    }

    /**
     * 给头部删除元素
     *
     * @param key getkey
     */
    public void removeHeader(String key) {
        // The guard is needed because ConcurrentHashMap.remove throws on a null key.
        if (key == null) {
            return;
        }
        headers.remove(key);
    }

    /**
     * 更新game id
     *
     * @param gameId game id
     */
    public void updateGameId(String gameId) {
        // Changes the game-id used by later getHeaderSign calls as well as the plain headers.
        headers.put("game-id", gameId);
    }

    /**
     * 静态内部类，当需要时才加载，以保证线程安全以及只有该类实例只有一个
     */
    private static class Instance {
        static HeaderManager instance = new HeaderManager();
    }

    /**
     * HeaderManger构造函数私有化，只能通过getInstance去调用
     */
    private HeaderManager() {
    }


}
