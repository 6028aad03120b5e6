/*
 * Lazily builds one object holding overseas login options and per-platform share settings, read
 * from the first element of "oversea_sdk_params" in OnlineParams' sdk_params. getInstance parses
 * on its first call only, so later parseJsonInfo calls do not change the values here. For each
 * share key, parseCommonShareParams builds a CommonShareConfig with its entry list and asks the
 * ImageDownloader, created from the application context in the constructor, to fetch every entry
 * image under a hashed file name.
 */
package com.valderia.core.func.open_params;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.MD5Util;
import com.valderia.core.utils.img.ImageDownloadBean;
import com.valderia.core.utils.img.ImageDownloader;
import com.valderia.core.utils.img.ImageDownloaderFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OverseaSDKParams {

    private String login_logo_url;
    private String priorityLoginType;
    private boolean mobileLogin_enable;
    /**
     * Starts empty, so getLimit_login_methods is non-null even when no overseas section is parsed.
     */
    private List<String> limit_login_methods = new ArrayList<>();
    private String default_product_id;
    private ImageDownloader mImageDownloader;
    private CommonShareConfig facebookShareConfig;
    private CommonShareConfig instagramShareConfig;
    private CommonShareConfig lineShareConfig;
    private static OverseaSDKParams overseaSDKParams;

    private OverseaSDKParams(){
        mImageDownloader = ImageDownloaderFactory.getInstance().create(ApplicationContextHolder.get());
    }
    public static OverseaSDKParams getInstance(){
        // Built once; the values reflect whatever sdk_params held at the first call.
        if (overseaSDKParams == null){
            overseaSDKParams = new OverseaSDKParams();
            JSONObject sdkParamsJson = OnlineParams.getInstance().getSdkParamsJson();
            if (sdkParamsJson.has("oversea_sdk_params")) {
                try {
                    JSONArray noticeListArray = sdkParamsJson.getJSONArray("oversea_sdk_params");
                    // An empty array throws here and is caught, so the instance is still returned,
                    // with null strings and false flags.
                    JSONObject param = noticeListArray.getJSONObject(0);
                    LogUtil.i("OnlineParams sdkParamsJson oversea_sdk_params:" + param);
                    if (param != null) {
                        overseaSDKParams.login_logo_url = param.optString("login_logo_url");
                        overseaSDKParams.priorityLoginType = param.optString("priorityLoginType");
                        overseaSDKParams.mobileLogin_enable = param.optBoolean("mobileLogin_enable");
                        String strLimitMethods = param.optString("limit_login_methods");
                        // Arrays.asList gives a fixed-size list: "google,facebook" gives [google,
                        // facebook], and a missing key gives [""].
                        overseaSDKParams.limit_login_methods = Arrays.asList(strLimitMethods.split(","));
                        overseaSDKParams.default_product_id = param.optString("default_product_id");

                        // parseCommonShareParams writes to the static overseaSDKParams, so it
                        // depends on the assignment made at the start of getInstance.
                        overseaSDKParams.parseCommonShareParams(param, "facebook_share_configs");
                        overseaSDKParams.parseCommonShareParams(param, "instagram_share_configs");
                        overseaSDKParams.parseCommonShareParams(param, "line_share_configs");
                    }
                } catch (JSONException e) {
                }
            }
        }
        return overseaSDKParams;
    }

    private void parseCommonShareParams(JSONObject param, String type) {
        // A missing or non-array key leaves that platform's config null.
        JSONArray share_configs_array = param.optJSONArray(type);
        if (share_configs_array != null) {
            JSONObject share_configs = share_configs_array.optJSONObject(0);
            CommonShareConfig shareConfig = new CommonShareConfig();
            // The config is stored before the first element is checked, so an array without an
            // object still yields a config with enable false and a null entry list.
            if (type.equals("facebook_share_configs")){
                overseaSDKParams.facebookShareConfig = shareConfig;
            }else if (type.equals("instagram_share_configs")){
                overseaSDKParams.instagramShareConfig = shareConfig;
            } else if (type.equals("line_share_configs")) {
                overseaSDKParams.lineShareConfig = shareConfig;
            }
            if (share_configs != null) {
                shareConfig.enable = share_configs.optBoolean("enable");

                JSONArray entrance_config_list = share_configs.optJSONArray("entrance_config_list");
                // An absent or empty list leaves entryConfigList null rather than empty.
                if (entrance_config_list != null && entrance_config_list.length() > 0) {
                    List<ShareEntryConfig> entryConfigList = new ArrayList<>();
                    shareConfig.entryConfigList = entryConfigList;
                    for (int i = 0; i < entrance_config_list.length(); i++) {
                        ShareEntryConfig shareEntryConfig = new ShareEntryConfig();
                        JSONObject config_item = entrance_config_list.optJSONObject(i);
                        // Elements that are not objects are skipped, so the entry list can be
                        // shorter than the JSON array.
                        if (config_item == null) continue;
                        shareEntryConfig.entrance = config_item.optString("entrance");
                        shareEntryConfig.title = config_item.optString("title");
                        shareEntryConfig.description = config_item.optString("description");
                        // Copied into an ArrayList so imgUrls stays mutable. Split on ';', so a
                        // missing "img_list" gives [""].
                        List<String> imgUrlList = new ArrayList<>(Arrays.asList(config_item.optString("img_list").split(";")));
                        shareEntryConfig.imgUrls = imgUrlList;
                        // images are cached under the MD5 of their URL plus the original extension
                        List<ImageDownloadBean> imageDownloadBeanList = new ArrayList<>();
                        for (String imgUrl : imgUrlList){
                            // URLs with no '.' are kept in imgUrls but not downloaded.
                            int indexOf = imgUrl.lastIndexOf(".");
                            if (indexOf < 0) continue;
                            // If the last '.' lies before the last '/', the dot belongs to the
                            // host or a folder, so no extension is used: "a.b/img" gives "", while
                            // "a.b/img.png" gives ".png".
                            String suffix = indexOf < imgUrl.lastIndexOf("/") ? "" : imgUrl.substring(indexOf);
                            String fileName = MD5Util.getMD5String(imgUrl) + suffix;
                            imageDownloadBeanList.add(new ImageDownloadBean(fileName, imgUrl));
                        }
                        // A download is requested for each entry, even when every URL was skipped
                        // and the list is empty.
                        mImageDownloader.download(imageDownloadBeanList, null);

                        entryConfigList.add(shareEntryConfig);
                    }
                }
            }
        }
    }

    public String getDefault_product_id() {
        return default_product_id;
    }

    public CommonShareConfig getFacebookShareConfig() {
        return facebookShareConfig;
    }

    public CommonShareConfig getInstagramShareConfig() {
        return instagramShareConfig;
    }

    public List<String> getLimit_login_methods() {
        return limit_login_methods;
    }

    public CommonShareConfig getLineShareConfig() {
        return lineShareConfig;
    }

    public String getLogin_logo_url() {
        return login_logo_url;
    }

    public String getPriorityLoginType() {
        return priorityLoginType;
    }

    public boolean isMobileLogin_enable() {
        return mobileLogin_enable;
    }

    /**
     * Per-platform share settings; entryConfigList stays null unless the JSON has a non-empty
     * entrance list.
     */
    public static class CommonShareConfig{
        private boolean enable;
        private List<ShareEntryConfig> entryConfigList;

        public List<ShareEntryConfig> getEntryConfigList() {
            return entryConfigList;
        }

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public void setEntryConfigList(List<ShareEntryConfig> entryConfigList) {
            this.entryConfigList = entryConfigList;
        }
    }

    /**
     * One share entry point with its text and the image URLs exactly as split, including any that
     * were not downloaded.
     */
    public static class ShareEntryConfig{
        private String entrance;
        private String title;
        private String description;
        private List<String> imgUrls;

        public String getDescription() {
            return description;
        }

        public String getEntrance() {
            return entrance;
        }

        public List<String> getImgUrls() {
            return imgUrls;
        }

        public String getTitle() {
            return title;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setEntrance(String entrance) {
            this.entrance = entrance;
        }

        public void setImgUrls(List<String> imgUrls) {
            this.imgUrls = imgUrls;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
