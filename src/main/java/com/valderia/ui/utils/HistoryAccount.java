package com.valderia.ui.utils;

import android.content.Context;

import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.ui.oversea.Item;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts used before on this device ("history_account": account_name and account_password,
 * empty for the logins that keep no password) and the calling code of each phone number ("history_phone_code").
 * Lists come newest first.
 */
public class HistoryAccount {
    private static final String HISTORY_ACCOUNT = "history_account";
    private static final String HISTORY_PHONE_CODE = "history_phone_code";

    public static List<Item> getHistoryAccount(Context context) {
        return read(context, HISTORY_ACCOUNT, "account_name", "account_password");
    }

    /**
     * Each item's name is a phone number and its password field the calling code ("+60").
     */
    public static List<Item> getPhoneCode(Context context) {
        return read(context, HISTORY_PHONE_CODE, "phone", "code");
    }

    /**
     * Moves the account to the front; a null password is stored as "".
     */
    public static void saveAccount(Context context, String account, String password) {
        save(context, HISTORY_ACCOUNT, "account_name", account, "account_password", password);
    }

    public static void savePhoneCode(Context context, String phone, String code) {
        save(context, HISTORY_PHONE_CODE, "phone", phone, "code", code);
    }

    private static List<Item> read(Context context, String key, String nameKey, String valueKey) {
        List<Item> list = new ArrayList<>();
        String stored = PreferencesUtil.getString(context, key);
        if (StringUtil.isBlank(stored)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = array.length() - 1; i >= 0; i--) {
                JSONObject obj = array.getJSONObject(i);
                list.add(new Item(obj.optString(nameKey), obj.optString(valueKey)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private static void save(Context context, String key, String nameKey, String name, String valueKey, String value) {
        if (StringUtil.isBlank(name)) {
            return;
        }
        JSONArray kept = new JSONArray();
        String stored = PreferencesUtil.getString(context, key);
        try {
            if (!StringUtil.isBlank(stored)) {
                JSONArray array = new JSONArray(stored);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    if (!name.equals(obj.optString(nameKey))) {
                        kept.put(obj);
                    }
                }
            }
            JSONObject obj = new JSONObject();
            obj.put(nameKey, name);
            obj.put(valueKey, value == null ? "" : value);
            kept.put(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PreferencesUtil.putString(context, key, kept.toString());
    }
}
