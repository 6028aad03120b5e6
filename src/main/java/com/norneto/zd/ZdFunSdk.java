/*
 * Bridges a Unity game to an account, payment, analytics and customer-service SDK on Android, and
 * sends most results back to Unity asynchronously through AndroidToUnity.SendMessageToUnity with
 * "true" or "false" as the first element. A single instance holds the application context, the
 * current activity, the SDK's base view and cached login, attribution and pre-registration state.
 * initApplication must run before the device-info and version getters, and onCreate must run
 * before any method that uses the activity or the base view. initSdk then starts SDK
 * initialisation, and checkSdkInit can report that outcome again later. Methods that parse a
 * String array start at index 1 and never read index 0.
 */
package com.norneto.zd;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.valderia.core.config.info.SolrarenCoreCallback;
import com.valderia.core.config.info.SolrarenCoreError;
import com.valderia.core.utils.device.FingerInfo;
import com.valderia.core.utils.device.Puid;
import com.valderia.ui.BaseView;
import com.valderia.ui.SolrarenSDKUIManager;
import com.valderia.ui.listener.UIListener;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;
import com.permissionx.guolindev.request.PermissionBuilder;
import com.unity3d.player.AndroidToUnity;
import com.solraren.authcore.SolrarenSDKAccessToken;
import com.solraren.authcore.SolrarenSDKAccountType;
import com.solraren.authcore.SolrarenSDKLoginManager;
import com.solraren.authcore.info.LinkResult;
import com.solraren.authcore.info.SolrarenSDKInitResult;
import com.solraren.core.SolrarenSDKCallback;
import com.solraren.core.SolrarenSDKCore;
import com.solraren.core.SolrarenSDKEvents;
import com.solraren.core.info.SolrarenSDKConfiguration;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.Info.LogUnlinkInfo;
import com.solraren.sdk.commond.task.CmdLoggedConfig;
import com.solraren.sdk.customer.SolrarenSDKCustomerManager;
import com.solraren.sdk.customer.SolrarenSDKCustomerUnreadMessageCallback;
import com.solraren.sdk.purchase.SolrarenSDKPaymentCallback;
import com.solraren.sdk.purchase.SolrarenSDKPaymentInfo;
import com.solraren.sdk.purchase.SolrarenSDKPaymentItemDetails;
import com.solraren.sdk.purchase.SolrarenSDKPaymentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZdFunSdk {

    /**
     * Set by initApplication and read by the device getters and GetAppVersion; before that call
     * GetAppVersion falls back to its default, because the resulting NullPointerException is
     * caught.
     */
    private Context _appContext = null;
    /**
     * onCreate assigns the same activity to this field and to _activityContent; login, payment,
     * binding and permission calls use this one, while customer service and rating use
     * _activityContent.
     */
    private Activity _activity = null;
    private Context _activityContent = null;

    /**
     * Becomes true only in the initSdk success callback and is never reset; checkSdkInit reads it.
     */
    private boolean _isInit = false;
    /**
     * 0 until initSdk reports back, 1 after success, -1 after failure; checkSdkInit sends it only
     * while _isInit is false, so the caller sees "0" while pending or "-1" after a failure.
     */
    private int _initCode = 0;

    /**
     * Status strings placed first in most results sent to Unity and returned by the yes/no getters
     * below.
     */
    static final  String S_FALSE = "false";
    static final String S_OK = "true";
    /**
     * Holds af_status from the install conversion callback; it stays "" until that callback
     * arrives, which is why _isAfStatusInit is kept separately.
     */
    String _sAfStatus= "";
    boolean _isAfStatusInit = false;//收到过服务器回调
    boolean _isPreRegister = false;//google是否自动参加预约活动
    String _sUserId = "";
    String _sToken = "";
    /**
     * Holder-class singleton: the JVM creates the instance when ZdFunSdkInst is first loaded, so
     * creation is lazy and happens once even with concurrent callers.
     */
    public static ZdFunSdk getInstance() { return ZdFunSdkInst.getInstance2(); }
    private static class ZdFunSdkInst {
        private static final ZdFunSdk instance = new ZdFunSdk();
        static ZdFunSdk getInstance2() { return instance; }
    }
    public void attachBaseContent(Application application, Context context)
    {
    }
    public void initApplication(Application application)
    {
        _appContext = application.getApplicationContext();
    }

    /**
     * Must run before login, payment, binding or UI calls, because it stores the activity and
     * creates _baseView; it also registers the listeners that push login, attribution and
     * pre-registration events to Unity.
     */
    public void onCreate(Activity activity, Bundle savedInstance) {
        _activityContent = activity;
        _activity = activity;

        _baseView = SolrarenSDKUIManager.getInstance().getBaseView(activity);  //打开默认UI
        _baseView.setUIListener(new UIListener() {
            @Override
            public void onCallBack(CallBackType type, String jsonData) {

                switch (type) {
                    case LoginSuccess://登录
                    {
                        // The token is read again from the SDK rather than parsed from jsonData;
                        // the user id and session token are cached for the Logout case and
                        // verifySessionToken, and the registration time is sent as a decimal
                        // string, e.g. 12345 becomes "12345".
                        SolrarenSDKAccessToken token = SolrarenSDKAccessToken.currentAccessToken();
                        String sUserId= token.getUid();
                        String sToken = token.getSessionToken();
                        long time= token.getExtValue().getRegtime();
                        _sUserId= sUserId;
                        _sToken= sToken;
                        AndroidToUnity.SendMessageToUnity("OnLoginResult", new String[]{S_OK, sUserId, sToken, time+""});
                    }
                    break;
                    case Logout://登出
                    {
                        // The cached user id is sent before the fields are cleared, so Unity
                        // learns which user logged out; reversing the order would send an empty
                        // id.
                        AndroidToUnity.SendMessageToUnity("OnLogoutResult", new String[]{S_OK, _sUserId});

                        _sUserId= "";
                        _sToken= "";
                    }
                    break;
                    case LinkSuccessful://关联
                    {
                        // jsonData from the UI callback is forwarded unchanged as the second
                        // element.
                        AndroidToUnity.SendMessageToUnity("OnBindAccountResult", new String[]{S_OK, jsonData});
                    }
                    break;

                }
            }
        });

        SolrarenSDKCore.setListener(new SolrarenSDKCore.AFConversionListener() {
             @Override
             public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                 // If the map has no af_status entry, get yields null, which is then cached and
                 // sent as is.
                 String af_status = conversionData.get("af_status");
                 _sAfStatus = af_status;
                 _isAfStatusInit= true;
                 AndroidToUnity.SendMessageToUnity("OnAfStatusResult", new String[]{S_OK,af_status});
             }
         });

        //注册google预约下载监听
        SolrarenSDKCore.getInstance().setGooglePreRegisterListener(new SolrarenSDKCore.OnGooglePreRegisterListener(){
            @Override
            public void onPreRegister()
            {
                // Only ever set to true; isPreRegister reports it to callers that missed the Unity
                // message.
                _isPreRegister = true;
                AndroidToUnity.SendMessageToUnity("OnPreRegisterResult",new String[]{S_OK,S_OK});
            }
        });
    }

    /**
     * Re-sends the initialisation result on demand, so Unity can ask after missing the
     * OnInitResult from initSdk: "true","0" after success, otherwise "false" with _initCode, e.g.
     * "false","0" while still pending.
     */
    public void checkSdkInit() {
        if(_isInit)
            sendInit(S_OK,"0");
        else
            sendInit(S_FALSE,_initCode+"");
    }

    /**
     * Returns "" rather than null when there is no current access token.
     */
    public String getIdInfo() {
        SolrarenSDKAccessToken token = SolrarenSDKAccessToken.currentAccessToken();
        String sUserId= "";
        if (token != null) {
            sUserId = token.getUid();
        }
        return sUserId;
    }

    /**
     * Maps parseParameter[1] to an account type, e.g. "bindEmail" selects Email; an unknown name
     * or a missing access token gives "false", and "true" comes only when the token's linked
     * accounts hold an account of that type.
     */
    public String getBindState(String[] parseParameter) {
        String sType = parseParameter[1];

        SolrarenSDKAccountType type;
        if (sType.equals("bindGoogle"))
            type = SolrarenSDKAccountType.Google;
        else if (sType.equals("bindFacebook"))
            type = SolrarenSDKAccountType.Facebook;
        else if (sType.equals("bindEmail"))
            type = SolrarenSDKAccountType.Email;
        else if (sType.equals("bindDevice"))
            type = SolrarenSDKAccountType.Device;
        else if (sType.equals("bindMobile"))
            type = SolrarenSDKAccountType.Mobile;
        else{
            return S_FALSE;
        }

        SolrarenSDKAccessToken token = SolrarenSDKAccessToken.currentAccessToken();
        if (token==null)
        {
            return S_FALSE;
        }
        if(token.getLinkedAccount().getAccountWithType( type)!=null)
            return S_OK;
        else
            return S_FALSE;
    }


    /**
     * Like getBrand and getDeviceID, reads device data through _appContext, so initApplication
     * must have run first.
     */
    public String getModel() {
        return FingerInfo.getFinger(_appContext).getModel();
    }

    public String getBrand() {
        return FingerInfo.getFinger(_appContext).getBrand();
    }

    public String getDeviceID() {
        return Puid.getPuid(_appContext);
    }


    /**
     * Uses _activity, so it depends on onCreate having run.
     */
    public String getSdkPlatform() {
        return SolrarenSDKCore.getAppDistributor(_activity);
    }

    public void showUserCenter() {
        _baseView.showAccountCenter();
    }

    /**
     * On success only the session token is cleared here; _sUserId is left as is, while the Logout
     * case of the UI listener clears both fields.
     */
    public void sdkLogout() {

            SolrarenSDKLoginManager.getInstance().logout(_activity, new SolrarenSDKCallback<String>() {
                @Override
                public void failure(SolrarenSDKError error) {
                    AndroidToUnity.SendMessageToUnity("OnLogoutResult", new String[]{S_FALSE, error.toString()});
                }

                @Override
                public void success(String result) {
                    _sToken= "";
                    AndroidToUnity.SendMessageToUnity("OnLogoutResult", new String[]{S_OK, result});
                }
            });
    }

    /**
     * Only opens the login screen; the result arrives through the LoginSuccess case registered in
     * onCreate.
     */
    public void sdkLogin() {
            _baseView.showLoginView();
    }


    /**
     * Expects at least 12 entries: 1 product id, 2 order id, 3 custom info, 4 name, 5 description,
     * 6 quantity, 7 currency, 8 callback URL, 9 price, 10 zone id, 11 role id; fewer entries throw
     * ArrayIndexOutOfBoundsException, and a non-numeric quantity or price throws
     * NumberFormatException before any payment starts.
     */
    public void sdkPay(String[] res) {
        int i = 1;
        String  productId = res[i++];
        String cpOrderID = res[i++];
        String cpCustomInfo = res[i++];
        String productName = res[i++];
        String productDescribe = res[i++];
        int buyNum = Integer.parseInt(res[i++]);
        String currencyType = res[i++];
        String callbackURL = res[i++];
        long productPrice = Long.parseLong(res[i++]);
        String zoneId = res[i++];
        String roleId = res[i++];


        // The constructor order differs from the array order (price comes third), so both must be
        // kept in step when fields change.
        SolrarenSDKPaymentInfo paymentInfo = new SolrarenSDKPaymentInfo(productId, cpOrderID,productPrice,zoneId,productDescribe,productName,currencyType,callbackURL,roleId,buyNum,cpCustomInfo);


        // Unity receives "true" as soon as the payment is reported as processing; no separate
        // completion callback is handled here.
        SolrarenSDKPaymentManager.getInstance().startPayment(_activity, paymentInfo, new SolrarenSDKPaymentCallback() {
            @Override
            public void paymentFailed(SolrarenSDKPaymentInfo payId, SolrarenSDKError error) {
                AndroidToUnity.SendMessageToUnity("OnPayResult", new String[]{S_FALSE, error.toString()});
            }

            @Override
            public void paymentProcessing(SolrarenSDKPaymentInfo info) {
                AndroidToUnity.SendMessageToUnity("OnPayResult", new String[]{S_OK, info.toString()});
            }
        });

    }

    /**
     * Each link method reports to its own Unity message and sends the LinkResult as its toString
     * text.
     */
    public void bindFacebook() {
            SolrarenSDKLoginManager.getInstance().linkFacebook(_activity, new SolrarenSDKCallback<LinkResult>() {

                @Override
                public void failure(SolrarenSDKError error) {
                    AndroidToUnity.SendMessageToUnity("OnBindFacebookResult", new String[]{S_FALSE, error.toString()});
                }

                @Override
                public void success(LinkResult result) {
                    AndroidToUnity.SendMessageToUnity("OnBindFacebookResult", new String[]{S_OK, result.toString()});
                }
            });

    }

    public void bindGooglePlay() {
            SolrarenSDKLoginManager.getInstance().linkGooglePlayGame(_activity, new SolrarenSDKCallback<LinkResult>() {

                @Override
                public void failure(SolrarenSDKError error) {
                    AndroidToUnity.SendMessageToUnity("OnBindGooglePlayResult", new String[]{S_FALSE, error.toString()});
                }

                @Override
                public void success(LinkResult result) {
                    AndroidToUnity.SendMessageToUnity("OnBindGooglePlayResult", new String[]{S_OK, result.toString()});
                }
            });

    }

    /**
     * Success and failure both go to OnDeleteAccountResult, with the unlink info or the error as
     * text.
     */
    public void deleteAccount() {
            SolrarenSDKLoginManager.getInstance().deleteAccount(_activity, new SolrarenSDKCallback<LogUnlinkInfo>() {

                @Override
                public void failure(SolrarenSDKError error) {
                    AndroidToUnity.SendMessageToUnity("OnDeleteAccountResult", new String[]{S_FALSE, error.toString()});
                }

                @Override
                public void success(LogUnlinkInfo info) {
                    AndroidToUnity.SendMessageToUnity("OnDeleteAccountResult", new String[]{S_OK, info.toString()});
                }
            });
    }

    /**
     * The res argument and the returned config are both ignored; Unity only learns whether
     * fetching the logged-in configuration succeeded.
     */
    public void checkPopupOfficialPaymentSupported(String[] res) {
        SolrarenSDKCore.getInstance().getLoggedConfig(_activity, new SolrarenCoreCallback<CmdLoggedConfig.LoggedConfigBean>() {

            @Override
            public void failure(SolrarenCoreError error) {
                AndroidToUnity.SendMessageToUnity("OnPopupOfficialPaymentSupportedResult", new String[]{S_FALSE});
            }

            @Override
            public void success(CmdLoggedConfig.LoggedConfigBean config) {
                AndroidToUnity.SendMessageToUnity("OnPopupOfficialPaymentSupportedResult", new String[]{S_OK});
            }
        });
    }

    public void verifySessionToken() {//登录态校验
           // Sends the token cached at LoginSuccess; after a logout it is "", so that empty value
           // is what gets verified.
           SolrarenSDKLoginManager.getInstance().verifySessionToken(_activity,_sToken, new SolrarenSDKCallback<String>() {

                @Override
                public void failure(SolrarenSDKError error) {
                    AndroidToUnity.SendMessageToUnity("OnVerifySessionTokenResult", new String[]{S_FALSE, error.toString()});
                }

                @Override
                public void success(String result) {
                    AndroidToUnity.SendMessageToUnity("OnVerifySessionTokenResult", new String[]{S_OK, result});
                }
            });

    }


    /**
     * Expects at least 6 entries; index 3 is parsed as an int and throws NumberFormatException if
     * it is not numeric, and an empty map is passed as the extra player info.
     */
    public void uploadRole(String[] res) {

        int i = 1;
        String mac_id = res[i++];
        String mac_name = res[i++];
        int rawInt= Integer.parseInt(res[i++]);
        String sServerId = res[i++];
        String sServerName = res[i++];

        Map<String, Object> otherInfo = new HashMap<>();
        SolrarenSDKEvents.logPlayerInfo(_activity,mac_id,mac_name,rawInt,sServerId,sServerName,otherInfo);

    }

    /**
     * Reads the event name at index 1, then key/value pairs from index 2 while the key index is
     * below length-1, which keeps the value index in range; e.g. ["c","buy","item","7","n","2",""]
     * gives n=6, so pairs 2-3 and 4-5 are stored and index 6 is never read. Values stay strings,
     * and a repeated key keeps its last value.
     */
    public void trackEvent(String[] res) {
        int i = 1;
        String eventName = res[i++];

        Map<String, Object> dataMap = new HashMap<>();
        int n = res.length-1;//最后一个无效
        for (; i < n; i+=2) {
            String nKey= res[i];
            String sValue= res[i+1];
            dataMap.put(nKey,sValue);
        }

        SolrarenSDKEvents.logCustomEvent(eventName,dataMap);
    }

    /**
     * Maps the three unread-message callbacks to codes: "-1" when the account is deleted, "0" when
     * there is nothing unread, "1" on an update; the counts in the update map are not forwarded.
     */
    public void initMessage() {
        SolrarenSDKCustomerManager.setCustomerUnreadMessageCallback(new SolrarenSDKCustomerUnreadMessageCallback() {
            @Override
            public void deleteAccountSuccess() {
                AndroidToUnity.SendMessageToUnity("onUnreadMessageResult", new String[]{"-1"});
            }

            @Override
            public void onUnreadMessageNull() {
                AndroidToUnity.SendMessageToUnity("onUnreadMessageResult", new String[]{"0"});
            }

            @Override
            public void onUnreadMessageUpdate(Map<String, Integer> result) {
                AndroidToUnity.SendMessageToUnity("onUnreadMessageResult", new String[]{"1"});
            }
        });
    }

    public void openPopupOfficialPayment() {
        // Opens the SDK's own view for the logged-in configuration; nothing is reported to Unity
        // from here.
        _baseView.showLoggedConfigView();
    }

    public void fetchPaymentItemDetails() {

            SolrarenSDKPaymentManager.getInstance().fetchPaymentItemDetails(null, new SolrarenSDKCallback<List<SolrarenSDKPaymentItemDetails>>() {

                @Override
                public void failure(SolrarenSDKError error) {
                    AndroidToUnity.SendMessageToUnity("OnProductDetailsResult", new String[]{S_FALSE, error.toString()});
                }

                @Override
                public void success(List<SolrarenSDKPaymentItemDetails> itemDetailsList) {
                    // Builds {"products":[...]} with one object per item in list order, each
                    // carrying id, displayName, price, formattedPrice, type, usd and currency.
                    JSONObject object = new JSONObject();
                    JSONArray array = new JSONArray();
                    try {
                        for (SolrarenSDKPaymentItemDetails one : itemDetailsList) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("id", one.getItemID());
                            jsonObject.put("displayName", one.getDisplayName());
                            jsonObject.put("price", one.getPrice());
                            jsonObject.put("formattedPrice", one.getFormattedPrice());
                            jsonObject.put("type", one.getType());
                            jsonObject.put("usd", one.getUsd());
                            jsonObject.put("currency", one.getCurrency());
                            array.put(jsonObject);
                        }
                        object.put("products", array);
                        AndroidToUnity.SendMessageToUnity("OnProductDetailsResult", new String[]{S_OK, object.toString()});
                    } catch (Exception ignored) {
                    }
                }
            });

    }

    /**
     * These four lifecycle methods and onActivityResult only forward to the SDK core, so the host
     * activity must call each of them from the matching callback.
     */
    public void onResume(Activity activity)
    {
        SolrarenSDKCore.getInstance().onActivityResume(activity);
    }

    public void onPause(Activity activity)
    {
        SolrarenSDKCore.getInstance().onActivityPause(activity);
    }

    public void onStop(Activity activity)
    {
        SolrarenSDKCore.getInstance().onActivityStop(activity);
    }

    public void onDestroy(Activity activity)
    {
        SolrarenSDKCore.getInstance().onActivityDestroy(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int arg, Intent intent) {
        SolrarenSDKCore.getInstance().onActivityResult(activity,requestCode,arg,intent);
    }
    /**
     * Expects index 1 as the explanation title, 2 as the content title, 3 as the content, 4 as the
     * settings-dialog text and 5 onward as permission names; fewer than 6 entries, or only empty
     * names, make it return without requesting anything.
     */
    public void RequestPermissionByX(String[] parseParameter) {
        if (parseParameter.length < 6) return;

        String sTitle = parseParameter[1];
        String sContentTitle = parseParameter[2];
        String sContent = parseParameter[3];
        String sBack = parseParameter[4];

        ArrayList<String> nowNeedPermissions = new ArrayList<>();
        for (int i = 5; i < parseParameter.length; i++) {
            String permission= parseParameter[i];
            if(permission.length()==0)
                continue;
            nowNeedPermissions.add(permission);
        }

        if (nowNeedPermissions.size() == 0) return;

        // The cast throws ClassCastException unless the activity stored by onCreate is an
        // AppCompatActivity.
        PermissionBuilder permissionBuilder = PermissionX.init((AppCompatActivity) _activity)
                .permissions(nowNeedPermissions) ;

        // An empty title means no explanation callback is registered for denied permissions.
        if (sTitle.length() > 0) {
            permissionBuilder.onExplainRequestReason((ExplainScope scope, List<String> deniedList) ->
            {
                scope.showRequestReasonDialog(deniedList, sTitle, sContentTitle, sContent);
            });
        }

        // Likewise, an empty sBack means no forward-to-settings callback is registered.
        if (sBack.length() > 0) {
            permissionBuilder.onForwardToSettings((ForwardScope scope, List<String> deniedList) -> {
                scope.showForwardToSettingsDialog(deniedList, sBack, sContentTitle, sContent);
            });
        }

        // The outcome is only logged; nothing is sent to Unity, so callers cannot learn from this
        // method which permissions were granted.
        permissionBuilder.request((allGranted, grantedList, deniedList) -> {

            String sGranted = TextUtils.join(",", grantedList);
            String sDenied = TextUtils.join(",", deniedList);
            Log.i("zd", "权限通过:" + sGranted);
            Log.i("zd", "权限拒绝:" + sDenied);
        });
    }

    /**
     * Returns "" until the conversion callback; isAfStatusInit tells a pending value from a real
     * empty one.
     */
    public String getAfStatus(){
        return _sAfStatus;

    }

    public String isAfStatusInit(){
        return _isAfStatusInit? S_OK : S_FALSE;//服务是否回调

    }

    public String isPreRegister(){
        return _isPreRegister? S_OK : S_FALSE;//google是否预下载

    }

    public void showBindEmailUI() {
        _baseView.showBindEmailUI();
    }

    /**
     * Falls back to "1.0.0" when the package lookup throws; initSdk passes the result into the SDK
     * configuration.
     */
    public String GetAppVersion() {
        String sVersion = "1.0.0";
        try {
            Context context = _appContext;
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            sVersion = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return  sVersion;
    }

    public void OpenCustomerService() {
        // Uses _activityContent, so onCreate must have run; RateUs below does the same.
        SolrarenSDKCustomerManager.launchCustomer(_activityContent);
    }

    public void RateUs() {SolrarenSDKCore.getInstance().openRating(_activityContent); }

    private BaseView _baseView;
    /**
     * Guards startUnityAfterGuide so the activity's Unity start is asked for at most once.
     */
    private boolean _isStartUnity = false;

    /**
     * Shared by the initSdk callbacks and checkSdkInit, so both send OnInitResult in the same
     * two-element form.
     */
    void sendInit(String sOk,String SMsg)
    {
        AndroidToUnity.SendMessageToUnity("OnInitResult", new String[]{sOk, SMsg});
    }

        /**
         * Needs onCreate for _activity and initApplication for the version; failure sets _initCode
         * to -1 but leaves _isInit false, so a later successful call sets both.
         */
        public void initSdk() {
            String sVersion = GetAppVersion();

            SolrarenSDKConfiguration configuration = new SolrarenSDKConfiguration(sVersion);
            SolrarenSDKCore.getInstance().SDKInit(_activity, configuration, new SolrarenSDKCallback<SolrarenSDKInitResult>() {
                @Override
                public void failure(SolrarenSDKError error) {
                    Log.d("sdkInit", "failure:" + error);
                    _initCode = -1;
                    sendInit(S_FALSE,"-1" );
                }

                @Override
                public void success(SolrarenSDKInitResult result) {
                    Log.d("sdkInit", "success");
                    _isInit = true;
                    _initCode = 1;
                    sendInit(S_OK,"0");
                    }
            });
    }


    /**
     * Parses the array exactly as trackEvent does, but hands the map to logThinkingEvent instead
     * of logCustomEvent.
     */
    public void shushuLoganUpload(String[] res) {
        int i = 1;
        String eventName = res[i++];

        Map<String, Object> dataMap = new HashMap<>();
        int n = res.length-1;//最后一个无效
        for (; i < n; i+=2) {
            String nKey= res[i];
            String sValue= res[i+1];
            dataMap.put(nKey,sValue);
        }
        SolrarenSDKCore.getInstance().logThinkingEvent(eventName, dataMap);
    }
    public void StartGuidePageView(){

    }

    /**
     * The flag is set before delegating, so later calls return early even if the first delegation
     * throws; the cast throws ClassCastException unless the activity from onCreate is a
     * ZdActivity.
     */
    public void startUnityAfterGuide(){
        if(_isStartUnity)
        {
            return;
        }

        _isStartUnity = true;
        ZdActivity thisActivity =(ZdActivity) _activity;
        thisActivity.startUnityAfterGuide();
    }
}
