package com.valderia.ui.chn;

import android.app.Activity;
import android.view.View;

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
     * AddictionNormal, the other results are only logged.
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
            }
        });
    }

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
            }
        });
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
