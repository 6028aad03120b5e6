/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.modelmsg): the message of a WeChat share.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {

    /** The content of a message: an image or a mini program. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;
}
