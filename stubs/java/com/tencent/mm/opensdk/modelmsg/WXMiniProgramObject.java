/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.modelmsg): a mini program card shared to WeChat.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXMiniProgramObject implements WXMediaMessage.IMediaObject {
    public static final int MINIPTOGRAM_TYPE_RELEASE = 0;

    public String webpageUrl;
    public int miniprogramType;
    public String userName;
    public String path;
}
