/*
 * Bridges a Unity game to the Solraren SDK through static methods. Most entry points call an SDK
 * singleton (core, login manager or payment manager) and pass it the activity held in
 * LifeCycleBridge.mActivity. Asynchronous results come back through
 * LifeCycleBridge.callBackToUnity with the receiver "MopubManager", an event name and a string
 * payload. Those payloads are built by the private serializers here, which turn tokens, errors,
 * payment info and item lists into org.json text and fall back to "" or a partial object when
 * something throws. init marks the bridge as the Unity plugin type and starts SDK initialization.
 * The event-logging methods at the end forward straight to SolrarenSDKEvents and send nothing
 * back.
 */
package com.solraren;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.IPublic;
import com.valderia.core.plugin.LifeCycleBridge;
import com.valderia.core.utils.LogUtil;
import com.solraren.authcore.SolrarenSDKAccessToken;
import com.solraren.authcore.SolrarenSDKAccountType;
import com.solraren.authcore.SolrarenSDKLinkedAccount;
import com.solraren.authcore.SolrarenSDKLoginManager;
import com.solraren.authcore.SolrarenSDKThirdPartyAccount;
import com.solraren.authcore.info.SolrarenSDKInitResult;
import com.solraren.authcore.info.SolrarenSDKLoginResult;
import com.solraren.authcore.info.SolrarenSDKRoleInfo;
import com.solraren.core.SolrarenSDKCallback;
import com.solraren.core.SolrarenSDKCore;
import com.solraren.core.SolrarenSDKEvents;
import com.solraren.core.info.SolrarenSDKConfiguration;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.config.SubSDKConfigManager;
import com.solraren.sdk.purchase.RestoreSubscriptionListener;
import com.solraren.sdk.purchase.SolrarenSDKPaymentCallback;
import com.solraren.sdk.purchase.SolrarenSDKPaymentInfo;
import com.solraren.sdk.purchase.SolrarenSDKPaymentItemDetails;
import com.solraren.sdk.purchase.SolrarenSDKPaymentManager;
import com.solraren.sdk.purchase.SolrarenSDKPurchasedItem;
import com.solraren.sdk.purchase.SolrarenSDKSubscriptionItem;
import com.solraren.sdk.purchase.SolrarenSDKSubscriptionItemUpdatedCallback;
import com.solraren.sdk.purchase.SolrarenSDKUnconsumedItemUpdatedCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static-only facade: it declares no instance fields, and the shared state it reads is the
 * activity stored in LifeCycleBridge.
 */
@Deprecated
public class SolrarenUnityPlugin implements IPublic {

    private static boolean isDebug;

    /**
     * Payment failure payload: an object whose two values are themselves JSON strings. The
     * receiver parses the outer object, then "SolrarenSDKError" and "paymentInfo" separately.
     */
    static String paymentErrorToJson(SolrarenSDKPaymentInfo paymentInfo, SolrarenSDKError error) {
        return SolrarenSDKErrorWithExtraDataTOJson(paymentInfo, error);
    }

    public static void showDebugLog(boolean isOpen) {
        isDebug = isOpen;
    }

    /**
     * Accepts a raw Map so unchecked maps can be passed in. mapParamsToJson then treats every
     * entry as a String key and value.
     */
    static String mapToJson(Map map) {
        return mapParamsToJson(map);
    }

    static String paymentInfoJson(SolrarenSDKPaymentInfo paymentInfo) {
        return paymentInfoToJsonStr(paymentInfo);
    }

    static String paymentItemDetailsToJson(List<SolrarenSDKPaymentItemDetails> paymentItemDetails) {
        return paymentItemDetailsListToJsonStr(paymentItemDetails);
    }

    static String purchasedItemsToJson(List<SolrarenSDKPurchasedItem> unConsumedPurchasedItems) {
        return purchasedItemListToJsonStr(unConsumedPurchasedItems);
    }

    static String subscriptionItemsToJson(List<SolrarenSDKSubscriptionItem> subscriptionItems) {
        return subscriptionItemListToJsonStr(subscriptionItems);
    }

    static String subscriptionPurchasedItemsToJson(List<SolrarenSDKSubscriptionItem> subscriptionPurchasedItems) {
        return subscriptionPurchasedItemsToJsonStr(subscriptionPurchasedItems);
    }

    /**
     * Copies each entry into one flat JSON object. A failure stops the copy and is only logged, so
     * the caller keeps the keys put so far. An empty map gives "{}", and so does a null map,
     * because the entrySet call throws and is caught. Entries with a null value are dropped, since
     * org.json removes a key when its value is null.
     */
    private static String mapParamsToJson(Map<String, String> customEvents) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : customEvents.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            Log.e("LManager", "SolrarenUnityPlugin---mapParamsToJson---" + "parse error:" + e.getMessage());
        }
        return jsonObject.toString();
    }

    static String unconsumedPurchasedItemsToJson(List<SolrarenSDKPurchasedItem> unconsumedPurchasedItem) {
        return unconsumedPurchasedItemsToJsonStr(unconsumedPurchasedItem);
    }

    /**
     * Builds one array element per item, but each element is the item object's toString(). The
     * array therefore holds strings, not objects: a one-item list gives ["{\"itemID\":...}"], and
     * Unity must parse each element again. An empty list gives "[]"; a null list, or any put that
     * throws, returns "".
     */
    private static String paymentItemDetailsListToJsonStr(List<SolrarenSDKPaymentItemDetails> itemDetailsList) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (SolrarenSDKPaymentItemDetails itemDetails : itemDetailsList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("itemID", itemDetails.getItemID());
                jsonObject.put("displayName", itemDetails.getDisplayName());
                jsonObject.put("price", itemDetails.getPrice());
                jsonObject.put("currency", itemDetails.getCurrency());
                jsonObject.put("formattedPrice", itemDetails.getFormattedPrice());
                jsonObject.put("type", itemDetails.getType());
                // Putting the string rather than the JSONObject is what makes elements nested
                // strings; changing it changes the format every consumer of this event parses.
                jsonArray.put(jsonObject.toString());
            }
            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Flattens one payment info into a single object with item, order, price, character and server
     * fields. Any exception, including a null argument, returns "" rather than a partial object.
     * In that case the failure payload's "paymentInfo" value is an empty string.
     */
    private static String paymentInfoToJsonStr(SolrarenSDKPaymentInfo solrarenSDKPaymentInfo) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("itemID", solrarenSDKPaymentInfo.getItemID());
            jsonObject.put("cpOrderID", solrarenSDKPaymentInfo.getCpOrderID());
            jsonObject.put("sdkOrderID", solrarenSDKPaymentInfo.getSdkOrderID());
            jsonObject.put("price", solrarenSDKPaymentInfo.getPrice());
            jsonObject.put("currency", solrarenSDKPaymentInfo.getCurrency());
            jsonObject.put("characterName", solrarenSDKPaymentInfo.getCharacterName());
            jsonObject.put("characterID", solrarenSDKPaymentInfo.getCharacterID());
            jsonObject.put("serverName", solrarenSDKPaymentInfo.getServerName());
            jsonObject.put("serverID", solrarenSDKPaymentInfo.getServerID());
            return jsonObject.toString();
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Uses the same element-as-string layout as the item-details array, with dates under
     * purchaseTimeMS and consumeTimeMS. The whole array goes to LogUtil before returning. It feeds
     * the unconsumedItemUpdated listener payload.
     */
    private static String purchasedItemListToJsonStr(List<SolrarenSDKPurchasedItem> consumedPurchasedItemList) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (SolrarenSDKPurchasedItem purchasedItem : consumedPurchasedItemList) {
                JSONObject itemJson = new JSONObject();
                itemJson.put("itemID", purchasedItem.getItemID());
                itemJson.put("sdkOrderID", purchasedItem.getSdkOrderID());
                itemJson.put("purchaseTimeMS", purchasedItem.getPurchaseDate());
                itemJson.put("consumeTimeMS", purchasedItem.getConsumeDate());
                itemJson.put("consumeState", purchasedItem.getConsumeState());
                jsonArray.put(itemJson.toString());
            }
            LogUtil.e("unconsumedItemUpdated：" + jsonArray.toString());
            return jsonArray.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Writes exactly the same fields and layout as purchasedItemListToJsonStr and differs only in
     * the log label. fetchUnconsumedPurchasedItems and fetchAllPurchasedItems both use it, so
     * their events carry an identical item shape.
     */
    private static String unconsumedPurchasedItemsToJsonStr(List<SolrarenSDKPurchasedItem> unconsumedPurchaseItems) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (SolrarenSDKPurchasedItem purchasedItem : unconsumedPurchaseItems) {
                JSONObject itemJson = new JSONObject();
                itemJson.put("itemID", purchasedItem.getItemID());
                itemJson.put("sdkOrderID", purchasedItem.getSdkOrderID());
                itemJson.put("purchaseTimeMS", purchasedItem.getPurchaseDate());
                itemJson.put("consumeTimeMS", purchasedItem.getConsumeDate());
                itemJson.put("consumeState", purchasedItem.getConsumeState());
                jsonArray.put(itemJson.toString());
            }
            LogUtil.e("unconsumedPurchasedItems：" + jsonArray.toString());
            return jsonArray.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Serializes subscription items with validTimeMS, invalidTimeMS and state per element, each
     * element again a JSON string. It feeds the subscriptionItemUpdated event.
     */
    private static String subscriptionItemListToJsonStr(List<SolrarenSDKSubscriptionItem> subscriptionItemList) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (SolrarenSDKSubscriptionItem subscriptionItem : subscriptionItemList) {
                JSONObject itemJson = new JSONObject();
                itemJson.put("itemID", subscriptionItem.getItemID());
                itemJson.put("sdkOrderID", subscriptionItem.getSdkOrderID());
                itemJson.put("validTimeMS", subscriptionItem.getValidTime());
                itemJson.put("invalidTimeMS", subscriptionItem.getInvalidTime());
                itemJson.put("state", subscriptionItem.getState());
                jsonArray.put(itemJson.toString());
            }
            LogUtil.e("subscriptionItemUpdated：" + jsonArray.toString());
            return jsonArray.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Field-for-field identical to subscriptionItemListToJsonStr apart from the log label. It is
     * used for the fetchAllPurchasedSubscriptionItems result.
     */
    private static String subscriptionPurchasedItemsToJsonStr(List<SolrarenSDKSubscriptionItem> subscriptionItemList) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (SolrarenSDKSubscriptionItem subscriptionItem : subscriptionItemList) {
                JSONObject itemJson = new JSONObject();
                itemJson.put("itemID", subscriptionItem.getItemID());
                itemJson.put("sdkOrderID", subscriptionItem.getSdkOrderID());
                itemJson.put("validTimeMS", subscriptionItem.getValidTime());
                itemJson.put("invalidTimeMS", subscriptionItem.getInvalidTime());
                itemJson.put("state", subscriptionItem.getState());
                jsonArray.put(itemJson.toString());
            }
            LogUtil.e("subscriptionPurchasedItems：" + jsonArray.toString());
            return jsonArray.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Asks the SDK to run its exit flow and closes the activity only when that flow reports
     * success. On failure the activity stays open and Unity receives no event.
     */
    public static void exitGame() {
        SolrarenSDKCore.getInstance().exitGame(LifeCycleBridge.mActivity, new SolrarenSDKCallback<String>() {
            @Override
            public void success(String s) {
                // mActivity is read when the callback fires, so the activity finished is whichever
                // one LifeCycleBridge holds at that moment.
                LifeCycleBridge.mActivity.finish();
            }

            @Override
            public void failure(SolrarenSDKError solrarenSDKError) {

            }
        });
    }

    /**
     * Serializes a login token for Unity: the uid under "accountID", the session token, and
     * lastLoginTimestamp. Linked accounts become a numeric array in fixed order, with Device as 1,
     * Google as 3 and Unknow as 0. A token linked to Device and Google yields
     * "SolrarenSdkLinkedAccount":[1,3]. Returns "" if anything throws, for example on a null
     * token.
     */
    public static String AccessTokenToJsonStr(SolrarenSDKAccessToken token)  {
        try {
            JSONObject tokenJson = new JSONObject();
            tokenJson.put("accountID", token.getUid());
            tokenJson.put("sessionToken", token.getSessionToken());
            SolrarenSDKLinkedAccount solrarenSDKLinkedAccount = token.getLinkedAccount();
            if (solrarenSDKLinkedAccount != null) {
                SolrarenSDKThirdPartyAccount device = solrarenSDKLinkedAccount.getAccountWithType(SolrarenSDKAccountType.Device);
                SolrarenSDKThirdPartyAccount google = solrarenSDKLinkedAccount.getAccountWithType(SolrarenSDKAccountType.Google);
                SolrarenSDKThirdPartyAccount unknown = solrarenSDKLinkedAccount.getAccountWithType(SolrarenSDKAccountType.Unknow);
                JSONArray linkedAccountsArray = new JSONArray();
                if (device != null) {
                    linkedAccountsArray.put(1);
                }
                if (google != null) {
                    linkedAccountsArray.put(3);
                }
                if (unknown != null) {
                    linkedAccountsArray.put(0);
                }
                // The key is written only when at least one of the three types was found; with no
                // links, or a null getLinkedAccount result, it is absent.
                if (linkedAccountsArray.length() != 0) {
                    tokenJson.put("SolrarenSdkLinkedAccount", linkedAccountsArray);
                }
            }
            tokenJson.put("lastLoginTimestamp", token.getLastLoginTimestamp());
            // the session token is kept out of the log
            LogUtil.e("currentToken" + token.getUid());
            return tokenJson.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Always starts SDK initialization, because isMO is false. Its log line runs after the
     * two-argument init returns, which can be before the asynchronous init result arrives.
     */
    public static void init(String gameContentVersion) {
        init(gameContentVersion, false);
        Log.i("LManager","UnityPlugin-init-gameContentVersion:" + gameContentVersion);
    }

    public static void init(String gameContentVersion, boolean isMO) {
        Log.i("LManager","UnityPlugin-init-gameContentVersion:" + gameContentVersion + "--isMO:" + isMO);
        // pluginType is set before the isMO check, so it becomes UNITY even when SDK
        // initialization is skipped.
        LifeCycleBridge.pluginType = LifeCycleBridge.PluginType.UNITY;
        // A null or empty version is replaced with "0", so init("", false) configures the SDK with
        // "0".
        if (gameContentVersion == null || gameContentVersion.length() == 0 ){
            gameContentVersion = "0";
        }
        // Only when isMO is false is SDKInit called. Its result reaches Unity as sdkInitSuccess
        // with the payload "success", or as sdkInitFailed with the error JSON.
        if(!isMO){
            SolrarenSDKCore.getInstance().SDKInit(LifeCycleBridge.mActivity, new SolrarenSDKConfiguration(gameContentVersion), new SolrarenSDKCallback<SolrarenSDKInitResult>() {
                @Override
                public void success(SolrarenSDKInitResult SolrarenSDKInitResult) {
                    Log.i("LManager","SolrarenUnityPlugin-init-success");
                    LifeCycleBridge.callBackToUnity("MopubManager", "sdkInitSuccess", "success");
                }
                @Override
                public void failure(SolrarenSDKError SolrarenSDKError) {
                    Log.i("LManager","SolrarenUnityPlugin-init-failure");
                    LifeCycleBridge.callBackToUnity("MopubManager", "sdkInitFailed", SolrarenSDKErrorToJson(SolrarenSDKError));
                }
            });
        }
    }

    /**
     * Registers a listener on SolrarenSDKCore and returns immediately. The install conversion map
     * arrives whenever the SDK delivers it and is forwarded as one flat JSON object under
     * aFInstallConversionData.
     */
    public static void getAFInstallConversionData() {
        SolrarenSDKCore.setListener(new SolrarenSDKCore.AFConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
                LifeCycleBridge.callBackToUnity("MopubManager", "aFInstallConversionData", mapToJson(map));
            }
        });
    }

    public static Activity getActivityContext() {
        return LifeCycleBridge.mActivity;
    }

    /**
     * Returns the same activity as getActivityContext, only typed as Context.
     */
    public static Context getContext() {
        return LifeCycleBridge.mActivity;
    }

    public static void login() {
        Log.i("LManager","Plugin-login");
        // Auto-login with account type Unknow. Success sends the token JSON as sdkLoginSuccess;
        // failure sends sdkLoginFailed with the error JSON.
        SolrarenSDKLoginManager.getInstance().autoLoginAndLink(LifeCycleBridge.mActivity, SolrarenSDKAccountType.Unknow, new SolrarenSDKCallback<SolrarenSDKLoginResult>() {
            @Override
            public void success(SolrarenSDKLoginResult loginResult) {
                // The try/catch keeps an exception from getAccessToken or the bridge inside this
                // callback; if it triggers, Unity may receive no login event at all.
                try {
                    LifeCycleBridge.callBackToUnity("MopubManager", "sdkLoginSuccess", AccessTokenToJsonStr(loginResult.getAccessToken()));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(SolrarenSDKError s) {
                LifeCycleBridge.callBackToUnity("MopubManager", "sdkLoginFailed", SolrarenSDKErrorToJson(s));
            }
        });
    }

    public static void startPayment(String SolrarenSDKItemID, String cpOrderID, String characterName, String characterID, String serverID, String serverName) {
        // Price is 0L and currency null here, with a trailing 0. The constructor takes serverName
        // before serverID, the reverse of this method's parameter order, so the two are
        // deliberately crossed in this call.
        SolrarenSDKPaymentInfo paymentInfo = new SolrarenSDKPaymentInfo(SolrarenSDKItemID, cpOrderID, 0L, null, characterName, characterID, serverName, serverID, 0);
        // Only the processing and failure callbacks forward anything to Unity, as
        // paymentProcessing with the payment JSON and paymentFailed with the nested error payload.
        SolrarenSDKPaymentManager.getInstance().startPayment(LifeCycleBridge.mActivity, paymentInfo, new SolrarenSDKPaymentCallback() {
            @Override
            public void paymentProcessing(SolrarenSDKPaymentInfo solrarenSDKPayment) {
                LifeCycleBridge.callBackToUnity("MopubManager", "paymentProcessing", paymentInfoJson(solrarenSDKPayment));
            }

            @Override
            public void paymentFailed(SolrarenSDKPaymentInfo solrarenSDKPaymentInfo, SolrarenSDKError solrarenSDKError) {
                LifeCycleBridge.callBackToUnity("MopubManager", "paymentFailed", paymentErrorToJson(solrarenSDKPaymentInfo, solrarenSDKError));
            }
        });
    }

    public static void consumePurchase(String purchaseToken) {
        // The token goes straight to the payment manager with no callback, so this call produces
        // no Unity event.
        SolrarenSDKPaymentManager.getInstance().consumePurchase(purchaseToken);
    }

    public static void fetchPaymentItemDetails() {
        // Results arrive as fetchPaymentItemDetailsSuccess carrying the string-element array, or
        // as fetchPaymentItemDetailsFailed carrying the error JSON.
        SolrarenSDKPaymentManager.getInstance().fetchPaymentItemDetails(null, new SolrarenSDKCallback<List<SolrarenSDKPaymentItemDetails>>() {
            @Override
            public void success(List<SolrarenSDKPaymentItemDetails> paymentItemDetails) {
                LifeCycleBridge.callBackToUnity("MopubManager", "fetchPaymentItemDetailsSuccess", paymentItemDetailsToJson(paymentItemDetails));
            }

            @Override
            public void failure(SolrarenSDKError solrarenSDKError) {
                LifeCycleBridge.callBackToUnity("MopubManager", "fetchPaymentItemDetailsFailed", SolrarenSDKErrorToJson(solrarenSDKError));
            }
        });
    }

    public static void fetchUnconsumedPurchasedItems() {
        // Success and failure use different event-name patterns, fetchUnconsumedPurchasedItems and
        // fetchUnconsumedPurchasedItemFailedDelegate. The Unity side has to match these exact
        // strings.
        SolrarenSDKPaymentManager.getInstance().fetchUnconsumedPurchasedItems(null, new SolrarenSDKCallback<List<SolrarenSDKPurchasedItem>>() {
            @Override
            public void success(List<SolrarenSDKPurchasedItem> unConsumedPurchasedItems) {
                LifeCycleBridge.callBackToUnity("MopubManager", "fetchUnconsumedPurchasedItems", unconsumedPurchasedItemsToJson(unConsumedPurchasedItems));
            }

            @Override
            public void failure(SolrarenSDKError solrarenSDKError) {
                LifeCycleBridge.callBackToUnity("MopubManager", "fetchUnconsumedPurchasedItemFailedDelegate", SolrarenSDKErrorToJson(solrarenSDKError));
            }
        });
    }

    public static void setUnconsumedItemUpdatedListener() {
        // Registers a standing listener rather than a one-off request. Each update pushes the
        // whole list it receives as unconsumedItemUpdated, so Unity can get many events from one
        // call.
        SolrarenSDKPaymentManager.getInstance().setUnconsumedItemUpdatedListener(null, new SolrarenSDKUnconsumedItemUpdatedCallback() {
            @Override
            public void unconsumedItemUpdated(List<SolrarenSDKPurchasedItem> unConsumedPurchasedItems) {
                LifeCycleBridge.callBackToUnity("MopubManager", "unconsumedItemUpdated", purchasedItemsToJson(unConsumedPurchasedItems));
            }
        });
    }

    public static void fetchAllPurchasedItems() {
        SolrarenSDKPaymentManager.getInstance().fetchAllPurchasedItems(null, new SolrarenSDKCallback<List<SolrarenSDKPurchasedItem>>() {
            @Override
            public void success(List<SolrarenSDKPurchasedItem> allPurchasedItems) {
                // All purchased items go through the unconsumed serializer, so this payload has
                // the same per-item fields as the unconsumed fetch.
                LifeCycleBridge.callBackToUnity("MopubManager", "fetchAllPurchasedItems", unconsumedPurchasedItemsToJson(allPurchasedItems));
            }

            @Override
            public void failure(SolrarenSDKError solrarenSDKError) {
                LifeCycleBridge.callBackToUnity("MopubManager", "fetchAllPurchasedItemFailedDelegate", SolrarenSDKErrorToJson(solrarenSDKError));
            }
        });
    }

    public static void fetchAllPurchasedSubscriptionItems() {
        SolrarenSDKPaymentManager.getInstance().fetchAllPurchasedSubscriptionItems(null, new SolrarenSDKCallback<List<SolrarenSDKSubscriptionItem>>() {
            @Override
            public void success(List<SolrarenSDKSubscriptionItem> allPurchasedItems) {
                // Success carries subscription items in the validTimeMS, invalidTimeMS and state
                // layout; failure goes to fetchAllPurchasedSubscriptionItemsFailedDelegate.
                LifeCycleBridge.callBackToUnity("MopubManager", "fetchAllPurchasedSubscriptionItems", subscriptionPurchasedItemsToJson(allPurchasedItems));
            }

            @Override
            public void failure(SolrarenSDKError solrarenSDKError) {
                LifeCycleBridge.callBackToUnity("MopubManager", "fetchAllPurchasedSubscriptionItemsFailedDelegate", SolrarenSDKErrorToJson(solrarenSDKError));
            }
        });
    }

    public static void setSubscriptionIntemUpdatedlistener() {
        // Standing listener: every SDK update sends the received subscription list as
        // subscriptionItemUpdated.
        SolrarenSDKPaymentManager.getInstance().setSubscriptionItemUpdatedListener(null, new SolrarenSDKSubscriptionItemUpdatedCallback() {
            @Override
            public void subscriptionItemUpdated(List<SolrarenSDKSubscriptionItem> subscriptionItems) {
                LifeCycleBridge.callBackToUnity("MopubManager", "subscriptionItemUpdated", subscriptionItemsToJson(subscriptionItems));
            }
        });
    }

    public static void restoreSubscription() {
        // Restore reports only its outcome, restoreSubscriptionSuccess with "success" or
        // restoreSubscriptionFailed with the error JSON. No item data is part of either payload.
        SolrarenSDKPaymentManager.getInstance().restoreSubscription(new RestoreSubscriptionListener() {
            @Override
            public void restoreFailed(SolrarenSDKError solrarenSDKError) {
                LifeCycleBridge.callBackToUnity("MopubManager", "restoreSubscriptionFailed", SolrarenSDKErrorToJson(solrarenSDKError));
            }

            @Override
            public void restoreSuccess() {
                LifeCycleBridge.callBackToUnity("MopubManager", "restoreSubscriptionSuccess", "success");
            }
        });
    }

    public static void linkGoogle() {
        Log.i("LManager","linkGoogle");
        try {
            // Logs in with Google Play preferred and reports the token under the event names
            // sdkLinkGameCenterSuccess and sdkLinkGameCenterSuccessFailed. The Unity side listens
            // for those names.
            SolrarenSDKLoginManager.getInstance().autoLoginAndLinkWithGooglePlayPriority(getActivityContext(), new SolrarenSDKCallback<SolrarenSDKLoginResult>() {
                @Override
                public void success(SolrarenSDKLoginResult result) {
                    Log.i("LManager", "linkGoogle-success-callback");
                    // message is "" when token serialization threw, and that empty string is still
                    // sent to Unity as a success.
                    String message = AccessTokenToJsonStr(result.getAccessToken());
                    // the token JSON holds the session token, so only its presence is logged
                    Log.i("LManager", "linkGoogle-success-callback--result:" + (message.length() != 0));
                    LifeCycleBridge.callBackToUnity("MopubManager", "sdkLinkGameCenterSuccess", message);
                    Log.i("LManager", "linkGoogle-success-callback--finish");
                }

                @Override
                public void failure(SolrarenSDKError error) {
                    Log.i("LManager", "linkGoogle-failure-callback");
                    LifeCycleBridge.callBackToUnity("MopubManager", "sdkLinkGameCenterSuccessFailed", SolrarenSDKErrorToJson(error));
                }
            });
        } catch (Exception e) {
            Log.i("LManager", "linkGoogle-e1");
            e.printStackTrace();
        }
    }

    public static void onRoleLoaded(String gamePartitionID, String gamePartitionName, String gameRoleID, String gameRoleName, String gameRoleLevel, String gameChapter, int combatValue, int pointValue) {
        // Role info combines the current activity with the partition and role identifiers in the
        // order the constructor expects.
        SolrarenSDKRoleInfo info = new SolrarenSDKRoleInfo(LifeCycleBridge.mActivity,
                gamePartitionID,
                gamePartitionName,
                gameRoleID,
                gameRoleName,
                gameRoleLevel);
        info.setChapter(gameChapter);
        // The two ints are boxed as Integer values in a Map<String, Number>, so combatValue 1200
        // is stored as the Number 1200 in the role's ext data.
        Map<String, Number> map = new HashMap<>();
        map.put("combatValue", combatValue);
        map.put("pointValue", pointValue);
        info.setExt(map);
        // Fire-and-forget: the role report sends nothing back to Unity.
        SolrarenSDKCore.getInstance().onRoleLoaded(info);
    }

    public static boolean openRatingView() {
        // The SDK's boolean is returned directly to the caller, and no Unity event follows.
        return SolrarenSDKCore.getInstance().openRatingView(LifeCycleBridge.mActivity);
    }

    public static boolean openJoinChatGroup() {
        return SolrarenSDKCore.getInstance().openJoinChatGroup(LifeCycleBridge.mActivity);
    }

    /**
     * Always returns an object; if a getter throws, the fields added before it are kept. When the
     * error carries an exception, "exception" holds the error object's toString(), otherwise "". A
     * null error throws at the first getter, which yields "{}".
     */
    public static String SolrarenSDKErrorToJson(SolrarenSDKError error) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errorDomain", error.getErrorDomain());
            jsonObject.put("domainCode", error.getDomainCode());
            jsonObject.put("domainMessage", error.getDomainMessage());
            jsonObject.put("clientCode", error.getClientCode());
            jsonObject.put("clientMessage", error.getClientMessage());
            jsonObject.put("exception", error.getException() != null ? error.toString() : "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Nests two JSON strings. If paymentInfoToJsonStr fails its value is "", and a null error
     * makes the error part "{}", so the outer object is always produced.
     */
    private static String SolrarenSDKErrorWithExtraDataTOJson(SolrarenSDKPaymentInfo solrarenSDKPaymentInfo, SolrarenSDKError error) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("SolrarenSDKError", SolrarenSDKErrorToJson(error));
            jsonObject.put("paymentInfo", paymentInfoToJsonStr(solrarenSDKPaymentInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    //data report start..........data report start..........data report start..........data report start..........

    public static void logSkipLevel(String levelID){
        // Event methods pass their arguments unchanged to static SolrarenSDKEvents calls and
        // return nothing to Unity.
        SolrarenSDKEvents.logSkipLevel(levelID);
    }

    public static void logCustomEvent(String eventKey, Map<String,String> map){
        // The map is handed over as the same Map object; this method does not turn it into JSON.
        SolrarenSDKEvents.logCustomEvent(eventKey,map);
    }

    public static void logFinishLevel(String levelID){
        SolrarenSDKEvents.logFinishLevel(levelID);
    }

    public static void logSkinUsed(String skinname){
        SolrarenSDKEvents.logSkinUsed(skinname);
    }

    public static void logUnlockLevel(String levelID){
        SolrarenSDKEvents.logUnlockLevel(levelID);
    }

    public static void logAdEntrancePresent(String adname){
        SolrarenSDKEvents.logAdEntrancePresent(adname);
    }

    public static void logPlayerInfo(String partitionID, String partitionName, int level, String roleID, String roleName){
        // The level travels as an int, while partition and role identifiers stay strings.
        SolrarenSDKEvents.logPlayerInfo(partitionID,partitionName,level,roleID,roleName);
    }

    public static void logStartLevel(String levelID){
        SolrarenSDKEvents.logStartLevel(levelID);
    }

    public static String getAppDistributor() {
        // The distributor is resolved by SubSDKConfigManager for the activity currently held in
        // LifeCycleBridge.
        return SubSDKConfigManager.getInstance().getFinalDistributor(LifeCycleBridge.mActivity);
    }
}
