/*
 * Unity player activity that passes string-array calls from the Unity side to native handling and
 * manages window chrome and a startup splash. Calls made through OnGarreRoCallMethod may arrive on
 * any thread. They are posted as MSG_CALL_METHOD to a main-looper Handler and dispatched by the
 * function key in params[0]. The same handler receives MSG_SPLASH_NEXT from the splash's timers,
 * which moves on the XGarreRoSplash sequence that onCreate starts and the "GameReady" call closes.
 * Immersive system-UI flags are re-applied on resume, on focus gain and after volume keys, and
 * screen size changes are reported back to Unity.
 */
package com.garrero.libbase;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.AndroidToUnity;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class XGarreRoPlayerActivity extends UnityPlayerActivity{
    public static final int MSG_CALL_METHOD = 1;
    public static final int MSG_SPLASH_NEXT = 2;
    /**
     * Main-thread handler created in InitGarreRoHandler. SendMessage uses it without a null check,
     * so it must exist before any message is sent.
     */
    Handler _handler = null;

    protected XGarreRoSplash _splash = null;
    /**
     * Splash type requested first in onCreate, before AfterCreate raises the target to
     * SHOW_TYPE_WARN.
     */
    protected int _initSplashIdx = XGarreRoSplash.SHOW_TYPE_LOGO;

    /**
     * Current screen size in pixels. UpdateScreenSize overwrites its fields in place, so the
     * object returned by GetScreenSize reflects the latest value.
     */
    Point _screenSize = new Point(0,0);
    /**
     * When cleared, onRequestPermissionsResult no longer forwards results to
     * XGarreRoPermissionUtil.
     */
    protected boolean _isDefaultPermission = true;
    /**
     * Whether media monitoring is on. DoGarreRoSysShotWatch toggles it, and onPause/onResume read
     * it to stop and restart the monitor.
     */
    protected boolean _isMediaMonitor = false;
    /**
     * Set by SetFullScreen; makes SetWidowAttribute also apply the display-cutout layout.
     */
    protected boolean _isCustomFullScreen = false;


    /**
     * Adds a view that fills its parent. It goes inside the Unity player view when that exists,
     * otherwise it is added as extra activity content. The same immersive system-UI flags are then
     * applied to the new view.
     */
    public void AddViewToActivity(View iView) {
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.addView(iView, p);
        } else {
            addContentView(iView, p);
        }
        SetViewUiVisibility(iView);
    }

    /**
     * Runs last in onCreate, after the logo splash was requested. Raising the target to
     * SHOW_TYPE_WARN queues the warning image behind the logo. Requesting focus re-adds the splash
     * layout so it is the last child of its parent again.
     */
    protected void AfterCreate(){
        startUnity();
        ShowGarreRoSplash(XGarreRoSplash.SHOW_TYPE_WARN, true);
    }

    /**
     * On API 28 and later, lets the window extend into the display cutout along the short edges.
     * On older versions it does nothing.
     */
    public void ApplyFullScreen() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    /**
     * params[1] equal to "true" turns monitoring on; anything else, including null, turns it off.
     * A request that matches the current state is ignored, so add and remove are never called
     * twice in a row from here.
     */
    public void DoGarreRoSysShotWatch(String[] params) {
        if (params.length < 2) return;
        boolean isMonitor = params[1] != null && params[1].equals("true") ? true : false;
        if(isMonitor == _isMediaMonitor) return;
        _isMediaMonitor = isMonitor;
        if(_isMediaMonitor){
            // The monitor singleton gets its contexts once, before the first add.
            if(!XGarreRoMediaMonitor.instance().IsInitialized()){
                XGarreRoMediaMonitor.instance().SetContext(
                    AndroidToUnity.GetApplicationContent(), AndroidToUnity.GetActivity());
            }
            XGarreRoMediaMonitor.instance()
                .addGarreRoMediaMonitor();
        }else{
            XGarreRoMediaMonitor.instance().removeGarreRoMediaMonitor();
        }
    }

    /**
     * Default lookup returns an empty string for every key; subclasses override it to answer
     * OnGarreRoGetNativeData.
     */
    protected String GetNativeData(String key, String[] params){ return ""; }

    public Point GetScreenSize(){ return _screenSize; }

    /**
     * Returns the visible display frame of the Unity player view, or an empty 0,0,0,0 rect when
     * there is no player.
     */
    public Rect GetUnityViewRect() {
        Rect r = new Rect(0, 0, 0, 0);
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.getWindowVisibleDisplayFrame(r);
        }
        return r;
    }

    void InitGarreRoHandler(){
        // Repeated calls keep the first handler.
        if(_handler != null) return;
        _handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Each message goes through OnGarreRoHandlerMessage on the main thread, whichever
                // thread sent it.
                OnGarreRoHandlerMessage(msg);
            }
        };
    }

    public void InitGarreRoSplash(){
        _splash = new XGarreRoSplash();
        _splash.InitXGarreRoSplash(this);
    }

    /**
     * Expected layout: params[0] key, [1] pick guid, [2] callback object, [3] callback function,
     * [4..] permission names. Example:
     * {"DoRequestPermission","g","Obj","Fn","android.permission.CAMERA",""} requests one
     * permission, and the empty entry is skipped.
     */
    public void OnRequestPermission(String[] params){
        int pLen = params.length;
        // Fewer than four entries, or no non-empty permission name after them, means nothing is
        // requested.
        if(pLen < 4) return;
        String pickGuid = params[1];
        String cbObj = params[2];
        String cbFun = params[3];
        List<String> perms = new ArrayList<>();
        for(int i=4;i<pLen;++i){
            String s = params[i];
            if(s == null || s.isEmpty()) continue;
            perms.add(s);
        }
        int perVaild = perms.size();
        if(perVaild == 0) return;
        XGarreRoPermissionUtil.requestMultiPermissions(this, _permissionGrantCb, perms.toArray(new String[perVaild]),
            pickGuid, cbObj, cbFun);
    }

    public void OnUnityAwakeExecute(){
        Log.i("yygx", "unity execute awake ...");
    }

    public void OnUnityStartExecute(){
        Log.i("yygx", "unity execute start ...");
    }

    /**
     * Entry point for Unity calls that can arrive on any thread. The whole array, key included, is
     * handed to the main thread as the message object.
     */
    public void OnGarreRoCallMethod(String[] params){
        SendMessage(MSG_CALL_METHOD, params);
    }

    /**
     * Runs on the caller's thread, unlike OnGarreRoCallMethod. params must hold at least the key.
     */
    public String OnGarreRoGetNativeData(String[] params){ return GetNativeData(params[0], params); }

    /**
     * Dispatches by key on the main thread; unknown keys are only logged. "GameReady" raises the
     * splash target to its final fade-out.
     */
    protected void OnGarreRoHandlerCall(String funKey, String[] params){
        switch(funKey){
            case "GameReady":
                ShowGarreRoSplash(XGarreRoSplash.SHOW_TYPE_CLOSE);
            break;
            case "OnBackPressed":
                onBackPressed();
            break;
            case "DoRequestPermission":
                OnRequestPermission(params);
            break;
            case "DoSysShotWatch":
                DoGarreRoSysShotWatch(params);
            break;
            case "OnUnityStartExecute":
                OnUnityStartExecute();
            break;
            case "OnUnityAwakeExecute":
                OnUnityAwakeExecute();
            break;
            default:
                Log.i("yygx", funKey + "not support");
            break;
        }
    }

    protected void OnGarreRoHandlerMessage(Message msg){
        switch (msg.what) {
            case MSG_CALL_METHOD:{
                // The array posted by OnGarreRoCallMethod; its first element is the function key.
                String[] params = (String[])msg.obj;
                OnGarreRoHandlerCall(params[0], params);
            } break;
            case MSG_SPLASH_NEXT:{
                // Sent by the splash's timer task once an act's time is up.
                if(_splash != null)
                    _splash.TryPlayNextAct();
            } break;
        }
    }

    /**
     * obj stays null when param is null. InitGarreRoHandler must have run first.
     */
    public void SendMessage(int what, Object param){
        Message msg = Message.obtain();
        msg.what = what;
        if(param != null)
            msg.obj = param;
        _handler.sendMessage(msg);
    }

    private void SetSystemUiVisibility(View view, int flag){
        if(view == null) return;
        view.setSystemUiVisibility(flag);
    }

    /**
     * Only sets the flag; it takes effect at the next SetWidowAttribute, for example on resume or
     * focus gain.
     */
    public void SetFullScreen() { _isCustomFullScreen = true; }

    public void SetViewUiVisibility(View view){
        SetSystemUiVisibility(view, XGarreRoUtil.GetViewVisibility());
    }

    /**
     * Called on create, resume, focus gain and volume key release. The cutout mode is applied only
     * when the custom full-screen flag is set.
     */
    public void SetWidowAttribute() {
        View decorView = getWindow().getDecorView();
        if (_isCustomFullScreen) ApplyFullScreen();
        SetViewUiVisibility(decorView);
    }

    public void SetWindowFlags(Window window, int flags, int flagMask){
        if(window == null) return;
        window.setFlags(flags, flagMask);
    }

    public void ShowGarreRoSplash(int targetAct){ ShowGarreRoSplash(targetAct, false); }

    public void ShowGarreRoSplash(int targetAct, boolean isRequest){
        if(_splash != null) {
            _splash.SetGarreRoSplashShow(targetAct);
            if(!isRequest) return;
            _splash.requestFocus();
        }
    }

    /**
     * With force, the size is copied without telling Unity. Otherwise Unity gets "OnScreenResize"
     * with width and height strings only when the size differs. For example, 1080x2400 turning
     * into 2400x1080 sends "2400", "1080". Fields are copied in place so the Point shared through
     * GetScreenSize stays current.
     */
    void UpdateScreenSize(boolean force){
        Point newSize = XGarreRoUtil.getScreenSize(this);
        if(force){
            _screenSize.x = newSize.x;
            _screenSize.y = newSize.y;
        }else if(!_screenSize.equals(newSize)){
            _screenSize.x = newSize.x;
            _screenSize.y = newSize.y;
            Log.i("yygx", "---->screen resize = " + _screenSize.x + "x" + _screenSize.y);
            AndroidToUnity.SendMessageToUnity("OnScreenResize", String.valueOf(_screenSize.x), String.valueOf(_screenSize.y));
        }
    }

    /**
     * Does not call super, so the base class back handling never runs. The "OnBackPressed" key
     * from Unity also ends here.
     */
    @Override
    public void onBackPressed() {
        Log.i("yygx", "-->>onBackPressed");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        UpdateScreenSize(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The handler comes first, so SendMessage works from this point on.
        InitGarreRoHandler();
        AndroidToUnity.SetActivity(this);
        super.onCreate(savedInstanceState);

        SetWidowAttribute();
        // Forced so the first size is stored without an OnScreenResize message.
        UpdateScreenSize(true);
        InitGarreRoSplash();
        // Starts the logo act by default; AfterCreate then extends the target.
        ShowGarreRoSplash(_initSplashIdx);
        AfterCreate();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean retValue = super.onKeyUp(keyCode, event);
        // Only volume up and down re-apply the window attributes; the base class result is
        // returned unchanged.
        if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
            SetWidowAttribute();
        }
        return retValue;
    }

    @Override
    protected void onPause() {
        // The monitor stops while paused and restarts in onResume if it is still enabled.
        if (_isMediaMonitor) {
            XGarreRoMediaMonitor.instance().stopGarreRoMediaMonitor();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to XGarreRoPermissionUtil with the same grant callback used for requests.
        if (_isDefaultPermission) {
            XGarreRoPermissionUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, _permissionGrantCb);
        }
    }

    @Override
    protected void onResume() {
        SetWidowAttribute();
        if (_isMediaMonitor) {
            XGarreRoMediaMonitor.instance().startGarreRoMediaMonitor();
        }
        super.onResume();
    }

    @Override
    protected void onStop() { super.onStop(); }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Re-applied only when focus is gained, before the base handling.
        if(hasFocus) SetWidowAttribute();
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Grant callback passed to both requests and results; it does nothing with grants here.
     */
    public XGarreRoPermissionUtil.PermissionGrant _permissionGrantCb = new XGarreRoPermissionUtil.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode){ }
    };
}
