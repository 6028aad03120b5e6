package com.valderia.ui.oversea;

import android.app.Activity;
import android.view.View;

import com.solraren.authcore.SolrarenSDKAccountType;
import com.solraren.authcore.info.SolrarenSDKLoginResult;
import com.solraren.core.SolrarenSDKCallback;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.event_bus.ShowPayMethodListUIInfo;
import com.solraren.sdk.event_bus.SubSDKEventBusMsgType;
import com.valderia.core.event_bus.SDKEventBusActivity;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.listener.SDKUIDismissListener;
import com.valderia.ui.BaseView;
import com.valderia.ui.FloatButtonUI;
import com.valderia.ui.R;
import com.valderia.ui.SolrarenSDKUILoginAccessToken;
import com.valderia.ui.listener.AccentCenterViewListener;
import com.valderia.ui.listener.UICommonListener;
import com.valderia.ui.listener.UIListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The screens of an overseas game: device, Facebook, Google, email and mobile login and the
 * account center (LoginAccountUI), the login notices, the prompt to bind Facebook or an email after
 * a payment, the payment method list and the floating button. It also answers the SDK's EventBus
 * requests for the UI that are meant for its activity.
 */
public class BaseViewAdapter extends BaseView {
    protected final LoginAccountUI loginAccountUI;
    private final LoginNotice loginNotice;
    private final PayBindFacebookEmailUI payBindFacebookEmailUI;
    private final FloatButtonUI floatButtonUI;

    public BaseViewAdapter(Activity activity) {
        super(activity);
        loginAccountUI = new LoginAccountUI(this);
        loginNotice = new LoginNotice(this);
        payBindFacebookEmailUI = new PayBindFacebookEmailUI(this);
        floatButtonUI = new FloatButtonUI(this);
        EventBus.getDefault().register(this);
    }

    /**
     * Messages carry the activity they are for; only that activity's view answers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSDKEventBusMsg(SDKEventBusMsgInfo msgInfo) {
        if (msgInfo.getMsgType() == SubSDKEventBusMsgType.SHOW_PAY_METHOD_LIST_UI && msgInfo.getData() instanceof ShowPayMethodListUIInfo) {
            if (((ShowPayMethodListUIInfo) msgInfo.getData()).getActivity() == getActivity()) {
                showPayMethodListUI((ShowPayMethodListUIInfo) msgInfo.getData());
            }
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
    public void showLoginView() {
        loginAccountUI.showLoginView();
    }

    @Override
    public void showLoginView(UICommonListener<SolrarenSDKUILoginAccessToken, SolrarenSDKError> listener) {
        loginAccountUI.showLoginView(listener);
    }

    @Override
    public void showLoginView(boolean single, UICommonListener<SolrarenSDKUILoginAccessToken, SolrarenSDKError> listener) {
        loginAccountUI.showLoginView(listener);
    }

    @Override
    public void loginPopView() {
        loginAccountUI.loginPopView();
    }

    @Override
    public void showAccountCenter() {
        loginAccountUI.showAccountCenter();
    }

    @Override
    public void showAccountCenter(AccentCenterViewListener listener) {
        loginAccountUI.showAccountCenter(listener);
    }

    @Override
    public void setAccountCenterListener(AccentCenterViewListener listener) {
        loginAccountUI.setAccountCenterListener(listener);
    }

    @Override
    public void showBindEmailUI() {
        loginAccountUI.show_link_email();
    }

    @Override
    public void showBindMobileUI() {
        loginAccountUI.showBindMobileUI();
    }

    /**
     * After a logout the UID of the old account no longer shows.
     */
    @Override
    public void logoutFinishUI() {
        removeUidTagView();
    }

    @Override
    public void showLoginNotice(SDKUIDismissListener uiDismissListener) {
        loginNotice.show(uiDismissListener);
    }

    @Override
    public void showPayBindFacebookEmailUI(boolean bindEmail, SDKUIDismissListener dismissListener) {
        payBindFacebookEmailUI.showPayBindFacebookEmailUI(bindEmail, dismissListener);
    }

    @Override
    public void showPayMethodListUI(ShowPayMethodListUIInfo uiInfo) {
        PayMethodListUIV3.start(this, uiInfo);
    }

    /**
     * The floating button opens the account center when tapped.
     */
    @Override
    public void showFloatButtonUI() {
        View button = View.inflate(getActivity(), R.layout.uicore_float_button, null);
        floatButtonUI.showXFQView(button, R.id.uicore_float_button_iv, true, v -> showAccountCenter());
    }

    /**
     * For the adapters whose platform does the login (QianGuo, GarveVio, Nutaku): the loading view
     * shows until the answer; a login reports LoginSuccess and shows the UID, a failed one offers
     * to retry.
     */
    protected SolrarenSDKCallback<SolrarenSDKLoginResult> platformLoginCallback(final SolrarenSDKAccountType type) {
        addLoadingView(getActivity());
        return new SolrarenSDKCallback<SolrarenSDKLoginResult>() {
            @Override
            public void success(SolrarenSDKLoginResult result) {
                removeLoadingView(getActivity());
                SolrarenSDKUILoginAccessToken token = SolrarenSDKUILoginAccessToken.sdkInfo2AccessToke(result.getAccessToken(), type, getActivity());
                if (uiListener != null) {
                    uiListener.onCallBack(UIListener.CallBackType.LoginSuccess, SolrarenSDKUILoginAccessToken.info2Json(token));
                }
                showUidTagView();
            }

            @Override
            public void failure(SolrarenSDKError error) {
                removeLoadingView(getActivity());
                showPopView(getActivity().getString(R.string.uicore_login_failed_Click_to_retry), getActivity().getString(R.string.uicore_retry), object -> showLoginView());
            }
        };
    }

    @Override
    public void onDestroyed() {
        EventBus.getDefault().unregister(this);
        loginAccountUI.onDestroyed();
        floatButtonUI.onDestroyed();
        super.onDestroyed();
    }
}
