package com.solraren.sdk.login.account;

import com.solraren.authcore.SolrarenSDKAccessToken;
import com.solraren.sdk.login.BaseAdditionAccount;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK account as the account server describes it after a login: its id, session token, the
 * platform accounts linked to it and the relogin token. toJsonString() writes the same shape that
 * parseLoginServiceInfo reads, so a stored account reads back the same.
 */
public class CommonAccount {
    private String gameAccountId;
    private String sessionToken;
    private String accountType;
    private boolean newAccount;
    private long registerTime;
    private long lastLoginTime;
    private boolean has_password;
    private int showActiveOK;
    private ReloginInfo reloginInfo;
    private ExtValues extValues = new ExtValues();
    private SolrarenSDKAccessToken.UserVerifyResult userVerifyResult;

    public List<LinkAccountInfo> linkAccountInfos = new ArrayList<>();

    private CommonAccount() {
    }

    /**
     * Reads the login reply's data. Returns null for unparsable data or data without an account id
     * or session token.
     */
    public static CommonAccount parseLoginServiceInfo(String data) {
        if (data == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(data);
            CommonAccount account = new CommonAccount();
            account.gameAccountId = json.optString("game_account_id", null);
            account.sessionToken = json.optString("session_token", null);
            if (account.gameAccountId == null || account.sessionToken == null) {
                return null;
            }
            account.accountType = json.optString("account_type", null);
            account.newAccount = json.optBoolean("new_account");
            account.registerTime = json.optLong("register_time");
            account.lastLoginTime = json.optLong("last_login_time");
            account.has_password = json.optBoolean("has_password");
            account.showActiveOK = json.optInt("show_active_ok");
            JSONArray links = json.optJSONArray("link_accounts");
            if (links != null) {
                for (int i = 0; i < links.length(); i++) {
                    JSONObject link = links.getJSONObject(i);
                    JSONObject params = link.optJSONObject("params");
                    account.linkAccountInfos.add(new LinkAccountInfo(link.optString("id"), link.optString("type"),
                            params == null ? "" : params.optString("nickname"),
                            params == null ? "" : params.optString("avatar"),
                            params == null ? "" : params.optString("email")));
                }
            }
            JSONObject relogin = json.optJSONObject("relogin_info");
            if (relogin != null) {
                account.reloginInfo = new ReloginInfo(BaseAdditionAccount.AccountType.parse(relogin.optString("account_type")),
                        relogin.optString("account_id", null), relogin.optString("token", null));
            }
            JSONObject ext = json.optJSONObject("ext_values");
            if (ext != null) {
                account.extValues = ExtValues.fromJson(ext.toString());
            }
            return account;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * An account that only carries a user-verify result: it has no session and is never stored.
     */
    public static CommonAccount parseUserVerify(SolrarenSDKAccessToken.UserVerifyResult result) {
        CommonAccount account = new CommonAccount();
        account.gameAccountId = result.getUid();
        account.userVerifyResult = result;
        return account;
    }

    public String getGameAccountId() {
        return gameAccountId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    /**
     * The server type string of the login that made this session.
     */
    public String getAccountType() {
        return accountType;
    }

    public boolean isNewAccount() {
        return newAccount;
    }

    public void setNew_account(boolean newAccount) {
        this.newAccount = newAccount;
    }

    public long getRegisterTime() {
        return registerTime;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public boolean isHas_password() {
        return has_password;
    }

    public void setHas_password(boolean has_password) {
        this.has_password = has_password;
    }

    public int getShowActiveOK() {
        return showActiveOK;
    }

    public ReloginInfo getReloginInfo() {
        return reloginInfo;
    }

    public ExtValues getExtValues() {
        return extValues;
    }

    public void setExtValues(ExtValues extValues) {
        this.extValues = extValues;
    }

    public SolrarenSDKAccessToken.UserVerifyResult getUserVerifyResult() {
        return userVerifyResult;
    }

    public void addLinkAccountInfo(BaseAdditionAccount account) {
        linkAccountInfos.add(new LinkAccountInfo(account.getAccountId(), account.getAccountType().getName(),
                account.getNickName(), account.getAvatar(), account.getEmail()));
    }

    public boolean containsLinkAccountType(BaseAdditionAccount.AccountType type) {
        for (LinkAccountInfo info : linkAccountInfos) {
            if (type.getName().equals(info.type)) {
                return true;
            }
        }
        return false;
    }

    public boolean containsLinkAccountId(String id) {
        for (LinkAccountInfo info : linkAccountInfos) {
            if (id != null && id.equals(info.id)) {
                return true;
            }
        }
        return false;
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("game_account_id", gameAccountId);
            json.put("session_token", sessionToken);
            json.put("account_type", accountType);
            json.put("new_account", newAccount);
            json.put("register_time", registerTime);
            json.put("last_login_time", lastLoginTime);
            json.put("has_password", has_password);
            json.put("show_active_ok", showActiveOK);
            JSONArray links = new JSONArray();
            for (LinkAccountInfo info : linkAccountInfos) {
                JSONObject params = new JSONObject();
                params.put("nickname", info.nickname);
                params.put("avatar", info.avatar);
                params.put("email", info.email);
                links.put(new JSONObject().put("id", info.id).put("type", info.type).put("params", params));
            }
            json.put("link_accounts", links);
            if (reloginInfo != null) {
                json.put("relogin_info", new JSONObject()
                        .put("account_type", reloginInfo.accountType == null ? null : reloginInfo.accountType.getName())
                        .put("account_id", reloginInfo.accountId)
                        .put("token", reloginInfo.token));
            }
            json.put("ext_values", new JSONObject(extValues.toJson()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return "CommonAccount{" +
                "gameAccountId='" + gameAccountId + '\'' +
                ", accountType='" + accountType + '\'' +
                ", newAccount=" + newAccount +
                ", linkAccountInfos=" + linkAccountInfos +
                '}';
    }

    /**
     * One platform account linked to this SDK account; type is the server's type string.
     */
    public static class LinkAccountInfo {
        private final String id;
        private final String type;
        private final String nickname;
        private final String avatar;
        private final String email;

        public LinkAccountInfo(String id, String type, String nickname, String avatar, String email) {
            this.id = id;
            this.type = type;
            this.nickname = nickname;
            this.avatar = avatar;
            this.email = email;
        }

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getEmail() {
            return email;
        }

        @Override
        public String toString() {
            return type + ":" + id;
        }
    }

    /**
     * The identity and token a relogin sends (method RELOGIN_AUTH).
     */
    public static class ReloginInfo {
        private final BaseAdditionAccount.AccountType accountType;
        private final String accountId;
        private final String token;

        ReloginInfo(BaseAdditionAccount.AccountType accountType, String accountId, String token) {
            this.accountType = accountType;
            this.accountId = accountId;
            this.token = token;
        }

        public BaseAdditionAccount.AccountType getAccountType() {
            return accountType;
        }

        public String getAccountId() {
            return accountId;
        }

        public String getToken() {
            return token;
        }
    }

    /**
     * Server-side values of the account: registration and first-seen times (seconds) and whether
     * it is suspended ("gray") until suspended_time.
     */
    public static class ExtValues {
        private long regtime;
        private long first_seen;
        private boolean is_gray;
        private long suspended_time;

        /**
         * Missing keys stay 0 or false; unparsable JSON gives empty values.
         */
        public static ExtValues fromJson(String json) {
            ExtValues values = new ExtValues();
            try {
                JSONObject object = new JSONObject(json);
                values.regtime = object.optLong("regtime");
                values.first_seen = object.optLong("first_seen");
                values.is_gray = object.optBoolean("is_gray");
                values.suspended_time = object.optLong("suspended_time");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return values;
        }

        String toJson() throws JSONException {
            return new JSONObject()
                    .put("regtime", regtime)
                    .put("first_seen", first_seen)
                    .put("is_gray", is_gray)
                    .put("suspended_time", suspended_time)
                    .toString();
        }

        public long getRegtime() {
            return regtime;
        }

        public long getFirstSeen() {
            return first_seen;
        }

        public boolean isIs_gray() {
            return is_gray;
        }

        public long getSuspended_time() {
            return suspended_time;
        }
    }
}
