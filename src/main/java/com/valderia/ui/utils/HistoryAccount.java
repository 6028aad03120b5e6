package com.valderia.ui.utils;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.ui.oversea.Item;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * The accounts used before on this device ("history_account": account_name and account_password,
 * empty for the logins that keep no password, else encrypted with encryptPassword) and the calling code of each phone number ("history_phone_code").
 * Lists come newest first.
 */
public class HistoryAccount {
    private static final String HISTORY_ACCOUNT = "history_account";
    private static final String HISTORY_PHONE_CODE = "history_phone_code";
    private static final String PASSWORD_KEY_ALIAS = "history_account_password";
    private static final int GCM_IV_LENGTH = 12;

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
     * Moves the account to the front; a null password is stored as "", another one encrypted.
     */
    public static void saveAccount(Context context, String account, String password) {
        save(context, HISTORY_ACCOUNT, "account_name", account, "account_password", encryptPassword(password));
    }

    /**
     * AES-GCM under a key kept in the Android Keystore, as Base64 of the IV and the ciphertext. A blank
     * password comes back as it is; null when the device has no Keystore key to give.
     */
    public static String encryptPassword(String password) {
        if (StringUtil.isBlank(password)) {
            return password;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, passwordKey());
            byte[] iv = cipher.getIV();
            byte[] sealed = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
            byte[] stored = Arrays.copyOf(iv, iv.length + sealed.length);
            System.arraycopy(sealed, 0, stored, iv.length, sealed.length);
            return Base64.encodeToString(stored, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The password that encryptPassword sealed; "" for one it did not (such as a password kept in
     * plain text before), so that the user types it again.
     */
    public static String decryptPassword(String stored) {
        if (StringUtil.isBlank(stored)) {
            return stored;
        }
        try {
            byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, passwordKey(), new GCMParameterSpec(128, bytes, 0, GCM_IV_LENGTH));
            return new String(cipher.doFinal(bytes, GCM_IV_LENGTH, bytes.length - GCM_IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static SecretKey passwordKey() throws Exception {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            throw new IllegalStateException("no Android Keystore key before Android 6");
        }
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (keyStore.containsAlias(PASSWORD_KEY_ALIAS)) {
            return (SecretKey) keyStore.getKey(PASSWORD_KEY_ALIAS, null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(PASSWORD_KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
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
