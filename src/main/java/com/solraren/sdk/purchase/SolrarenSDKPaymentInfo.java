/*
 * Mutable bean for one purchase request, filled by one of two constructors that set different
 * fields. The first takes character name, server name and level; the second adds item name,
 * description, callback URL, quantity and custom info. Whatever a constructor does not take stays
 * null, or 0 for the int fields. Only sdkOrderID, price, currency, characterID and region can
 * change after construction, and several fields have no getter, so toString is the only place in
 * the class that reads them.
 */
package com.solraren.sdk.purchase;

/**
 * What the game asks to buy: the item, its own order id and the character and server buying it.
 * Price and currency are overwritten from the catalog before the payment starts; sdkOrderID is set
 * once the server has created the order.
 */
public class SolrarenSDKPaymentInfo {
    private String itemID;
    private String cpOrderID;
    private String sdkOrderID;
    /**
     * Kept as text: constructors convert the long with String.valueOf, so 499 becomes "499", while
     * setPrice stores any string as given.
     */
    private String price;
    private String currency;
    private String characterName;
    private String characterID;
    private String serverName;
    private String serverID;
    /**
     * No constructor sets it; it is null until setRegion is called.
     */
    private String region;
    /**
     * Only the first constructor sets it; the second leaves it 0.
     */
    private int characterLevel;
    private String itemName;
    private String itemDescription;
    private String callbackURL;
    /**
     * Only the second constructor sets it; after the first it is 0, not 1.
     */
    private int quantity;
    private String cpCustomInfo;

    /**
     * Leaves sdkOrderID, region, item name and description, callback URL, quantity and custom info
     * unset.
     */
    public SolrarenSDKPaymentInfo(String itemID, String cpOrderID, long price, String currency,
                                  String characterName, String characterID, String serverName,
                                  String serverID, int characterLevel) {
        this.itemID = itemID;
        this.cpOrderID = cpOrderID;
        this.price = String.valueOf(price);
        this.currency = currency;
        this.characterName = characterName;
        this.characterID = characterID;
        this.serverName = serverName;
        this.serverID = serverID;
        this.characterLevel = characterLevel;
    }

    /**
     * Argument order differs from the first constructor: serverID follows price and currency comes
     * after itemName, so swapped strings still compile.
     */
    public SolrarenSDKPaymentInfo(String itemID, String cpOrderID, long price, String serverID,
                                  String itemDescription, String itemName, String currency,
                                  String callbackURL, String characterID, int quantity,
                                  String cpCustomInfo) {
        this.itemID = itemID;
        this.cpOrderID = cpOrderID;
        this.price = String.valueOf(price);
        this.serverID = serverID;
        this.itemDescription = itemDescription;
        this.itemName = itemName;
        this.currency = currency;
        this.callbackURL = callbackURL;
        this.characterID = characterID;
        this.quantity = quantity;
        this.cpCustomInfo = cpCustomInfo;
    }

    public String getItemID() {
        return itemID;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public String getSdkOrderID() {
        return sdkOrderID;
    }

    public void setSdkOrderID(String sdkOrderID) {
        this.sdkOrderID = sdkOrderID;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCharacterName() {
        return characterName;
    }

    public String getCharacterID() {
        return characterID;
    }

    public void setCharacterID(String characterID) {
        this.characterID = characterID;
    }

    public String getServerName() {
        return serverName;
    }

    public String getServerID() {
        return serverID;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Prints every field, including those without getters; a null string shows as 'null' inside
     * the quotes.
     */
    @Override
    public String toString() {
        return "SolrarenSDKPaymentInfo{" +
                "itemID='" + itemID + '\'' +
                ", cpOrderID='" + cpOrderID + '\'' +
                ", sdkOrderID='" + sdkOrderID + '\'' +
                ", price='" + price + '\'' +
                ", currency='" + currency + '\'' +
                ", characterName='" + characterName + '\'' +
                ", characterID='" + characterID + '\'' +
                ", characterLevel=" + characterLevel +
                ", serverName='" + serverName + '\'' +
                ", serverID='" + serverID + '\'' +
                ", region='" + region + '\'' +
                ", itemName='" + itemName + '\'' +
                ", itemDescription='" + itemDescription + '\'' +
                ", callbackURL='" + callbackURL + '\'' +
                ", quantity=" + quantity +
                ", cpCustomInfo='" + cpCustomInfo + '\'' +
                '}';
    }
}
