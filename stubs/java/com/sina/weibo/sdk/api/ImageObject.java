/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): the image of a Weibo share, by path or bitmap.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public String imagePath;
    public Bitmap imageData;

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageData(Bitmap bitmap) {
        this.imageData = bitmap;
    }
}
