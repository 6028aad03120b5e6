package com.valderia.ui.chn;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solraren.sdk.event_bus.ShowPayMethodListUIInfo;
import com.solraren.sdk.event_bus.SubSDKEventBusMsgType;
import com.valderia.core.event_bus.SDKEventBusActivity;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.utils.LogUtil;
import com.valderia.ui.BaseView;
import com.valderia.ui.FloatButtonUI;
import com.valderia.ui.R;
import com.valderia.ui.listener.UICommonListener;
import com.valderia.ui.listener.UIListener;
import com.valderia.ui.utils.ViewUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The screens of a CN game: phone, SMS, password, TapTap, WeChat and guest login and the account
 * center (LoginAccountCenterUI), the privacy guide (GuidViewManager), the anti-addiction check
 * (RealNameUIManager) and the floating button. It also answers the SDK's EventBus requests for the
 * UI that are meant for its activity.
 */
public class BaseViewAdapter extends BaseView {
    private final LoginAccountCenterUI loginAccountCenterUI;
    private final GuidViewManager guidViewManager;
    private final FloatButtonUI floatButtonUI;
    private View chn_realname;

    public BaseViewAdapter(Activity activity) {
        super(activity);
        loginAccountCenterUI = new LoginAccountCenterUI(this);
        guidViewManager = new GuidViewManager(this);
        floatButtonUI = new FloatButtonUI(this);
        EventBus.getDefault().register(this);
    }

    /**
     * Messages carry the activity they are for; only that activity's view answers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSDKEventBusMsg(SDKEventBusMsgInfo msgInfo) {
        if (msgInfo.getData() instanceof ShowPayMethodListUIInfo && ((ShowPayMethodListUIInfo) msgInfo.getData()).getActivity() == getActivity()) {
            showPayMethodListUI((ShowPayMethodListUIInfo) msgInfo.getData());
            return;
        }
        if (!(msgInfo.getData() instanceof SDKEventBusActivity)) {
            return;
        }
        SDKEventBusActivity request = (SDKEventBusActivity) msgInfo.getData();
        if (request.getActivity() != getActivity()) {
            return;
        }
        if (msgInfo.getMsgType() == SubSDKEventBusMsgType.LOGIN_NOTICE) {
            showLoginNotice(request.getListener());
        } else if (msgInfo.getMsgType() == SubSDKEventBusMsgType.SHOW_TOPUP_UI) {
            showLoggedConfigView();
        } else if (msgInfo.getMsgType() == SubSDKEventBusMsgType.SHOW_PAY_BIND_FACEBOOK_EMAIL_UI) {
            showPayBindFacebookEmailUI(false, request.getListener());
        }
    }

    @Override
    public void showPayMethodListUI(ShowPayMethodListUIInfo uiInfo) {
        com.valderia.ui.oversea.PayMethodListUIV3.start(this, uiInfo);
    }

    @Override
    public void showLoginView() {
        loginAccountCenterUI.showLoginView();
    }

    @Override
    public void loginPopView() {
        loginAccountCenterUI.loginPopView();
    }

    @Override
    public void showAccountCenter() {
        loginAccountCenterUI.showAccountCenter();
    }

    @Override
    public void notifyDeleteAccountSuccess() {
        loginAccountCenterUI.notifyDeleteAccountSuccess();
    }

    @Override
    public void showGuidPageView() {
        guidViewManager.showGuidView();
    }

    @Override
    public void showGuidPageView(UICommonListener listener) {
        guidViewManager.showGuidView(listener);
    }

    /**
     * Queries the real-name state at the game's start; a player who may play is reported as
     * AddictionNormal, a player not yet verified gets the real-name screen, the other results are
     * only logged.
     */
    @Override
    public void showRealNameView() {
        RealNameUIManager.getInstance().queryRealnameInfo(this, true, new RealNameUIManager.RealNameListener() {
            @Override
            public void success() {
                if (uiListener != null) {
                    uiListener.onCallBack(UIListener.CallBackType.AddictionNormal, "");
                }
            }

            @Override
            public void result(RealNameUIManager.ResultRealName result) {
                LogUtil.i("ui", "real name result:" + result);
                realNameResult(result);
            }
        });
    }

    /**
     * The same, with the go-ahead on the listener's success and the limits on its failure.
     */
    @Override
    public void showRealNameView(UICommonListener<Object, Object> listener) {
        RealNameUIManager.getInstance().queryRealnameInfo(this, true, new RealNameUIManager.RealNameListener() {
            @Override
            public void success() {
                if (listener != null) {
                    listener.success(null);
                }
            }

            @Override
            public void result(RealNameUIManager.ResultRealName result) {
                LogUtil.i("ui", "real name result:" + result);
                realNameResult(result);
                if (listener != null && (result == RealNameUIManager.ResultRealName.LIMIT_LOGIN || result == RealNameUIManager.ResultRealName.LIMIT_NOT_LOGIN
                        || result == RealNameUIManager.ResultRealName.LIMIT || result == RealNameUIManager.ResultRealName.VerifyFailedOverTimes)) {
                    listener.failure(result);
                }
            }
        });
    }

    /**
     * NOT_REALNAME opens the real-name screen; REALNAME_SUCC closes it and queries again, which
     * reports the go-ahead to the listener of the first query.
     */
    private void realNameResult(RealNameUIManager.ResultRealName result) {
        if (result == RealNameUIManager.ResultRealName.NOT_REALNAME) {
            showRealNameUI();
        } else if (result == RealNameUIManager.ResultRealName.REALNAME_SUCC) {
            removeView(chn_realname);
            RealNameUIManager.getInstance().queryRealnameInfo(this, false, null);
        }
    }

    /**
     * The real-name screen: name and ID card; after a failure the button counts down the seconds
     * the server asks to wait.
     */
    private void showRealNameUI() {
        removeView(chn_realname);
        chn_realname = View.inflate(getActivity(), R.layout.chn_realname, null);
        EditText et0 = (EditText) chn_realname.findViewById(R.id.chn_realname_et0);
        EditText et1 = (EditText) chn_realname.findViewById(R.id.chn_realname_et1);
        Button btn0 = (Button) chn_realname.findViewById(R.id.chn_realname_btn0);
        btn0.setOnClickListener(v -> RealNameUIManager.getInstance().realnameAuthentication(this, et0.getText().toString(), et1.getText().toString(), sec -> {
            if (sec > 0) {
                ViewUtil.countTimer(getActivity(), btn0, getActivity().getString(R.string.ui_realname_verify), 0, 0, sec).start();
            }
        }));
        addView(chn_realname);
    }

    /**
     * The floating button opens the account center when tapped.
     */
    @Override
    public void showFloatButtonUI() {
        View button = View.inflate(getActivity(), R.layout.uicore_float_button, null);
        floatButtonUI.showXFQView(button, R.id.uicore_float_button_iv, true, v -> showAccountCenter());
    }

    @Override
    public void onDestroyed() {
        EventBus.getDefault().unregister(this);
        loginAccountCenterUI.onDestroyed();
        floatButtonUI.onDestroyed();
        RealNameUIManager.getInstance().onDestroy();
        super.onDestroyed();
    }
}
