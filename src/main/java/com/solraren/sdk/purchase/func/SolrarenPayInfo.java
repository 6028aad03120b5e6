/*
 * Holds an order's eight string fields and moves them through a Parcel so an Intent can carry
 * them. The Parcel constructor must read the fields in exactly the order writeToParcel writes
 * them. Price and currency are the only fields that can change after construction, through their
 * setters.
 */
package com.solraren.sdk.purchase.func;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The order handed to a store manager once the player picked a payment method: the store's item
 * id, the SDK order id, the method's payload, price and currency. It travels to the pay
 * activities as the intent extra "payInfo".
 */
public class SolrarenPayInfo implements Parcelable {
    private final String itemId;
    private final String sdkOrderId;
    private final String payLoad;
    /**
     * Not final, unlike most fields, so setPrice can replace it after construction; the managers
     * read it through getPrice when they ask for payment params.
     */
    private String price;
    private String currency;
    private final String region;
    private final String webViewMode;
    private final String payType;

    public SolrarenPayInfo(String itemId, String sdkOrderId, String payLoad, String price, String currency,
                           String region, String webViewMode, String payType) {
        this.itemId = itemId;
        this.sdkOrderId = sdkOrderId;
        this.payLoad = payLoad;
        this.price = price;
        this.currency = currency;
        this.region = region;
        this.webViewMode = webViewMode;
        this.payType = payType;
    }

    /**
     * Reads the eight strings by position, itemId first and payType last; adding or reordering a
     * field means changing this and writeToParcel together, or every later field lands in the
     * wrong slot.
     */
    protected SolrarenPayInfo(Parcel in) {
        itemId = in.readString();
        sdkOrderId = in.readString();
        payLoad = in.readString();
        price = in.readString();
        currency = in.readString();
        region = in.readString();
        webViewMode = in.readString();
        payType = in.readString();
    }

    /**
     * Android's Parcelable contract requires this static field to rebuild instances, for example
     * when GooglePayActivity calls getParcelableExtra("payInfo").
     */
    public static final Creator<SolrarenPayInfo> CREATOR = new Creator<SolrarenPayInfo>() {
        @Override
        public SolrarenPayInfo createFromParcel(Parcel in) {
            return new SolrarenPayInfo(in);
        }

        @Override
        public SolrarenPayInfo[] newArray(int size) {
            return new SolrarenPayInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the layout the Parcel constructor reads back; writeString also
        // accepts null, so a null field comes back as null after the round trip.
        dest.writeString(itemId);
        dest.writeString(sdkOrderId);
        dest.writeString(payLoad);
        dest.writeString(price);
        dest.writeString(currency);
        dest.writeString(region);
        dest.writeString(webViewMode);
        dest.writeString(payType);
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    public String getItemId() {
        return itemId;
    }

    public String getSdkOrderId() {
        return sdkOrderId;
    }

    public String getPayLoad() {
        return payLoad;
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

    public String getRegion() {
        return region;
    }

    public String getWebViewMode() {
        return webViewMode;
    }

    public String getPayType() {
        return payType;
    }

    @Override
    public String toString() {
        return "SolrarenPayInfo{" +
                "itemId='" + itemId + '\'' +
                ", sdkOrderId='" + sdkOrderId + '\'' +
                ", payLoad='" + payLoad + '\'' +
                ", price='" + price + '\'' +
                ", currency='" + currency + '\'' +
                ", region='" + region + '\'' +
                ", webViewMode='" + webViewMode + '\'' +
                ", payType='" + payType + '\'' +
                '}';
    }
}
