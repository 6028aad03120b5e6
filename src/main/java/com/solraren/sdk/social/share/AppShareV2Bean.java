package com.solraren.sdk.social.share;

import com.valderia.core.utils.img.ImageDownloadBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One WeChat or QQ share entrance of the backend config:
 * {"entrance", "failureEnable", "threshold" (seconds), "successTemplate", "failureTemplate",
 * "mediaList": [{"mid", "template", "imageUrl"}]}. Each media image is cached under its mid.
 */
public class AppShareV2Bean {

    public static class MediaBean {
        private final String mid;
        private final String template;
        private final String imageUrl;

        public MediaBean(JSONObject jsonObject) {
            this.mid = jsonObject.optString("mid");
            this.template = jsonObject.optString("template");
            this.imageUrl = jsonObject.optString("imageUrl");
        }

        public String getMid() {
            return mid;
        }

        /**
         * The share title that goes with this image.
         */
        public String getTemplate() {
            return template;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }

    private final String entrance;
    private final boolean failureEnable;
    private final int threshold;
    private final String successTemplate;
    private final String failureTemplate;
    private final List<MediaBean> mediaList = new ArrayList<>();

    public AppShareV2Bean(JSONObject jsonObject) throws JSONException {
        this.entrance = jsonObject.getString("entrance");
        this.failureEnable = jsonObject.optBoolean("failureEnable");
        this.threshold = jsonObject.optInt("threshold");
        this.successTemplate = jsonObject.optString("successTemplate");
        this.failureTemplate = jsonObject.optString("failureTemplate");
        JSONArray array = jsonObject.optJSONArray("mediaList");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                mediaList.add(new MediaBean(array.getJSONObject(i)));
            }
        }
    }

    public String getEntrance() {
        return entrance;
    }

    /**
     * True turns on the failure rules of mini-program shares (first share, share after a
     * success, too short an absence).
     */
    public boolean isFailureEnable() {
        return failureEnable;
    }

    /**
     * Seconds the player must stay away for a mini-program share to count.
     */
    public int getThreshold() {
        return threshold;
    }

    public String getSuccessTemplate() {
        return successTemplate;
    }

    public String getFailureTemplate() {
        return failureTemplate;
    }

    public List<MediaBean> getMediaList() {
        return mediaList;
    }

    public List<ImageDownloadBean> getImageDownloadBeans() {
        List<ImageDownloadBean> beans = new ArrayList<>();
        for (MediaBean media : mediaList) {
            beans.add(new ImageDownloadBean(media.getMid(), media.getImageUrl()));
        }
        return beans;
    }
}
