/* Stand-in for the market-group channel SDK's payment request (see SolrarenGroupSDK). */
package com.solraren.market_group_sdk.bean;

public class PayInfo {
    private String productId;
    private String productName;
    private String productDes;
    private int productType;
    private String developerPayLoad;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDes() {
        return productDes;
    }

    public void setProductDes(String productDes) {
        this.productDes = productDes;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public String getDeveloperPayLoad() {
        return developerPayLoad;
    }

    public void setDeveloperPayLoad(String developerPayLoad) {
        this.developerPayLoad = developerPayLoad;
    }
}
