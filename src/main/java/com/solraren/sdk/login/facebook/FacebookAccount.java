/*
 * Wraps a Facebook access token and the profile fields read after login as an SDK account. The id
 * and token come straight from the access token, while getLoginParams builds the JSON sent for
 * login and encrypts the email before adding it.
 */
package com.solraren.sdk.login.facebook;

import android.text.TextUtils;

import com.facebook.AccessToken;
import com.valderia.core.utils.encrypt.AESUtil;
import com.solraren.sdk.login.BaseAdditionAccount;

import org.json.JSONObject;

public class FacebookAccount extends BaseAdditionAccount<String> {
    private String avatar;
    private String nickName;
    private String email;
    private String bonus;
    private AccessToken accessToken;

    public FacebookAccount(AccessToken accessToken, String avatar, String nickName, String email, String bonus) {
        this.accessToken = accessToken;
        this.avatar = avatar;
        this.nickName = nickName;
        this.email = email;
        this.bonus = bonus;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_FACEBOOK;
    }

    @Override
    public String getAccountId() {
        return accessToken.getUserId();
    }

    @Override
    public String getAccountToken() {
        return accessToken.getToken();
    }

    @Override
    public String getAuthorizeType() {
        return "FACEBOOK_AUTH";
    }

    /**
     * Returns an empty object when there is no access token. If a put in the first block throws,
     * fields added before it stay and the rest are skipped. The bonus sits in its own block, so a
     * failure there cannot drop the fields already added.
     */
    @Override
    public JSONObject getLoginParams() {
        JSONObject facebookData = new JSONObject();
        if (accessToken != null) {
            facebookData = new JSONObject();
            try {
                facebookData.put("user_token", accessToken.getToken());
                facebookData.put("nickname", nickName);
                facebookData.put("avatar", avatar);
                // The email goes out only as AESUtil's encrypted output, not as the raw value held
                // in the field.
                facebookData.put("email", AESUtil.encryptAesEcbP7_256Base64("EMAIL_AES_KEY_PLACEHOLDER", email));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // TextUtils.isEmpty is true for both null and "", so the bonus key appears only
                // when a non-empty bonus was passed in.
                if (!TextUtils.isEmpty(bonus)) {
                    facebookData.put("bonus", bonus);
                }
            } catch (Exception e) {
                // do nothing
            }
        }
        return facebookData;
    }

    @Override
    public String getNickName() {
        return nickName;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public String getEmail() {
        return email;
    }
}
