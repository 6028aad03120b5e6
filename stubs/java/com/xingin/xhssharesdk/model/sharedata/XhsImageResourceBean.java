/*
 * Stand-in for the XHS share SDK (com.xingin.xhssharesdk): one image of a note.
 */
package com.xingin.xhssharesdk.model.sharedata;

public class XhsImageResourceBean {
    public final String url;

    private XhsImageResourceBean(String url) {
        this.url = url;
    }

    public static XhsImageResourceBean fromUrl(String url) {
        return new XhsImageResourceBean(url);
    }
}
