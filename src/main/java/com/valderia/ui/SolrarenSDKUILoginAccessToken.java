/*
 * Holds the login result handed to the UI layer. sdkInfo2AccessToke fills it from an SDK access
 * token and picks one linked third-party account to supply the login type, id, nickname and
 * avatar. info2Json writes the scalar fields to a JSON string, and str2Info reads most of them
 * back. The linked-account list is never written to JSON, so instances rebuilt by str2Info keep
 * the empty list made by the constructor.
 */
package com.valderia.ui;

import android.content.Context;

import com.valderia.core.utils.text.StringUtil;
import com.solraren.authcore.SolrarenSDKAccessToken;
import com.solraren.authcore.SolrarenSDKAccountType;
import com.solraren.authcore.SolrarenSDKLoginManager;
import com.solraren.authcore.SolrarenSDKThirdPartyAccount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SolrarenSDKUILoginAccessToken {
    private List<SolrarenSDKThirdPartyAccount> thirdPartyAccounts;
    private String thirdAccountId;
    private String accountId;
    private String sessionToken;

    private boolean newAccount;
    private String loginType;
    private String nickName;
    private String avatar;
    private int showActiveOK;
    private long regTime;
    private long firstSeen;
    //人证核验结果
    private SolrarenSDKAccessToken.UserVerifyResult userVerifyResult;

    public SolrarenSDKUILoginAccessToken() {
        // Starting with an empty list keeps getThirdPartyAccounts non-null for instances built by
        // str2Info or by this constructor directly.
        thirdPartyAccounts = new ArrayList<>();
    }

    /**
     * Returns null for null input. Each put has its own try, so one failing key does not drop the
     * rest. org.json removes a key that is put with a null value, so null strings are left out of
     * the output. userVerifyResult is stored as its toString text, and only when it is non-null.
     */
    public static String info2Json(SolrarenSDKUILoginAccessToken info) {
        String json = null;
        if (info != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("accountId", info.accountId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                jsonObject.put("sessionToken", info.sessionToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("newAccount", info.newAccount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("loginType", info.loginType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("thirdAccountId", info.thirdAccountId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("nickName", info.nickName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("avatar", info.avatar);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("showActiveOK", info.showActiveOK);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("regTime", info.regTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("firstSeen", info.firstSeen);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (info.userVerifyResult != null) {
                try {
                    jsonObject.put("userVerifyResult", info.userVerifyResult.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            json = jsonObject.toString();
        }
        return json;
    }

    /**
     * sdkAccessToken and the objects returned by getLinkedAccount and getExtValue are dereferenced
     * without checks, so each must be non-null. The account list is stored as the reference the
     * SDK returns.
     */
    public static SolrarenSDKUILoginAccessToken sdkInfo2AccessToke(SolrarenSDKAccessToken sdkAccessToken, SolrarenSDKAccountType defaultAccountType, Context context) {
        SolrarenSDKUILoginAccessToken info = new SolrarenSDKUILoginAccessToken();

        info.thirdPartyAccounts = sdkAccessToken.getLinkedAccount().getAccounts();
        info.accountId = sdkAccessToken.getUid();
        info.sessionToken = sdkAccessToken.getSessionToken();
        info.newAccount = sdkAccessToken.isNew_account();
        // showActiveOK and userVerifyResult pass through unchanged; info2Json writes them, but
        // str2Info does not restore them.
        info.showActiveOK = sdkAccessToken.getShowActiveOK();
        info.userVerifyResult = sdkAccessToken.getUserVerifyResult();
        info.regTime = sdkAccessToken.getExtValue().getRegtime();
        info.firstSeen = sdkAccessToken.getExtValue().getFirstSeen();

        // An explicit defaultAccountType wins; otherwise the type last used to log in, looked up
        // through this context, selects the linked account.
        SolrarenSDKAccountType currentAccountType = defaultAccountType != null ? defaultAccountType : SolrarenSDKLoginManager.getInstance().lastLoginType(context);
        SolrarenSDKThirdPartyAccount thirdPartyAccount = sdkAccessToken.getLinkedAccount().getAccountWithType(currentAccountType);

        // When no linked account has that type, loginType, thirdAccountId and avatar stay null.
        if (thirdPartyAccount != null) {
            info.loginType = thirdPartyAccount.getType().getName();
            info.thirdAccountId = thirdPartyAccount.getId();
            info.nickName = thirdPartyAccount.getNickname();
            info.avatar = thirdPartyAccount.getAvatar();
        }
        // When StringUtil.isBlank reports the nickname blank, the account id stands in as the
        // display name.
        if (StringUtil.isBlank(info.nickName)) {
            info.nickName = info.accountId;
        }
        return info;
    }

    /**
     * loginType, thirdAccountId and avatar may be absent and then stay null. Every other key read
     * here must be present with a convertible value, or a JSONException is thrown.
     * showActiveOK and userVerifyResult are not read and stay 0 and null, and the account list
     * stays empty.
     */
    public static SolrarenSDKUILoginAccessToken str2Info(String value) throws JSONException {
        SolrarenSDKUILoginAccessToken info = new SolrarenSDKUILoginAccessToken();
        JSONObject jsonObject = new JSONObject(value);
        // getString needs accountId, sessionToken and nickName to have been non-null when
        // info2Json wrote them, because a null value leaves the key out and the lookup then
        // throws.
        info.accountId = jsonObject.getString("accountId");
        info.sessionToken = jsonObject.getString("sessionToken");
        info.newAccount = jsonObject.getBoolean("newAccount");
        info.loginType = jsonObject.optString("loginType", null);
        info.thirdAccountId = jsonObject.optString("thirdAccountId", null);
        info.nickName = jsonObject.getString("nickName");
        info.avatar = jsonObject.optString("avatar", null);
        info.regTime = jsonObject.getLong("regTime");
        info.firstSeen = jsonObject.getLong("firstSeen");
        return info;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public boolean isNewAccount() {
        return newAccount;
    }

    public String getLoginType() {
        return loginType;
    }

    /**
     * Returns the held list itself, so changes made by callers are seen by this object.
     */
    public List<SolrarenSDKThirdPartyAccount> getThirdPartyAccounts() {
        return thirdPartyAccounts;
    }

    public String getThirdAccountId() {
        return thirdAccountId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getShowActiveOK() {
        return showActiveOK;
    }

    public long getRegTime() {
        return regTime;
    }

    public long getFirstSeen() {
        return firstSeen;
    }

    public SolrarenSDKAccessToken.UserVerifyResult getUserVerifyResult() {
        return userVerifyResult;
    }

    @Override
    public String toString() {
        return "SolrarenSDKUILoginAccessToken{" +
                "thirdPartyAccounts=" + thirdPartyAccounts +
                ", thirdAccountId='" + thirdAccountId + '\'' +
                ", accountId='" + accountId + '\'' +
                ", sessionToken='" + sessionToken + '\'' +
                ", newAccount=" + newAccount +
                ", loginType='" + loginType + '\'' +
                ", nickName='" + nickName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", showActiveOK=" + showActiveOK +
                ", regTime=" + regTime +
                ", firstSeen=" + firstSeen +
                ", userVerifyResult=" + userVerifyResult +
                '}';
    }
}
