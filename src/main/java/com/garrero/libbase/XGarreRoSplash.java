/*
 * Full-screen splash overlay shown on top of the activity, stepping through four acts in order:
 * logo fades in, logo fades out, warning image fades in, warning fades out. SetGarreRoSplashShow
 * sets a target act, and TryPlayNextAct advances at most one act per call, only when the current
 * act is idle or finished and never past the target. Each act starts a java.util.Timer whose task
 * marks it finished and posts MSG_SPLASH_NEXT to the activity's main-thread handler. That handler
 * calls TryPlayNextAct again, so the chain runs until the target is reached. After the final
 * fade-out the views are removed from the activity.
 */
package com.garrero.libbase;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class XGarreRoSplash {
    /**
     * Show types map to target acts in SetGarreRoSplashShow: LOGO to ACT_LOGO, WARN to ACT_WARN,
     * CLOSE to ACT_WARN_HIDE.
     */
    public static final int SHOW_TYPE_CLOSE = 0;
    public static final int SHOW_TYPE_LOGO = 1;
    public static final int SHOW_TYPE_WARN = 2;

    /**
     * Acts are played in increasing order; _actIdx holds the last one started.
     */
    public static final int ACT_LOGO      = 1;
    public static final int ACT_LOGO_HIDE = 2;
    public static final int ACT_WARN      = 3;
    public static final int ACT_WARN_HIDE = 4;
    
    /**
     * Indexes into sScaleTypeArray, not enum values: 3 selects FIT_CENTER and 6 selects
     * CENTER_CROP.
     */
    public static final int FIT_CENTER = 3;
    public static final int CENTER_CROP = 6;

    /**
     * Any scale type setting must lie in 0..7, or the lookup in SetImage throws.
     */
    private static final ImageView.ScaleType[] sScaleTypeArray = {
        ImageView.ScaleType.MATRIX, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_START, ImageView.ScaleType.FIT_CENTER,
        ImageView.ScaleType.FIT_END, ImageView.ScaleType.CENTER, ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_INSIDE
    };

    XGarreRoPlayerActivity _activity = null;
    ImageView _imageView = null;
    FrameLayout _layout = null;
    DecelerateInterpolator _decelerateEase = new DecelerateInterpolator();
    AccelerateInterpolator _accelerateEase = new AccelerateInterpolator();
    
    static final int STATE_NONE = 0;
    static final int STATE_APPEAR = 1;
    static final int STATE_DISAPPEAR  = 2;
    static final int STATE_FINISHED  = 3;
    /**
     * APPEAR and DISAPPEAR block TryPlayNextAct; NONE and FINISHED let it advance.
     */
    int _playState = STATE_NONE;

    static final long TIMEOUT_MS = 20 * 1000;
    static final long STAY_MS = 2 * 1000;

    /**
     * Image index last shown: 0 for the logo, 1 for the warning. It picks the appear timeout.
     */
    int _playIndex = 0;
    int _actIdx = 0;
    /**
     * Highest act allowed to play. Only SetGarreRoSplashShow raises it, and ClearImageView resets
     * it.
     */
    int _targetActIdx = 0;
    TimerTask _task = null;
    Timer _timer = null;

    /**
     * Drawable resource names looked up by image index, 0 for the logo and 1 for the warning.
     */
    String[] _imageNames = {"xsplash_logo", "xsplash_warn"};
    int _frameColor = Color.rgb(255, 255, 255);

    int _viewColor = Color.rgb(255, 255, 255);
    int _scaleTypeFirst  = FIT_CENTER;
    int _scaleTypeSecond = FIT_CENTER;
    /**
     * Scale type index last applied to the image view; -1 before the view exists.
     */
    int _scaleTypeLast = -1;

    public void InitXGarreRoSplash(XGarreRoPlayerActivity activity){
        _activity = activity;
    }

    /**
     * Colors are read only when the layout and image view are first created, so call this before
     * the first act.
     */
    public void InitGarreRoSplashColor(int frameColor, int viewColor){
        _frameColor = frameColor;
        _viewColor  = viewColor;
    }

    /**
     * Sets the act already passed. For example, 2 (ACT_LOGO_HIDE) makes the next step play
     * ACT_WARN and skip the logo. Must run before a target is set.
     */
    public void InitGarreRoSplashIdx(int idx){
        _actIdx = idx;
    }

    /**
     * The first value is used if the view is created for the logo, the second for the warning
     * image.
     */
    public void InitGarreRoSplashScaleType(int scaleTypeFirst, int scaleTypeSecond){
        _scaleTypeFirst  = scaleTypeFirst;
        _scaleTypeSecond = scaleTypeSecond;
    }

    /**
     * Resets state and target and cancels the timer. When no layout exists, only that reset
     * happens; otherwise the image view and the layout are detached and dropped.
     */
    public void ClearImageView(){
        Log.i("xsplash", ">>> ClearImageView");
        _playState = STATE_NONE;
        _actIdx = 0;
        _targetActIdx = 0;
        StopTaskAndTimer();
        if(_layout == null) return;
        if(_imageView != null){
            _layout.removeView(_imageView);
            _imageView = null;
        }
        ViewGroup parent = (ViewGroup)_layout.getParent();
        if(parent != null){
            parent.removeView(_layout);
        }
        _layout = null;
    }

    private class GarreRoStayAnimation extends Animation{
        public GarreRoStayAnimation(){ }
    }

    /**
     * On animation end, marks the act finished and tries the next one, the same as a timer timeout
     * does.
     */
    Animation.AnimationListener _aniListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            _playState = STATE_FINISHED;
            Log.i("xsplash", "AnimationEnd");
            TryPlayNextAct();
        }
        @Override public void onAnimationRepeat(Animation animation) { }
        @Override public void onAnimationStart(Animation animation)  { }
    };

    /**
     * 300 ms fade-in with accelerating ease; fill-after keeps the image fully opaque after it
     * ends.
     */
    AnimationSet GetAppearAnimationSet(long aniTime, int type){
        Animation fadeOut = new AlphaAnimation(0, 1);
        fadeOut.setDuration(300);
        AnimationSet set = new AnimationSet(true);
        if(type > 0){
            Animation heartbeatAni = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            heartbeatAni.setDuration(300);
        }
        set.addAnimation(fadeOut);
        set.setFillAfter(true);
        set.setInterpolator(_accelerateEase);
        return set;
    }

    /**
     * 200 ms fade-out with decelerating ease, held invisible by fill-after until the views are
     * cleared. PlayDisappear waits the same 200 ms.
     */
    AnimationSet GetDispearAnimationSet(){
        int aniTime = 200;
        Animation heartbeatAni = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        heartbeatAni.setDuration(aniTime);
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(aniTime);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(fadeOut);
        set.setFillAfter(true);
        set.setInterpolator(_decelerateEase);
        return set;
    }

    public int GetPlayIndex(){ return _playIndex; }

    /**
     * Uses the image view created by the preceding appear act. The 200 ms timeout matches the
     * fade-out length.
     */
    void PlayDisappear(){
        Log.i("xsplash", ">>> PlayDisappear");
        StopTaskAndTimer();
        _playState = STATE_DISAPPEAR;
        _imageView.startAnimation(GetDispearAnimationSet());
        StartTimeout(200);
    }

    void PlayImageAppear(int index){
        Log.i("xsplash", ">>> PlayImageAppear " + index);
        StopTaskAndTimer();
        // The layout is created once with the frame color and reused for the warning image.
        if(_layout == null){
            _layout = new FrameLayout(_activity);
            _layout.setBackgroundColor(_frameColor);
        }
        // Detaching and re-adding places the layout last among the parent's children, above views
        // added since.
        ViewGroup parent = (ViewGroup)_layout.getParent();
        if(parent != null){
            parent.removeView(_layout);
        }
        _activity.AddViewToActivity(_layout);
        _layout.bringToFront();
        _layout.requestLayout();

        SetImage(index);
        // The logo stays 1000 ms and the warning 2000 ms, counted from the start of the 300 ms
        // fade-in, before the timer allows the next act.
        if(_playIndex == 0){
            StartTimeout(1000);
        }else{
            StartTimeout(2000);
        }
    }

    /**
     * Creates the image view on first use with the scale type for its index; later, only index > 0
     * can switch to the second type. Example: with first 3 and second 6, the logo creates the view
     * with FIT_CENTER, then the warning sees 6 != 3 and sets CENTER_CROP.
     */
    void SetImage(int index){
        if(_imageView == null){
            _imageView = new ImageView(_activity);
            _imageView.setBackgroundColor(_viewColor);
            _scaleTypeLast = (index == 0 ? _scaleTypeFirst : _scaleTypeSecond);
            _imageView.setScaleType(sScaleTypeArray[_scaleTypeLast]);
            _layout.addView(_imageView);
        }else if(index > 0){
            if(_scaleTypeSecond != _scaleTypeLast){
                _scaleTypeLast = _scaleTypeSecond;
                _imageView.setScaleType(sScaleTypeArray[_scaleTypeLast]);
            }
        }
        _imageView.requestLayout();
        String imgName = _imageNames[index];
        _playIndex = index;
        // The bitmap is loaded again from the drawable name on every call.
        int logoImg = XGarreRoUtil.getResourceID(_activity, "drawable", imgName);
        Bitmap logoImgBmp = XGarreRoUtil.getImageFromResource(_activity, logoImg);
        _imageView.setImageBitmap(logoImgBmp);
        _playState = STATE_APPEAR;
        if(index == 0){
            _imageView.startAnimation(GetAppearAnimationSet(1000, 0));
        }else{
            _imageView.startAnimation(GetAppearAnimationSet(2000, 1));
        }
    }

    /**
     * Unknown values leave the target unchanged, and a target at or below the current act is
     * ignored. Example: at ACT_LOGO, SHOW_TYPE_CLOSE sets the target to 4, and the warning still
     * plays in full before the final fade.
     */
    public void SetGarreRoSplashShow(int splashAct){
        Log.i("xsplash", "set splash show " + splashAct);
        switch(splashAct){
            case SHOW_TYPE_LOGO: _targetActIdx = ACT_LOGO;  break;
            case SHOW_TYPE_WARN: _targetActIdx = ACT_WARN;  break;
            case SHOW_TYPE_CLOSE: _targetActIdx = ACT_WARN_HIDE;  break;
        }
        if(_actIdx >= _targetActIdx) return;
        TryPlayNextAct();
    }

    /**
     * A new Timer is made for each act. Its task runs on the timer thread, so it only sets the
     * state and posts to the main-thread handler. The argument 1 is not read.
     */
    private void StartTimeout(long aniTime){
        StopTaskAndTimer();
        _task = new TimerTask() {
            @Override
            public void run() {
                Log.i("xsplash", "time out , playe next");
                _playState = STATE_FINISHED;
                _activity.SendMessage(XGarreRoPlayerActivity.MSG_SPLASH_NEXT, 1);
            }
        };
        _timer = new Timer();
        _timer.schedule(_task, aniTime);
    }

    /**
     * Cancels any pending timeout, so the timeout of a replaced act is dropped if it has not run
     * yet.
     */
    private void StopTaskAndTimer() {
        if(_task != null){ _task.cancel(); _task = null; }
        if(_timer != null){ _timer.cancel(); _timer = null; }
    }

    /**
     * After the final fade the views are cleared. The sequence is left at ACT_WARN_HIDE with
     * target 0, so later requests are ignored.
     */
    public void TryPlayNextAct(){
        // Reached when the final fade's timer fires. ClearImageView zeroes _actIdx, so it is set
        // back here.
        if(_actIdx == ACT_WARN_HIDE){
            ClearImageView();
            _actIdx = ACT_WARN_HIDE;
            return;
        }
        // Trace with target ACT_WARN: act 1 shows the logo, and its timeout leads to act 2
        // (fade-out). That timeout leads to act 3 (warning), whose own timeout stops here because
        // act 4 exceeds the target until it rises.
        if(_playState != STATE_NONE && _playState != STATE_FINISHED) return;
        int nextIdx = _actIdx+1;
        if(nextIdx > _targetActIdx) return;
        _actIdx = nextIdx;
        switch(_actIdx){
            case ACT_LOGO:      PlayImageAppear(0); break;
            case ACT_LOGO_HIDE: PlayDisappear(); break;
            case ACT_WARN:      PlayImageAppear(1); break;
            case ACT_WARN_HIDE: PlayDisappear(); break;
        }
    }

    /**
     * Does nothing before the first appear. Otherwise it moves the layout to the end of the
     * activity view's children by removing and re-adding it.
     */
    public void requestFocus(){
        if(_layout == null) return;
        ViewGroup parent = (ViewGroup)_layout.getParent();
        if(parent != null){
            parent.removeView(_layout);
        }
        _activity.AddViewToActivity(_layout);
    }
}
