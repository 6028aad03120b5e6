package com.solraren.sdk.social.share;

import android.graphics.Bitmap;

import com.IPublic;

import java.util.List;

/**
 * What the game hands over for a Facebook, Instagram, LINE, Weibo or XHS share. The entrance
 * names the backend share config to use; blank texts are filled from that config.
 */
public class ShareMessageObject implements IPublic {
    private String entrance;
    private String title;
    private String text;
    private List<String> imageUrlList;
    private boolean superShare;
    private Bitmap bitmap;
    private String thumbData;
    private String videoUrl;

    public ShareMessageObject() {
    }

    public String getEntrance() {
        return entrance;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Local image paths (Facebook, Instagram, LINE, Weibo) or image URLs (XHS).
     */
    public List<String> getImageUrlList() {
        return imageUrlList;
    }

    public void setImageUrlList(List<String> imageUrlList) {
        this.imageUrlList = imageUrlList;
    }

    /**
     * True shares to the Weibo super topic of the entrance.
     */
    public boolean isSuperShare() {
        return superShare;
    }

    public void setSuperShare(boolean superShare) {
        this.superShare = superShare;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Base64 of an image, used by Weibo when there is neither a path nor a bitmap.
     */
    public String getThumbData() {
        return thumbData;
    }

    public void setThumbData(String thumbData) {
        this.thumbData = thumbData;
    }

    /**
     * A video URL makes the XHS note a video note.
     */
    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
