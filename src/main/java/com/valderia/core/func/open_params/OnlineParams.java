/*
 * Holds one process-wide set of remote settings parsed from a JSON config. parseJsonInfo keeps the
 * whole object, then reads its "sdk_params" section into small typed holders (login options, first
 * notice, notification flag, Facebook event filter, attribute-init switch, first CN params
 * object), which callers read through getters. Five of the sections are parsed inside their own
 * try block, so a malformed one is skipped while the rest still load. A field is replaced only
 * when its section is present, so values from an earlier call survive a later config that lacks
 * that section. OverseaSDKParams reads getSdkParamsJson from this instance when it is first built.
 */
package com.valderia.core.func.open_params;

import com.IPublic;
import com.valderia.core.utils.LogUtil;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineParams implements IPublic {
    /**
     * Starts as an empty object, so has() checks and getSdkParamsJson never meet null before the
     * first parse.
     */
    private JSONObject sdkParamsJson = new JSONObject();
    private JSONObject rootJson = new JSONObject();

    /**
     * Used until a loginui_config section parses: type "UNKNOW", rewarded off, empty gift code.
     */
    private LoginParams loginParams = new LoginParams("UNKNOW", false, "");
    /**
     * Stays null until its section parses, so callers of these getters must handle null.
     */
    private NoticeListData noticeListData;
    private Notification notification;
    private FbEventFliter fbEventFliter;
    private JSONObject cnSDKParamObject;
    /**
     * Uses the holder-class idiom: the JVM creates the instance when Instance is first
     * initialised, on the first call, and class initialisation runs only once.
     */
    public static OnlineParams getInstance(){
        return OnlineParams.Instance.instance;
    }
    private static class Instance{
        private static OnlineParams instance = new OnlineParams();
    }

    public AttributeInit getAttributeInit() {
        return attributeInit;
    }

    public JSONObject getCnSDKParamObject() {
        return cnSDKParamObject;
    }

    public FbEventFliter getFbEventFliter() {
        return fbEventFliter;
    }

    /**
     * Stays null unless switching.attributeInit holds at least one element.
     */
    private AttributeInit attributeInit;

    public LoginParams getLoginParams() {
        return loginParams;
    }

    public NoticeListData getNoticeListData() {
        return noticeListData;
    }

    public Notification getNotification() {
        return notification;
    }

    public JSONObject getRootJson() {
        return rootJson;
    }

    public JSONObject getSdkParamsJson() {
        return sdkParamsJson;
    }

    public void parseJsonInfo(JSONObject openConfig) throws JSONException {
        // Replaced on every call, even when the config has no "sdk_params".
        this.rootJson = openConfig;
        if (openConfig.has("sdk_params")) {
            sdkParamsJson = openConfig.getJSONObject("sdk_params");
            if (sdkParamsJson.has("loginui_config")){
                try {
                    JSONObject loginJson = sdkParamsJson.getJSONObject("loginui_config");
                    String priorityLoginType = loginJson.optString("priorityLoginType");
                    String showRewarded = loginJson.optString("showRewarded");
                    String pasteboardGiftCode = loginJson.optString("pasteboardGiftCode");
                    // The type is upper-cased, so "google" becomes "GOOGLE". showRewarded is true
                    // only for the exact string "1", so "true" gives false. A missing key gives ""
                    // from optString, not the "UNKNOW" default.
                    loginParams = new LoginParams(priorityLoginType.toUpperCase(), "1".equals(showRewarded),pasteboardGiftCode);
                    LogUtil.i("OnlineParams loginui_config:" + loginParams);
                } catch (JSONException e) {
                }
            }

            if (sdkParamsJson.has("noticeList")){
                try {
                    JSONArray noticeListArray = sdkParamsJson.getJSONArray("noticeList");
                    // Only the first notice is used. An empty array throws here, is caught below,
                    // and leaves noticeListData unchanged.
                    JSONObject param = noticeListArray.getJSONObject(0);
                    LogUtil.i("OnlineParams sdkParamsJson noticeList:" + param);
                    if (param != null) {
                        String title = param.optString("title");
                        String content = param.optString("content");
                        String link = param.optString("link");
                        // These start as empty strings, so keys absent from "params" come out as
                        // "" rather than null.
                        String openTime = "";
                        String above_btn_txt = "";
                        String btn_txt = "";
                        String btn2_txt = "";
                        String btn2_link = "";
                        String background_image_link = "";
                        String themeColor = "";
                        if (param.has("params")) {
                            JSONArray paramsList = param.getJSONArray("params");
                            // each item carries a "key=value" string
                            for (int i = 0; i < paramsList.length(); i++) {
                                JSONObject paramsItem = paramsList.getJSONObject(i);
                                // getString throws if an item has no "kv", which drops the whole
                                // notice through the catch below.
                                String kv = paramsItem.getString("kv");
                                // Splits at the first '=', so a value may itself contain '=':
                                // "a=b=c" gives key "a" and value "b=c". Items without '=' are
                                // ignored, and a repeated key takes its last value.
                                int indexOf_equal = kv.indexOf("=");
                                if (indexOf_equal >= 0) {
                                    String k = kv.substring(0, indexOf_equal);
                                    String v = kv.substring(indexOf_equal + 1);
                                    if ("openTime".equals(k)) {
                                        openTime = v;
                                    }
                                    if ("above_btn_txt".equals(k)) {
                                        above_btn_txt = v;
                                    }
                                    // Both spellings fill the same field, and whichever item comes
                                    // later wins.
                                    if ("btn_txt".equals(k) || "btn1_txt".equals(k)) {
                                        btn_txt = v;
                                    }
                                    if ("btn1_link".equals(k)) {
                                        // A btn1_link entry overrides the top-level "link" read
                                        // above.
                                        link = v;
                                    }
                                    if ("btn2_txt".equals(k)) {
                                        btn2_txt = v;
                                    }
                                    if ("btn2_link".equals(k)) {
                                        btn2_link = v;
                                    }
                                    if ("background_image_link".equals(k)) {
                                        background_image_link = v;
                                    }
                                    if ("themeColor".equals(k)) {
                                        themeColor = v;
                                    }
                                }
                            }
                        }
                        noticeListData = new NoticeListData(title, content, link, openTime, above_btn_txt, btn_txt, btn2_txt, btn2_link);
                        // These two are assigned after construction because the constructor has no
                        // parameters for them.
                        noticeListData.background_image_link = background_image_link;
                        noticeListData.themeColor = themeColor;
                        LogUtil.i("OnlineParams noticeListData:" + noticeListData);
                    }
                } catch (JSONException e) {
                }
            }

            if (sdkParamsJson.has("notification_permission")){
                try {
                    JSONArray notificationPermission = sdkParamsJson.getJSONArray("notification_permission");
                    JSONObject param = notificationPermission.getJSONObject(0);
                    LogUtil.i("OnlineParams sdkParamsJson notification_permission:" + param);
                    if (param != null) {
                        // getBoolean throws if the key is missing; the catch then leaves
                        // notification unchanged.
                        this.notification = new Notification(param.getBoolean("notification_permission"));
                        LogUtil.i("OnlineParams notification_permission:" + notification);
                    }
                } catch (JSONException e) {
                }
            }

            if (sdkParamsJson.has("fbEventFliter")){
                try {
                    JSONArray fbEventFliter = sdkParamsJson.getJSONArray("fbEventFliter");
                    JSONObject param = fbEventFliter.getJSONObject(0);
                    LogUtil.i("OnlineParams sdkParamsJson fbEventFliter:" + param);
                    if (param != null) {
                        // Missing keys reach the constructor as "", which gives fliterAll false
                        // and one empty event name.
                        this.fbEventFliter = new FbEventFliter(param.optString("fliterAll"), param.optString("events"));
                        LogUtil.i("OnlineParams fbEventFliter:" + this.fbEventFliter);
                    }
                } catch (JSONException e) {
                }
            }

            if (sdkParamsJson.has("switching")){
                try {
                    JSONObject sw = sdkParamsJson.getJSONObject("switching");
                    LogUtil.i("OnlineParams switching:" + sw);
                    if (sw.has("attributeInit")){
                        // An empty array leaves attributeInit as it was, and the log line below
                        // still runs. Unlike the other sections, a failure here prints its stack
                        // trace.
                        if (sw.getJSONArray("attributeInit").length() > 0) {
                            JSONObject jo = sw.getJSONArray("attributeInit").getJSONObject(0);
                            attributeInit = new AttributeInit(jo.optString("attributeInit"));
                        }
                    }
                    LogUtil.i("OnlineParams attributeInit:" + attributeInit);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (sdkParamsJson.has("cn_sdk_params")){
                // optJSONArray returns null when the value is not an array, so such a value is
                // ignored. This section has no try block, so a first element that is not an object
                // throws out of parseJsonInfo.
                JSONArray jsonArray = sdkParamsJson.optJSONArray("cn_sdk_params");
                if (null != jsonArray) {
                    if (jsonArray.length() > 0) {
                        cnSDKParamObject = jsonArray.getJSONObject(0);
                    }
                }
            }
        }
    }

    /**
     * A non-static inner class with a private constructor, so only OnlineParams can build it.
     */
    public class LoginParams implements IPublic {
        private String priorityLoginType;
        private boolean showRewarded;
        private String pasteboardGiftCode;

        public String getPasteboardGiftCode() {
            return pasteboardGiftCode;
        }

        public String getPriorityLoginType() {
            return priorityLoginType;
        }

        public boolean isShowRewarded() {
            return showRewarded;
        }

        @Override
        public String toString() {
            return "LoginParams{" +
                    "priorityLoginType=" + priorityLoginType +
                    ", showRewarded=" + showRewarded +
                    ", pasteboardGiftCode='" + pasteboardGiftCode + '\'' +
                    '}';
        }

        private LoginParams(String priorityLoginType, boolean showRewarded,String pasteboardGiftCode) {
            this.priorityLoginType = priorityLoginType;
            this.showRewarded = showRewarded;
            this.pasteboardGiftCode=pasteboardGiftCode;
        }
    }
    /**
     * The fields are package-private so parseJsonInfo can set background_image_link and themeColor
     * directly after construction.
     */
    public class NoticeListData implements IPublic {
        String title ;
        String content;
        String link;
        String openTime;
        String above_btn_txt;
        String btn_txt;
        String btn2_txt;
        String btn2_link;
        String background_image_link;
        String themeColor;

        public NoticeListData(String title, String content, String link, String openTime, String above_btn_txt, String btn_txt, String btn2_txt, String btn2_link) {
            this.title = title;
            this.content = content;
            this.link = link;
            this.openTime = openTime;
            this.above_btn_txt = above_btn_txt;
            this.btn_txt = btn_txt;
            this.btn2_txt = btn2_txt;
            this.btn2_link = btn2_link;
        }

        public String getAbove_btn_txt() {
            return above_btn_txt;
        }

        public String getBackground_image_link() {
            return background_image_link;
        }

        public String getBtn2_link() {
            return btn2_link;
        }

        public String getBtn2_txt() {
            return btn2_txt;
        }

        public String getBtn_txt() {
            return btn_txt;
        }

        public String getContent() {
            return content;
        }

        public String getLink() {
            return link;
        }

        public String getOpenTime() {
            return openTime;
        }

        public String getThemeColor() {
            return themeColor;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public String toString() {
            return "NoticeListData{" +
                    "title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    ", link='" + link + '\'' +
                    ", openTime='" + openTime + '\'' +
                    ", above_btn_txt='" + above_btn_txt + '\'' +
                    ", btn_txt='" + btn_txt + '\'' +
                    ", btn2_txt='" + btn2_txt + '\'' +
                    ", btn2_link='" + btn2_link + '\'' +
                    ", background_image_link='" + background_image_link + '\'' +
                    ", themeColor='" + themeColor + '\'' +
                    '}';
        }
    }

    /**
     * Wraps the "notification_permission" boolean from the first element of that array.
     */
    public class Notification implements IPublic{

        public boolean isOpen() {
            return isOpen;
        }

        private boolean isOpen;

        public Notification(boolean isOpen) {
            this.isOpen = isOpen;
        }

        @Override
        public String toString() {
            return "Notification{" +
                    "isOpen=" + isOpen +
                    '}';
        }
    }
    public class FbEventFliter implements IPublic{

        private boolean fliterAll;

        public String[] getEvents() {
            return events;
        }

        private String[] events;

        public boolean isFliterAll() {
            return fliterAll;
        }

        /**
         * fliterAll is true only for "1". Events are split on ';': "purchase;login" gives
         * [purchase, login], "" gives [""], and trailing empties are dropped, so "a;b;" gives [a,
         * b].
         */
        public FbEventFliter(String fliterAll, String events) {
            this.fliterAll = "1".equals( fliterAll );
            this.events = events.split(";");
        }

        @Override
        public String toString() {
            return "FbEventFliter{" +
                    ", fliterAll=" + fliterAll +
                    ", events=" + Arrays.toString(events) +
                    '}';
        }
    }

    public class AttributeInit implements IPublic{
        /**
         * The initial true is always overwritten by the constructor.
         */
        private boolean attributeInit = true;
        public boolean isAttributeInit() {
            return attributeInit;
        }

        public AttributeInit(String str1) {
            // True for anything except the exact string "0", so a missing key ("" from optString)
            // gives true.
            this.attributeInit = !"0".equals( str1 );
        }

        @Override
        public String toString() {
            return "AttributeInit{" +
                    "attributeInit=" + attributeInit +
                    '}';
        }
    }
    @Override
    public String toString() {
        return "OnlineParams{" +
                "sdkParamsJson=" + sdkParamsJson +
                ", loginParams=" + loginParams +
                ", noticeListData=" + noticeListData +
                ", notification=" + notification +
                ", fbEventFliter=" + fbEventFliter +
                ", attributeInit=" + attributeInit +
                '}';
    }

    /**
     * Private, so the only instance is the one getInstance returns.
     */
    private OnlineParams(){

    }
}
