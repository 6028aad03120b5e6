/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): one Weibo share of text, image and super topic.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public SuperGroupObject superGroupObject;
}
