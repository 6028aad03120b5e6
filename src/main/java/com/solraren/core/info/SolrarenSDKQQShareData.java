package com.solraren.core.info;

/**
 * A QQ share: MediaType.Image to a chat (the first image) or to QZone (title, description,
 * target url and every image).
 */
public class SolrarenSDKQQShareData extends SolrarenSDKBaseShareData {
}
