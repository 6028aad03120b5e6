package com.solraren.core.info;

import com.IPublic;

import java.util.List;

/**
 * What the game hands over for a WeChat or QQ share: the kind of media, the scene to share to,
 * texts, a Base64 thumbnail and the images. Unset fields stay null.
 */
public class SolrarenSDKBaseShareData implements IPublic {

    public enum MediaType {
        MiniProgram,
        Image
    }

    public enum ShareScene {
        /** WeChat moments. */
        Timeline,
        /** A WeChat or QQ chat. */
        Session,
        /** QQ's QZone. */
        QZone
    }

    private MediaType mediaType;
    private ShareScene shareScene;
    private String title;
    private String description;
    private String targetUrl;
    private String thumbData;
    private Object mediaObject;
    private List<String> imageList;
    private SolrarenSDKInviteShareActivityBean.ActivityType activityType;

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public ShareScene getShareScene() {
        return shareScene;
    }

    public void setShareScene(ShareScene shareScene) {
        this.shareScene = shareScene;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    /**
     * Base64 of the thumbnail image.
     */
    public String getThumbData() {
        return thumbData;
    }

    public void setThumbData(String thumbData) {
        this.thumbData = thumbData;
    }

    public Object getMediaObject() {
        return mediaObject;
    }

    public void setMediaObject(Object mediaObject) {
        this.mediaObject = mediaObject;
    }

    /**
     * Local paths of the images.
     */
    public List<String> getImageList() {
        return imageList;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    /**
     * An invite share carries the current invite campaign in the mini-program path.
     */
    public SolrarenSDKInviteShareActivityBean.ActivityType getActivityType() {
        return activityType;
    }

    public void setActivityType(SolrarenSDKInviteShareActivityBean.ActivityType activityType) {
        this.activityType = activityType;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{mediaType=" + mediaType + ", shareScene=" + shareScene
                + ", title=" + title + ", activityType=" + activityType + ", mediaObject=" + mediaObject
                + ", imageList=" + imageList + "}";
    }
}
