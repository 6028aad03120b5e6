/*
 * The game's launcher activity, which holds back Unity's start until a guide page is done and
 * hands Unity's native commands and data queries to the ZdFunSdk singleton. The activity's
 * lifecycle events and activity results go to the same singleton, each after the base class has
 * handled it.
 */
package com.norneto.zd;

import android.content.Intent;
import android.os.Bundle;

import com.garrero.libbase.XGarreRoPlayerActivity;

/**
 * The game's launcher activity: the Unity player, with the SDK glue of ZdFunSdk. Unity's commands arrive as
 * keys with their String[] parameters ([0] is the key) and go to the ZdFunSdk method of the same name.
 */
public class ZdActivity extends XGarreRoPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK glue gets the activity and saved state here, before initSdk and the guide page
        // use it.
        ZdFunSdk.getInstance().onCreate(this, savedInstanceState);
        // The SDK starts with the game; Unity reads the outcome with checkSdkInit once it is up.
        ZdFunSdk.getInstance().initSdk();
        // The guide page comes first; Unity starts once it is done.
        ZdFunSdk.getInstance().StartGuidePageView();
        // The base class calls AfterCreate, which is overridden to do nothing, so Unity does not
        // start until startUnityAfterGuide calls the base version.
        ZdFunSdk.getInstance().startUnityAfterGuide();
    }

    /** Unity waits for the guide page: startUnityAfterGuide starts it. */
    @Override
    protected void AfterCreate() {
    }

    public void startUnityAfterGuide() {
        // Calls the base AfterCreate directly, skipping the empty override; this is the only place
        // in this class that lets Unity start.
        super.AfterCreate();
    }

    @Override
    protected void OnGarreRoHandlerCall(String funKey, String[] params) {
        // Each case forwards to the ZdFunSdk method of the same name; only some of them take the
        // params array.
        ZdFunSdk sdk = ZdFunSdk.getInstance();
        switch (funKey) {
            case "initSdk": sdk.initSdk(); break;
            case "checkSdkInit": sdk.checkSdkInit(); break;
            case "sdkLogin": sdk.sdkLogin(); break;
            case "sdkLogout": sdk.sdkLogout(); break;
            case "showUserCenter": sdk.showUserCenter(); break;
            case "showBindEmailUI": sdk.showBindEmailUI(); break;
            case "bindFacebook": sdk.bindFacebook(); break;
            case "bindGooglePlay": sdk.bindGooglePlay(); break;
            case "deleteAccount": sdk.deleteAccount(); break;
            case "verifySessionToken": sdk.verifySessionToken(); break;
            case "sdkPay": sdk.sdkPay(params); break;
            case "fetchPaymentItemDetails": sdk.fetchPaymentItemDetails(); break;
            case "checkPopupOfficialPaymentSupported": sdk.checkPopupOfficialPaymentSupported(params); break;
            case "openPopupOfficialPayment": sdk.openPopupOfficialPayment(); break;
            case "uploadRole": sdk.uploadRole(params); break;
            case "trackEvent": sdk.trackEvent(params); break;
            case "shushuLoganUpload": sdk.shushuLoganUpload(params); break;
            case "OpenCustomerService": sdk.OpenCustomerService(); break;
            case "initMessage": sdk.initMessage(); break;
            case "RateUs": sdk.RateUs(); break;
            case "RequestPermissionByX": sdk.RequestPermissionByX(params); break;
            // Unity can also ask for its own start through the SDK glue, by key.
            case "startUnityAfterGuide": sdk.startUnityAfterGuide(); break;
            // Keys not listed here go to the base player activity, so new commands must be added
            // above or they reach only the base handler.
            default: super.OnGarreRoHandlerCall(funKey, params); break;
        }
    }

    /**
     * Unity reads values synchronously through this method; each case returns the SDK's String
     * answer unchanged.
     */
    @Override
    protected String GetNativeData(String key, String[] params) {
        ZdFunSdk sdk = ZdFunSdk.getInstance();
        switch (key) {
            case "getIdInfo": return sdk.getIdInfo();
            case "getBindState": return sdk.getBindState(params);
            case "getModel": return sdk.getModel();
            case "getBrand": return sdk.getBrand();
            case "getDeviceID": return sdk.getDeviceID();
            case "getSdkPlatform": return sdk.getSdkPlatform();
            case "GetAppVersion": return sdk.GetAppVersion();
            case "getAfStatus": return sdk.getAfStatus();
            case "isAfStatusInit": return sdk.isAfStatusInit();
            case "isPreRegister": return sdk.isPreRegister();
            // Unknown keys fall back to the base class, which decides the answer.
            default: return super.GetNativeData(key, params);
        }
    }

    @Override
    protected void onResume() {
        // Each lifecycle hook calls super first and then forwards the same event to the SDK glue.
        super.onResume();
        ZdFunSdk.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZdFunSdk.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ZdFunSdk.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZdFunSdk.getInstance().onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ZdFunSdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
}
