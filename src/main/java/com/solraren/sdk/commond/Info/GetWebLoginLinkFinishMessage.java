package com.solraren.sdk.commond.Info;

/**
 * The web login link, and whether it opens in the SDK's web view or in a browser.
 */
public class GetWebLoginLinkFinishMessage {
    private final String link;
    private final boolean webview;

    public GetWebLoginLinkFinishMessage(String link, boolean webview) {
        this.link = link;
        this.webview = webview;
    }

    public String getLink() {
        return link;
    }

    public boolean isWebview() {
        return webview;
    }
}
