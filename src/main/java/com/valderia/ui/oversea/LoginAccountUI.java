/*
 * Runs the SDK's account screens: on startup it either logs in automatically or shows a manual
 * login screen, and it builds the Facebook-first, mobile-first and email/account login screens
 * along with the register, password, link-email, bind-mobile and account center views.
 * showLoginView picks the path from the "main_login_ui_status" preference and the current access
 * token. loginPopView sets that preference to true, and loginSucc sets it back to false after a
 * login completes, so the flag decides what the next showLoginView call does. Every successful
 * login goes through loginSucc, which runs the graylist countdown tip, the login notice and then
 * the listener callbacks, in that order. The shared read flag blocks the login buttons until the
 * agreement is accepted. Remembered accounts are kept as a JSON array under "history_account", and
 * an unread-message callback registered in the constructor and removed in onDestroyed drives the
 * red dot in the account center.
 */
package com.valderia.ui.oversea;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valderia.core.func.analysis.JMData;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.func.open_params.OverseaSDKParams;
import com.valderia.core.listener.SDKUIDismissListener;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.activity.MyWebViewActivity;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.core.utils.view.UrlImageView;
import com.valderia.ui.BaseView;
import com.valderia.ui.R;
import com.valderia.ui.SolrarenSDKUILoginAccessToken;
import com.valderia.ui.inner.BaseViewHolder;
import com.valderia.ui.inner.ItemCityAdapter;
import com.valderia.ui.inner.ItemCityCode;
import com.valderia.ui.inner.OnThrottleClickListener;
import com.valderia.ui.listener.AccentCenterViewListener;
import com.valderia.ui.listener.UICommonListener;
import com.valderia.ui.listener.UIDismissListener;
import com.valderia.ui.listener.UIListener;
import com.valderia.ui.utils.HistoryAccount;
import com.valderia.ui.utils.ViewUtil;
import com.solraren.addition_event.HMHelper;
import com.solraren.authcore.SolrarenSDKAccessToken;
import com.solraren.authcore.SolrarenSDKAccountType;
import com.solraren.authcore.SolrarenSDKLinkedAccount;
import com.solraren.authcore.SolrarenSDKLoginManager;
import com.solraren.authcore.SolrarenSDKThirdPartyAccount;
import com.solraren.authcore.info.LinkResult;
import com.solraren.authcore.info.LinkWithEmailRequest;
import com.solraren.authcore.info.LinkWithMobileRequest;
import com.solraren.authcore.info.LoginWithAccountRequest;
import com.solraren.authcore.info.LoginWithDeviceRequest;
import com.solraren.authcore.info.LoginWithEmailRequest;
import com.solraren.authcore.info.LoginWithFacebookRequest;
import com.solraren.authcore.info.LoginWithGooglePlayGameRequest;
import com.solraren.authcore.info.LoginWithMobileRequest;
import com.solraren.authcore.info.SolrarenSDKLoginResult;
import com.solraren.core.SolrarenSDKCallback;
import com.solraren.core.SolrarenSDKCore;
import com.solraren.core.SolrarenSDKEvents;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.customer.SolrarenSDKCustomerManager;
import com.solraren.sdk.customer.SolrarenSDKCustomerUnreadMessageCallback;
import com.solraren.sdk.gameterm.TermManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.annotation.NonNull;

/**
 * Holds the views and listeners shared across the login and account center screens; most screens
 * are inflated fresh, handed to addView, and removed with removeView when the user moves on, so a
 * field pointing at a view may refer to a screen that is no longer shown.
 */
public class LoginAccountUI extends BaseViewHolder {

    /**
     * Receives link, switch-account, delete-account and unread-message notifications from the
     * account center; assigned only from a non-null argument in showAccountCenter or
     * setAccountCenterListener, and cleared in onDestroyed.
     */
    public AccentCenterViewListener accentCenterViewListener;
    /**
     * Root of the most recently built account center; show_account_center replaces it on every
     * call, and the close button, back key, account switch and account deletion all remove it
     * through removeView.
     */
    public View account_center;
    /**
     * Switch-account button of the latest account center; its click runs onSwitchAccountClick with
     * the token captured when the center was built.
     */
    public Button button3;
    /**
     * Google row of the account center, kept as a field because linkGoogleAccount disables it
     * after a successful link without being passed the row.
     */
    public ConstraintLayout constraintLayout8;
    /**
     * Receives the UI-level access token when loginSucc finishes; showLoginView replaces it only
     * with a non-null listener, so the retry paths that call showLoginView(null) keep the caller's
     * listener.
     */
    public UICommonListener<SolrarenSDKUILoginAccessToken, SolrarenSDKError> loginListener;

    /**
     * Registers the unread-message callback as soon as the holder exists, so the unread state is
     * tracked even before any account center is built; onDestroyed removes the same instance.
     */
    public LoginAccountUI(BaseView baseView) {
        super(baseView);
        SolrarenSDKCustomerManager.setCustomerUnreadMessageCallback(solrarenSDKCustomerUnreadMessageCallback);
    }

    /**
     * Agreement state checked by every login button on the login screens; when false, the button
     * opens the protocol dialog instead of logging in. Starts true, toggleAgreement flips it, and
     * agreeProtocol forces it back to true.
     */
    public boolean read = true;
    /**
     * Agreement checkbox image of the last bottom bar built by showLoginBottomUI; agreeProtocol
     * updates it after the dialog is accepted, and toggleAgreement redraws it.
     */
    public ImageView imageView13_login_sel;
    public ImageView imageView13;
    /**
     * Red dot on the account center, null until a center is built and again after onDestroyed,
     * which is why the unread callbacks check it before use.
     */
    public ImageView imageView18;
    public ImageView olb_iv1;
    /**
     * Last unread state reported by the customer callback; show_account_center reads it so a newly
     * built center shows the dot even when the update arrived before the view existed.
     */
    public boolean customerUnread = false;

    /**
     * "Last login" label under the Google button of the latest bottom bar; showLoginBottomUI makes
     * it visible when the stored last_login equals the Google type name.
     */
    public TextView olb_tv1;

    // 6 to 16 characters, not made only of digits, only of lowercase letters, only of uppercase letters or only of other characters
    private static final String RegexPassword = "^(?![0-9]+$)(?![a-z]+$)(?![A-Z]+$)(?!([^(0-9a-zA-Z)])+$).{6,16}$";

    /**************************************************************SHOW_LOGIN***************************************************************/

    @Override
    public void showLoginView() {
        // The language is switched before anything is inflated so the string resources resolve in
        // the SDK's target language; the other screen builders repeat this step for the same
        // reason.
        AppUtils.switchLanguage(getActivity(), SolrarenSDKCore.getInstance().getTargetLanguage());

        // Only this no-argument entry logs the activate event, then it delegates with a null
        // listener so any loginListener set earlier stays in place.
        SolrarenSDKEvents.logCustomEvent("sdk_login_activate", null);
        showLoginView(null);
    }

    /**
     * Chooses between manual and automatic login. If the manual flag is set, the login screen
     * opens at once. Otherwise, with no current token it runs a device login that creates an
     * account, and with a token it verifies the session; either success goes to loginSucc.
     * Failures map to a blocked popup, a network retry popup, or the manual screen.
     */
    public void showLoginView(UICommonListener<SolrarenSDKUILoginAccessToken, SolrarenSDKError> listener) {
        AppUtils.switchLanguage(getActivity(), SolrarenSDKCore.getInstance().getTargetLanguage());

        // A null argument means "keep whatever listener was registered before", which lets the
        // retry popups re-enter this method without losing the caller.
        if (null != listener) {
            loginListener = listener;
        }
        // The loading overlay goes up before the branch; each branch and each callback below
        // removes it before showing anything else, so no path leaves it on screen.
        addLoadingView(getActivity());
        // True after loginPopView, an account switch or an account deletion, meaning the user must
        // pick a login method; automatic login resumes only after loginSucc writes false again.
        if (PreferencesUtil.getBoolean(getActivity(), "main_login_ui_status")) {
            removeLoadingView(getActivity());
            loginPopView();
        } else {
            // Without a stored token there is no session to check, so a device login with account
            // creation is attempted instead.
            SolrarenSDKAccessToken accessToken = SolrarenSDKAccessToken.currentAccessToken();
            if (null == accessToken) {
                LoginWithDeviceRequest request = new LoginWithDeviceRequest();
                request.setCreateAccount(true);
                SolrarenSDKLoginManager.getInstance().loginWithDevice(getActivity(), request, new SolrarenSDKCallback<SolrarenSDKLoginResult>() {
                    @Override
                    public void failure(final SolrarenSDKError error) {
                        removeLoadingView(getActivity());
                        // Error domain code 5202 shows a popup built from the blocked-account
                        // string; closing it opens the manual login screen rather than retrying
                        // the device login.
                        if (5202 == error.getDomainCode()) {
                            showPopView(getActivity().getString(R.string.uicore_Your_account_has_been_blocked), getActivity().getString(R.string.uicore_confirm), new UIDismissListener() {
                                @Override
                                public void onDismiss(Object param) {

                                    loginPopView();
                                }
                            });
                        } else if (error.getClientCode() == 100009 || error.getClientCode() == 100010) {
                            showPopView(getActivity().getString(R.string.uicore_Poor_network_Click_to_retry), getActivity().getString(R.string.uicore_retry), new UIDismissListener() {
                                @Override
                                public void onDismiss(Object param) {
                                    showLoginView(null);

                                }
                            });
                        } else {
                            // Any other device-login failure shows the login-failed text, but
                            // closing it goes to the manual screen instead of retrying.
                            showPopView(getActivity().getString(R.string.uicore_login_failed_Click_to_retry), getActivity().getString(R.string.uicore_retry), new UIDismissListener() {
                                @Override
                                public void onDismiss(Object param) {
                                    loginPopView();
                                }
                            });

                        }
                    }


                    @Override
                    public void success(SolrarenSDKLoginResult result) {
                        removeLoadingView(getActivity());
                        // Device login success is reported as the Device account type with the
                        // normal login-success toast text.
                        loginSucc(result.getAccessToken(), SolrarenSDKAccountType.Device, getActivity().getString(R.string.uicore_Login_uccess));

                    }
                });
            } else {
                // The session token of the stored access token is checked with the login manager;
                // the trailing true is passed through unchanged.
                SolrarenSDKLoginManager.getInstance().verifySessionToken(getActivity(), accessToken.getSessionToken(), new SolrarenSDKCallback<SolrarenSDKAccessToken>() {
                    @Override
                    public void failure(SolrarenSDKError error) {
                        removeLoadingView(getActivity());
                        if (5202 == error.getDomainCode()) {
                            showPopView(getActivity().getString(R.string.uicore_Your_account_has_been_blocked), getActivity().getString(R.string.uicore_confirm), new UIDismissListener() {
                                @Override
                                public void onDismiss(Object param) {
                                    loginPopView();
                                }
                            });
                        } else if (error.getClientCode() == 100009 || error.getClientCode() == 100010) {
                            showPopView(getActivity().getString(R.string.uicore_Poor_network_Click_to_retry), getActivity().getString(R.string.uicore_retry), new UIDismissListener() {
                                @Override
                                public void onDismiss(Object param) {
                                    showLoginView(null);
                                }
                            });
                        } else {
                            // Other verification failures skip the popup and go straight to manual
                            // login; the loading view was already removed at the top of this
                            // callback.
                            loginPopView();
                        }
                    }

                    @Override
                    public void success(SolrarenSDKAccessToken result) {
                        removeLoadingView(getActivity());
                        // Verification returns only a token, so the account type reported to
                        // loginSucc is the login manager's record of the last login type, and the
                        // toast uses the automatic-login text.
                        SolrarenSDKAccountType type = SolrarenSDKLoginManager.getInstance().lastLoginType(getActivity());
                        loginSucc(result, type, getActivity().getString(R.string.uicore_Automatically_Login));
                    }
                }, true);
            }
        }
    }

    /**
     * Opens the manual login screen after clearing the stored login info and setting the manual
     * flag, so a later showLoginView will not auto-login. The priority login type chooses the
     * first screen unless that method is listed in the limit list, in which case the email/account
     * screen is used.
     */
    public void loginPopView() {

        AppUtils.switchLanguage(getActivity(), SolrarenSDKCore.getInstance().getTargetLanguage());

        SolrarenSDKLoginManager.getInstance().clearLoginInfo(getActivity());
        PreferencesUtil.putBoolean(getActivity(), "main_login_ui_status", true);
        // The priority type is compared without case against the type name, while the limit list
        // must contain the lowercase word. Example: priority "Facebook" with a limit list of
        // ["facebook"] falls through to show_login_select.
        if (SolrarenSDKAccountType.Facebook.getName().equalsIgnoreCase(OverseaSDKParams.getInstance().getPriorityLoginType()) && (!OverseaSDKParams.getInstance().getLimit_login_methods().contains("facebook"))) {
            show_login_fb_ui();
        } else if (SolrarenSDKAccountType.Mobile.getName().equalsIgnoreCase(OverseaSDKParams.getInstance().getPriorityLoginType()) && (!OverseaSDKParams.getInstance().getLimit_login_methods().contains("mobile"))) {
            showLoginMobileUI();
        } else {
            show_login_select();
        }
    }


    /**
     * Finishes every login path. show_view_common_tip first shows the graylist countdown when it
     * applies and calls back immediately when it does not. The callback then saves the last login
     * type, may copy a gift code, and shows the login notice. Only after the notice is dismissed
     * do the listeners receive the token, so no success callback fires while a tip is still open.
     */
    public void loginSucc(final SolrarenSDKAccessToken accessToken, final SolrarenSDKAccountType solrarenSDKAccountType, final String toast) {

        show_view_common_tip(accessToken, new UIDismissListener() {
            @Override
            public void onDismiss(Object param) {

                // Written here rather than before the tip, so the "last login" labels on the login
                // screens change only once the user has passed the graylist tip.
                PreferencesUtil.putString(getActivity(), "last_login", solrarenSDKAccountType.getName());

                // Builds the UI-level token from the SDK token, the account type and the activity;
                // both the loginListener and the uiListener JSON use this one object.
                final SolrarenSDKUILoginAccessToken solrarenSDKUILoginAccessToken = SolrarenSDKUILoginAccessToken.sdkInfo2AccessToke(accessToken, solrarenSDKAccountType, getActivity());

                // blank_Facebook is true when HMHelper's W2A data is blank, and welfare is the
                // stored first_install_welfare flag.
                boolean blank_Facebook = StringUtil.isBlank(HMHelper.getInstance().getW2AData());
                boolean welfare = PreferencesUtil.getBoolean(getActivity(), "first_install_welfare");
                String giftID = OnlineParams.getInstance().getLoginParams().getPasteboardGiftCode();

                // The gift code goes to the clipboard only when W2A data exists, the welfare flag
                // is unset and the online params give a non-blank code. Setting the flag right
                // after means the copy happens at most once while that preference survives.
                if (!blank_Facebook && !welfare && !StringUtil.isBlank(giftID)) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Label", giftID);
                    clipboard.setPrimaryClip(clip);
                    PreferencesUtil.putBoolean(getActivity(), "first_install_welfare", true);
                }

                // The listeners are notified only after the login notice is dismissed; each
                // listener that is set shows the toast and gets its own callback, and the
                // uiListener receives the token converted to JSON.
                baseView.showLoginNotice(new SDKUIDismissListener() {
                    @Override
                    public void onDismiss(String content) {

                        if (null != loginListener) {
                            showToastViewWithView(toast);
                            loginListener.success(solrarenSDKUILoginAccessToken);
                        }
                        if (null != baseView.uiListener) {
                            showToastViewWithView(toast);
                            baseView.uiListener.onCallBack(UIListener.CallBackType.LoginSuccess, SolrarenSDKUILoginAccessToken.info2Json(solrarenSDKUILoginAccessToken));
                        }
                        // After the callbacks the uid tag view is shown and JMData.onlineLimit
                        // runs, whichever listeners were present.
                        baseView.showUidTagView();
                        JMData.onlineLimit();

                    }
                });

                // 弹出SDKUI登录成功后状态存储flag;作为第一次根据登录状态选择展示UI;true->点登录按钮
                PreferencesUtil.putBoolean(getActivity(), "main_login_ui_status", false);

            }
        });
    }

    /**
     * Builds the Facebook-first login screen, whose bottom bar is wired for the "facebook" type,
     * meaning mobile and email alternatives plus Google and guest. The large Facebook button logs
     * in through loginWithFacebookFromFbUi, which honours the agreement flag.
     */
    public void show_login_fb_ui() {
        AppUtils.switchLanguage(getActivity(), SolrarenSDKCore.getInstance().getTargetLanguage());

        String lastLogin = PreferencesUtil.getString(getActivity(), "last_login");
        View view = View.inflate(getActivity(), R.layout.uicore_login_fb_ui, null);

        // The bottom bar is wired before the top bar; both look up views inside the same inflated
        // layout, so the order does not change which views they find.
        showLoginBottomUI(view, "facebook");
        showLoginTopUI(view);

        final View loginFbBt = (ConstraintLayout) view.findViewById(R.id.constraintLayout2);
        final TextView textView1 = (TextView) view.findViewById(R.id.textView38); // last login
        View iv_customer = view.findViewById(R.id.login_index_iv_customer);

        // The view is passed along so a successful Facebook login can remove this screen before
        // loginSucc runs.
        loginFbBt.setOnClickListener(v -> loginWithFacebookFromFbUi(view, v));

        iv_customer.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View v) {
                SolrarenSDKCustomerManager.launchCustomer(getActivity());
            }
        });

        // The label starts invisible rather than gone, keeping its layout space, and is shown only
        // when the stored last_login matches the Facebook type name.
        textView1.setVisibility(View.INVISIBLE);
        if (SolrarenSDKAccountType.Facebook.getName().equals(lastLogin)) {
            textView1.setVisibility(View.VISIBLE);
        }
        addView(view);
        // The priorityLoginType parameter tells analytics which first screen was shown; the email
        // and mobile screens log the same event with their own value.
        SolrarenSDKEvents.logCustomEvent("show_mainlogin", new HashMap<String, Object>() {{
            put("priorityLoginType", "facebook");
        }});
    }

    /**
     * Builds the email/account login screen. Remembered accounts fill the dropdown and the first
     * entry is prefilled; the login button calls submitLoginSelect, which picks account or email
     * login from the typed text. Forgot password and register replace this screen with their own.
     */
    public void show_login_select() {
        AppUtils.switchLanguage(getActivity(), SolrarenSDKCore.getInstance().getTargetLanguage());

        // Newest-first list read from the "history_account" preference; passwords in it are still
        // encrypted and add_image_close decrypts them when filling the field.
        List<Item> list_item = getHistoryAccount();

        final View view = View.inflate(getActivity(), R.layout.uicore_login_select, null);

        showLoginBottomUI(view, "email");
        showLoginTopUI(view);

        // Tapping the screen background closes the soft keyboard.
        view.findViewById(R.id.root_login_select).setOnClickListener(v -> hideKeyboardOnLoginSelect(v));

        final ImageView imageView9 = (ImageView) view.findViewById(R.id.imageView9);
        final EditText et_accout = (EditText) view.findViewById(R.id.login_index_et_account);
        final EditText et_pwd = (EditText) view.findViewById(R.id.login_index_et_pwd);
        final ListView listView = (ListView) view.findViewById(R.id.listview);

        final ImageView iv_pwd_see = (ImageView) view.findViewById(R.id.login_index_iv_see);

        // Wires the dropdown arrow and clear icon, fills the fields from the newest history entry
        // and lets entries be picked or deleted.
        add_image_close(et_accout, et_pwd, imageView9, listView, list_item);

        // The password starts masked, which matches show_2 starting false; the eye toggle flips
        // both together.
        et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // The typed account text is passed on as the forgot-password screen's prefilled email; it
        // is not validated until a code is requested or the reset is submitted.
        view.findViewById(R.id.login_index_tv_pwd).setOnClickListener(v -> forgetPasswordFromLoginSelect(view, et_accout, v));

        view.findViewById(R.id.login_index_bt_register).setOnClickListener(v -> registerFromLoginSelect(view, v));

        view.findViewById(R.id.login_index_bt_login).setOnClickListener(v -> submitLoginSelect(et_accout, et_pwd, view, v));

        // 记录show or hide password 密码隐藏或明文
        final boolean[] show_2 = {false}; // set hide password
        // A one-element array is used so the lambda can change the flag while the captured
        // reference stays effectively final.
        iv_pwd_see.setOnClickListener(v -> toggleLoginSelectPassword(show_2, iv_pwd_see, et_pwd, v));

        addView(view);
        SolrarenSDKEvents.logCustomEvent("show_mainlogin", new HashMap<String, Object>() {{
            put("priorityLoginType", "email");
        }});

    }

    /**
     * Builds the email registration screen. The send button validates the email and requests a
     * code; the submit button runs submitRegister, which checks whether the email already exists
     * before creating the account. Back returns to the email/account login screen.
     */
    public void show_register() {
        AppUtils.switchLanguage(getActivity(), SolrarenSDKCore.getInstance().getTargetLanguage());

        final View view1 = View.inflate(getActivity(), R.layout.uicore_register, null);

        view1.findViewById(R.id.root_register).setOnClickListener(v -> hideKeyboardOnRegister(v));

        view1.findViewById(R.id.forget_password_next_iv_back).setOnClickListener(v -> backFromRegister(view1, v));

        final EditText et_account0 = (EditText) view1.findViewById(R.id.login_index_et_account);
        final EditText et_authcode = (EditText) view1.findViewById(R.id.editTextNumber);
        final EditText et_pwd = (EditText) view1.findViewById(R.id.login_index_et_pwd);
        final Button bt_send0 = view1.findViewById(R.id.forget_password_next_send);
        final View bt_submit = view1.findViewById(R.id.tipes_bt_screen_shot);
        final ImageView iv_pwd_register = (ImageView) view1.findViewById(R.id.login_index_iv_see);

        // Validation happens inside sendRegisterCode, so an invalid email only shows a toast and
        // no request is sent.
        bt_send0.setOnClickListener(v -> sendRegisterCode(et_account0, bt_send0, v));

        // 记录show or hide password 密码隐藏或明文
        final boolean[] show_2 = {false}; // set hide password
        iv_pwd_register.setOnClickListener(v -> toggleRegisterPassword(show_2, iv_pwd_register, et_pwd, v));
        // Masked from the start to match show_2 = false.
        et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // Submitting hides the keyboard and validates email, code and password pattern before any
        // network call.
        bt_submit.setOnClickListener(v -> submitRegister(et_account0, et_authcode, et_pwd, view1, v));

        addView(view1);
        SolrarenSDKEvents.logCustomEvent("show_register", new HashMap<String, Object>() {{
            put("type", "email");
        }});
    }

    /**
     * Builds the reset-password screen for the bound email. It looks up the Email entry among the
     * current token's linked accounts, and if none is found it shows a toast and returns to the
     * account center. Otherwise it masks the address for display, sends a code at once and lets
     * the user resend it.
     */
    public void show_reset_password() {
        AppUtils.switchLanguage(getActivity(), SolrarenSDKCore.getInstance().getTargetLanguage());

        String email = "";
        SolrarenSDKAccessToken accessToken = SolrarenSDKAccessToken.currentAccessToken();
        if (null != accessToken && null != accessToken.getLinkedAccount()) {
            // If several Email entries were linked, the last one in the list wins because each
            // match overwrites email.
            for (SolrarenSDKThirdPartyAccount thirdPartyAccount : accessToken.getLinkedAccount().getAccounts()) {
                if (null != thirdPartyAccount.getType() && SolrarenSDKAccountType.Email.getName().equals(thirdPartyAccount.getType().getName())) {
                    email = thirdPartyAccount.getId();
                    LogUtil.i("ui", "email:" + thirdPartyAccount.toString());
                }
            }
        }
        final String emailAddress = email;
        // No bound email means nothing to reset, so the user is sent back to the account center
        // with the bind-email-first toast.
        if (StringUtil.isBlank(emailAddress)) {
            showToastViewWithView(getActivity().getString(R.string.uicore_please_bind_email_first));
            show_account_center();
            return;
        }

        final View view = View.inflate(getActivity(), R.layout.uicore_reset_password, null);
        view.findViewById(R.id.root_reset_password).setOnClickListener(v -> hideKeyboardOnResetPassword(v));

        final TextView email_tv = (TextView) view.findViewById(R.id.textView37);
        final Button send_bt = view.findViewById(R.id.forget_password_next_send);
        final EditText authcode_et = (EditText) view.findViewById(R.id.editTextNumber2);
        final EditText password_et = (EditText) view.findViewById(R.id.forget_password_next_et0);
        final ImageView seepassowrd_bt = (ImageView) view.findViewById(R.id.forget_password_next_see0);

        view.findViewById(R.id.tipes_bt_screen_shot).setOnClickListener(v -> performResetPassword(authcode_et, password_et, emailAddress, view, v));

        password_et.setTransformationMethod(PasswordTransformationMethod.getInstance());

        String verCode = emailAddress;
        String ver0 = verCode.substring(0, verCode.indexOf("@"));
        String ver1 = verCode.substring(verCode.indexOf("@"));
        String ver2 = ver0.substring(0, Math.max(0, ver0.length() - 2));
        String ver = ver2 + "**" + ver1;
        email_tv.setText(String.format(getActivity().getString(R.string.uicore_The_code_has_been_sent_to) + " %s", ver));

        view.findViewById(R.id.forget_password_next_iv_back).setOnClickListener(v -> backFromResetPassword(view, v));

        // 记录show or hide password 密码隐藏或明文
        final boolean[] show = {false}; // password
        // The eye button keeps the cursor position through setCursorPosition while switching
        // between masked and plain text.
        seepassowrd_bt.setOnClickListener(v -> toggleResetPasswordVisibility(show, seepassowrd_bt, password_et, v));

        // send auth code
        send_bt.setOnClickListener(v -> sendResetPasswordCode(emailAddress, send_bt, v));

        // The code request fires as soon as the screen is built, before addView; on success the
        // send button gets the countdown so it cannot be tapped again at once.
        addLoadingView(getActivity());
        SolrarenSDKLoginManager.getInstance().fetchEmailAuthCode(getActivity(), emailAddress, new SolrarenSDKCallback<String>() {
            @Override
            public void failure(SolrarenSDKError error) {
                // A failed request only removes the loading view; the screen still opens and the
                // user can tap send to try again.
                removeLoadingView(getActivity());
            }

            @Override
            public void success(String result) {
                removeLoadingView(getActivity());
                showToastViewWithView(getActivity().getString(R.string.uicore_authcode_send_succ));
                ViewUtil.countTimer(getActivity(), send_bt, getActivity().getString(R.string.uicore_send), 0, 0, 60).start();
            }
        });

        addView(view);
        SolrarenSDKEvents.logCustomEvent("show_reset_password", null);
    }

    /**
     * Builds the forgot-password screen. result prefills the email field; the user requests a
     * code, types the new password twice with independent show/hide toggles, and Recover runs
     * submitForgetPassword. Back and success both return to the email/account login screen.
     */
    public void show_forget_password_next(final String result) {
        AppUtils.switchLanguage(getActivity(), SolrarenSDKCore.getInstance().getTargetLanguage());

        final View view = View.inflate(getActivity(), R.layout.uicore_forget_password_next, null);
        view.findViewById(R.id.root_forget_password_next).setOnClickListener(v -> hideKeyboardOnForgetNext(v));

        final EditText email_tv = (EditText) view.findViewById(R.id.forget_password_next_tv_email);
        final EditText authcode_et = (EditText) view.findViewById(R.id.forget_password_next_et_code);
        final Button send_bt = view.findViewById(R.id.forget_password_next_send);
        final EditText password_et0 = (EditText) view.findViewById(R.id.forget_password_next_et0);
        final EditText password_et1 = (EditText) view.findViewById(R.id.forget_password_next_et1);
        final ImageView seepassowrd_bt0 = (ImageView) view.findViewById(R.id.forget_password_next_see0);
        final ImageView seepassowrd_bt1 = (ImageView) view.findViewById(R.id.forget_password_next_see1);

        password_et0.setTransformationMethod(PasswordTransformationMethod.getInstance());
        password_et1.setTransformationMethod(PasswordTransformationMethod.getInstance());

        view.findViewById(R.id.forget_password_next_iv_back).setOnClickListener(v -> backFromForgetNext(view, v));

        // The prefilled text comes straight from the login field and may be empty or not an email;
        // sendForgetPasswordCode and submitForgetPassword both check the pattern.
        email_tv.setText(result);

        send_bt.setOnClickListener(
                v -> sendForgetPasswordCode(email_tv, send_bt, v));

        // 记录show or hide password 密码隐藏或明文
        final boolean[] show = {false}; // password
        // Each password field has its own state array so toggling one does not unmask the other.
        seepassowrd_bt0.setOnClickListener(
                v -> toggleForgetPasswordVisibility1(show, seepassowrd_bt0, password_et0, v));

        // 确认密码隐藏或明文
        final boolean[] confirm_password_see = {false}; // password
        seepassowrd_bt1.setOnClickListener(
                v -> toggleForgetPasswordVisibility2(confirm_password_see, seepassowrd_bt1, password_et1, v));

        // 点击 Recover
        view.findViewById(R.id.forget_password_next_bt_recover).setOnClickListener(
                v -> submitForgetPassword(password_et0, password_et1, authcode_et, email_tv, view, v));

        // The screen is added after all listeners are set, so it appears fully wired.
        addView(view);
        SolrarenSDKEvents.logCustomEvent("show_forgot_password", null);
    }

    /**
     * Builds the link-email form: email, code, password and confirmation. The send button
     * validates the email and requests a code; submit runs submitLinkEmail, which checks every
     * field before calling linkEmail. Back removes the form without reopening the account center.
     */
    @Override
    public void show_link_email() {
        AppUtils.switchLanguage(getActivity(), SolrarenSDKCore.getInstance().getTargetLanguage());

        final View view1 = View.inflate(getActivity(), R.layout.uicore_link_email, null);

        // back
        view1.findViewById(R.id.forget_password_next_iv_back).setOnClickListener(v -> closeLinkEmail(view1, v));

        view1.findViewById(R.id.root_link_email).setOnClickListener(v -> hideKeyboardOnLinkEmail(v));

        final EditText et_account1 = (EditText) view1.findViewById(R.id.login_index_et_account);
        final EditText et_password = (EditText) view1.findViewById(R.id.editTextNumber);
        final Button bt_send0 = view1.findViewById(R.id.forget_password_next_send);
        final View bt_submit = view1.findViewById(R.id.tipes_bt_screen_shot);
        final EditText edit_first_password = (EditText) view1.findViewById(R.id.edit_first_password);
        final EditText edit_confirm_password = (EditText) view1.findViewById(R.id.edit_confirm_password);

        final ImageView img_confirm_password_state = (ImageView) view1.findViewById(R.id.img_confirm_password_state);
        final ImageView img_first_password_state = (ImageView) view1.findViewById(R.id.img_first_password_state);

        // The email pattern is checked inside sendLinkEmailCode, and the analytics event for this
        // code request is tagged "bind".
        bt_send0.setOnClickListener(v -> sendLinkEmailCode(et_account1, bt_send0, v));

        // first_password_see holds the visibility of edit_confirm_password, and
        // confirm_password_see below holds that of edit_first_password; each array is tied to the
        // field its listener toggles.
        final boolean[] first_password_see = {false}; // password
        img_confirm_password_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                first_password_see[0] = !first_password_see[0];
                if (first_password_see[0]) {
                    img_confirm_password_state.setImageResource(R.drawable.icon_eye);
                    setCursorPosition(edit_confirm_password, HideReturnsTransformationMethod.getInstance());
                } else {

                    img_confirm_password_state.setImageResource(R.drawable.v2_icon_close);
                    setCursorPosition(edit_confirm_password, PasswordTransformationMethod.getInstance());
                }
            }
        });

        // 第一次输入密码隐藏或明文
        final boolean[] confirm_password_see = {false}; // password
        // Toggles the first password field; the icon shows the open eye while the text is plain.
        img_first_password_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm_password_see[0] = !confirm_password_see[0];
                if (confirm_password_see[0]) {
                    img_first_password_state.setImageResource(R.drawable.icon_eye);
                    setCursorPosition(edit_first_password, HideReturnsTransformationMethod.getInstance());
                } else {

                    img_first_password_state.setImageResource(R.drawable.v2_icon_close);
                    setCursorPosition(edit_first_password, PasswordTransformationMethod.getInstance());
                }
            }
        });

        // Submit reads all four fields at click time; the two password fields must be non-empty,
        // match the password pattern and be equal after trimming.
        bt_submit.setOnClickListener(v -> submitLinkEmail(et_account1, et_password, edit_first_password, edit_confirm_password, view1, v));

        addView(view1);
        SolrarenSDKEvents.logCustomEvent("show_bind_email", null);
    }

    /**************************************************************SHOW_ONLINE*************************************************************/

    public void show_account_center() {
        // Builds the account center from the current access token; with no token it returns
        // without showing anything.
        AppUtils.switchLanguage(getActivity(), SolrarenSDKCore.getInstance().getTargetLanguage());

        final SolrarenSDKAccessToken accessToken = SolrarenSDKAccessToken.currentAccessToken();

        if (null == accessToken) {
            return;
        }

        // The center is rebuilt on every call and stored in the field; it takes focus so the key
        // listener below receives the back key.
        account_center = View.inflate(getActivity(), R.layout.uicore_account_center, null);
        account_center.setFocusableInTouchMode(true);
        account_center.requestFocus();

        // Only the ACTION_DOWN of the back key is consumed, closing the center; every other key
        // event returns false and passes on.
        account_center.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        removeView(account_center);
                        return true;
                    }
                }
                return false;
            }
        });

        account_center.findViewById(R.id.imageView6).setOnClickListener(v -> closeAccountCenter(v));

        final TextView textView21 = (TextView) account_center.findViewById(R.id.textView23); // account ID
        final ImageView imageView10 = (ImageView) account_center.findViewById(R.id.imageView10); //vip图标isRewarded

        final TextView facebookBindState = (TextView) account_center.findViewById(R.id.textView25);
        final TextView googleBindState = (TextView) account_center.findViewById(R.id.textView27);
        final TextView emailBindState = (TextView) account_center.findViewById(R.id.textView35);
        final TextView foward_rp = (TextView) account_center.findViewById(R.id.textView31); // 修改密码的按钮
        final TextView terms_of_service = (TextView) account_center.findViewById(R.id.textView28);
        final TextView privacy_policy = (TextView) account_center.findViewById(R.id.textView29);
        final TextView mobileBindState = (TextView) account_center.findViewById(R.id.textView35_phone);
        button3 = (Button) account_center.findViewById(R.id.button3);
        final ConstraintLayout constraintLayout10 = (ConstraintLayout) account_center.findViewById(R.id.constraintLayout10); //customerService

        final ConstraintLayout facebookBtn = (ConstraintLayout) account_center.findViewById(R.id.constraintLayout7); // facebook
        // Facebook, Google and mobile rows are hidden entirely when their method appears in the
        // limit list; the email row has no such check.
        facebookBtn.setVisibility(OverseaSDKParams.getInstance().getLimit_login_methods().contains("facebook") ? View.GONE : View.VISIBLE);

        constraintLayout8 = (ConstraintLayout) account_center.findViewById(R.id.constraintLayout8); // google
        constraintLayout8.setVisibility(OverseaSDKParams.getInstance().getLimit_login_methods().contains("google") ? View.GONE : View.VISIBLE);

        final ConstraintLayout emailBtn = (ConstraintLayout) account_center.findViewById(R.id.constraintLayout9); // email
        final ConstraintLayout mobileConstraintLayout_phone =
                (ConstraintLayout) account_center.findViewById(R.id.constraintLayout_phone); // mobile
        final ImageView copy_bt = (ImageView) account_center.findViewById(R.id.imageView19); // 账号ID复制按钮
        imageView18 = (ImageView) account_center.findViewById(R.id.imageView18); // 账号小红点
        if (!OverseaSDKParams.getInstance().getLimit_login_methods().contains("mobile")) {
            mobileConstraintLayout_phone.setVisibility(View.VISIBLE);
        } else {
            mobileConstraintLayout_phone.setVisibility(View.GONE);
        }
        // Restores the red dot from the remembered unread state, because the callback may have
        // fired while no center existed.
        if (customerUnread) {
            imageView18.setVisibility(View.VISIBLE);
        } else {
            imageView18.setVisibility(View.INVISIBLE);
        }

        // Copies the captured token's uid, not a fresh token, so the copied id is the one shown
        // when the center was built.
        copy_bt.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", accessToken.getUid());
                clipboard.setPrimaryClip(clip);
                showToastViewWithView(getActivity().getString(R.string.uicore_copy_successful));
            }
        });


        // The underline and color span cover the whole localized string, so the full text looks
        // like a link whatever its length.
        String term = getActivity().getString(R.string.uicore_terms_of_service);
        SpannableString spanText = new SpannableString(term);
        spanText.setSpan(new UnderlineSpan(), 0, term.length(), 0);
        spanText.setSpan(new ForegroundColorSpan(-5197648), 0, term.length(), 0);
        terms_of_service.setText(spanText);

        String privacy = getActivity().getString(R.string.uicore_privacy_policy);
        SpannableString spanTextP = new SpannableString(privacy);
        spanTextP.setSpan(new UnderlineSpan(), 0, privacy.length(), 0);
        spanTextP.setSpan(new ForegroundColorSpan(-5197648), 0, privacy.length(), 0);
        privacy_policy.setText(spanTextP);

        // seleted vip
        if (OnlineParams.getInstance().getLoginParams().isShowRewarded()) {
            imageView10.setVisibility(View.VISIBLE);
        } else {
            imageView10.setVisibility(View.GONE);
        }

        // The account id shown is the uid of the token read at the top of this method.
        textView21.setText(getActivity().getString(R.string.uicore_Account_ID) + ":  " + accessToken.getUid());

        // Every row starts in the unbound, enabled state; the loop below switches the rows that
        // match a linked account to bound and disables them. The reset-password entry stays hidden
        // unless an email is bound.
        facebookBindState.setText(getActivity().getString(R.string.uicore_bind));
        facebookBindState.setTextColor(-12334647);
        facebookBtn.setEnabled(true);

        googleBindState.setText(getActivity().getString(R.string.uicore_bind));
        googleBindState.setTextColor(-12334647);
        constraintLayout8.setEnabled(true);

        emailBindState.setText(getActivity().getString(R.string.uicore_bind));
        emailBindState.setTextColor(-12334647);
        foward_rp.setVisibility(View.INVISIBLE);

        emailBtn.setEnabled(true);

        mobileBindState.setText(getActivity().getString(R.string.uicore_bind));
        mobileBindState.setTextColor(-12334647);
        mobileConstraintLayout_phone.setEnabled(true);


        // Types are compared by name; entries with a null type are skipped. Example: linked
        // [Device, Email] marks only the email row as bound and reveals the reset-password entry.
        if (null != accessToken.getLinkedAccount()) {
            for (SolrarenSDKThirdPartyAccount thirdPartyAccount : accessToken.getLinkedAccount().getAccounts()) {
                if (null != thirdPartyAccount.getType()) {
                    if (thirdPartyAccount.getType().getName().equals(SolrarenSDKAccountType.Facebook.getName())) {
                        facebookBindState.setText(getActivity().getString(R.string.uicore_Bound));
                        facebookBindState.setTextColor(-5197648);
                        facebookBtn.setEnabled(false);
                    }
                    if (thirdPartyAccount.getType().getName().equals(SolrarenSDKAccountType.Google.getName())) {
                        googleBindState.setText(getActivity().getString(R.string.uicore_Bound));
                        googleBindState.setTextColor(-5197648);
                        constraintLayout8.setEnabled(false);
                    }
                    if (thirdPartyAccount.getType().getName().equals(SolrarenSDKAccountType.Email.getName())) {
                        emailBindState.setText(getActivity().getString(R.string.uicore_Bound));
                        emailBindState.setTextColor(-5197648);
                        foward_rp.setVisibility(View.VISIBLE);
                        emailBtn.setEnabled(false);
                    }
                    if (thirdPartyAccount.getType().getName().equals(SolrarenSDKAccountType.Mobile.getName())) {
                        mobileBindState.setText(getActivity().getString(R.string.uicore_Bound));
                        mobileBindState.setTextColor(-5197648);
                        mobileConstraintLayout_phone.setEnabled(false);
                    }
                }
            }
        }

        // Click handlers are attached after the bound states are set; a row disabled above
        // receives no click, so bound accounts cannot be linked again from here.
        facebookBtn.setOnClickListener(v -> linkFacebookAccount(facebookBindState, facebookBtn, v));
        constraintLayout8.setOnClickListener(v -> linkGoogleAccount(googleBindState, v));
        emailBtn.setOnClickListener(v -> showEmailLinkFromAccountCenter(v));
        mobileConstraintLayout_phone.setOnClickListener(v -> showBindMobileFromAccountCenter(v));
        foward_rp.setOnClickListener(v -> showResetPasswordFromAccountCenter(v));
        // The switch button gets the same token used to build the center; onSwitchAccountClick
        // decides from its linked accounts which confirmation to show.
        button3.setOnClickListener(v -> onSwitchAccountClick(accessToken, v));
        constraintLayout10.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View v) {
                SolrarenSDKCustomerManager.launchCustomer(getActivity());
            }
        });
        terms_of_service.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View v) {
                MyWebViewActivity.startActivityWithTitle(getActivity(), TermManager.getInstance().getUserPolicyURL(), getActivity().getString(R.string.uicore_terms), 0, 0);
            }
        });
        privacy_policy.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View v) {
                PrivacyWebViewActivity.startActivityWithTitle(getActivity(), TermManager.getInstance().getPrivacyPolicyURL(), getActivity().getString(R.string.uicore_privacy), 0, 0);
            }
        });
        // The center is added only after every row state and listener is ready.
        addView(account_center);

        SolrarenSDKEvents.logCustomEvent("open_account_center", null);
    }

    @Override
    public void showAccountCenter() {
        AppUtils.switchLanguage(getActivity(), SolrarenSDKCore.getInstance().getTargetLanguage());

        // Delegates with null, so any account center listener registered earlier is kept.
        showAccountCenter(null);
    }

    /**
     * Fetches linked account info and then builds the account center. On failure only the loading
     * view is removed and no center appears. The result list itself is not read;
     * show_account_center reads the linked accounts from the current access token.
     */
    public void showAccountCenter(AccentCenterViewListener listener) {
        AppUtils.switchLanguage(getActivity(), SolrarenSDKCore.getInstance().getTargetLanguage());
        AppUtils.switchLanguage(getActivity(), SolrarenSDKCore.getInstance().getTargetLanguage());

        if (null != listener) {
            accentCenterViewListener = listener;
        }
        addLoadingView(getActivity());

        // The center is built inside the success callback, so it only appears after the fetch
        // finishes.
        SolrarenSDKLoginManager.getInstance().linkAccountInfo(getActivity(), new SolrarenSDKCallback<List<SolrarenSDKThirdPartyAccount>>() {
            @Override
            public void failure(SolrarenSDKError error) {
                removeLoadingView(getActivity());
            }

            @Override
            public void success(List<SolrarenSDKThirdPartyAccount> result) {
                show_account_center();
                removeLoadingView(getActivity());
            }
        });
    }


    /**************************************************************VIEW_COMMON************************************************************/

    @Override
    public void showBindMobileUI() {
        // Builds the bind-mobile form with a country code picker. Sending a code and binding both
        // prefix the number with the string derived from the chosen country code; the close button
        // hides the keyboard and removes the form.
        AppUtils.switchLanguage(getActivity(), SolrarenSDKCore.getInstance().getTargetLanguage());

        View bindMobileView = View.inflate(getActivity(), R.layout.oversea_bind_mobile, null);
        RelativeLayout isoCodeLayout = (RelativeLayout) bindMobileView.findViewById(R.id.obm_rl0);
        ListView parentList = (ListView) bindMobileView.findViewById(R.id.obm_lv0); // 下拉国家列表
        ImageView imageView = (ImageView) bindMobileView.findViewById(R.id.ada_listview_itme_iv0); //国家旗帜
        ImageView earowdown_pic = (ImageView) bindMobileView.findViewById(R.id.obm_iv1); //默认下拉国家图标
        TextView isoCode_txt = (TextView) bindMobileView.findViewById(R.id.ada_listview_itme_tv0); //国家编码
        // The country list is the shared static list on ItemCityCode; the same list backs the
        // login-by-mobile picker.
        List<ItemCityCode> cityCodeList = ItemCityCode.itemCityCodeList;
        showCityCode(isoCodeLayout, earowdown_pic, imageView, isoCode_txt, parentList, cityCodeList);
        // The default flag and code are applied after showCityCode has wired the picker, so the
        // form starts with a code already chosen.
        ItemCityCode.defaultCityIconTxt(imageView, isoCode_txt);

        bindMobileView.findViewById(R.id.obm_iv0).setOnClickListener(v -> closeBindMobileUI(bindMobileView, v));

        bindMobileView.findViewById(R.id.obm_rl1).setOnClickListener(v -> hideKeyboardOnBindMobile(v)); // 隐藏软键盘

        EditText et_phone = (EditText) bindMobileView.findViewById(R.id.obm_et0);
        EditText et_authcode = (EditText) bindMobileView.findViewById(R.id.obm_et1);
        TextView btn_send = (TextView) bindMobileView.findViewById(R.id.obm_btn0);
        TextView btn_bind = (TextView) bindMobileView.findViewById(R.id.obm_btn1);

        // Validation and the countdown on success happen inside sendBindMobileAuthCode.
        btn_send.setOnClickListener(v -> {
            sendBindMobileAuthCode(et_phone, isoCode_txt, btn_send, v);
        });

        // submitBindMobile requires both the number and the code before calling linkMobile.
        btn_bind.setOnClickListener(v -> submitBindMobile(et_phone, et_authcode, isoCode_txt, bindMobileView, v));

        addView(bindMobileView);

        SolrarenSDKEvents.logCustomEvent("show_bind_phone", null);

    }

    /**
     * Wires the customer-service icon and, when a logo URL is configured, loads it into the top
     * image.
     */
    public void showLoginTopUI(View view) {
        AppUtils.switchLanguage(getActivity(), SolrarenSDKCore.getInstance().getTargetLanguage());

        UrlImageView logo_pic = (UrlImageView) view.findViewById(R.id.image_icon);
        ImageView iv_customer = (ImageView) view.findViewById(R.id.login_index_iv_customer);

        iv_customer.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View v) {
                SolrarenSDKCustomerManager.launchCustomer(getActivity());
            }
        });
        // With an empty URL the logo view keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(OverseaSDKParams.getInstance().getLogin_logo_url())) {
            logo_pic.setImageURL(OverseaSDKParams.getInstance().getLogin_logo_url());
        }
    }

    /**
     * Wires a country code dropdown. The arrow image's tag holds its current drawable id and acts
     * as the open/closed state; tapping the row toggles the list through onCityCodeLayoutClick,
     * and picking an entry sets the flag and code text and closes the list.
     */
    public void showCityCode(RelativeLayout isoCodeLayout, ImageView earowdown_pic, ImageView imageView, TextView isoCode_txt, ListView parentList, List<ItemCityCode> cityCodeList) {
        AppUtils.switchLanguage(getActivity(), SolrarenSDKCore.getInstance().getTargetLanguage());

        parentList.setAdapter(new ItemCityAdapter(getActivity(), R.layout.oversea_listview_item, cityCodeList));
        parentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing an entry closes the list and resets the arrow and its tag together, so
                // the next row tap opens the list again.
                parentList.setVisibility(View.GONE);
                earowdown_pic.setImageResource(R.drawable.input_down);
                earowdown_pic.setTag(R.drawable.input_down);
                //设置国家icon
                imageView.setImageResource(cityCodeList.get(i).getResId());
                //设置国家编码
                isoCode_txt.setText(cityCodeList.get(i).getNum());
            }
        });

        // The tag must be set before any click, because onCityCodeLayoutClick unboxes getTag() to
        // int and a null tag would throw.
        earowdown_pic.setImageResource(R.drawable.input_down);
        earowdown_pic.setTag(R.drawable.input_down);

        isoCodeLayout.setOnClickListener(v -> onCityCodeLayoutClick(earowdown_pic, parentList, v));
    }


    /**
     * Wires the bottom bar of a login screen. type names the current screen and decides which
     * alternatives fill the slots. For "facebook", mb_iv0 opens mobile login and mainbt0 opens
     * email login. For "mobile", mainbt1 starts Facebook login and mainbt0 opens email login. For
     * "email", mb_iv0 starts Facebook login and mainbt0 opens mobile login. Google and guest are
     * the same for all types.
     */
    public void showLoginBottomUI(View view, String type) {
        AppUtils.switchLanguage(getActivity(), SolrarenSDKCore.getInstance().getTargetLanguage());

        RelativeLayout mainbt0 = (RelativeLayout) view.findViewById(R.id.olb_rl3); //一级按钮
        RelativeLayout mainbt1 = (RelativeLayout) view.findViewById(R.id.olb_rl0); //二级按钮1
        RelativeLayout mainbt2 = (RelativeLayout) view.findViewById(R.id.olb_rl1); //二级按钮2
        RelativeLayout mainbt3 = (RelativeLayout) view.findViewById(R.id.olb_rl2); //二级按钮3
        ImageView mb_iv0 = (ImageView) view.findViewById(R.id.olb_iv0); //第一个按钮图标
        TextView mb_bt0 = (TextView) view.findViewById(R.id.olb_tv0); //第一个上次登录
        // These views are stored in fields, so each call points them at the newest screen's bottom
        // bar.
        olb_iv1 = (ImageView) view.findViewById(R.id.olb_iv1); //第二个按钮图标
        olb_tv1 = (TextView) view.findViewById(R.id.olb_tv1); //第二个上次登录
        ImageView mb_iv2 = (ImageView) view.findViewById(R.id.olb_iv2); //第三个按钮图标
        TextView mb_bt2 = (TextView) view.findViewById(R.id.olb_tv2); //第三个上次登录
        TextView mb_bt3 = (TextView) view.findViewById(R.id.olb_tv3); //第四个上次登录
        imageView13_login_sel = (ImageView) view.findViewById(R.id.imageView13); //同意按钮

        // The stored last login type decides which "last login" label appears; labels for methods
        // the current screen replaces are never shown.
        final String lastLogin = PreferencesUtil.getString(getActivity(), "last_login");

        switch (type) {
            case "facebook":
                // On the Facebook screen this slot belongs to mobile login, so it is hidden when
                // mobile is limited.
                mainbt1.setVisibility(OverseaSDKParams.getInstance().getLimit_login_methods().contains("mobile") ? View.GONE : View.VISIBLE);

                mb_iv0.setImageResource(R.drawable.m_phone);
                mb_iv2.setImageResource(R.drawable.email);

                // 需要知道上次最后的登录方式
                if (SolrarenSDKAccountType.Email.getName().equals(lastLogin)) {
                    mb_bt2.setVisibility(View.VISIBLE);
                } else if (SolrarenSDKAccountType.Mobile.getName().equals(lastLogin)) {
                    mb_bt0.setVisibility(View.VISIBLE);
                }
                mb_iv0.setOnClickListener(v -> showMobileLoginFromFacebook(view, v));
                mainbt0.setOnClickListener(v -> switchToLoginSelectFromMobile(view, v));
                break;
            case "mobile":
                // On the mobile screen this slot is Facebook, hidden when Facebook is limited.
                mainbt1.setVisibility(OverseaSDKParams.getInstance().getLimit_login_methods().contains("facebook") ? View.GONE : View.VISIBLE);
                mb_iv0.setImageResource(R.drawable.facebook);
                mb_iv2.setImageResource(R.drawable.email);

                // 需要知道上次最后的登录方式
                if (SolrarenSDKAccountType.Email.getName().equals(lastLogin)) {
                    mb_bt2.setVisibility(View.VISIBLE);
                } else if (SolrarenSDKAccountType.Facebook.getName().equals(lastLogin)) {
                    mb_bt0.setVisibility(View.VISIBLE);
                }
                mainbt1.setOnClickListener(v -> loginWithFacebookFromMobile(type, view, v));
                mainbt0.setOnClickListener(v -> switchToLoginSelect(view, v));
                break;
            case "email":
                // On the email screen both Facebook and mobile slots can be hidden by the limit
                // list.
                mainbt1.setVisibility(OverseaSDKParams.getInstance().getLimit_login_methods().contains("facebook") ? View.GONE : View.VISIBLE);
                mainbt0.setVisibility(OverseaSDKParams.getInstance().getLimit_login_methods().contains("mobile") ? View.GONE : View.VISIBLE);

                mb_iv0.setImageResource(R.drawable.facebook);
                mb_iv2.setImageResource(R.drawable.m_phone);

                // 需要知道上次最后的登录方式
                if (SolrarenSDKAccountType.Mobile.getName().equals(lastLogin)) {
                    mb_bt2.setVisibility(View.VISIBLE);
                } else if (SolrarenSDKAccountType.Facebook.getName().equals(lastLogin)) {
                    mb_bt0.setVisibility(View.VISIBLE);
                }
                mb_iv0.setOnClickListener(v -> loginWithFacebookFromEmail(type, view, v));
                mainbt0.setOnClickListener(v -> showMobileLoginFromEmail(view, v));
                break;
        }

        // Google and guest labels do not depend on the screen type; a Google last login shows the
        // field olb_tv1.
        if (SolrarenSDKAccountType.Google.getName().equals(lastLogin)) {
            olb_tv1.setVisibility(View.VISIBLE);
        } else if (SolrarenSDKAccountType.Device.getName().equals(lastLogin)) {
            mb_bt3.setVisibility(View.VISIBLE);
        }

        // 限制google
        mainbt2.setVisibility(OverseaSDKParams.getInstance().getLimit_login_methods().contains("google") ? View.GONE : View.VISIBLE);
        // The Google and guest handlers both receive type so their analytics events record which
        // screen they came from.
        mainbt2.setOnClickListener(v -> loginWithGoogle(type, view, v));

        mainbt3.setOnClickListener(v -> loginAsGuest(type, view, v));

        // Terms and privacy open in web activities with the URLs from TermManager; the throttled
        // listener limits repeated taps.
        view.findViewById(R.id.textView28).setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View v) {
                MyWebViewActivity.startActivityWithTitle(getActivity(), TermManager.getInstance().getUserPolicyURL(), getActivity().getString(R.string.uicore_terms), 0, 0);
            }
        });
        view.findViewById(R.id.textView30).setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View v) {
                PrivacyWebViewActivity.startActivityWithTitle(getActivity(), TermManager.getInstance().getPrivacyPolicyURL(), getActivity().getString(R.string.uicore_privacy), 0, 0);
            }
        });
        // The checkbox image is drawn from the current read flag, so a newly built screen keeps
        // the agreement state: selected2 means agreed, selected means not agreed.
        imageView13_login_sel.setImageResource(read ? R.drawable.selected2 : R.drawable.selected);
        imageView13_login_sel.setOnClickListener(v -> toggleAgreement(v));
    }

    /**
     * Builds the mobile login screen: country code picker, phone and code fields, a list of
     * remembered phone numbers, and the mobile bottom bar. Sending a code and logging in both
     * prefix the number with the selected country code; success saves the number and its code for
     * the history list.
     */
    public void showLoginMobileUI() {
        AppUtils.switchLanguage(getActivity(), SolrarenSDKCore.getInstance().getTargetLanguage());

        View loginMobileView = View.inflate(getActivity(), R.layout.oversea_login_mobile, null);

        RelativeLayout switch_City_code_bt = (RelativeLayout) loginMobileView.findViewById(R.id.olm_rl1); //国家码下拉bt
        ImageView switch_City_code_bt_5 = (ImageView) loginMobileView.findViewById(R.id.obm_iv1); //国家码下拉图标

        ImageView city_code_bt = (ImageView) loginMobileView.findViewById(R.id.olm_iv0); //account下拉
        ImageView listitem_iv0 = (ImageView) loginMobileView.findViewById(R.id.ada_listview_itme_iv0); //国家图标
        TextView listitem_tv0 = (TextView) loginMobileView.findViewById(R.id.ada_listview_itme_tv0); //国家码
        ListView lv_citycode = (ListView) loginMobileView.findViewById(R.id.lv_citycode); //国家码列表

        ListView lv_phone = (ListView) loginMobileView.findViewById(R.id.lv_phone); //listview列表
        EditText obm_et0 = (EditText) loginMobileView.findViewById(R.id.obm_et0); //手机号
        EditText obm_et1 = (EditText) loginMobileView.findViewById(R.id.obm_et1); //验证码
        TextView obm_btn0 = (TextView) loginMobileView.findViewById(R.id.obm_btn0); //发送验证码
        TextView obm_btn2 = (TextView) loginMobileView.findViewById(R.id.login_index_bt_login); //登录

        // bottom
        showLoginBottomUI(loginMobileView, "mobile");

        // top
        showLoginTopUI(loginMobileView);

        // 显示城市区号
        List<ItemCityCode> cityCodeList = ItemCityCode.itemCityCodeList;
        showCityCode(switch_City_code_bt, switch_City_code_bt_5, listitem_iv0, listitem_tv0, lv_citycode, cityCodeList);
        // Default flag and code are set first; showHistoryAccount later overwrites them with the
        // code stored for the newest remembered number.
        ItemCityCode.defaultCityIconTxt(listitem_iv0, listitem_tv0);

        // 隐藏软键盘
        loginMobileView.findViewById(R.id.root_login_select).setOnClickListener(v -> hideKeyboardOnLoginMobile(v));

        // 发送验证码
        obm_btn0.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View v) {

                // A blank number stops with a toast; otherwise the code is requested for the
                // country prefix plus the trimmed number.
                String phone0 = obm_et0.getText().toString().trim();
                if (StringUtil.isBlank(phone0)) {
                    showToastViewWithView(getActivity().getString(R.string.please_enter_a_mobile_phone_number));
                    return;
                }
                addLoadingView(getActivity());
                SolrarenSDKLoginManager.getInstance().fetchMobileAuthCode(getActivity(), ItemCityCode.relaPhoneBefore(listitem_tv0) + phone0, new SolrarenSDKCallback<String>() {
                    @Override
                    public void failure(SolrarenSDKError error) {

                        removeLoadingView(getActivity());
                    }

                    @Override
                    public void success(String result) {
                        removeLoadingView(getActivity());
                        showToastViewWithView(getActivity().getString(R.string.uicore_authcode_send_succ));
                        ViewUtil.countTimer(getActivity(), obm_btn0, getActivity().getString(R.string.uicore_send), 0, 0, 60).start();
                    }
                });
                // The event is logged right after the request is sent, before its result, so it
                // counts taps that passed the blank check.
                SolrarenSDKEvents.logCustomEvent("click_phone_code", null);

            }
        });
        // 登录
        obm_btn2.setOnClickListener(v -> submitMobileLogin(obm_et0, obm_et1, listitem_tv0, loginMobileView, v));

        // 历史账号
        List<Item> list_item = HistoryAccount.getHistoryAccount(getActivity());
        // Keeps only history entries with a blank password; submitMobileLogin saves phone numbers
        // with a null password, while account and email logins save an encrypted one.
        List<Item> list_item0 = new ArrayList<Item>();
        for (Item item : list_item) {
            if (StringUtil.isBlank(item.getAccount_password())) {
                list_item0.add(item);
            }
        }
        // The city code views are passed in so choosing a remembered number can also restore its
        // country code.
        showHistoryAccount(obm_et0, obm_et1, city_code_bt, lv_phone, list_item0, listitem_iv0, listitem_tv0);


        addView(loginMobileView);
        SolrarenSDKEvents.logCustomEvent("show_mainlogin", new HashMap<String, Object>() {{
            put("priorityLoginType", "mobile");
        }});
    }

    /**
     * Wires the phone history dropdown. Picking an entry or building the screen fills the fields
     * and restores the entry's country code from the phone-code list, where the code string is
     * held in account_password. Example: a number saved with "+886" gets flag_tw and "+886". Codes
     * outside the eight cases leave the current flag and text unchanged.
     */
    public void showHistoryAccount(@NonNull EditText et_account, EditText et_pwd, @NonNull ImageView imageView, ListView listView, List<Item> list_item, ImageView city_code_bt_1, TextView isoCode_txt_2) {
        AppUtils.switchLanguage(getActivity(), SolrarenSDKCore.getInstance().getTargetLanguage());

        final List<Item> list_item_data = HistoryAccount.getPhoneCode(getActivity());
        listView.setAdapter(new ItemAdapter(getActivity(), R.layout.uicore_adapter_listview, list_item, new ItemAdapter.ImageOnclickListener() {
            @Override
            public void clickNotify(String account) {
                // Deleting the entry currently typed also clears both fields so a removed account
                // is not left prefilled.
                if (account.equals(et_account.getText().toString().trim())) {
                    et_account.setText("");
                    et_pwd.setText("");
                }
                // The stored array is rebuilt from list_item without the deleted name; an empty
                // result removes the key entirely rather than storing "[]".
                JSONArray jsonArray = new JSONArray();
                Iterator iterator = list_item.iterator();
                while (iterator.hasNext()) {
                    Item item = (Item) iterator.next();
                    JSONObject jsonObject = new JSONObject();
                    if (!item.getAccount_name().equals(account)) {
                        try {
                            jsonObject.put("account_name", item.getAccount_name());
                        } catch (org.json.JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            jsonObject.put("account_password", item.getAccount_password());
                        } catch (org.json.JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            jsonArray.put(jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (jsonArray.length() == 0) {
                    PreferencesUtil.removeKey(getActivity(), "history_account");
                } else {
                    PreferencesUtil.putString(getActivity(), "history_account", jsonArray.toString());
                }
            }
        }));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The chosen entry fills the phone field; its password value goes into the second
                // field unchanged.
                et_account.setText(list_item.get(i).getAccount_name());
                et_pwd.setText(list_item.get(i).getAccount_password());
                listView.setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.input_down);
                imageView.setTag(R.drawable.input_down);

                // 这里需要展示区号
                for (Item item : list_item_data) {
                    if (item.getAccount_name().equals(list_item.get(i).getAccount_name())) {
                        switch (item.getAccount_password()) {
                            case "+60":
                                city_code_bt_1.setImageResource(R.drawable.flag_ms);
                                isoCode_txt_2.setText("+60");
                                break;
                            case "+65":
                                city_code_bt_1.setImageResource(R.drawable.flag_sg);
                                isoCode_txt_2.setText("+65");
                                break;
                            case "+66":
                                city_code_bt_1.setImageResource(R.drawable.flag_tl);
                                isoCode_txt_2.setText("+66");
                                break;
                            case "+82":
                                city_code_bt_1.setImageResource(R.drawable.flag_kr);
                                isoCode_txt_2.setText("+82");
                                break;
                            case "+84":
                                city_code_bt_1.setImageResource(R.drawable.flag_vn);
                                isoCode_txt_2.setText("+84");
                                break;
                            case "+852":
                                city_code_bt_1.setImageResource(R.drawable.flag_hk);
                                isoCode_txt_2.setText("+852");
                                break;
                            case "+853":
                                city_code_bt_1.setImageResource(R.drawable.flag_mc);
                                isoCode_txt_2.setText("+853");
                                break;
                            case "+886":
                                city_code_bt_1.setImageResource(R.drawable.flag_tw);
                                isoCode_txt_2.setText("+886");
                                break;
                        }
                    }
                }
            }
        });

        // The newest entry prefills the fields and its country code, since the list is ordered
        // newest first.
        if (list_item.size() > 0) {
            et_account.setText(list_item.get(0).getAccount_name());
            et_pwd.setText(list_item.get(0).getAccount_password());

            for (Item item : list_item_data) {
                if (item.getAccount_name().equals(list_item.get(0).getAccount_name())) {

                    switch (item.getAccount_password()) {
                        case "+60":
                            city_code_bt_1.setImageResource(R.drawable.flag_ms);
                            isoCode_txt_2.setText("+60");
                            break;
                        case "+65":
                            city_code_bt_1.setImageResource(R.drawable.flag_sg);
                            isoCode_txt_2.setText("+65");
                            break;
                        case "+66":
                            city_code_bt_1.setImageResource(R.drawable.flag_tl);
                            isoCode_txt_2.setText("+66");
                            break;
                        case "+82":
                            city_code_bt_1.setImageResource(R.drawable.flag_kr);
                            isoCode_txt_2.setText("+82");
                            break;
                        case "+84":
                            city_code_bt_1.setImageResource(R.drawable.flag_vn);
                            isoCode_txt_2.setText("+84");
                            break;
                        case "+852":
                            city_code_bt_1.setImageResource(R.drawable.flag_hk);
                            isoCode_txt_2.setText("+852");
                            break;
                        case "+853":
                            city_code_bt_1.setImageResource(R.drawable.flag_mc);
                            isoCode_txt_2.setText("+853");
                            break;
                        case "+886":
                            city_code_bt_1.setImageResource(R.drawable.flag_tw);
                            isoCode_txt_2.setText("+886");
                            break;
                    }

                }
            }

        }
        // The tag is set so onHistoryAccountArrowClick can unbox it to an int on the first tap.
        imageView.setImageResource(R.drawable.input_down);

        imageView.setTag(R.drawable.input_down);

        imageView.setOnClickListener(
                v -> onHistoryAccountArrowClick(imageView, listView, v));

    }


    /**
     * Releases what this holder keeps after its screens are gone: listeners and view fields are
     * nulled, pending countdown messages are cancelled, and the unread callback registered in the
     * constructor is removed.
     */
    @Override
    public void onDestroyed() {
        loginListener = null;
        accentCenterViewListener = null;
        imageView13 = null;
        imageView13_login_sel = null;
        imageView18 = null;
        account_center = null;
        constraintLayout8 = null;
        button3 = null;
        // mHandler exists only after a graylist tip has been shown, hence the null check.
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }
        SolrarenSDKCustomerManager.removeCustomerUnreadMessageCallback(solrarenSDKCustomerUnreadMessageCallback);
    }

    private void closeAccountCenter(View v) {

        removeView(account_center);
    }

    /**
     * Links a Facebook account from the account center. On success the row is updated in place to
     * bound and disabled without rebuilding the center, a toast is shown, and both the account
     * center listener and the uiListener are told the Facebook type. A failure only removes the
     * loading view.
     */
    private void linkFacebookAccount(TextView facebookBindState, ConstraintLayout facebookBtn, View v) {

        // The activity is captured once so the loading view is removed from the same activity it
        // was added to.
        final Activity activity = getActivity();
        addLoadingView(activity);
        SolrarenSDKEvents.logCustomEvent("click_bind_fb", null);
        SolrarenSDKLoginManager.getInstance().linkFacebook(getActivity(), new SolrarenSDKCallback<LinkResult>() {
            @Override
            public void failure(SolrarenSDKError error) {
                removeLoadingView(activity);
            }

            @Override
            public void success(LinkResult result) {

                removeLoadingView(activity);
                facebookBindState.setText(getActivity().getString(R.string.uicore_Bound));
                facebookBindState.setTextColor(-5197648);
                facebookBtn.setEnabled(false);
                showToastViewWithView(getActivity().getString(R.string.uicore_bind_fb_email_success));
                if (null != accentCenterViewListener) {
                    accentCenterViewListener.linkSuccessful(SolrarenSDKAccountType.Facebook);
                }
                if (null != baseView.uiListener) {
                    baseView.uiListener.onCallBack(UIListener.CallBackType.LinkSuccessful, SolrarenSDKAccountType.Facebook.getName());
                }
            }
        });
    }

    /**
     * Same flow as the Facebook link, but using Google Play Games; it disables the row through the
     * constraintLayout8 field, which belongs to the center that was last built.
     */
    private void linkGoogleAccount(TextView googleBindState, View v) {
        final Activity activity = getActivity();
        addLoadingView(activity);
        SolrarenSDKEvents.logCustomEvent("click_bind_gg", null);
        SolrarenSDKLoginManager.getInstance().linkGooglePlayGame(getActivity(), new SolrarenSDKCallback<LinkResult>() {
            @Override
            public void failure(SolrarenSDKError error) {
                removeLoadingView(activity);
            }

            @Override
            public void success(LinkResult result) {

                removeLoadingView(activity);
                googleBindState.setText(getActivity().getString(R.string.uicore_Bound));
                googleBindState.setTextColor(-5197648);
                constraintLayout8.setEnabled(false);
                showToastViewWithView(getActivity().getString(R.string.uicore_bind_fb_email_success));
                if (null != accentCenterViewListener) {
                    accentCenterViewListener.linkSuccessful(SolrarenSDKAccountType.Google);
                }
                if (null != baseView.uiListener) {
                    baseView.uiListener.onCallBack(UIListener.CallBackType.LinkSuccessful, SolrarenSDKAccountType.Google.getName());
                }
            }
        });
    }

    /**
     * The account center is removed before the link form opens; finishing the link does not reopen
     * it.
     */
    private void showEmailLinkFromAccountCenter(View v) {

        removeView(account_center);
        show_link_email();
        SolrarenSDKEvents.logCustomEvent("click_bind_email", null);
    }

    /**
     * Closes the center before showing the bind-mobile form, as with the email link.
     */
    private void showBindMobileFromAccountCenter(View v) {

        removeView(account_center);
        SolrarenSDKEvents.logCustomEvent("click_bind_phone", null);
        showBindMobileUI();
    }

    /**
     * show_reset_password itself returns to the account center when no email is bound.
     */
    private void showResetPasswordFromAccountCenter(View v) {

        SolrarenSDKEvents.logCustomEvent("click_reset_password", null);
        removeView(account_center);
        show_reset_password();
    }

    /**
     * Decides which switch-account dialog to show. The user counts as a guest unless some linked
     * account has a non-null type other than Device. Example: no linked accounts or [Device] gives
     * "switch_guest"; [Device, Google] gives "switch_not_guest".
     */
    private void onSwitchAccountClick(final SolrarenSDKAccessToken accessToken, View v) {

        boolean isGuest = true;
        SolrarenSDKEvents.logCustomEvent("click_switch_account", null);
        SolrarenSDKLinkedAccount linkedAccount = accessToken.getLinkedAccount();
        if (null != linkedAccount) {
            for (SolrarenSDKThirdPartyAccount thirdPartyAccount : accessToken.getLinkedAccount().getAccounts()) {
                if (null != thirdPartyAccount.getType() && !(thirdPartyAccount.getType().getName().equals(SolrarenSDKAccountType.Device.getName()))) {
                    isGuest = false;
                }
            }
        }

        show_tips_protocol(isGuest ? "switch_guest" : "switch_not_guest");
    }

    private void hideKeyboardOnForgetNext(View v) {

        ViewUtil.hideKeyboard(getActivity());
    }

    /**
     * Going back from forgot password always returns to the email/account login screen.
     */
    private void backFromForgetNext(View viewparm, View clickView) {

        ViewUtil.hideKeyboard(getActivity());
        removeView(viewparm);
        show_login_select();
    }

    private void sendForgetPasswordCode(EditText emailEditText, Button sendButton, View clickView) {

        final String email = emailEditText.getText().toString().trim();
        if (!email.matches("^[\\w.%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")) {
            showToastViewWithView(getActivity().getString(R.string.uicore_email_regex));
            return;
        }
        addLoadingView(getActivity());
        SolrarenSDKEvents.logCustomEvent("click_get_code", new HashMap<String, Object>() {{
            put("type", "forgotlogin");
        }});
        SolrarenSDKLoginManager.getInstance().fetchEmailAuthCode(getActivity(), email, new SolrarenSDKCallback<String>() {
            @Override
            public void failure(SolrarenSDKError error) {
                removeLoadingView(getActivity());
            }

            @Override
            public void success(String result) {
                removeLoadingView(getActivity());
                showToastViewWithView(getActivity().getString(R.string.uicore_authcode_send_succ));
                ViewUtil.countTimer(getActivity(), sendButton, getActivity().getString(R.string.uicore_send), 0, 0, 60).start();
            }
        });
    }

    /**
     * Shows or hides the first new-password field; setCursorPosition keeps the caret where it was
     * when the mask changes.
     */
    private void toggleForgetPasswordVisibility1(boolean[] state, ImageView eyeButton, EditText passwordInput, View clickView) {

        state[0] = !state[0];
        if (state[0]) {
            eyeButton.setImageResource(R.drawable.icon_eye);
            setCursorPosition(passwordInput, HideReturnsTransformationMethod.getInstance());
        } else {

            eyeButton.setImageResource(R.drawable.v2_icon_close);
            setCursorPosition(passwordInput, PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Same toggle for the confirmation field, with its own state array.
     */
    private void toggleForgetPasswordVisibility2(boolean[] state, ImageView eyeButton, EditText passwordInput, View clickView) {

        state[0] = !state[0];
        if (state[0]) {
            eyeButton.setImageResource(R.drawable.icon_eye);
            setCursorPosition(passwordInput, HideReturnsTransformationMethod.getInstance());
        } else {

            eyeButton.setImageResource(R.drawable.v2_icon_close);
            setCursorPosition(passwordInput, PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Resets the password by email. Checks run in order (email pattern, code present, password
     * present, password pattern, both passwords equal), and the first failure shows its toast and
     * stops. Success removes this screen and reopens the email/account login screen.
     */
    private void submitForgetPassword(EditText password0, EditText password1, EditText authcode, EditText emailEditText, View view, View clickView) {

        final String password_0 = password0.getText().toString().trim();
        final String password_1 = password1.getText().toString().trim();
        final String code = authcode.getText().toString().trim();
        final String email = emailEditText.getText().toString().trim();

        if (!email.matches("^[\\w.%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")) {
            showToastViewWithView(getActivity().getString(R.string.uicore_email_regex));
            return;
        }
        if (StringUtil.isBlank(code)) {
            showToastViewWithView(getActivity().getString(R.string.uicore_authcode_isblank));
            return;
        }
        if (StringUtil.isBlank(password_0)) {
            showToastViewWithView(getActivity().getString(R.string.uicore_pwd_isblank));
            return;
        }
        if (!password_0.matches(RegexPassword)) {
            showToastViewWithView(getActivity().getString(R.string.uicore_reg_pass));
            return;
        }
        // Both fields are trimmed first, so "abc123 " and "abc123" count as equal.
        if (!password_0.equals(password_1)) {
            showToastViewWithView(getActivity().getString(R.string.uicore_pwd_different));
            return;
        }
        addLoadingView(getActivity());
        SolrarenSDKLoginManager.getInstance().resetPasswordWithEmail(getActivity(), email, password_0, code, new SolrarenSDKCallback<String>() {
            @Override
            public void failure(SolrarenSDKError error) {
                removeLoadingView(getActivity());
            }

            @Override
            public void success(String result) {
                removeLoadingView(getActivity());
                showToastViewWithView(getActivity().getString(R.string.uicore_Reset_password_successfully_please_log_in_again));
                removeView(view);
                show_login_select();
            }
        });
    }

    /**
     * Closing the link form only hides the keyboard and removes it; the account center is not
     * rebuilt.
     */
    private void closeLinkEmail(View viewParam, View clickView) {

        ViewUtil.hideKeyboard(getActivity());
        removeView(viewParam);
    }

    private void hideKeyboardOnLinkEmail(View v) {

        ViewUtil.hideKeyboard(getActivity());
    }

    /**
     * Requests a bind code after the email pattern check; success starts the send button
     * countdown.
     */
    private void sendLinkEmailCode(EditText emailEditText, Button sendButton, View clickView) {

        final String email = emailEditText.getText().toString().trim();
        if (!email.matches("^[\\w.%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")) {
            showToastViewWithView(getActivity().getString(R.string.uicore_email_regex));
            return;
        }
        addLoadingView(getActivity());
        SolrarenSDKEvents.logCustomEvent("click_get_code", new HashMap<String, Object>() {{
            put("type", "bind");
        }});
        SolrarenSDKLoginManager.getInstance().fetchEmailAuthCode(getActivity(), email, new SolrarenSDKCallback<String>() {
            @Override
            public void failure(SolrarenSDKError error) {
                removeLoadingView(getActivity());
            }

            @Override
            public void success(String result) {
                removeLoadingView(getActivity());
                showToastViewWithView(getActivity().getString(R.string.uicore_authcode_send_succ));
                ViewUtil.countTimer(getActivity(), sendButton, getActivity().getString(R.string.uicore_send), 0, 0, 60).start();
            }
        });
    }

    /**
     * Links an email to the current account after validating email, code and both passwords. On
     * success the form is removed and both listeners are told the Email type; on failure the form
     * stays open with the loading view removed.
     */
    private void submitLinkEmail(EditText emailEditText, EditText code, EditText password0, EditText password1, View viewParam, View clickView) {

        final String email = emailEditText.getText().toString().trim();
        final String authCode = code.getText().toString().trim();
        final String password_0 = password0.getText().toString().trim();
        final String password_1 = password1.getText().toString().trim();

        if (!email.matches("^[\\w.%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")) {
            showToastViewWithView(getActivity().getString(R.string.uicore_email_regex));
            return;
        }
        if (StringUtil.isBlank(authCode)) {
            showToastViewWithView(getActivity().getString(R.string.uicore_authcode_isblank));
            return;
        }
        if (TextUtils.isEmpty(password_0)) {
            showToastViewWithView(getActivity().getString(R.string.uicore_pwd_isblank));
            return;
        }
        if (TextUtils.isEmpty(password_1)) {
            showToastViewWithView(getActivity().getString(R.string.uicore_pwd_isblank));
            return;
        }
        if (!password_0.matches(RegexPassword)) {
            showToastViewWithView(getActivity().getString(R.string.uicore_reg_pass));
            return;
        }
        if (!password_0.equals(password_1)) {
            showToastViewWithView(getActivity().getString(R.string.uicore_pwd_different));
            return;
        }
        addLoadingView(getActivity());
        // The fourth request argument is passed as null.
        final LinkWithEmailRequest request = new LinkWithEmailRequest(email, password_0, authCode, null);
        SolrarenSDKLoginManager.getInstance().linkEmail(getActivity(), request, new SolrarenSDKCallback<LinkResult>() {
            @Override
            public void failure(SolrarenSDKError error) {
                removeLoadingView(getActivity());
            }

            @Override
            public void success(LinkResult result) {
                removeLoadingView(getActivity());
                removeView(viewParam);
                showToastViewWithView(getActivity().getString(R.string.uicore_bind_fb_email_success));
                if (null != accentCenterViewListener) {
                    accentCenterViewListener.linkSuccessful(SolrarenSDKAccountType.Email);
                }
                if (null != baseView.uiListener) {
                    baseView.uiListener.onCallBack(UIListener.CallBackType.LinkSuccessful, SolrarenSDKAccountType.Email.getName());
                }
            }
        });
    }

    /**
     * Facebook login from the Facebook-first screen. It is blocked by the agreement flag and
     * creates an account when none exists. Success removes this screen before loginSucc; a 5202
     * domain-code failure shows the blocked popup with no follow-up, and other failures leave the
     * screen as it is.
     */
    private void loginWithFacebookFromFbUi(View view, View clickView) {

        if (!read) {
            show_tips_protocol("protocol");
            return;
        }
        SolrarenSDKEvents.logCustomEvent("click_facebook", new HashMap<String, Object>() {{
            put("priorityLoginType", "facebook");
        }});
        addLoadingView(getActivity());

        final LoginWithFacebookRequest request = new LoginWithFacebookRequest();
        request.setCreateAccount(true);
        SolrarenSDKLoginManager.getInstance().loginWithFacebook(getActivity(), request, new SolrarenSDKCallback<SolrarenSDKLoginResult>() {
            @Override
            public void failure(SolrarenSDKError error) {
                removeLoadingView(getActivity());
                if (5202 == error.getDomainCode()) {
                    showPopView(getActivity().getString(R.string.uicore_Your_account_has_been_blocked), getActivity().getString(R.string.uicore_confirm), null);
                }
            }

            @Override
            public void success(SolrarenSDKLoginResult result) {
                // 完成隐藏
                removeView(view);
                removeLoadingView(getActivity());
                loginSucc(result.getAccessToken(), SolrarenSDKAccountType.Facebook, getActivity().getString(R.string.uicore_Login_uccess));
            }
        });

    }

    private void hideKeyboardOnLoginSelect(View v) {

        ViewUtil.hideKeyboard(getActivity());
    }

    /**
     * The raw, untrimmed text is passed on; the forgot-password screen trims it when used.
     */
    private void forgetPasswordFromLoginSelect(View viewParam, EditText emailEditText, View clickView) {

        removeView(viewParam);
        show_forget_password_next(emailEditText.getText().toString());
    }

    /**
     * Logs the register tap, then replaces the login screen with the registration form.
     */
    private void registerFromLoginSelect(View viewParam, View clickView) {

        SolrarenSDKEvents.logCustomEvent("click_register_email", null);
        removeView(viewParam);
        show_register();
    }

    private void submitLoginSelect(EditText emailEditText, EditText passwordEditText, View viewParam, View clickView) {

        // The keyboard is hidden first, so it is closed even when validation stops the login.
        ViewUtil.hideKeyboard(getActivity());
        if (!read) {
            show_tips_protocol("protocol");
            return;
        }
        final String Email = emailEditText.getText().toString().trim();
        final String pass = passwordEditText.getText().toString().trim();
        if (StringUtil.isBlank(Email)) {
            showToastViewWithView(getActivity().getString(R.string.uicore_email_isblank));
            return;
        }
        // The pattern is checked before the account/email split, so both login kinds need a 6 to
        // 16 character password of mixed kinds.
        if (!pass.matches(RegexPassword)) {
            showToastViewWithView(getActivity().getString(R.string.uicore_reg_pass));
            return;
        }

        if (!Email.contains("@")) {
            // The third argument is passed as true.
            final LoginWithAccountRequest loginWithAccountRequest = new LoginWithAccountRequest(Email, pass, true);
            addLoadingView(getActivity());
            SolrarenSDKEvents.logCustomEvent("click_account", null);
            SolrarenSDKLoginManager.getInstance().loginWithAccount(getActivity(), loginWithAccountRequest, new SolrarenSDKCallback<SolrarenSDKLoginResult>() {
                @Override
                public void failure(SolrarenSDKError error) {
                    removeLoadingView(getActivity());
                    if (5202 == error.getDomainCode()) {
                        showPopView(getActivity().getString(R.string.uicore_Your_account_has_been_blocked), getActivity().getString(R.string.uicore_confirm), null);
                    }
                }

                @Override
                public void success(SolrarenSDKLoginResult result) {
                    removeLoadingView(getActivity());
                    // 完成隐藏
                    removeView(viewParam);
                    // loginSucc only sets up the tip and notice chain, so the history is saved
                    // right away and not after the notice is dismissed.
                    loginSucc(result.getAccessToken(), SolrarenSDKAccountType.Account, getActivity().getString(R.string.uicore_Login_uccess));
                    save_history_account(Email, pass);
                }
            });
        } else {

            // Only text containing "@" reaches this pattern check; a plain account name never
            // needs to look like an email.
            if (!Email.matches("^[\\w.%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")) {
                showToastViewWithView(getActivity().getString(R.string.uicore_email_regex));
                return;
            }
            addLoadingView(getActivity());
            SolrarenSDKEvents.logCustomEvent("click_email", new HashMap<String, Object>() {{
                put("priorityLoginType", "email");
            }});
            final LoginWithEmailRequest request = new LoginWithEmailRequest(Email, pass);
            SolrarenSDKLoginManager.getInstance().loginWithEmail(getActivity(), request, new SolrarenSDKCallback<SolrarenSDKLoginResult>() {
                @Override
                public void failure(SolrarenSDKError error) {
                    removeLoadingView(getActivity());
                    if (5202 == error.getDomainCode()) {
                        showPopView(getActivity().getString(R.string.uicore_Your_account_has_been_blocked), getActivity().getString(R.string.uicore_confirm), null);
                    }
                }

                @Override
                public void success(SolrarenSDKLoginResult result) {
                    removeLoadingView(getActivity());
                    // 完成隐藏
                    removeView(viewParam);
                    loginSucc(result.getAccessToken(), SolrarenSDKAccountType.Email, getActivity().getString(R.string.uicore_Login_uccess));
                    save_history_account(Email, pass);
                }
            });
        }
    }

    /**
     * Registration-free toggle for the login screen's password; the icon shows the open eye while
     * the text is plain.
     */
    private void toggleLoginSelectPassword(boolean[] state, ImageView eyeButton, EditText passwordInput, View clickView) {

        state[0] = !state[0];
        if (state[0]) {

            eyeButton.setImageResource(R.drawable.icon_eye);
            setCursorPosition(passwordInput, HideReturnsTransformationMethod.getInstance());

        } else {

            eyeButton.setImageResource(R.drawable.v2_icon_close);
            setCursorPosition(passwordInput, PasswordTransformationMethod.getInstance());

        }
    }

    private void hideKeyboardOnRegister(View v) {

        ViewUtil.hideKeyboard(getActivity());
    }

    /**
     * Back from registration returns to the email/account login screen.
     */
    private void backFromRegister(View viewParam, View clickView) {

        ViewUtil.hideKeyboard(getActivity());
        removeView(viewParam);
        show_login_select();
    }

    /**
     * Requests a registration code after the email pattern check; the analytics event is tagged
     * "register".
     */
    private void sendRegisterCode(EditText emailEditText, Button sendButton, View clickView) {

        final String email = emailEditText.getText().toString().trim();
        if (!email.matches("^[\\w.%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")) {
            showToastViewWithView(getActivity().getString(R.string.uicore_email_regex));
            return;
        }
        addLoadingView(getActivity());
        SolrarenSDKEvents.logCustomEvent("click_get_code", new HashMap<String, Object>() {{
            put("type", "register");
        }});
        SolrarenSDKLoginManager.getInstance().fetchEmailAuthCode(getActivity(), email, new SolrarenSDKCallback<String>() {
            @Override
            public void failure(SolrarenSDKError error) {
                removeLoadingView(getActivity());
            }

            @Override
            public void success(String result) {
                removeLoadingView(getActivity());
                showToastViewWithView(getActivity().getString(R.string.uicore_authcode_send_succ));
                ViewUtil.countTimer(getActivity(), sendButton, getActivity().getString(R.string.uicore_send), 0, 0, 60).start();
            }
        });
    }

    /**
     * Show/hide toggle for the registration password field.
     */
    private void toggleRegisterPassword(boolean[] state, ImageView eyeButton, EditText passwordInput, View clickView) {

        state[0] = !state[0];
        if (state[0]) {
            eyeButton.setImageResource(R.drawable.icon_eye);
            setCursorPosition(passwordInput, HideReturnsTransformationMethod.getInstance());
        } else {
            eyeButton.setImageResource(R.drawable.v2_icon_close);
            setCursorPosition(passwordInput, PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Registers an email in two calls. The first loginWithEmail has userVerify set and checks the
     * email. A non-blank uid in the verification result means the email already has an account, so
     * a toast tells the user to log in. Otherwise a second call with createAccount and the
     * verification's auth code creates the account, and loginSucc reports the Email type with the
     * register-success toast.
     */
    private void submitRegister(EditText emailEditText, EditText codeEditText, EditText passwordEditText, View viewParam, View clickView) {

        ViewUtil.hideKeyboard(getActivity());
        final String email = emailEditText.getText().toString().trim();
        final String authcode = codeEditText.getText().toString().trim();
        final String pwd = passwordEditText.getText().toString().trim();
        if (!email.matches("^[\\w.%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")) {
            showToastViewWithView(getActivity().getString(R.string.uicore_email_regex));
            return;
        }
        if (StringUtil.isBlank(authcode)) {
            showToastViewWithView(getActivity().getString(R.string.uicore_authcode_isblank));
            return;
        }
        if (StringUtil.isBlank(pwd)) {
            removeLoadingView(getActivity());
            showToastViewWithView(getActivity().getString(R.string.uicore_pwd_isblank));
            return;
        }
        if (!pwd.matches(RegexPassword)) {
            removeLoadingView(getActivity());
            showToastViewWithView(getActivity().getString(R.string.uicore_reg_pass));
            return;
        }
        addLoadingView(getActivity());
        // Both requests carry the typed code; only the second also carries the auth code returned
        // by the first.
        final LoginWithEmailRequest userVerifyRequest = new LoginWithEmailRequest(email, pwd);
        userVerifyRequest.setCode(authcode);
        userVerifyRequest.setUserVerify(true);
        SolrarenSDKLoginManager.getInstance().loginWithEmail(getActivity(), userVerifyRequest, new SolrarenSDKCallback<SolrarenSDKLoginResult>() {
            @Override
            public void failure(SolrarenSDKError error) {
                removeLoadingView(getActivity());
                // Every failure path logs fail_register with the email, including the
                // already-registered case, so the event covers both kinds of failure.
                SolrarenSDKEvents.logCustomEvent("fail_register", new HashMap<String, Object>() {{
                    put("email", email);
                }});
            }

            @Override
            public void success(SolrarenSDKLoginResult result) {
                // The loading view stays up between the two calls and is removed only in the
                // second call's callbacks.
                if (!StringUtil.isBlank(result.getAccessToken().getUserVerifyResult().getUid())) {
                    removeLoadingView(getActivity());
                    showToastViewWithView(getActivity().getString(R.string.uicore_this_email_has_register_before_please_log_in));
                    SolrarenSDKEvents.logCustomEvent("fail_register", new HashMap<String, Object>() {{
                        put("email", email);
                    }});
                } else {
                    final LoginWithEmailRequest request = new LoginWithEmailRequest(email, pwd);
                    request.setCode(authcode);
                    request.setCreateAccount(true);
                    request.setAuthCode(result.getAccessToken().getUserVerifyResult().getAuthCode());
                    SolrarenSDKLoginManager.getInstance().loginWithEmail(getActivity(), request, new SolrarenSDKCallback<SolrarenSDKLoginResult>() {
                        @Override
                        public void failure(SolrarenSDKError error) {
                            SolrarenSDKEvents.logCustomEvent("fail_register", new HashMap<String, Object>() {{
                                put("email", email);
                            }});
                            removeLoadingView(getActivity());
                            if (5202 == error.getDomainCode()) {
                                showPopView(getActivity().getString(R.string.uicore_Your_account_has_been_blocked), getActivity().getString(R.string.uicore_confirm), null);
                            }
                        }

                        @Override
                        public void success(SolrarenSDKLoginResult result) {
                            removeLoadingView(getActivity());
                            removeView(viewParam);
                            loginSucc(result.getAccessToken(), SolrarenSDKAccountType.Email, getActivity().getString(R.string.uicore_Register_Success));
                            // The password saved to the history is the one just registered;
                            // save_history_account encrypts it.
                            save_history_account(email, pwd);
                            SolrarenSDKEvents.logCustomEvent("success_register", new HashMap<String, Object>() {{
                                put("email", email);
                            }});
                        }
                    });
                }
            }
        });
    }

    private void hideKeyboardOnResetPassword(View v) {

        ViewUtil.hideKeyboard(getActivity());
    }

    /**
     * Resets the password of the bound email after checking code presence, password presence and
     * the password pattern; this screen has no confirmation field. Success returns to the account
     * center.
     */
    private void performResetPassword(EditText codeEditText, EditText passwordEditText, String email, View viewParam, View clickView) {

        final String code = codeEditText.getText().toString().trim();
        final String password = passwordEditText.getText().toString().trim();
        if (StringUtil.isBlank(code)) {
            showToastViewWithView(getActivity().getString(R.string.uicore_authcode_isblank));
            return;
        }
        if (StringUtil.isBlank(password)) {
            showToastViewWithView(getActivity().getString(R.string.uicore_pwd_isblank));
            return;
        }
        if (!password.matches(RegexPassword)) {
            showToastViewWithView(getActivity().getString(R.string.uicore_reg_pass));
            return;
        }
        addLoadingView(getActivity());
        // The email is the bound address found by show_reset_password, not user input.
        SolrarenSDKLoginManager.getInstance().resetPasswordWithEmail(getActivity(), email, password, code, new SolrarenSDKCallback<String>() {
            @Override
            public void failure(SolrarenSDKError error) {
                removeLoadingView(getActivity());
            }

            @Override
            public void success(String result) {
                showToastViewWithView(getActivity().getString(R.string.uicore_Reset_password_successfully_please_log_in_again));
                removeLoadingView(getActivity());
                removeView(viewParam);
                show_account_center();
            }
        });
    }

    /**
     * Back returns to the account center, which is rebuilt from the current token.
     */
    private void backFromResetPassword(View viewParam, View clickView) {

        ViewUtil.hideKeyboard(getActivity());
        removeView(viewParam);
        show_account_center();
    }

    private void toggleResetPasswordVisibility(boolean[] state, ImageView eyeButton, EditText passwordInput, View clickView) {

        state[0] = !state[0];
        if (state[0]) {
            eyeButton.setImageResource(R.drawable.icon_eye);
            setCursorPosition(passwordInput, HideReturnsTransformationMethod.getInstance());
        } else {
            eyeButton.setImageResource(R.drawable.v2_icon_close);
            setCursorPosition(passwordInput, PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Resends the reset code to the fixed bound address; the analytics event is tagged
     * "forgotreset".
     */
    private void sendResetPasswordCode(String email, Button sendButton, View clickView) {

        addLoadingView(getActivity());
        SolrarenSDKEvents.logCustomEvent("click_get_code", new HashMap<String, Object>() {{
            put("type", "forgotreset");
        }});
        SolrarenSDKLoginManager.getInstance().fetchEmailAuthCode(getActivity(), email, new SolrarenSDKCallback<String>() {
            @Override
            public void failure(SolrarenSDKError error) {
                removeLoadingView(getActivity());
            }

            @Override
            public void success(String result) {
                removeLoadingView(getActivity());
                showToastViewWithView(getActivity().getString(R.string.uicore_authcode_send_succ));
                ViewUtil.countTimer(getActivity(), sendButton, getActivity().getString(R.string.uicore_send), 0, 0, 60).start();
            }
        });
    }

    /**
     * Facebook login from the bottom bar of the email screen; type records the originating screen
     * in analytics. Failure handling matches the other Facebook entry points.
     */
    private void loginWithFacebookFromEmail(String type, View view, View clickView) {

        if (!read) {
            show_tips_protocol("protocol");
            return;
        }
        SolrarenSDKEvents.logCustomEvent("click_facebook", new HashMap<String, Object>() {{
            put("priorityLoginType", type);
        }});
        addLoadingView(getActivity());
        final LoginWithFacebookRequest request = new LoginWithFacebookRequest();
        request.setCreateAccount(true);
        SolrarenSDKLoginManager.getInstance().loginWithFacebook(getActivity(), request, new SolrarenSDKCallback<SolrarenSDKLoginResult>() {
            @Override
            public void failure(SolrarenSDKError error) {
                removeLoadingView(getActivity());
                if (5202 == error.getDomainCode()) {
                    showPopView(getActivity().getString(R.string.uicore_Your_account_has_been_blocked), getActivity().getString(R.string.uicore_confirm), null);
                }
            }

            @Override
            public void success(SolrarenSDKLoginResult result) {
                removeLoadingView(getActivity());
                removeView(view);
                loginSucc(result.getAccessToken(), SolrarenSDKAccountType.Facebook, getActivity().getString(R.string.uicore_Login_uccess));
            }
        });
    }

    /**
     * The mobile screen is added before the current one is removed, so there is no frame with
     * neither screen on top.
     */
    private void showMobileLoginFromEmail(View view, View clickView) {

        showLoginMobileUI();
        removeView(view);
    }

    private void showMobileLoginFromFacebook(View view, View clickView) {

        showLoginMobileUI();
        removeView(view);
    }

    /**
     * Opens the email/account screen, then removes the mobile screen.
     */
    private void switchToLoginSelectFromMobile(View view, View clickView) {

        show_login_select();
        removeView(view);
    }

    /**
     * Google Play Games login from any bottom bar, blocked by the agreement flag and creating an
     * account when needed; success removes the calling screen before loginSucc.
     */
    private void loginWithGoogle(String type, View view, View clickView) {

        if (!read) {
            show_tips_protocol("protocol");
            return;
        }
        SolrarenSDKEvents.logCustomEvent("click_google", new HashMap<String, Object>() {{
            put("priorityLoginType", type);
        }});
        addLoadingView(getActivity());
        final LoginWithGooglePlayGameRequest request = new LoginWithGooglePlayGameRequest();
        request.setCreateAccount(true);
        SolrarenSDKLoginManager.getInstance().loginWithGooglePlayGame(getActivity(), request, new SolrarenSDKCallback<SolrarenSDKLoginResult>() {
            @Override
            public void failure(SolrarenSDKError error) {
                removeLoadingView(getActivity());
                if (5202 == error.getDomainCode()) {
                    showPopView(getActivity().getString(R.string.uicore_Your_account_has_been_blocked), getActivity().getString(R.string.uicore_confirm), null);
                }
            }

            @Override
            public void success(SolrarenSDKLoginResult result) {
                removeView(view);
                removeLoadingView(getActivity());
                loginSucc(result.getAccessToken(), SolrarenSDKAccountType.Google, getActivity().getString(R.string.uicore_Login_uccess));
            }
        });
    }

    /**
     * Guest login by device with account creation; success is reported as the Device type, the
     * same type the automatic device login uses.
     */
    private void loginAsGuest(String type, View view, View clickView) {

        if (!read) {
            show_tips_protocol("protocol");
            return;
        }
        SolrarenSDKEvents.logCustomEvent("click_guest", new HashMap<String, Object>() {{
            put("priorityLoginType", type);
        }});
        addLoadingView(getActivity());
        final LoginWithDeviceRequest request = new LoginWithDeviceRequest();
        request.setCreateAccount(true);
        SolrarenSDKLoginManager.getInstance().loginWithDevice(getActivity(), request, new SolrarenSDKCallback<SolrarenSDKLoginResult>() {
            @Override
            public void failure(SolrarenSDKError error) {
                removeLoadingView(getActivity());
                if (5202 == error.getDomainCode()) {
                    showPopView(getActivity().getString(R.string.uicore_Your_account_has_been_blocked), getActivity().getString(R.string.uicore_confirm), null);
                }
            }

            @Override
            public void success(SolrarenSDKLoginResult result) {
                removeView(view);
                removeLoadingView(getActivity());
                loginSucc(result.getAccessToken(), SolrarenSDKAccountType.Device, getActivity().getString(R.string.uicore_Login_uccess));
            }
        });

    }

    /**
     * The image is set from the old value before the flag flips. Example: read true shows
     * "selected", then read becomes false; the next tap shows "selected2" and read becomes true.
     */
    private void toggleAgreement(View clickView) {

        imageView13_login_sel.setImageResource(read ? R.drawable.selected : R.drawable.selected2);
        read = !read;
    }

    private void hideKeyboardOnLoginMobile(View v) {

        ViewUtil.hideKeyboard(getActivity());
    }

    /**
     * Logs in with phone number and code. It checks the agreement flag, a non-blank number and a
     * non-blank code. The country prefix is prepended to the number, and an account is created
     * when none exists. Success saves the number with no password, plus its displayed country
     * code, for the phone history list.
     */
    private void submitMobileLogin(EditText phoneEditText, EditText authcodeEditText, TextView countryCodeView, View viewParam, View clickView) {

        ViewUtil.hideKeyboard(getActivity());
        if (!read) {
            show_tips_protocol("protocol");
            return;
        }
        final String phone = phoneEditText.getText().toString().trim();
        final String authcode = authcodeEditText.getText().toString().trim();
        if (StringUtil.isBlank(phone)) {
            showToastViewWithView(getActivity().getString(R.string.please_enter_a_mobile_phone_number));
            return;
        }

        if (StringUtil.isBlank(authcode)) {
            showToastViewWithView(getActivity().getString(R.string.uicore_authcode_isblank));
            return;
        }
        addLoadingView(getActivity());
        SolrarenSDKEvents.logCustomEvent("click_phone", new HashMap<String, Object>() {{
            put("priorityLoginType", "phone");
        }});
        // The two trailing flags are passed as true and false.
        final LoginWithMobileRequest request = new LoginWithMobileRequest(ItemCityCode.relaPhoneBefore(countryCodeView) + phone, authcode, true, false);

        request.setCreateAccount(true);

        SolrarenSDKLoginManager.getInstance().loginWithMobile(getActivity(), request, new SolrarenSDKCallback<SolrarenSDKLoginResult>() {
            @Override
            public void failure(SolrarenSDKError error) {
                removeLoadingView(getActivity());
                if (5202 == error.getDomainCode()) {
                    showPopView(getActivity().getString(R.string.uicore_Your_account_has_been_blocked), getActivity().getString(R.string.uicore_confirm), null);
                }
            }

            @Override
            public void success(SolrarenSDKLoginResult result) {
                removeLoadingView(getActivity());
                removeView(viewParam);
                loginSucc(result.getAccessToken(), SolrarenSDKAccountType.Mobile, getActivity().getString(R.string.uicore_Login_uccess));
                // The bare number, without the prefix, is the history key, and showHistoryAccount
                // matches phone-code entries by it.
                HistoryAccount.saveAccount(getActivity(), phone, null);
                HistoryAccount.savePhoneCode(getActivity(), phone, countryCodeView.getText().toString());
            }
        });
    }

    /**
     * Opens the email/account screen, then removes the mobile screen.
     */
    private void switchToLoginSelect(View view, View clickView) {

        show_login_select();
        removeView(view);
    }

    /**
     * Facebook login from the mobile screen's bottom bar; type is the screen name used in
     * analytics.
     */
    private void loginWithFacebookFromMobile(String type, View view, View clickView) {

        if (!read) {
            show_tips_protocol("protocol");
            return;
        }
        SolrarenSDKEvents.logCustomEvent("click_facebook", new HashMap<String, Object>() {{
            put("priorityLoginType", type);
        }});
        addLoadingView(getActivity());
        final LoginWithFacebookRequest request = new LoginWithFacebookRequest();
        request.setCreateAccount(true);
        SolrarenSDKLoginManager.getInstance().loginWithFacebook(getActivity(), request, new SolrarenSDKCallback<SolrarenSDKLoginResult>() {
            @Override
            public void failure(SolrarenSDKError error) {
                removeLoadingView(getActivity());
                if (5202 == error.getDomainCode()) {
                    showPopView(getActivity().getString(R.string.uicore_Your_account_has_been_blocked), getActivity().getString(R.string.uicore_confirm), null);
                }
            }

            @Override
            public void success(SolrarenSDKLoginResult result) {
                removeLoadingView(getActivity());
                // 完成隐藏
                removeView(view);
                loginSucc(result.getAccessToken(), SolrarenSDKAccountType.Facebook, getActivity().getString(R.string.uicore_Login_uccess));
            }
        });
    }

    /**
     * Closing the bind form hides the keyboard first so it does not stay open over the next
     * screen.
     */
    private void closeBindMobileUI(View view, View v) {

        ViewUtil.hideKeyboard(getActivity());
        removeView(view);
    }

    private void hideKeyboardOnBindMobile(View v) {

        ViewUtil.hideKeyboard(getActivity());
    }

    /**
     * Requests a code for the prefixed number after a blank check; success shows the toast and
     * starts the countdown on the send button.
     */
    private void sendBindMobileAuthCode(EditText mlobileNumber, TextView countryCodeView, TextView sendButton, View clickView) {

        String phone_number = mlobileNumber.getText().toString().trim();
        if (StringUtil.isBlank(phone_number)) {
            showToastViewWithView(getActivity().getString(R.string.please_enter_a_mobile_phone_number));
            return;
        }
        addLoadingView(getActivity());
        SolrarenSDKLoginManager.getInstance().fetchMobileAuthCode(getActivity(), ItemCityCode.relaPhoneBefore(countryCodeView) + phone_number, new SolrarenSDKCallback<String>() {
            @Override
            public void failure(SolrarenSDKError error) {
                removeLoadingView(getActivity());
            }

            @Override
            public void success(String result) {
                removeLoadingView(getActivity());
                showToastViewWithView(getActivity().getString(R.string.uicore_authcode_send_succ));
                ViewUtil.countTimer(getActivity(), sendButton, getActivity().getString(R.string.uicore_send), 0, 0, 60).start();
            }
        });
    }

    /**
     * Links a phone number after blank checks on the number and the code. Success removes the form
     * and notifies only baseView.uiListener with the Mobile type; the account center listener
     * receives nothing from this path.
     */
    private void submitBindMobile(EditText mlobileNumber, EditText authcodeEditText, TextView countryCodeView, View view, View clickView) {

        ViewUtil.hideKeyboard(getActivity());
        String phone_number = mlobileNumber.getText().toString().trim();
        String phone_code = authcodeEditText.getText().toString().trim();

        if (StringUtil.isBlank(phone_number)) {
            showToastViewWithView(getActivity().getString(R.string.please_enter_a_mobile_phone_number));
            return;
        } else if (StringUtil.isBlank(phone_code)) {
            showToastViewWithView(getActivity().getString(R.string.uicore_authcode_isblank));
            return;
        } else {
            addLoadingView(getActivity());

            final LinkWithMobileRequest request = new LinkWithMobileRequest(ItemCityCode.relaPhoneBefore(countryCodeView) + phone_number, phone_code);

            SolrarenSDKLoginManager.getInstance().linkMobile(getActivity(), request, new SolrarenSDKCallback<LinkResult>() {
                @Override
                public void failure(SolrarenSDKError error) {
                    removeLoadingView(getActivity());
                }

                @Override
                public void success(LinkResult result) {
                    removeLoadingView(getActivity());
                    removeView(view);
                    showToastViewWithView(getActivity().getString(R.string.uicore_bind_fb_email_success));
                    if (null != baseView.uiListener) {
                        baseView.uiListener.onCallBack(UIListener.CallBackType.LinkSuccessful, SolrarenSDKAccountType.Mobile.getName());
                    }
                }
            });
        }
    }

    /**
     * Drives the icon beside the account field as a three-state control through its tag.
     * input_close, set while the field has focus, clears the field. input_down opens the history
     * list and turns the arrow up. input_up closes the list and turns the arrow down.
     */
    private static void onInputImageClick(ImageView earowdown_pic, EditText et_accout, ListView listView, View v) {

        final int state = (int) earowdown_pic.getTag();
        if (state == R.drawable.input_close) {
            LogUtil.i("ui", "imageView getTag:input_close");
            et_accout.setText("");
        } else if (state == R.drawable.input_down) {
            LogUtil.i("ui", "imageView getTag:input_down");
            earowdown_pic.setImageResource(R.drawable.input_up);
            earowdown_pic.setTag(R.drawable.input_up);

            listView.setVisibility(View.VISIBLE);
        } else if (state == R.drawable.input_up) {
            LogUtil.i("ui", "imageView getTag:input_up");

            earowdown_pic.setImageResource(R.drawable.input_down);
            earowdown_pic.setTag(R.drawable.input_down);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Two-state version for the country code picker: down opens the list and up closes it. Any
     * other tag value leaves everything unchanged.
     */
    private static void onCityCodeLayoutClick(ImageView earowdown_pic, ListView parentList, View v) {

        int state = (int) earowdown_pic.getTag();
        if (state == R.drawable.input_down) {
            LogUtil.i("ui", "imageView getTag:input_down");
            earowdown_pic.setImageResource(R.drawable.input_up);
            earowdown_pic.setTag(R.drawable.input_up);

            parentList.setVisibility(View.VISIBLE);
        } else if (state == R.drawable.input_up) {
            LogUtil.i("ui", "imageView getTag:input_up");

            earowdown_pic.setImageResource(R.drawable.input_down);
            earowdown_pic.setTag(R.drawable.input_down);
            parentList.setVisibility(View.GONE);
        }
    }

    /**
     * Same two-state toggle for the phone history list arrow.
     */
    private static void onHistoryAccountArrowClick(ImageView imageView, ListView listView, View v) {

        int state = (int) imageView.getTag();
        if (state == R.drawable.input_down) {
            LogUtil.i("ui", "imageView getTag:input_down");
            imageView.setImageResource(R.drawable.input_up);
            imageView.setTag(R.drawable.input_up);

            listView.setVisibility(View.VISIBLE);
        } else if (state == R.drawable.input_up) {
            LogUtil.i("ui", "imageView getTag:input_up");

            imageView.setImageResource(R.drawable.input_down);
            imageView.setTag(R.drawable.input_down);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the remembered accounts from the "history_account" JSON array in reverse, so the most
     * recently saved entry comes first. Example: stored [A, B, C] returns [C, B, A]. A missing or
     * unparsable value, or an entry without both keys, stops the read; entries added before the
     * failure are still returned.
     */
    public List<Item> getHistoryAccount() {
        List<Item> list_item = new ArrayList<Item>();
        String s_history = PreferencesUtil.getString(getActivity(), "history_account");
        LogUtil.i("ui", "getHistoryAccount");
        try {
            JSONArray jsonArray = new JSONArray(s_history);
            for (int i = jsonArray.length(); i >= 1; i--) {
                // Index i - 1 walks from the last element down to 0 while the loop counter stays
                // at 1 or more.
                JSONObject jsonObject2 = jsonArray.getJSONObject(i - 1);
                String Account = jsonObject2.getString("account_name");
                String Password = jsonObject2.getString("account_password");
                list_item.add(new Item(Account, Password));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list_item;
    }

    /**
     * Wires the account history dropdown on the email/account screen. It sets the list adapter
     * with delete support, fills the fields when an entry is picked, prefills the newest entry,
     * and keeps the arrow/clear icon state in step with the field's focus.
     */
    public void add_image_close(@NonNull final EditText et_account, final EditText et_pwd, @NonNull final ImageView imageView, final ListView listView, final List<Item> list_item) {

        listView.setAdapter(new ItemAdapter(getActivity(), R.layout.uicore_adapter_listview, list_item, new ItemAdapter.ImageOnclickListener() {
            @Override
            public void clickNotify(String account) {
                // Deleting the entry currently typed also clears both fields.
                if (account.equals(et_account.getText().toString().trim())) {
                    et_account.setText("");
                    et_pwd.setText("");
                }
                // The stored array is rebuilt without the deleted name; if nothing remains, the
                // key is removed instead of storing an empty array.
                JSONArray jsonArray = new JSONArray();
                Iterator iterator = list_item.iterator();
                while (iterator.hasNext()) {
                    Item item = (Item) iterator.next();
                    JSONObject jsonObject = new JSONObject();
                    if (!item.getAccount_name().equals(account)) {
                        try {
                            jsonObject.put("account_name", item.getAccount_name());
                        } catch (org.json.JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            jsonObject.put("account_password", item.getAccount_password());
                        } catch (org.json.JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            jsonArray.put(jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (jsonArray.length() == 0) {
                    PreferencesUtil.removeKey(getActivity(), "history_account");
                } else {
                    PreferencesUtil.putString(getActivity(), "history_account", jsonArray.toString());

                }
            }
        }));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                et_account.setText(list_item.get(i).getAccount_name());
                // Stored passwords are encrypted, so they are decrypted before they are put back
                // into the password field.
                et_pwd.setText(HistoryAccount.decryptPassword(list_item.get(i).getAccount_password()));
                listView.setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.input_down);
                imageView.setTag(R.drawable.input_down);
            }
        });

        // The newest entry prefills the form because getHistoryAccount returns newest first.
        if (list_item.size() > 0) {
            et_account.setText(list_item.get(0).getAccount_name());
            et_pwd.setText(HistoryAccount.decryptPassword(list_item.get(0).getAccount_password()));
        }
        imageView.setImageResource(R.drawable.input_down);

        // The tag has to be set before the first click, since onInputImageClick unboxes it to an
        // int.
        imageView.setTag(R.drawable.input_down);

        imageView.setOnClickListener(
                v -> onInputImageClick(imageView, et_account, listView, v));

        // While the account field has focus the icon becomes a clear button and the list is
        // hidden; losing focus turns it back into the down arrow, leaving the list as it was.
        et_account.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    LogUtil.i("ui", "!hasFocus");
                    imageView.setImageResource(R.drawable.input_down);
                    imageView.setTag(R.drawable.input_down);
                } else {
                    LogUtil.i("ui", "hasFocus");
                    imageView.setImageResource(R.drawable.input_close);
                    imageView.setTag(R.drawable.input_close);
                    listView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Remembers an account and its encrypted password in the "history_account" array. An earlier
     * entry with the same name is removed and the new one appended at the end, so
     * getHistoryAccount lists it first. Example: stored [A, B], saving A gives [B, A].
     */
    public void save_history_account(String account, String password) {
        // Kept encrypted; null (nothing kept) where the device gives no key.
        password = HistoryAccount.encryptPassword(password);
        // A blank account or an encryption result of null stops here, so nothing is written in
        // that case.
        if (StringUtil.isBlank(account) || StringUtil.isBlank(password)) {
            return;
        }
        JSONArray jsonArray = new JSONArray();

        String history_account = PreferencesUtil.getString(getActivity(), "history_account");
        LogUtil.i("ui", "save_history_account1");
        // A missing or unparsable stored value leaves the empty array, and the new entry then
        // replaces the stored history.
        if (!StringUtil.isBlank(history_account)) {
            try {
                jsonArray = new JSONArray(history_account);
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        }
        // Matching entries met during the scan are removed so the account is stored once under its
        // newest position.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject;
            try {
                jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.getString("account_name").equals(account)) {
                    jsonArray.remove(i);
                }
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account_name", account);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("account_password", password);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonArray.put(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.i("ui", "save_history_account2:" + jsonArray.length());

        // The array always holds at least the new entry at this point.
        if (jsonArray.length() > 0) {
            PreferencesUtil.putString(getActivity(), "history_account", jsonArray.toString());
        }
    }

    /**
     * Sets the account center listener without opening the center; null is ignored so it cannot
     * clear an existing listener.
     */
    public void setAccountCenterListener(AccentCenterViewListener listener) {
        if (null != listener) {
            this.accentCenterViewListener = listener;
        }
    }

    /**
     * Reacts to customer service updates. Unread messages show the red dot, remember the state and
     * notify the account center listener; no unread messages do the reverse. A deleted account
     * clears the login, sets the manual-login flag, closes the center and reports Logout.
     */
    private SolrarenSDKCustomerUnreadMessageCallback solrarenSDKCustomerUnreadMessageCallback = new SolrarenSDKCustomerUnreadMessageCallback() {
        @Override
        public void onUnreadMessageUpdate(Map<String, Integer> faqInfoUnreadNum) {

            // The dot view exists only while an account center has been built, so the update is
            // remembered in customerUnread for the next build.
            if (null != imageView18) {
                imageView18.setVisibility(View.VISIBLE);
            }
            customerUnread = true;
            if (null != accentCenterViewListener) {
                accentCenterViewListener.onUnreadMessageUpdate();
            }
        }

        @Override
        public void onUnreadMessageNull() {

            if (null != imageView18) {
                imageView18.setVisibility(View.INVISIBLE);
            }
            customerUnread = false;
            if (null != accentCenterViewListener) {
                accentCenterViewListener.onUnreadMessageNull();
            }
        }

        @Override
        public void deleteAccountSuccess() {

            // 清除退出登录信息 手动选择登录
            SolrarenSDKLoginManager.getInstance().clearLoginInfo(getActivity());
            PreferencesUtil.putBoolean(getActivity(), "main_login_ui_status", true);
            removeView(account_center);
            if (null != accentCenterViewListener) {
                accentCenterViewListener.deleteSuccessful();
            }
            if (null != baseView.uiListener) {
                baseView.uiListener.onCallBack(UIListener.CallBackType.Logout, "");
            }
            baseView.logoutFinishUI();
        }
    };

    /**
     * Switches a field between masked and plain text while keeping the caret. Changing the
     * transformation method can reset the selection, so the start index is read first and restored
     * when it still fits the text. Example: caret at 4 in "abc123" stays at 4 after unmasking.
     */
    public void setCursorPosition(EditText et_psw, TransformationMethod m0) {
        int index = et_psw.getSelectionStart();
        et_psw.setTransformationMethod(m0);
        if (index >= 0) {
            CharSequence charSequence = et_psw.getText();
            if (charSequence != null && index <= charSequence.length()) {
                et_psw.setSelection(index);
            }
        }
    }

    /**
     * Ticks the graylist countdown once a second; a new graylist tip replaces it, and
     * dismissCommonTip and onDestroyed cancel its pending messages.
     */
    private Handler mHandler;

    /**
     * Closes the graylist tip, stops the countdown so it no longer updates a removed view, and
     * then continues the login flow that loginSucc passed in.
     */
    private void dismissCommonTip(View view, UIDismissListener dismissListener, View clickView) {

        removeView(view);
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (null != dismissListener) {
            dismissListener.onDismiss(null);
        }
    }

    /**
     * Handles the retry button of show_tips; content is the retry tag. "verifyToken" re-verifies
     * the current session and, on an unclassified failure, either falls back to a device login
     * when BaseView.isOnlyDevice() is true or opens manual login. "deviceLogin" retries the device
     * login. Network and general failures show show_tips again with the same tag, so retries can
     * repeat.
     */
    private void retryTip(View view, String content, View clickView) {

        removeView(view);
        SolrarenSDKEvents.logCustomEvent("click_retry", null);
        switch (content) {
            case "verifyToken":
                addLoadingView(getActivity());
                final SolrarenSDKAccessToken accessToken = SolrarenSDKAccessToken.currentAccessToken();
                SolrarenSDKLoginManager.getInstance().verifySessionToken(getActivity(), accessToken.getSessionToken(), new SolrarenSDKCallback<SolrarenSDKAccessToken>() {
                    @Override
                    public void failure(SolrarenSDKError error) {
                        // Here the loading view is removed inside each branch, because the
                        // device-login fallback below keeps it up until its own callback.
                        if (5202 == error.getDomainCode()) {
                            removeLoadingView(getActivity());
                            showPopView(getActivity().getString(R.string.uicore_Your_account_has_been_blocked), getActivity().getString(R.string.uicore_confirm), new UIDismissListener() {
                                @Override
                                public void onDismiss(Object param) {
                                    loginPopView();
                                }
                            });
                        } else if (error.getClientCode() == 100009 || error.getClientCode() == 100010) {
                            removeLoadingView(getActivity());
                            show_tips(getActivity().getString(R.string.uicore_Poor_network_Click_to_retry), "verifyToken");
                        } else if (BaseView.isOnlyDevice()) {

                            final LoginWithDeviceRequest request = new LoginWithDeviceRequest();
                            request.setCreateAccount(true);
                            SolrarenSDKLoginManager.getInstance().loginWithDevice(getActivity(), request, new SolrarenSDKCallback<SolrarenSDKLoginResult>() {
                                @Override
                                public void failure(SolrarenSDKError error) {
                                    removeLoadingView(getActivity());
                                    if (5202 == error.getDomainCode()) {
                                        showPopView(getActivity().getString(R.string.uicore_Your_account_has_been_blocked), getActivity().getString(R.string.uicore_confirm), new UIDismissListener() {
                                            @Override
                                            public void onDismiss(Object param) {
                                                loginPopView();
                                            }
                                        });
                                    } else if (error.getClientCode() == 100009 || error.getClientCode() == 100010) {
                                        show_tips(getActivity().getString(R.string.uicore_Poor_network_Click_to_retry), "deviceLogin");
                                    } else {
                                        show_tips(getActivity().getString(R.string.uicore_login_failed_Click_to_retry), "deviceLogin");
                                    }

                                }


                                @Override
                                public void success(SolrarenSDKLoginResult result) {
                                    removeLoadingView(getActivity());
                                    loginSucc(result.getAccessToken(), SolrarenSDKAccountType.Device, getActivity().getString(R.string.uicore_Login_uccess));

                                }
                            });
                        } else {

                            removeLoadingView(getActivity());
                            loginPopView();
                        }
                    }

                    @Override
                    public void success(SolrarenSDKAccessToken result) {
                        removeLoadingView(getActivity());
                        // As in showLoginView, verification gives only a token, so the type comes
                        // from the last recorded login type.
                        SolrarenSDKAccountType type = SolrarenSDKLoginManager.getInstance().lastLoginType(getActivity());
                        loginSucc(result, type, getActivity().getString(R.string.uicore_Automatically_Login));

                    }
                }, true);
                break;
            // Same classification as the automatic device login, except that network and general
            // failures both offer a retry through show_tips.
            case "deviceLogin":
                addLoadingView(getActivity());
                final LoginWithDeviceRequest request = new LoginWithDeviceRequest();
                request.setCreateAccount(true);
                SolrarenSDKLoginManager.getInstance().loginWithDevice(getActivity(), request, new SolrarenSDKCallback<SolrarenSDKLoginResult>() {
                    @Override
                    public void failure(SolrarenSDKError error) {
                        removeLoadingView(getActivity());
                        if (5202 == error.getDomainCode()) {
                            showPopView(getActivity().getString(R.string.uicore_Your_account_has_been_blocked), getActivity().getString(R.string.uicore_confirm), new UIDismissListener() {
                                @Override
                                public void onDismiss(Object param) {
                                    loginPopView();
                                }
                            });
                        } else if (error.getClientCode() == 100009 || error.getClientCode() == 100010) {
                            show_tips(getActivity().getString(R.string.uicore_Poor_network_Click_to_retry), "deviceLogin");
                        } else {
                            show_tips(getActivity().getString(R.string.uicore_login_failed_Click_to_retry), "deviceLogin");
                        }

                    }


                    @Override
                    public void success(SolrarenSDKLoginResult result) {
                        removeLoadingView(getActivity());
                        loginSucc(result.getAccessToken(), SolrarenSDKAccountType.Device, getActivity().getString(R.string.uicore_Login_uccess));

                    }
                });
                break;
        }

    }

    /**
     * Refusing only closes the dialog; read stays false, so the next login tap shows the dialog
     * again.
     */
    private void refuseProtocol(View view, View clickView) {

        removeView(view);
        SolrarenSDKEvents.logCustomEvent("click_gx_refuse", null);
    }

    /**
     * Accepting sets read to true and redraws both checkbox images that may exist; either can be
     * null when that screen was never built.
     */
    private void agreeProtocol(View view, View clickView) {

        removeView(view);
        SolrarenSDKEvents.logCustomEvent("click_gx_confirm", null);
        read = true;

        if (null != imageView13) {
            imageView13.setImageResource(R.drawable.selected2);
        }
        if (null != imageView13_login_sel) {
            imageView13_login_sel.setImageResource(R.drawable.selected2);
        }

    }

    /**
     * Closing the switch dialog keeps the user logged in; only the analytics event records the
     * dismissal.
     */
    private void dismissSwitchTipNotGuest(View view, View clickView) {

        removeView(view);
        SolrarenSDKEvents.logCustomEvent("close_qiehuan_tips", new HashMap<String, Object>() {{
            put("type", "normal");
        }});
    }

    /**
     * Logs out for an account switch. The stored login is cleared and the manual flag set, the
     * dialog and account center are removed, the account center listener gets switchSuccessful,
     * and the uiListener receives Logout before baseView.logoutFinishUI runs.
     */
    private void confirmSwitchAccount(View view, View clickView) {

        SolrarenSDKEvents.logCustomEvent("click_confirm", new HashMap<String, Object>() {{
            put("type", "normal");
        }});
        // 清除退出登录信息 手动选择登录
        SolrarenSDKLoginManager.getInstance().clearLoginInfo(getActivity());
        PreferencesUtil.putBoolean(getActivity(), "main_login_ui_status", true);
        removeView(view);
        removeView(account_center);
        if (null != accentCenterViewListener) {
            accentCenterViewListener.switchSuccessful();
        }
        if (null != baseView.uiListener) {
            baseView.uiListener.onCallBack(UIListener.CallBackType.Logout, "");
        }
        baseView.logoutFinishUI();
    }

    /**
     * Dismissal of the guest variant, tagged "guest" in analytics.
     */
    private void dismissSwitchTipGuest(View view, View clickView) {

        removeView(view);
        SolrarenSDKEvents.logCustomEvent("close_qiehuan_tips", new HashMap<String, Object>() {{
            put("type", "guest");
        }});
    }

    /**
     * Same logout sequence as confirmSwitchAccount, differing only in the analytics type "guest".
     */
    private void confirmSwitchGuest(View view, View clickView) {

        SolrarenSDKEvents.logCustomEvent("click_confirm", new HashMap<String, Object>() {{
            put("type", "guest");
        }});
        // 清除退出登录信息 手动选择登录
        SolrarenSDKLoginManager.getInstance().clearLoginInfo(getActivity());
        PreferencesUtil.putBoolean(getActivity(), "main_login_ui_status", true);
        removeView(view);
        removeView(account_center);

        if (null != accentCenterViewListener) {
            accentCenterViewListener.switchSuccessful();
        }
        if (null != baseView.uiListener) {
            baseView.uiListener.onCallBack(UIListener.CallBackType.Logout, "");
        }
        baseView.logoutFinishUI();
    }

    /**
     * Shows the shared confirmation dialog in one of three modes chosen by content: "protocol"
     * asks for agreement, "switch_not_guest" confirms an account switch, and "switch_guest" asks a
     * guest to confirm after a lock-out. For any other value the dialog is added with the layout's
     * default texts and no button handlers.
     */
    public void show_tips_protocol(String content) {
        AppUtils.switchLanguage(getActivity(), SolrarenSDKCore.getInstance().getTargetLanguage());

        final View view = View.inflate(getActivity(), R.layout.uicore_tips_switch, null);

        // 白色标题
        final TextView utc_textView0 = (TextView) view.findViewById(R.id.textView6);
        // 白色正文
        final TextView utc_textView1 = (TextView) view.findViewById(R.id.textView17);
        // 按钮 否
        final Button utc_textView2 = view.findViewById(R.id.button);
        // 按钮 是
        final Button utc_textView3 = view.findViewById(R.id.button2);

        // The agreement mode hides the title and relabels both buttons; the switch modes keep the
        // layout's button texts.
        if ("protocol".equals(content)) {// 协议
            utc_textView0.setVisibility(View.GONE);

            utc_textView1.setText(getActivity().getString(R.string.uicore_According_to_the_relevant_agreement_of_the_platform));
            utc_textView2.setText(getActivity().getString(R.string.uicore_dis_agree));
            utc_textView3.setText(getActivity().getString(R.string.uicore_agree));

            utc_textView2.setOnClickListener(v -> refuseProtocol(view, v));
            utc_textView3.setOnClickListener(v -> agreeProtocol(view, v));
            SolrarenSDKEvents.logCustomEvent("show_gx_tips", null);

        } else if ("switch_not_guest".equals(content)) {// 要切换账号吗？
            utc_textView1.setText(getActivity().getString(R.string.uicore_Do_you_want_to_switch_account));

            utc_textView2.setOnClickListener(v -> dismissSwitchTipNotGuest(view, v));
            utc_textView3.setOnClickListener(v -> confirmSwitchAccount(view, v));
            SolrarenSDKEvents.logCustomEvent("show_qiehuan_tips", new HashMap<String, Object>() {{
                put("type", "normal");
            }});
        } else if ("switch_guest".equals(content)) {// 请绑定账号
            utc_textView1.setText(getActivity().getString(R.string.uicore_Please_bind_the_account_first));

            utc_textView2.setOnClickListener(v -> dismissSwitchTipGuest(view, v));
            utc_textView3.setOnClickListener(v -> confirmSwitchGuest(view, v));
            // The confirm button of the guest dialog is locked for 10 seconds with ticks every
            // 1000 ms. Each tick shows the whole seconds left, for example 7500 ms left shows "7s
            // ", and keeps it unclickable on the gray background; onFinish restores the confirm
            // text, clickability and green background.
            new CountDownTimer(10000, 1000) {
                public void onTick(long millisUntilFinished) {
                    utc_textView3.setText(String.format("%ds ", millisUntilFinished / 1000));
                    utc_textView3.setClickable(false);
                    utc_textView3.setBackground(getActivity().getDrawable(R.drawable.btn_tap_bind_gray_bg));
                }

                public void onFinish() {
                    utc_textView3.setText(getActivity().getString(R.string.uicore_confirm));
                    utc_textView3.setClickable(true);
                    utc_textView3.setBackground(getActivity().getDrawable(R.drawable.rectangle_green));
                }
            }.start();
            SolrarenSDKEvents.logCustomEvent("show_qiehuan_tips", new HashMap<String, Object>() {{
                put("type", "guest");
            }});
        }
        addView(view);
    }

    /**
     * Shows a retry tip with content as its message; string is the tag that retryTip uses to
     * decide what to retry. The analytics event is chosen by comparing content with the
     * poor-network text, and every other message is logged as a device-login failure.
     */
    public void show_tips(final String content, final String string) {
        AppUtils.switchLanguage(getActivity(), SolrarenSDKCore.getInstance().getTargetLanguage());

        final View view = View.inflate(getActivity(), R.layout.uicore_tips, null);

        final TextView utc_textView0 = (TextView) view.findViewById(R.id.textView21);
        final Button utc_but_0 = view.findViewById(R.id.tipes_bt_screen_shot); // retry

        utc_textView0.setText(content);
        utc_but_0.setText(getActivity().getString(R.string.uicore_retry));

        // The tip is removed when the retry button is tapped, before the retry starts.
        utc_but_0.setOnClickListener(v -> retryTip(view, string, v));
        addView(view);
        if (getActivity().getString(R.string.uicore_Poor_network_Click_to_retry).equals(content)) {
            SolrarenSDKEvents.logCustomEvent("show_net_tips", null);
        } else {
            SolrarenSDKEvents.logCustomEvent("show_device_login_failed_tips", null);
        }
    }

    /**
     * Shows the graylist warning when the token's ext value is flagged gray and its
     * suspended_time, in seconds, is still in the future. The text counts down each second until
     * the user confirms. If either condition fails, the listener runs at once so loginSucc
     * continues without a dialog.
     */
    void show_view_common_tip(SolrarenSDKAccessToken accessToken, UIDismissListener listener) {
        AppUtils.switchLanguage(getActivity(), SolrarenSDKCore.getInstance().getTargetLanguage());

        // Current time is divided by 1000 because suspended_time is compared in seconds.
        if (accessToken.getExtValue().isIs_gray() && accessToken.getExtValue().getSuspended_time() > System.currentTimeMillis() / 1000) {
            final View view = View.inflate(getActivity(), R.layout.uicore_view_common_tip, null);
            final TextView tv_tip_content = (TextView) view.findViewById(R.id.tv_tip_content);
            final View btn_confirm = view.findViewById(R.id.btn_confirm);

            String warning = getActivity().getString(R.string.uicore_The_system_has_detected_abnormal_activity);
            String tip = getActivity().getString(R.string.uicore_And_it_will_be_blocked_after);
            String remind = getActivity().getString(R.string.uicore_To_ensure_the_security_of_your_account);

            btn_confirm.setOnClickListener(v -> dismissCommonTip(view, listener, v));

            // The handler runs on the main looper so it can update the TextView, and is stored in
            // mHandler so dismissal and onDestroyed can cancel it.
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    // Remaining seconds are clamped at 0. Example: 3725 gives hour 1, minute 2,
                    // second 5, shown as "1h:2m:5s" in the red bold part of the HTML text.
                    long secondsToNow = Math.max(0, (int) (accessToken.getExtValue().getSuspended_time() - System.currentTimeMillis() / 1000));
                    long hour = secondsToNow / 3600;
                    long minute = (secondsToNow - 3600 * hour) / 60;
                    long second = (secondsToNow - 3600 * hour - 60 * minute);
                    String timeStr = hour + "h:" + minute + "m:" + second + "s";
                    tv_tip_content.setText(Html.fromHtml(warning + tip + "<b><font color=\"#ff2f2f\">" + timeStr + "</font></b>" + remind));
                    // At 0 no further message is queued, so the text stays at "0h:0m:0s" until the
                    // user confirms.
                    if (secondsToNow > 0) {
                        sendEmptyMessageDelayed(0, 1000);
                    }
                }
            };
            addView(view);
            SolrarenSDKEvents.logCustomEvent("show_black_tips", new HashMap<String, Object>() {{
                put("type", "graylist");
            }});
            // The first message is sent immediately so the text is filled before the first
            // one-second wait.
            mHandler.sendEmptyMessage(0);
        } else {
            if (null != listener) {
                listener.onDismiss(null);
            }
        }
    }

    public void getOnlineParams() {}
}
