package com.solraren.sdk.market.rating;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.text.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the game's page in an app store for rating. The pages come from the online params'
 * askRating.shop_info: [{"distributor": "GOOGLEPLAY" | "HUAWEI" | "TAPTAP" | ..., "url", "package"}];
 * "package" names the store app to open the url in, when it is installed.
 */
public class RatingManager {
    /**
     * The online switch askRating.isEnableRating; rating is off when it is false.
     */
    public static boolean isEnableRating = true;

    private static final Map<String, JSONObject> shopInfo = new HashMap<>();

    private RatingManager() {
    }

    public static void parseShopInfo(JSONArray array) throws JSONException {
        shopInfo.clear();
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            shopInfo.put(item.getString("distributor").toUpperCase(), item);
        }
    }

    /**
     * False when rating is off, the distributor has no store page, or nothing can open it.
     */
    public static boolean openRating(Context context, String distributor) {
        if (!isEnableRating || context == null || distributor == null) {
            return false;
        }
        JSONObject shop = shopInfo.get(distributor.toUpperCase());
        if (shop == null || StringUtil.isBlank(shop.optString("url"))) {
            LogUtil.e("no store page for " + distributor);
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shop.optString("url")));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String storePackage = shop.optString("package");
        if (!StringUtil.isBlank(storePackage)
                && context.getPackageManager().getLaunchIntentForPackage(storePackage) != null) {
            intent.setPackage(storePackage);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtil.e("no app opens the store page:" + e);
            return false;
        }
    }
}
