/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): the super topic and section a share goes to.
 */
package com.sina.weibo.sdk.api;

public class SuperGroupObject {
    public String sgName;
    public String secName;
}
