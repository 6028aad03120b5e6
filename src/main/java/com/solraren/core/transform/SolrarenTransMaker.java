package com.solraren.core.transform;

import com.solraren.authcore.SolrarenSDKAccountType;
import com.solraren.authcore.SolrarenSDKLinkedAccount;
import com.solraren.authcore.SolrarenSDKThirdPartyAccount;
import com.solraren.sdk.login.account.CommonAccount;

/**
 * Turns the stored account model into the types the game sees.
 */
public class SolrarenTransMaker {

    /**
     * Appends one SolrarenSDKThirdPartyAccount to dst for each link of src, in the same order.
     */
    public static void transform(SolrarenSDKLinkedAccount dst, CommonAccount src) {
        if (dst == null || src == null || src.linkAccountInfos == null) {
            return;
        }
        for (CommonAccount.LinkAccountInfo info : src.linkAccountInfos) {
            dst.getAccounts().add(new SolrarenSDKThirdPartyAccount.Builder()
                    .setType(SolrarenSDKAccountType.parse(info.getType()))
                    .setId(info.getId())
                    .setNickname(info.getNickname())
                    .setAvatar(info.getAvatar())
                    .setEmail(info.getEmail())
                    .build());
        }
    }
}
