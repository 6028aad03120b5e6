/*
 * Stand-in for the XHS share SDK (com.xingin.xhssharesdk): the video of a note.
 */
package com.xingin.xhssharesdk.model.sharedata;

public class XhsVideoResourceBean {
    public final String url;

    private XhsVideoResourceBean(String url) {
        this.url = url;
    }

    public static XhsVideoResourceBean fromUrl(String url) {
        return new XhsVideoResourceBean(url);
    }
}
