/*
 * Holds the result of a TapTap authorization: the token's kid and mac_key, the user's openid, name
 * and avatar, or a cancel flag when the user backed out. getAccountId returns the openid and
 * getAccountToken returns null. getLoginParams packs only kid and mac_key into the JSON sent for
 * login.
 */
package com.solraren.sdk.login.taptap;

import com.solraren.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class TapTapNetAccount extends BaseAdditionAccount<String> {


    private String kid;
    private String mac_key;
    private String avatar;
    private String nickName;
    private String openid;
    /**
     * Set only through setCancel. A cancelled instance comes from the no-arg constructor, so all
     * its other fields stay null.
     */
    private boolean cancel;


    public TapTapNetAccount(String kid, String mac_key, String avatar, String nickName, String openid) {
        this.kid = kid;
        this.mac_key = mac_key;
        this.avatar = avatar;
        this.nickName = nickName;
        this.openid = openid;
    }

    public TapTapNetAccount() {

    }

    public boolean isCancel() {
        return cancel;
    }

    /**
     * Returns this so a cancelled account can be created and flagged in one expression.
     */
    public TapTapNetAccount setCancel(boolean cancel) {
        this.cancel = cancel;
        return this;
    }

    @Override
    public String getAuthorizeType() {
        return "TAP_TAP_AUTH";
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_TAPTAP;
    }

    @Override
    public String getAccountToken() {
        return null;
    }

    @Override
    public String getAccountId() {
        return openid;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public String getNickName() {
        return nickName;
    }

    @Override
    public JSONObject getLoginParams() {
        // org.json drops a key whose value is null, so a null kid or mac_key is simply missing
        // from the result. The exception is swallowed, so an empty object can come back.
        JSONObject loginParams = new JSONObject();
        try {
            loginParams.put("kid", kid);
            loginParams.put("mac_key", mac_key);
        } catch (JSONException e) {
        }
        return loginParams;
    }
}
