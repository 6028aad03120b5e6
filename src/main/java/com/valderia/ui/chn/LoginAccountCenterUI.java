/*
 * Builds the login and account-management screens of this SDK UI. Each screen inflates a layout,
 * wires its listeners and goes on screen with addView, while the page it replaces is taken off
 * with removeView. Login starts at showLoginView: a market channel uses the platform login, a
 * stored session is checked with the server, and otherwise loginPopView opens the one-key, TapTap,
 * SMS-code or account-and-password pages. showAccountCenter loads linked accounts and then opens
 * the center for binding, password changes, phone change, account switching and deletion. The
 * pages share instance state: isReadPrivacy gates each submit, and otherLogin and backgroundImage
 * come from getOnlineParams, which must run before the pages that read them. The logins completed
 * inside this class end in loginSucc, which hands a converted token to baseView.uiListener.
 */
package com.valderia.ui.chn;

import android.graphics.Paint;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.config.info.SolrarenCoreCallback;
import com.valderia.core.config.info.SolrarenCoreError;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.activity.MyWebViewActivity;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.core.utils.view.UrlImageView;
import com.valderia.ui.BaseView;
import com.valderia.ui.R;
import com.valderia.ui.SolrarenSDKUILoginAccessToken;
import com.valderia.ui.active_code.ActiveCodeManager;
import com.valderia.ui.inner.BaseViewHolder;
import com.valderia.ui.inner.OnThrottleClickListener;
import com.valderia.ui.listener.UIDismissListener;
import com.valderia.ui.listener.UIListener;
import com.valderia.ui.oversea.Item;
import com.valderia.ui.oversea.ItemAdapter;
import com.valderia.ui.utils.HistoryAccount;
import com.valderia.ui.utils.ViewUtil;
import com.solraren.authcore.SolrarenSDKAccessToken;
import com.solraren.authcore.SolrarenSDKAccountType;
import com.solraren.authcore.SolrarenSDKLoginManager;
import com.solraren.authcore.SolrarenSDKThirdPartyAccount;
import com.solraren.authcore.info.LinkResult;
import com.solraren.authcore.info.LinkWithMobileRequest;
import com.solraren.authcore.info.LoginWithDeviceRequest;
import com.solraren.authcore.info.LoginWithMobileRequest;
import com.solraren.authcore.info.LoginWithTapTapRequest;
import com.solraren.authcore.info.LoginWithWeChatRequest;
import com.solraren.authcore.info.SolrarenSDKLoginResult;
import com.solraren.core.SolrarenSDKCallback;
import com.solraren.core.SolrarenSDKEvents;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.Info.ChangeBindPhoneInfo;
import com.solraren.sdk.customer.SolrarenSDKCustomerManager;
import com.solraren.sdk.customer.SolrarenSDKCustomerUnreadMessageCallback;
import com.solraren.sdk.gameterm.TermManager;
import com.solraren.sdk.login.mobile.MobileUIConfig;
import com.solraren.sdk.login.taptap.TapTapNetLoginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LoginAccountCenterUI extends BaseViewHolder {

    //支持协议复选框
    public boolean isReadPrivacy = false;

    /**
     * Holds the last unread notice from the customer-service manager: true after an update, false
     * after a null notice. It stays false until the first notice arrives.
     */
    public boolean customerUnread = false;

    /**
     * The constructor registers this callback with the customer-service manager and onDestroyed
     * removes it, so the manager stops calling into this holder once it is destroyed. The unread
     * handlers set customerUnread before calling the hook, so an override already sees the new
     * flag. deleteAccountSuccess closes the account center and reports Logout; unlike
     * notifyDeleteAccountSuccess, it does not call clearLoginInfo.
     */
    private SolrarenSDKCustomerUnreadMessageCallback solrarenSDKCustomerUnreadMessageCallback = new SolrarenSDKCustomerUnreadMessageCallback() {
        @Override
        public void onUnreadMessageUpdate(Map<String, Integer> messageCountMap) {
            customerUnread = true;
            notifyCustomerUnReadStateChange(true);
        }

        @Override
        public void onUnreadMessageNull() {
            customerUnread = false;
            notifyCustomerUnReadStateChange(false);
        }

        @Override
        public void deleteAccountSuccess() {
            removeView(chn_account_center);
            if (baseView.uiListener != null) {
                baseView.uiListener.onCallBack(UIListener.CallBackType.Logout, "");
            }
        }
    };

    /**
     * The body is empty here. A subclass that overrides it receives the new unread state after
     * customerUnread has already been set.
     */
    public void notifyCustomerUnReadStateChange(boolean unread) {

    }

    /**
     * Kept as a field rather than a local because the account-deletion paths and onDestroyed need
     * it after showAccountCenterUI has returned. Each showAccountCenterUI call replaces it with a
     * freshly inflated page.
     */
    public View chn_account_center;

    /**
     * Registers the unread and deletion callback as soon as the holder exists. onDestroyed must
     * run to remove it again.
     */
    public LoginAccountCenterUI(BaseView baseView) {
        super(baseView);
        SolrarenSDKCustomerManager.setCustomerUnreadMessageCallback(solrarenSDKCustomerUnreadMessageCallback);
    }

    /**
     * Banner image address from the online config; when it is blank, the banner pages fall back to
     * a fixed built-in address. getOnlineParams does not reset it when the config lacks
     * loginui_config, so an earlier value survives.
     */
    public String backgroundImage;
    /**
     * Method names from the config's otherLogin array, kept in config order. It stays null until
     * getOnlineParams first runs, and showLoginOtherUI and taptapEnable iterate it directly, so
     * getOnlineParams must run before either is reached.
     */
    public List<String> otherLogin;

    /**
     * Reloads the login UI settings from the online SDK parameters. otherLogin is replaced with a
     * fresh empty list on every call, so a missing config leaves it empty. A parse error leaves
     * only the entries read before the failing one. Example: an array
     * [{"method":"m1"},{"method":"m2"}] yields [m1, m2]; if the second object had no method key,
     * getString would throw and the list would stay [m1].
     */
    public void getOnlineParams() {
        JSONObject online_parmaters = OnlineParams.getInstance().getSdkParamsJson();
        otherLogin = new ArrayList<>();
        if (online_parmaters != null && online_parmaters.has("loginui_config")) {
            try {
                JSONObject loginui_config = online_parmaters.getJSONObject("loginui_config");
                backgroundImage = loginui_config.optString("backgroundImage");
                JSONArray arry = loginui_config.optJSONArray("otherLogin");
                if (arry != null) {
                    for (int i = 0; i < arry.length(); i++) {
                        JSONObject mObj = arry.getJSONObject(i);
                        String method = mObj.getString("method");
                        otherLogin.add(method);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // ActiveCodeManager is initialised on every call, whether or not the config was found.
        // showOneKeyLogin later reads isNeedUserVerify from it.
        ActiveCodeManager.getInstance().init(getActivity());
    }

    /**
     * Feature switch read from the CN SDK parameter object. Only the integer 1 enables it; a
     * missing object, a missing key (which defaults to 0) or any other value disables it.
     */
    private boolean isEnableChangeBindPhone() {

        JSONObject cnSDKParamObject = OnlineParams.getInstance().getCnSDKParamObject();
        if (cnSDKParamObject == null) {
            return false;
        }

        int enable_change_bind_mobile = cnSDKParamObject.optInt("enable_change_bind_mobile", 0);
        return enable_change_bind_mobile == 1;
    }

    /**
     * Applies the same rule as isEnableChangeBindPhone to the enable_delete_account key. The
     * account center uses the result to decide whether the delete entry is visible.
     */
    private boolean isEnableDeleteAccount() {

        JSONObject cnSDKParamObject = OnlineParams.getInstance().getCnSDKParamObject();
        if (cnSDKParamObject == null) {
            return false;
        }

        int enable_change_bind_mobile = cnSDKParamObject.optInt("enable_delete_account", 0);
        return enable_change_bind_mobile == 1;
    }

    // 展示登录所有活动的入口
    @Override
    public void showLoginView() {
        // Logs the activation event before any page or network call, so the event is recorded even
        // when a stored session lets the user skip the login pages.
        SolrarenSDKEvents.logCustomEvent("sdk_login_activate", null);
        showRelaLoginView();
    }


    //登录界面
    public void showLoginZhangMiUI() {
        // Account-and-password login page. The username must pass the same 11-digit mobile pattern
        // used elsewhere, so this page logs in with a phone number plus password rather than a
        // free-form name.
        View chn_login_zhangmi = View.inflate(getActivity(), R.layout.chn_login_zhangmi,
                null);
        EditText edittext0 = (EditText) chn_login_zhangmi.findViewById(R.id.edittext0);
        EditText edittext1 = (EditText) chn_login_zhangmi.findViewById(R.id.edittext1);
        TextView button0 = (TextView) chn_login_zhangmi.findViewById(R.id.button0);
        TextView chn_login_zhangmi_tv1 = (TextView) chn_login_zhangmi.findViewById(R.id.textView3);
        TextView chn_login_zhangmi_tv2 = (TextView) chn_login_zhangmi.findViewById(R.id.textView4);

        // These two shared fields are overwritten by whichever login page was built last, this one
        // or the SMS-code page, so readers of them see only the latest page's views.
        loginPhoneAuthUI_linear0 = (LinearLayout) chn_login_zhangmi.findViewById(R.id.linear0);
        loginPhoneAuthUI_include0 = (View) chn_login_zhangmi.findViewById(R.id.include0);

        showBannerView(chn_login_zhangmi, "chn_login_zhangmi");
        showXieYiView(chn_login_zhangmi);
        ImageView xieyi_imageview1 = (ImageView) chn_login_zhangmi.findViewById(R.id.xieyi_imageview1);
        ImageView fulliangmap0 = (ImageView) chn_login_zhangmi.findViewById(R.id.iv0);
        ImageView chn_login_phone_authcode_iv4 = (ImageView) chn_login_zhangmi.findViewById(R.id.iv4);
        ListView listview0 = (ListView) chn_login_zhangmi.findViewById(R.id.listview0);
        edittext1.setTransformationMethod(PasswordTransformationMethod.getInstance());
        edittext1.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // One-element array so the lambda can flip the visibility state; false means the password
        // is masked. Each tap swaps the icon and the transformation method together, keeping the
        // two in step.
        final boolean[] bbb = {false};
        chn_login_phone_authcode_iv4.setOnClickListener(v -> {
            bbb[0] = !bbb[0];
            if (bbb[0]) {
                chn_login_phone_authcode_iv4.setImageResource(R.drawable.icon_eye);
                ViewUtil.setCursorPosition(edittext1, HideReturnsTransformationMethod.getInstance());
            } else {
                chn_login_phone_authcode_iv4.setImageResource(R.drawable.v2_icon_close);
                ViewUtil.setCursorPosition(edittext1, PasswordTransformationMethod.getInstance());
            }

        });
        chn_login_zhangmi_tv1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        chn_login_zhangmi_tv1.getPaint().setAntiAlias(true);
        // Register and forgot-password both reuse showResetPasswordUI, with a title that selects
        // its mode. The empty phone argument makes that page read the number from its own input.
        // The new page is added before this one is removed.
        chn_login_zhangmi_tv1.setOnClickListener(v -> {
            //注册
            showResetPasswordUI("账号注册", "");
            removeView(chn_login_zhangmi);
            SolrarenSDKEvents.logCustomEvent("click_register", null);
        });
        chn_login_zhangmi_tv2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        chn_login_zhangmi_tv2.getPaint().setAntiAlias(true);
        chn_login_zhangmi_tv2.setOnClickListener(v -> {
            //找回密码
            showResetPasswordUI("忘记密码", "");
            removeView(chn_login_zhangmi);
            SolrarenSDKEvents.logCustomEvent("click_forget_password", null);
        });
        // The checks run in order and stop at the first failure with a toast: phone format, empty
        // password, password rule, then agreement. Because agreement comes last, the popup appears
        // only for otherwise valid input. Confirming the popup ticks the checkbox but does not
        // resubmit, so the user must tap login again.
        button0.setOnClickListener(v -> {
            SolrarenSDKEvents.logCustomEvent("click_account_login", null);
            String username = edittext0.getText().toString().trim();
            String password = edittext1.getText().toString().trim();

            // Phone rule: 11 digits, a leading 1, a second and third digit from the listed
            // alternatives, then eight more digits. Example: 13812345678 matches (1, then 38, then
            // 12345678); 12812345678 fails because no alternative starts with 2.
            if (!Pattern.matches("^1(3[0-9]|4[0,1,4-9]|5[0-3,5-9]|6[2,5,6,7]|7[0-8]|8[0-9]|9[0-3,5-9])\\d{8}$", username)) {
                showToastViewWithView("请输入正确的手机号");
                return;
            }
            if (StringUtil.isBlank(password)) {
                showToastViewWithView("密码不能为空");
                return;
            }

            // Password rule: 6 to 16 characters that are not all digits, not all lowercase, not
            // all uppercase, and not all from the final lookahead's negated class. Example: abc123
            // passes, while 123456 and abcdef fail.
            if (!password.matches("^(?![0-9]+$)(?![a-z]+$)(?![A-Z]+$)(?!([^(0-9a-zA-Z)])+$).{6,16}$")) {
                showToastViewWithView(getActivity().getString(R.string.uicore_reg_pass));
                return;
            }
            if (!isReadPrivacy) {
                showXieYIPopView(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        xieyi_imageview1.setImageResource(R.drawable.chn_xuanzhong);
                    }
                });
                return;
            }
            // Both callbacks remove the loading view added here. A failure leaves this page open
            // for another attempt, with no extra message from this class.
            addLoadingView(getActivity());
            LoginWithMobileRequest params = new LoginWithMobileRequest(username, "", password, false);
            SolrarenSDKLoginManager.getInstance().loginWithMobile(getActivity(), params, new SolrarenSDKCallback<SolrarenSDKLoginResult>() {
                @Override
                public void success(SolrarenSDKLoginResult result) {
                    SolrarenSDKAccessToken token = result.getAccessToken();
                    removeLoadingView(getActivity());
                    removeView(chn_login_zhangmi);
                    loginSucc(token, SolrarenSDKAccountType.Mobile);
                    // The username is stored in the history only after a successful login, so
                    // failed numbers never reach the drop-down list.
                    HistoryAccount.saveAccount(getActivity(), username, "");
                }

                @Override
                public void failure(SolrarenSDKError error) {
                    removeLoadingView(getActivity());
                }
            });
        });
        // Fills the drop-down from the stored history. When there are any entries, the first one
        // pre-fills the username field.
        showHistoryAccount(edittext0, fulliangmap0, listview0, HistoryAccount.getHistoryAccount(getActivity()));
        addView(chn_login_zhangmi);
        SolrarenSDKEvents.logCustomEvent("show_account_login", null);
    }

    /**
     * Wires a collapsible history drop-down to the username field. The arrow icon stores its
     * current drawable id as a tag, and that tag, not the image, decides whether a tap opens or
     * closes the list.
     */
    public void showHistoryAccount(@NonNull final EditText editText, @NonNull final ImageView imageView, final ListView listView, final List<Item> list) {
        listView.setAdapter(new ItemAdapter(getActivity(), R.layout.uicore_adapter_listview, list, new ItemAdapter.ImageOnclickListener() {
            @Override
            public void clickNotify(String EditString) {
                // The delete callback clears the field if it shows the deleted name, then rebuilds
                // the stored history from list, skipping every entry with that name. Example: list
                // [a, b] with a deleted writes [{"account_name":"b"}] under history_account.
                // Deleting the only entry removes the key instead of storing an empty array.
                if (EditString.equals(editText.getText().toString().trim())) {//点击事件中删除edittext中对应的item
                    editText.setText("");
                }
                JSONArray accountArr = new JSONArray();
                for (Item item : list) {
                    JSONObject accountObj = new JSONObject();
                    if (!item.getAccount_name().equals(EditString)) {
                        try {
                            accountObj.put("account_name", item.getAccount_name());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            accountArr.put(accountObj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (accountArr.length() == 0) {
                    PreferencesUtil.removeKey(getActivity(), "history_account");
                } else {
                    PreferencesUtil.putString(getActivity(), "history_account", accountArr.toString());
                }
            }
        }));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking an entry fills the field and collapses the list. It resets the icon and
                // the tag together, so the next arrow tap opens the list again.
                editText.setText(list.get(position).getAccount_name());
                listView.setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.input_down);
                imageView.setTag(R.drawable.input_down);
            }
        });

        if (list.size() > 0) {
            editText.setText(list.get(0).getAccount_name());
        }

        // The tag must be set before the click listener can run, because the listener casts getTag
        // to int and acts only on the two known drawable ids.
        imageView.setImageResource(R.drawable.input_down);
        imageView.setTag(R.drawable.input_down);
        imageView.setOnClickListener(v -> {
            int tag;
            tag = (int) imageView.getTag();

            if (tag == R.drawable.input_down) {
                LogUtil.i("ui", "imageView getTag:input_down");
                imageView.setImageResource(R.drawable.input_up);
                imageView.setTag(R.drawable.input_up);
                listView.setVisibility(View.VISIBLE);
            } else if (tag == R.drawable.input_up) {
                LogUtil.i("ui", "imageView getTag:input_up");
                imageView.setImageResource(R.drawable.input_down);
                imageView.setTag(R.drawable.input_down);
                listView.setVisibility(View.GONE);
            }
        });
    }


    /**
     * TapTap login page, shown by loginPopView when taptapEnable holds. The main row starts a
     * TapTap login; the extra icon switches to the one-key phone login.
     */
    public void showTapTapLoginUI() {
        View chn_login_taptap = View.inflate(getActivity(), R.layout.chn_login_taptap, null);
        LinearLayout linear3 = (LinearLayout) chn_login_taptap.findViewById(R.id.linear3);
        ImageView iv0 = (ImageView) chn_login_taptap.findViewById(R.id.chn_login_taptap_iv0);
        TextView tv1 = (TextView) chn_login_taptap.findViewById(R.id.chn_login_taptap_tv1);
        // showXieYiView resets isReadPrivacy to false, so consent given on an earlier page does
        // not carry over to this one.
        showXieYiView(chn_login_taptap);
        tv1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv1.getPaint().setAntiAlias(true);
        tv1.setOnClickListener(v -> {
            SolrarenSDKCustomerManager.launchCustomer(getActivity());

            SolrarenSDKEvents.logCustomEvent("click_custom", new HashMap<String, String>(16) {
                {
                    put("from", "taptap");
                }
            });
        });
        ImageView xieyi_imageview1 = (ImageView) chn_login_taptap.findViewById(R.id.xieyi_imageview1);
        // The click event is logged before the agreement check, so it also counts taps that the
        // consent popup blocked.
        linear3.setOnClickListener(v -> {
            SolrarenSDKEvents.logCustomEvent("click_taptap", null);
            if (!isReadPrivacy) {
                showXieYIPopView(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        xieyi_imageview1.setImageResource(R.drawable.chn_xuanzhong);
                    }
                });
                return;
            }
            addLoadingView(getActivity());
            LoginWithTapTapRequest params = new LoginWithTapTapRequest();
            // The request is built with setCreateAccount(true), as in the other third-party logins
            // in this class. The page is removed only on success, so a failed attempt can be
            // retried from it.
            params.setCreateAccount(true);
            SolrarenSDKLoginManager.getInstance().loginWithTaptap(getActivity(), params, new SolrarenSDKCallback<SolrarenSDKLoginResult>() {
                @Override
                public void success(SolrarenSDKLoginResult result) {
                    removeLoadingView(getActivity());
                    removeView(chn_login_taptap);
                    loginSucc(result.getAccessToken(), SolrarenSDKAccountType.TapTap);
                }

                @Override
                public void failure(SolrarenSDKError error) {
                    removeLoadingView(getActivity());
                }
            });
        });
        // Switches to the one-key login with an empty source tag, which is passed on to
        // OneKeyLoginCallback.
        iv0.setOnClickListener(v -> {
            showOneKeyLogin("");
            removeView(chn_login_taptap);
            SolrarenSDKEvents.logCustomEvent("click_other_login", new HashMap<String, String>(16) {
                {
                    put("type", "TAP_TAP");
                }
            });
        });
        addView(chn_login_taptap);
        SolrarenSDKEvents.logCustomEvent("show_taptap_login", null);
    }

    //登录账号中心
    @Override
    public void showAccountCenter() {
        // Refreshes the online config, then asks the login manager for linked accounts before
        // drawing the center. The list handed to success is not read, because showAccountCenterUI
        // looks up linked accounts through BaseView.getLinkAccount. On failure only the loading
        // view is removed and no page is shown.
        getOnlineParams();
        addLoadingView(getActivity());
        SolrarenSDKLoginManager.getInstance().linkAccountInfo(getActivity(), new SolrarenSDKCallback<List<SolrarenSDKThirdPartyAccount>>() {
            @Override
            public void success(List<SolrarenSDKThirdPartyAccount> obj) {
                showAccountCenterUI();
                removeLoadingView(getActivity());
            }

            @Override
            public void failure(SolrarenSDKError error) {
                removeLoadingView(getActivity());
            }
        });
    }

    //登录账号中心
    public void showAccountCenterUI() {
        // Builds the account center. rl0 (bind accounts) shows only off market channels and only
        // when otherLogin has entries. rl1 (password) shows only when a mobile account is linked.
        // rl2 switches account.
        chn_account_center = View.inflate(getActivity(), R.layout.chn_account_center, null);
        showBannerView(chn_account_center, "chn_account_center");
        TextView tv = (TextView) chn_account_center.findViewById(R.id.textView1);
        RelativeLayout rl0 = (RelativeLayout) chn_account_center.findViewById(R.id.rl0);
        RelativeLayout rl1 = (RelativeLayout) chn_account_center.findViewById(R.id.rl1);
        RelativeLayout rl2 = (RelativeLayout) chn_account_center.findViewById(R.id.rl2);
        TextView tv0 = (TextView) chn_account_center.findViewById(R.id.tv0);
        TextView tv1 = (TextView) chn_account_center.findViewById(R.id.tv1);
        TextView tvDeleteAccount = (TextView) chn_account_center.findViewById(R.id.tv_delete_account);

        boolean isMarketChannel = AppUtils.isMarketGroupChannel();
        if (isMarketChannel) {
            rl0.setVisibility(View.GONE);
        } else {
            rl0.setVisibility(View.VISIBLE);
        }

        // The delete entry becomes visible only when the online flag is 1, but its listener is
        // attached either way.
        if (isEnableDeleteAccount()) {
            tvDeleteAccount.setVisibility(View.VISIBLE);
        }
        tvDeleteAccount.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View v) {
                SolrarenSDKCustomerManager.openDeleteAccountPage(getActivity());
            }
        });
        tvDeleteAccount.getPaint().setAntiAlias(true);
        tvDeleteAccount.getPaint().setUnderlineText(true);

        if (otherLogin.size() == 0) {
            rl0.setVisibility(View.GONE);
        }

        // The header shows the linked mobile number, masked, or the token's uid when no phone is
        // linked. Masking keeps the first three and the last four characters: 13812345678 becomes
        // 138****5678.
        SolrarenSDKAccessToken token = SolrarenSDKAccessToken.currentAccessToken();
        String phone = "";

        if (BaseView.getLinkAccount(SolrarenSDKAccountType.Mobile) != null) {
            phone = BaseView.getLinkAccount(SolrarenSDKAccountType.Mobile).getId();
            tv.setText("星云游账号：" + phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4));
        } else {
            tv.setText("星云游账号：" + token.getUid());
        }

        // Effectively-final copy so the password listener below can capture the phone read above.
        String finalPhone = phone;
        // Binding opens showLoginOtherUI in bind mode. This page is already removed by then, so
        // the close listener passed here rebuilds the center.
        rl0.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View v) {
                removeView(chn_account_center);
                //绑定账号
                SolrarenSDKEvents.logCustomEvent("click_bind_account", null);
                showLoginOtherUI(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showAccountCenterUI();
                    }
                }, true);
            }
        });
        rl1.setVisibility(StringUtil.isBlank(phone) ? View.GONE : View.VISIBLE);
        // Passes the linked number so the password page shows it masked and submits it without
        // asking for it. The page title depends on whether the token already has a password.
        rl1.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View v) {
                removeView(chn_account_center);
                //重置密码
                showResetPasswordUI(token.isHas_password() ? "修改密码" : "设置密码", finalPhone);
                SolrarenSDKEvents.logCustomEvent("click_reset_password", null);
            }
        });
        // Switching account clears the stored login info and reports Logout. No login page is
        // opened here; that is left to the listener.
        rl2.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View v) {
                // 切换账号
                SolrarenSDKEvents.logCustomEvent("click_switch_account", null);
                removeView(chn_account_center);
                SolrarenSDKLoginManager.getInstance().clearLoginInfo(getActivity());
                if (baseView.uiListener != null) {
                    baseView.uiListener.onCallBack(UIListener.CallBackType.Logout, "");
                }
            }
        });

        // Link text for the two policies. Spans use start-inclusive, end-exclusive character
        // indexes. 3 to 7 covers the four characters of the user-agreement phrase, and 8 to 12
        // covers the four characters of the privacy phrase, skipping the joining character at
        // index 7. Each ClickableSpan turns off the underline, and LinkMovementMethod is what lets
        // taps reach the spans.
        SpannableString spannableString = new SpannableString("星云游用户协议与隐私政策");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                MyWebViewActivity.startActivity(getActivity(), TermManager.getInstance().getUserPolicyURL());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                MyWebViewActivity.startActivity(getActivity(), TermManager.getInstance().getPrivacyPolicyURL());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xFF43C9C9), 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xFF43C9C9), 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv0.setMovementMethod(LinkMovementMethod.getInstance());
        tv0.setText(spannableString);

        //UI显示信息
        tv1.setText(token.isHas_password() ? "修改密码" : "设置密码");
        addView(chn_account_center);
        SolrarenSDKEvents.logCustomEvent("show_center", null);

    }


    /**
     * Calls the listener straight away with an empty string and does not inspect the token, so any
     * caller waiting on it proceeds immediately.
     */
    public void checkEnterActiveCode(SolrarenSDKAccessToken accessToken, UIDismissListener<String> listener) {
        if (listener != null) {
            listener.onDismiss("");
        }
    }

    /**
     * Chooses the first login page once no session can be resumed: TapTap when taptapEnable holds,
     * otherwise the one-key phone login with an empty source tag.
     */
    public void loginPopView() {
        if (taptapEnable()) {
            showTapTapLoginUI();
        } else {
            showOneKeyLogin("");
        }
    }

    /**
     * SMS-code login. Two layouts are built up front: the phone-entry page, added at the end, and
     * the code page, added only after a code is sent. USER_PHONE and timer are one-element arrays,
     * so the lambdas and the static onPhoneAuthSubmit can share and replace the number and the
     * countdown.
     */
    public void showLoginPhoneAuthUI() {
        final String[] USER_PHONE = {""};
        final CountDownTimer[] timer = new CountDownTimer[1];
        View chn_login_phone_authcode = View.inflate(getActivity(), R.layout.chn_login_phone_authcode, null);
        UrlImageView chn_banner_urlImageView = (UrlImageView) chn_login_phone_authcode.findViewById(R.id.chn_banner_urlImageView);
        showBannerView(chn_login_phone_authcode, "chn_login_phone_authcode");
        showXieYiView(chn_login_phone_authcode);
        ImageView xieyi_imageview1 = (ImageView) chn_login_phone_authcode.findViewById(R.id.xieyi_imageview1);
        EditText edittext0 = (EditText) chn_login_phone_authcode.findViewById(R.id.edittext0);
        loginPhoneAuthUI_button0 = (Button) chn_login_phone_authcode.findViewById(R.id.button0);
        TextView chn_login_phone_authcode_tv3 = (TextView) chn_login_phone_authcode.findViewById(R.id.textView3);
        TextView chn_login_phone_authcode_tv4 = (TextView) chn_login_phone_authcode.findViewById(R.id.textView4);
        TextView chn_login_phone_authcode_tv5 = (TextView) chn_login_phone_authcode.findViewById(R.id.textView5);
        chn_login_phone_authcode_tv_kefu = (TextView) chn_login_phone_authcode.findViewById(R.id.chn_login_phone_authcode_tv_kefu);
        loginPhoneAuthUI_linear0 = (LinearLayout) chn_login_phone_authcode.findViewById(R.id.linear0);
        loginPhoneAuthUI_include0 = (View) chn_login_phone_authcode.findViewById(R.id.include0);

        // Views of the code page: tv0 receives the masked destination number, and btn0 is its
        // resend button.
        View chn_authcode = View.inflate(getActivity(), R.layout.chn_authcode, null);
        TextView tv0 = (TextView) chn_authcode.findViewById(R.id.tv0);
        TextView tv1 = (TextView) chn_authcode.findViewById(R.id.tv1);
        TextView tv2 = (TextView) chn_authcode.findViewById(R.id.tv2);
        TextView tv3 = (TextView) chn_authcode.findViewById(R.id.tv3);
        TextView tv4 = (TextView) chn_authcode.findViewById(R.id.tv4);
        EditText et0 = (EditText) chn_authcode.findViewById(R.id.et0);
        Button btn0 = (Button) chn_authcode.findViewById(R.id.btn0);

        // The other-login links appear only when the online config lists methods; a null or empty
        // otherLogin hides both.
        if (otherLogin != null && otherLogin.size() > 0) {
            chn_login_phone_authcode_tv4.setVisibility(View.VISIBLE);
            chn_login_phone_authcode_tv5.setVisibility(View.VISIBLE);
        } else {
            chn_login_phone_authcode_tv4.setVisibility(View.GONE);
            chn_login_phone_authcode_tv5.setVisibility(View.GONE);
        }

        chn_login_phone_authcode_tv3.setOnClickListener(v -> {
            showLoginZhangMiUI();
            removeView(chn_login_phone_authcode);
            SolrarenSDKEvents.logCustomEvent("click_account", null);
        });

        chn_login_phone_authcode_tv4.setOnClickListener(v -> {
            removeView(chn_login_phone_authcode);
            SolrarenSDKEvents.logCustomEvent("click_other_login", new HashMap<String, String>(16) {
                {
                    put("type", "MOBILE");
                }
            });
            // Other-login mode returns here through its close listener, which rebuilds this page
            // rather than re-adding the removed one.
            showLoginOtherUI(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showLoginPhoneAuthUI();
                }
            }, false);
        });

        // The submit logic lives in the static onPhoneAuthSubmit, reached through
        // AccountCenterClickListener with the same shared arrays and views.
        loginPhoneAuthUI_button0.setOnClickListener(new AccountCenterClickListener(this, btn0, USER_PHONE, edittext0, chn_login_phone_authcode, chn_authcode, xieyi_imageview1, timer, tv0));

        // Resend sends to the number stored in USER_PHONE, not to whatever the entry field now
        // holds. A running countdown is cancelled before a new one starts, so only one timer
        // drives the button.
        btn0.setOnClickListener(v -> {
            addLoadingView(getActivity());
            SolrarenSDKEvents.logCustomEvent("click_got_code", new HashMap<String, String>(16) {
                {
                    put("type", "phone");
                    put("from", "code");
                }
            });
            SolrarenSDKLoginManager.getInstance().fetchMobileAuthCode(getActivity(), USER_PHONE[0], new SolrarenSDKCallback<String>() {
                @Override
                public void success(String s) {
                    removeLoadingView(getActivity());
                    if (timer[0] != null) {
                        timer[0].cancel();
                    }
                    showToastViewWithView("发送验证码成功");
                    timer[0] = ViewUtil.countTimer(getActivity(), btn0, "重新发送", 0xFFD9D9D9, 0xFF404040, 60);
                    timer[0].start();
                }

                @Override
                public void failure(SolrarenSDKError error) {
                    removeLoadingView(getActivity());
                }
            });
        });

        // Going back from the code page removes it, reloads the banner image on the phone page and
        // re-adds that page. The typed number and USER_PHONE are left unchanged.
        showTitleView(chn_authcode, "请输入短信验证码", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeView(chn_authcode);
                if (!StringUtil.isBlank(backgroundImage)) {
                    chn_banner_urlImageView.setImageURL(backgroundImage);
                } else {
                    chn_banner_urlImageView.setImageURL("https://banner.example/image/chn_banner.webp");
                }
                addView(chn_login_phone_authcode);
            }
        });

        // The four code boxes are tv1 to tv4 (tv4, the last, starts the login); tv0 shows where the
        // code was sent.
        TextView[] tviews = new TextView[4];
        tviews[0] = tv1;
        tviews[1] = tv2;
        tviews[2] = tv3;
        tviews[3] = tv4;
        // The watcher receives the four boxes, the last box, the shared number and the code page.
        // Everything that follows a text change happens inside AuthCodeTextWatcher.
        et0.addTextChangedListener(new AuthCodeTextWatcher(this, tviews, tv4, USER_PHONE, chn_authcode));
        addView(chn_login_phone_authcode);
    }

    /**
     * Click on the login button of the SMS code page (AccountCenterClickListener): opens the code
     * page when the code was already sent to this number, else checks the number and the
     * agreement and sends the code.
     */
    static void onPhoneAuthSubmit(LoginAccountCenterUI ui, Button btn0, String[] USER_PHONE, EditText edittext0, View chn_login_phone_authcode, View chn_authcode, ImageView xieyi_imageview1, CountDownTimer[] timer, TextView tv0, View v) {
        SolrarenSDKEvents.logCustomEvent("click_mobile_login", null);
        // 验证码已发送且号码未变时直接进入验证码输入页
        if (!"重新发送".equals(btn0.getText().toString())
                && USER_PHONE[0].equals(edittext0.getText().toString().trim())) {
            ui.removeView(chn_login_phone_authcode);
            ui.addView(chn_authcode);
            SolrarenSDKEvents.logCustomEvent("show_code", null);
            return;
        }
        // The number is recorded before it is validated. The resend button and the code watcher
        // both read it from USER_PHONE.
        USER_PHONE[0] = edittext0.getText().toString().trim();
        if (!Pattern.matches("^1(3[0-9]|4[0,1,4-9]|5[0-3,5-9]|6[2,5,6,7]|7[0-8]|8[0-9]|9[0-3,5-9])\\d{8}$", USER_PHONE[0])) {
            ui.showToastViewWithView("请输入正确的手机号");
            return;
        }
        // Consent is checked after the format, so the popup appears only for a valid number.
        // Confirming it ticks the box, and the user then taps again.
        if (!ui.isReadPrivacy) {
            ui.showXieYIPopView(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    xieyi_imageview1.setImageResource(R.drawable.chn_xuanzhong);
                }
            });
            return;
        }
        ui.addLoadingView(ui.getActivity());
        SolrarenSDKEvents.logCustomEvent("click_got_code", new HashMap<String, String>(16) {
            {
                put("type", "phone");
                put("from", "code");
            }
        });
        // On success the button gets the resend label, a fresh countdown replaces any running one,
        // and the view swaps to the code page. The destination is shown as the first three and
        // last four digits, e.g. 139****0000 for 13912340000. On failure the phone page stays.
        SolrarenSDKLoginManager.getInstance().fetchMobileAuthCode(ui.getActivity(), USER_PHONE[0], new SolrarenSDKCallback<String>() {
            @Override
            public void success(String s) {
                if (timer[0] != null) {
                    timer[0].cancel();
                }
                ui.showToastViewWithView("发送验证码成功");
                ViewUtil.hideKeyboard(ui.getActivity());
                btn0.setText("重新发送");
                timer[0] = ViewUtil.countTimer(ui.getActivity(), btn0, "重新发送", 0xFFD9D9D9, 0xFF404040, 60);
                timer[0].start();
                ui.removeLoadingView(ui.getActivity());
                ui.removeView(chn_login_phone_authcode);
                ui.addView(chn_authcode);
                SolrarenSDKEvents.logCustomEvent("show_code", null);
                tv0.setText("已发送至 " + USER_PHONE[0].substring(0, 3) + "****" + USER_PHONE[0].substring(USER_PHONE[0].length() - 4));
            }

            @Override
            public void failure(SolrarenSDKError error) {
                ui.removeLoadingView(ui.getActivity());
            }
        });
    }

    @Deprecated
    public void sdk_login_activate() {

    }

    /**
     * Start of the login flow. Market-group channels use the platform login. Otherwise an existing
     * access token is verified with the server, and a login page appears through loginPopView only
     * when there is no token or verification fails.
     */
    public void showRelaLoginView() {
        getOnlineParams();
        // 应用市场渠道使用渠道平台登录
        if (AppUtils.isMarketGroupChannel()) {
            addLoadingView(getActivity());
            // A successful platform login reaches loginSucc only for one specific final
            // distributor name. For any other distributor, success just removes the loading view.
            SolrarenSDKLoginManager.getInstance().loginWithMarketGroupPlatform(getActivity(), null, new SolrarenSDKCallback<SolrarenSDKLoginResult>() {
                @Override
                public void success(SolrarenSDKLoginResult data) {
                    removeLoadingView(getActivity());
                    if ("HUAWEI_CN".equals(SDKConfigManager.getInstance().getFinalDistributor(getActivity()))) {
                        loginSucc(data.getAccessToken(), SolrarenSDKAccountType.HUAWEI);
                    }
                }

                @Override
                public void failure(SolrarenSDKError error) {
                    removeLoadingView(getActivity());
                }
            });
            return;
        }

        SolrarenSDKAccessToken currentToken = SolrarenSDKAccessToken.currentAccessToken();
        if (null != currentToken) {

            addLoadingView(getActivity());
            // The session token is checked remotely, with the trailing true passed through to
            // verifySessionToken. On success, loginSucc gets the login manager's last recorded
            // login type.
            SolrarenSDKLoginManager.getInstance().verifySessionToken(getActivity(), currentToken.getSessionToken(), new SolrarenSDKCallback<SolrarenSDKAccessToken>() {

                @Override
                public void success(SolrarenSDKAccessToken token) {
                    removeLoadingView(getActivity());
                    SolrarenSDKAccountType accountType = SolrarenSDKLoginManager.getInstance().lastLoginType(getActivity());
                    loginSucc(token, accountType);

                }

                @Override
                public void failure(SolrarenSDKError error) {
                    // Client code 100010 offers a retry that reruns this whole method, including
                    // getOnlineParams. Domain codes 5202 and 5007 show the blocked-account message
                    // before the login pages. Any other error goes straight to loginPopView.
                    removeLoadingView(getActivity());
                    //token有问题就重新登录
                    if (error.getClientCode() == 100010) {
                        showPopView("网络不佳，请重试", "重试", new UIDismissListener() {
                            @Override
                            public void onDismiss(Object object) {
                                showRelaLoginView();
                            }
                        });
                    } else if (error.getDomainCode() == 5202 || error.getDomainCode() == 5007) {
                        showPopView(getActivity().getString(R.string.uicore_Your_account_has_been_blocked), getActivity().getString(R.string.uicore_confirm), new UIDismissListener() {
                            @Override
                            public void onDismiss(Object object) {
                                loginPopView();
                            }
                        });
                    } else {
                        loginPopView();
                    }
                }
            }, true);
        } else {
            loginPopView();
        }
    }


    /**
     * Consent popup. Refusing only closes it. Accepting sets isReadPrivacy and then runs the
     * caller's listener with a null view; callers use that listener to tick their checkbox.
     */
    public void showXieYIPopView(View.OnClickListener listener) {
        View chn_xieyi_popview = View.inflate(getActivity(), R.layout.chn_xieyi_popview, null);
        TextView tv0 = (TextView) chn_xieyi_popview.findViewById(R.id.tv0);
        Button btn0 = (Button) chn_xieyi_popview.findViewById(R.id.btn0);
        Button btn1 = (Button) chn_xieyi_popview.findViewById(R.id.btn1);
        // Span indexes are end-exclusive: 14 to 20 covers the first bracketed title including both
        // brackets, and 22 to 28 the second, ending at the string's last character, index 27.
        SpannableString spannableString = new SpannableString("根据平台相关协议规定，需同意《用户协议》以及《隐私政策》");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                MyWebViewActivity.startActivity(getActivity(), TermManager.getInstance().getUserPolicyURL());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                MyWebViewActivity.startActivity(getActivity(), TermManager.getInstance().getPrivacyPolicyURL());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 22, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xFF43C9C9), 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xFF43C9C9), 22, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv0.setMovementMethod(LinkMovementMethod.getInstance());
        tv0.setText(spannableString);
        btn0.setOnClickListener(v -> {
            removeView(chn_xieyi_popview);
            SolrarenSDKEvents.logCustomEvent("click_gx_refuse", new HashMap<String, String>(16) {
                {
                    put("type", "login");
                }
            });
        });
        btn1.setOnClickListener(v -> {
            isReadPrivacy = true;
            if (listener != null) {
                listener.onClick(null);
            }
            removeView(chn_xieyi_popview);
            SolrarenSDKEvents.logCustomEvent("click_gx_confirm", new HashMap<String, String>(16) {
                {
                    put("type", "login");
                }
            });
        });
        addView(chn_xieyi_popview);
        SolrarenSDKEvents.logCustomEvent("show_gx_tips", new HashMap<String, String>(16) {
            {
                put("type", "login");
            }
        });
    }


    /**
     * Wires the shared title bar of a page: tv0 gets the title, tv1 opens customer service, and
     * iv0 closes the page. The title also picks the analytics source. Titles outside the four
     * cases, such as the password-change or phone-change titles, open customer service without the
     * extra event.
     */
    public void showTitleView(View laout, String title, View.OnClickListener listener) {
        TextView tv1 = (TextView) laout.findViewById(R.id.chn_title_tv1);
        TextView tv0 = (TextView) laout.findViewById(R.id.chn_title_tv0);
        ImageView iv0 = (ImageView) laout.findViewById(R.id.chn_title_iv0);
        tv0.setText(title);
        tv1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv1.getPaint().setAntiAlias(true);
        tv1.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View v) {
                SolrarenSDKCustomerManager.launchCustomer(getActivity());
                switch (title) {
                    case "忘记密码":
                        SolrarenSDKEvents.logCustomEvent("click_custom", new HashMap<String, String>(16) {
                            {
                                put("from", "forget");
                            }
                        });
                        break;
                    case "账号注册":
                        SolrarenSDKEvents.logCustomEvent("click_custom", new HashMap<String, String>(16) {
                            {
                                put("from", "register");
                            }
                        });
                        break;
                    case "请输入短信验证码":
                        SolrarenSDKEvents.logCustomEvent("click_custom", new HashMap<String, String>(16) {
                            {
                                put("from", "code");
                            }
                        });
                        break;
                    case "设置密码":
                        SolrarenSDKEvents.logCustomEvent("click_custom", new HashMap<String, String>(16) {
                            {
                                put("from", "reset");
                            }
                        });
                        break;
                }
            }
        });
        // Back removes the page first, then runs the listener with a null view. Callers use that
        // listener to rebuild the page they came from.
        iv0.setOnClickListener(v -> {
            removeView(laout);
            if (listener != null) {
                listener.onClick(null);
            }
        });
    }

    /**
     * Views of recently built login pages, exposed for other code. The button and the kefu text
     * come only from the SMS page; the linear and include views come from whichever login page was
     * built last. onDestroyed nulls three of the four.
     */
    public Button loginPhoneAuthUI_button0;
    public LinearLayout loginPhoneAuthUI_linear0;
    public View loginPhoneAuthUI_include0;
    public TextView chn_login_phone_authcode_tv_kefu;

    /**
     * One layout in two modes. With isBind false, it offers WeChat, guest-device and TapTap login;
     * each row shows only if otherLogin names it (case-insensitively), and each is gated by
     * consent. With isBind true, the input area is hidden, the middle row becomes mobile binding,
     * and each row shows bound or unbound state. In both modes the close button removes the page
     * and runs listener.
     */
    public void showLoginOtherUI(View.OnClickListener listener, boolean isBind) {
        final View chn_login_other = View.inflate(getActivity(), R.layout.chn_login_other, null);
        ImageView closeImg = chn_login_other.findViewById(R.id.iv0);
        View inputView = chn_login_other.findViewById(R.id.in0);
        ImageView xieyi_imageview1 = (ImageView) chn_login_other.findViewById(R.id.xieyi_imageview1);
        LinearLayout linear0 = (LinearLayout) chn_login_other.findViewById(R.id.linear0);
        LinearLayout linear1 = (LinearLayout) chn_login_other.findViewById(R.id.linear1);
        LinearLayout linear3 = (LinearLayout) chn_login_other.findViewById(R.id.linear3);
        ImageView clo_iv1 = (ImageView) chn_login_other.findViewById(R.id.clo_iv1);
        TextView tv0 = (TextView) chn_login_other.findViewById(R.id.clo_tv0);
        TextView tv1 = (TextView) chn_login_other.findViewById(R.id.clo_tv1);
        TextView tv2 = (TextView) chn_login_other.findViewById(R.id.clo_tv2);
        LinearLayout change_phone_ll = (LinearLayout) chn_login_other.findViewById(R.id.layout_change_bind_phone);

        if (!isBind) {
            SolrarenSDKEvents.logCustomEvent("show_other_login", null);
            showXieYiView(chn_login_other);

            //设置显示微信、游客登录选项
            for (String method : otherLogin) {
                if (SolrarenSDKAccountType.WeChat.getName().equalsIgnoreCase(method)) {
                    linear0.setVisibility(View.VISIBLE);
                }
                if (SolrarenSDKAccountType.Device.getName().equalsIgnoreCase(method)) {
                    linear1.setVisibility(View.VISIBLE);
                }
                // The TapTap row also needs the TapTap SDK to initialise; initTapTapSDK is called
                // for each matching entry.
                if (SolrarenSDKAccountType.TapTap.getName().equalsIgnoreCase(method)) {
                    boolean isInited = TapTapNetLoginManager.getInstance().initTapTapSDK(getActivity());
                    if (isInited) {
                        linear3.setVisibility(View.VISIBLE);
                    }
                }
            }
            linear0.setOnClickListener(v -> {
                //微信登录
                SolrarenSDKEvents.logCustomEvent("click_wechat", null);
                if (!isReadPrivacy) {
                    showXieYIPopView(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            xieyi_imageview1.setImageResource(R.drawable.chn_xuanzhong);
                        }
                    });
                    return;
                }

                // WeChat login with account creation allowed. The page is removed only on success,
                // so a failed attempt can be retried from it.
                addLoadingView(getActivity());

                LoginWithWeChatRequest params = new LoginWithWeChatRequest();
                params.setCreateAccount(true);
                SolrarenSDKLoginManager.getInstance().loginWithWeChat(getActivity(), params, new SolrarenSDKCallback<SolrarenSDKLoginResult>() {
                    @Override
                    public void success(SolrarenSDKLoginResult result) {
                        removeLoadingView(getActivity());
                        removeView(chn_login_other);
                        loginSucc(result.getAccessToken(), SolrarenSDKAccountType.WeChat);
                    }

                    @Override
                    public void failure(SolrarenSDKError error) {
                        removeLoadingView(getActivity());
                    }
                });
            });
            linear1.setOnClickListener(v -> {
                //游客登录
                SolrarenSDKEvents.logCustomEvent("click_guest", null);
                if (!isReadPrivacy) {
                    showXieYIPopView(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            xieyi_imageview1.setImageResource(R.drawable.chn_xuanzhong);
                        }
                    });
                    return;
                }
                addLoadingView(getActivity());
                LoginWithDeviceRequest params = new LoginWithDeviceRequest();
                params.setCreateAccount(true);
                SolrarenSDKLoginManager.getInstance().loginWithDevice(getActivity(), params, new SolrarenSDKCallback<SolrarenSDKLoginResult>() {
                    @Override
                    public void success(SolrarenSDKLoginResult result) {
                        removeLoadingView(getActivity());
                        removeView(chn_login_other);
                        loginSucc(result.getAccessToken(), SolrarenSDKAccountType.Device);
                    }

                    @Override
                    public void failure(SolrarenSDKError error) {
                        removeLoadingView(getActivity());
                    }
                });
            });
            linear3.setOnClickListener(v -> {
                // taptap登录
                SolrarenSDKEvents.logCustomEvent("click_taptap", null);
                if (!isReadPrivacy) {
                    showXieYIPopView(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            xieyi_imageview1.setImageResource(R.drawable.chn_xuanzhong);
                        }
                    });
                    return;
                }
                addLoadingView(getActivity());

                LoginWithTapTapRequest params = new LoginWithTapTapRequest();
                params.setCreateAccount(true);
                SolrarenSDKLoginManager.getInstance().loginWithTaptap(getActivity(), params, new SolrarenSDKCallback<SolrarenSDKLoginResult>() {
                    @Override
                    public void success(SolrarenSDKLoginResult result) {
                        removeLoadingView(getActivity());
                        removeView(chn_login_other);
                        loginSucc(result.getAccessToken(), SolrarenSDKAccountType.TapTap);
                    }

                    @Override
                    public void failure(SolrarenSDKError error) {
                        removeLoadingView(getActivity());
                    }
                });
            });
        } else {
            SolrarenSDKEvents.logCustomEvent("show_bind_account", null);
            inputView.setVisibility(View.GONE);
            //设置显示微信列表
            for (String method : otherLogin) {
                if (SolrarenSDKAccountType.WeChat.getName().equalsIgnoreCase(method)) {
                    linear0.setVisibility(View.VISIBLE);
                }
                if (SolrarenSDKAccountType.Mobile.getName().equalsIgnoreCase(method)) {
                    linear1.setVisibility(View.VISIBLE);
                }
                if (SolrarenSDKAccountType.TapTap.getName().equalsIgnoreCase(method)) {
                    boolean isInited = TapTapNetLoginManager.getInstance().initTapTapSDK(getActivity());
                    if (isInited) {
                        linear3.setVisibility(View.VISIBLE);
                    }
                }
            }
            // In bind mode the middle row switches to the phone icon and offers mobile binding
            // instead of guest login.
            clo_iv1.setImageResource(R.drawable.login_shouji);
            // An unbound WeChat row gets a bind action. After success the row is relabelled and
            // disabled, so it cannot bind twice. An already bound row gets no click action here.
            if (BaseView.getLinkAccount(SolrarenSDKAccountType.WeChat) == null) {
                tv0.setText("绑定微信");
                linear0.setOnClickListener(v -> {
                    //绑定微信
                    SolrarenSDKEvents.logCustomEvent("click_bind_wx", null);
                    addLoadingView(getActivity());
                    SolrarenSDKLoginManager.getInstance().linkWeChat(getActivity(), new SolrarenSDKCallback<LinkResult>() {
                        @Override
                        public void success(LinkResult result) {
                            if (baseView.uiListener != null) {
                                baseView.uiListener.onCallBack(UIListener.CallBackType.LinkSuccessful, "WECHAT");
                            }
                            showToastViewWithView("绑定成功");
                            tv0.setText("已绑定微信");
                            linear0.setEnabled(false);
                            removeLoadingView(getActivity());
                        }

                        @Override
                        public void failure(SolrarenSDKError error) {
                            removeLoadingView(getActivity());
                        }
                    });
                });
            } else {
                tv0.setText("已绑定微信");
            }

            // Mobile binding leaves this page for showResetPasswordUI in bind mode. When a phone
            // is already linked, the row shows it masked, and the change-number entry appears only
            // when the online flag enables it.
            if (BaseView.getLinkAccount(SolrarenSDKAccountType.Mobile) == null) {
                tv1.setText("绑定手机号");
                linear1.setOnClickListener(v -> {
                    //绑定手机
                    SolrarenSDKEvents.logCustomEvent("click_bind_phone", null);
                    removeView(chn_login_other);
                    showResetPasswordUI("手机号绑定", "");
                });
            } else {
                SolrarenSDKThirdPartyAccount account = BaseView.getLinkAccount(SolrarenSDKAccountType.Mobile);
                String phone = account.getId();
                tv1.setText("已绑定手机号码" + phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4));
                if (isEnableChangeBindPhone()) {
                    change_phone_ll.setVisibility(View.VISIBLE);
                }
                change_phone_ll.setOnClickListener(new OnThrottleClickListener() {
                    @Override
                    protected void onThrottleClick(View v) {
                        removeView(chn_login_other);
                        showChangeBindPhoneUI();
                    }
                });
            }

            // TapTap binding mirrors WeChat binding: success reports LinkSuccessful with the type
            // name, relabels the row and disables it.
            if (BaseView.getLinkAccount(SolrarenSDKAccountType.TapTap) == null) {
                tv2.setText("绑定TapTap");
                linear3.setOnClickListener(v -> {
                    //绑定taptap
                    SolrarenSDKEvents.logCustomEvent("click_bind_taptap", null);
                    addLoadingView(getActivity());
                    SolrarenSDKLoginManager.getInstance().linkTapTap(getActivity(), new SolrarenSDKCallback<LinkResult>() {
                        @Override
                        public void success(LinkResult result) {
                            if (baseView.uiListener != null) {
                                baseView.uiListener.onCallBack(UIListener.CallBackType.LinkSuccessful, "TAPTAP");
                            }
                            showToastViewWithView("绑定成功");
                            tv2.setText("已绑定TapTap");
                            linear3.setEnabled(false);
                            removeLoadingView(getActivity());
                        }

                        @Override
                        public void failure(SolrarenSDKError error) {
                            removeLoadingView(getActivity());
                        }
                    });
                });
            } else {
                tv2.setText("已绑定TapTap");
            }
        }
        closeImg.setOnClickListener(v -> {
            removeView(chn_login_other);
            if (listener != null) {
                listener.onClick(null);
            }
        });
        addView(chn_login_other);
    }

    /**
     * Wires the agreement row of any page that includes it and resets isReadPrivacy to false, so
     * each newly built page starts unticked. The checkbox image is chosen from the flag before the
     * flag flips, which keeps image and flag in step.
     */
    public void showXieYiView(View chn_login_phone_authcode) {
        isReadPrivacy = false;
        ImageView xieyi_imageview1 = (ImageView) chn_login_phone_authcode.findViewById(R.id.xieyi_imageview1);
        TextView xieyi_textView1 = (TextView) chn_login_phone_authcode.findViewById(R.id.xieyi_textView1);
        TextView xieyi_textView2 = (TextView) chn_login_phone_authcode.findViewById(R.id.xieyi_textView2);
        xieyi_imageview1.setOnClickListener(v -> {
            if (isReadPrivacy) {
                xieyi_imageview1.setImageResource(R.drawable.chn_weixuanzhong);
            } else {
                xieyi_imageview1.setImageResource(R.drawable.chn_xuanzhong);
            }
            isReadPrivacy = !isReadPrivacy;
        });

        xieyi_textView1.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View v) {
                MyWebViewActivity.startActivity(getActivity(), TermManager.getInstance().getUserPolicyURL());
            }
        });
        xieyi_textView2.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View v) {
                MyWebViewActivity.startActivity(getActivity(), TermManager.getInstance().getPrivacyPolicyURL());
            }
        });
    }

    //快捷登录界面
    public void showOneKeyLogin(final String from) {
        // Configures the one-key phone login through static MobileUIConfig fields, then starts
        // loginWithMobile. These are global statics, so every call overwrites the previous
        // settings.
        MobileUIConfig.customUI = true;
        MobileUIConfig.NavReturnHidden = true;
        MobileUIConfig.SloganTextColor = 0xFFB0B0B0;
        MobileUIConfig.SloganOffsetY = 140;
        MobileUIConfig.NumberSizeDp = 24;
        MobileUIConfig.NumFieldOffsetY = 110;
        MobileUIConfig.LogBtnTextSizeDp = 15;
        MobileUIConfig.LogBtnHeight = 45;
        MobileUIConfig.LogBtnWidth = 285;
        MobileUIConfig.LogBtnOffsetY = 170;
        MobileUIConfig.PrivacyOffsetY = 230;
        MobileUIConfig.UncheckedImgPath = "chn_weixuanzhong";
        MobileUIConfig.CheckedImgPath = "chn_xuanzhong";
        MobileUIConfig.AppPrivacyColorFir = 0xFFB0B0B0;
        MobileUIConfig.PrivacyBefore = "我已详细阅读并同意";
        MobileUIConfig.PrivacyTextSize = 12;
        MobileUIConfig.AppPrivacyOneFir = "《用户协议》";
        MobileUIConfig.AppPrivacyOneSec = TermManager.getInstance().getUserPolicyURL();
        MobileUIConfig.AppPrivacyTwoFir = "《隐私政策》";
        MobileUIConfig.AppPrivacyTwoSec = TermManager.getInstance().getPrivacyPolicyURL();
        MobileUIConfig.setPrivacyState = false;
        MobileUIConfig.PrivacyMargin = 10;
        MobileUIConfig.DialogWidth = 300;
        MobileUIConfig.DialogHeight = 366;
        MobileUIConfig.NavTextColor = 0xFF43C9C9;
        MobileUIConfig.setWebNavColor = 0xff000000;
        MobileUIConfig.setWebNavTextColor = 0xffffffff;
        MobileUIConfig.NumberColor = 0xFF242424;
        MobileUIConfig.LogBtnTextColor = 0xffffffff;
        MobileUIConfig.LogBtnBackgroundPath = "chn_blue";
        MobileUIConfig.AppPrivacyColorSec = 0xFF43C9C9;
        MobileUIConfig.LogBtnText = "本机号码一键登录";
        MobileUIConfig.isHiddenNav = true;
        MobileUIConfig.dialogBgPath = "uicore_popup_bg_shape_white_10";

        MobileUIConfig.AuthRegisterXmlConfig = R.layout.chn_onekey_view;

        // Cleared first so that listeners registered by an earlier call do not remain alongside
        // the new ones.
        MobileUIConfig.AuthRegisterXmlConfigMap.clear();
        // Listeners keyed by view id in the custom layout. Each XmlConfigListener branches on
        // whether it is handed a view. For tv0, the null branch logs an other-login event and
        // opens the SMS-code page.
        MobileUIConfig.AuthRegisterXmlConfigMap.put(R.id.tv0, new HashMap<String, MobileUIConfig.XmlConfigListener>() {
            {
                put("close", new MobileUIConfig.XmlConfigListener() {
                    @Override
                    public void onSuccess(View view) {
                        if (view == null) {
                            SolrarenSDKEvents.logCustomEvent("click_other_login", new HashMap<String, String>(16) {
                                {
                                    put("type", "MOBILE_ONE_KEY");
                                }
                            });
                            showLoginPhoneAuthUI();
                        }
                    }
                });
            }
        });
        // For the banner icon, the null branch opens the TapTap page; with a view, the icon is
        // shown only when taptapEnable holds.
        MobileUIConfig.AuthRegisterXmlConfigMap.put(R.id.chn_banner_imageView0, new HashMap<String, MobileUIConfig.XmlConfigListener>() {
            {
                put("close", new MobileUIConfig.XmlConfigListener() {
                    @Override
                    public void onSuccess(View view) {
                        if (view == null) {
                            showTapTapLoginUI();
                        } else {
                            ((ImageView) view).setVisibility(taptapEnable() ? View.VISIBLE : View.GONE);
                        }
                    }
                });
            }
        });

        // For the banner text, only the null branch acts: it opens customer service and logs the
        // source.
        MobileUIConfig.AuthRegisterXmlConfigMap.put(R.id.chn_banner_textView0, new HashMap<String, MobileUIConfig.XmlConfigListener>() {
            {
                put("", new MobileUIConfig.XmlConfigListener() {
                    @Override
                    public void onSuccess(View view) {
                        if (view == null) {
                            SolrarenSDKCustomerManager.launchCustomer(getActivity());

                            SolrarenSDKEvents.logCustomEvent("click_custom", new HashMap<String, String>(16) {
                                {
                                    put("from", "mobileatauth");
                                }
                            });
                        }
                    }
                });
            }
        });

        // For the URL image, only the non-null branch acts: it loads backgroundImage, or the
        // built-in fallback when that is blank, matching showBannerView.
        MobileUIConfig.AuthRegisterXmlConfigMap.put(R.id.chn_banner_urlImageView, new HashMap<String, MobileUIConfig.XmlConfigListener>() {
            {
                put("", new MobileUIConfig.XmlConfigListener() {
                    @Override
                    public void onSuccess(View view) {
                        if (view != null) {
                            UrlImageView chn_banner_urlImageView = ((UrlImageView) view);
                            if (!StringUtil.isBlank(backgroundImage)) {
                                chn_banner_urlImageView.setImageURL(backgroundImage);
                            } else {
                                chn_banner_urlImageView.setImageURL("https://banner.example/image/chn_banner.webp");
                            }
                        }
                    }
                });
            }
        });

        // The request is built with setCreateAccount(true) and a user-verify flag from
        // ActiveCodeManager, which getOnlineParams initialised. Results go to OneKeyLoginCallback
        // together with the from tag.
        addLoadingView(getActivity());
        LoginWithMobileRequest params = new LoginWithMobileRequest(null, null, false, true);
        params.setCreateAccount(true);
        params.setUserVerify(ActiveCodeManager.getInstance().isNeedUserVerify());
        SolrarenSDKLoginManager.getInstance().loginWithMobile(getActivity(), params, new OneKeyLoginCallback(this, from));
        SolrarenSDKEvents.logCustomEvent("show_mobileOneKey_login", null);
    }

    /**
     * Fills the banner shared by several pages. The URL image uses backgroundImage or the built-in
     * fallback, and from picks the back and customer-service actions. From the account page, back
     * returns to the SMS page. From the SMS page, back returns to one-key login. From the account
     * center, back just closes. Any other from value leaves both actions unset.
     */
    public void showBannerView(final View layout, @Nullable String from) {
        TextView chn_banner_textView0 = (TextView) layout.findViewById(R.id.chn_banner_textView0);
        ImageView chn_banner_imageView0 = (ImageView) layout.findViewById(R.id.chn_banner_imageView0);
        UrlImageView chn_banner_urlImageView = (UrlImageView) layout.findViewById(R.id.chn_banner_urlImageView);

        if (!StringUtil.isBlank(backgroundImage)) {
            chn_banner_urlImageView.setImageURL(backgroundImage);
        } else {
            chn_banner_urlImageView.setImageURL("https://banner.example/image/chn_banner.webp");
        }

        chn_banner_textView0.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        chn_banner_textView0.getPaint().setAntiAlias(true);
        switch (from) {
            case "chn_login_zhangmi":
                chn_banner_imageView0.setImageResource(R.drawable.chn_back);
                chn_banner_imageView0.setOnClickListener(v -> {
                    removeView(layout);
                    showLoginPhoneAuthUI();
                });

                chn_banner_textView0.setOnClickListener(v -> {
                    SolrarenSDKCustomerManager.launchCustomer(getActivity());

                    SolrarenSDKEvents.logCustomEvent("click_custom", new HashMap<String, String>(16) {
                        {
                            put("from", "account");
                        }
                    });
                });
                break;
            case "chn_login_phone_authcode":

                chn_banner_imageView0.setImageResource(R.drawable.chn_back);
                chn_banner_imageView0.setOnClickListener(v -> {
                    removeView(layout);
                    showOneKeyLogin("taptap");
                });

                chn_banner_textView0.setOnClickListener(v -> {
                    SolrarenSDKCustomerManager.launchCustomer(getActivity());

                    SolrarenSDKEvents.logCustomEvent("click_custom", new HashMap<String, String>(16) {
                        {
                            put("from", "mobile");
                        }
                    });
                });

                break;
            case "chn_account_center":
                chn_banner_imageView0.setOnClickListener(v -> {
                    removeView(layout);
                    SolrarenSDKEvents.logCustomEvent("close_center", null);
                });

                chn_banner_textView0.setOnClickListener(v -> {
                    SolrarenSDKCustomerManager.launchCustomer(getActivity());
                    SolrarenSDKEvents.logCustomEvent("click_custom", new HashMap<String, String>(16) {
                        {
                            put("from", "center");
                        }
                    });
                });
                break;
        }
    }

    /**
     * True only when the TapTap SDK initialises, otherLogin contains the exact TapTap type name,
     * and the app is on a TapTap channel. The name match is case-sensitive, unlike the
     * case-insensitive match in showLoginOtherUI. initTapTapSDK is called every time this is
     * asked.
     */
    public boolean taptapEnable() {
        boolean isInited = TapTapNetLoginManager.getInstance().initTapTapSDK(getActivity());
        return isInited && otherLogin.contains(SolrarenSDKAccountType.TapTap.getName()) && AppUtils.isTapTapChannel(getActivity());
    }

    //重设密码/注册/忘记密码
    public void showResetPasswordUI(final String title, final String phoneNum) {
        // Shared page for four modes chosen by title: set or change password, register, forgot
        // password and phone binding. phoneNum is non-empty only for set or change password. In
        // that case it is shown masked and is the number submitted, so the masked text in et0 is
        // never parsed.
        View chn_resetpassword = View.inflate(getActivity(), R.layout.chn_resetpassword, null);
        EditText et0 = (EditText) chn_resetpassword.findViewById(R.id.et0);
        EditText et1 = (EditText) chn_resetpassword.findViewById(R.id.et1);
        EditText et2 = (EditText) chn_resetpassword.findViewById(R.id.et2);
        EditText et3 = (EditText) chn_resetpassword.findViewById(R.id.et3);
        Button btn1 = chn_resetpassword.findViewById(R.id.btn1);
        Button btn0 = (Button) chn_resetpassword.findViewById(R.id.btn0);
        ImageView iv4 = (ImageView) chn_resetpassword.findViewById(R.id.iv4);
        ImageView iv5 = (ImageView) chn_resetpassword.findViewById(R.id.iv5);
        View in1 = (View) chn_resetpassword.findViewById(R.id.in1);
        View rl2 = (View) chn_resetpassword.findViewById(R.id.rl2);
        View rl3 = (View) chn_resetpassword.findViewById(R.id.rl3);
        View tv16 = (View) chn_resetpassword.findViewById(R.id.textView16);
        ImageView xieyi_imageview1 = (ImageView) chn_resetpassword.findViewById(R.id.xieyi_imageview1);
        // Back destinations: set or change password returns to the account center. Binding returns
        // to the bind list, whose close leads to the account center. Register and forgot password
        // return to the account login page.
        showTitleView(chn_resetpassword, title, v -> {
            if ("修改密码".equals(title) || "设置密码".equals(title)) {
                showAccountCenterUI();
            } else {
                if ("手机号绑定".equals(title)) {
                    showLoginOtherUI(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showAccountCenterUI();
                        }
                    }, true);
                } else {
                    showLoginZhangMiUI();
                }
            }

        });

        et2.setTransformationMethod(PasswordTransformationMethod.getInstance());
        et3.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Each password field has its own one-element flag, so each eye icon toggles only its own
        // field.
        final boolean[] bbb = {false};
        iv4.setOnClickListener(v -> {
            bbb[0] = !bbb[0];
            if (bbb[0]) {
                iv4.setImageResource(R.drawable.icon_eye);
                ViewUtil.setCursorPosition(et2, HideReturnsTransformationMethod.getInstance());
            } else {
                iv4.setImageResource(R.drawable.v2_icon_close);
                ViewUtil.setCursorPosition(et2, PasswordTransformationMethod.getInstance());
            }

        });
        final boolean[] ddd = {false};
        iv5.setOnClickListener(v -> {
            ddd[0] = !ddd[0];
            if (ddd[0]) {
                iv5.setImageResource(R.drawable.icon_eye);
                ViewUtil.setCursorPosition(et3, HideReturnsTransformationMethod.getInstance());
            } else {
                iv5.setImageResource(R.drawable.v2_icon_close);
                ViewUtil.setCursorPosition(et3, PasswordTransformationMethod.getInstance());
            }
        });
        // Code sending goes through sendResetAuthCode, which resolves the number from phoneNum or
        // et0 by the same rule as submit.
        btn1.setOnClickListener(v -> sendResetAuthCode(title, phoneNum, et0, btn1, v));
        // Submit validates in order: phone (phoneNum or et0), a non-empty code, then, outside
        // binding, both passwords present, the 6-to-16 rule and equality. Example: password Abc123
        // with confirmation Abc124 passes the rule but stops at the mismatch toast.
        btn0.setOnClickListener(v -> {
            if ("设置密码".equals(title) || "修改密码".equals(title)) {
                SolrarenSDKEvents.logCustomEvent("click_reset_confirm", null);
            } else {
                if ("账号注册".equals(title)) {
                    SolrarenSDKEvents.logCustomEvent("click_register_confirm", null);
                } else {
                    if ("忘记密码".equals(title)) {
                        SolrarenSDKEvents.logCustomEvent("click_password_confirm", null);
                    } else {
                        if ("手机号绑定".equals(title)) {
                            SolrarenSDKEvents.logCustomEvent("click_bind_phone_confirm", null);
                        }
                    }
                }
            }

            String phone = phoneNum;
            if (StringUtil.isBlank(phone)) {
                phone = et0.getText().toString().trim();
            }
            if (!Pattern.matches("^1(3[0-9]|4[0,1,4-9]|5[0-3,5-9]|6[2,5,6,7]|7[0-8]|8[0-9]|9[0-3,5-9])\\d{8}$", phone)) {
                showToastViewWithView("请输入正确的手机号");
                return;
            }

            String authCode = et1.getText().toString().trim();
            String pass = et2.getText().toString().trim();
            String confimPass = et3.getText().toString().trim();

            if (StringUtil.isBlank(authCode)) {
                showToastViewWithView(getActivity().getString(R.string.uicore_authcode_isblank));
                return;
            }

            if (!"手机号绑定".equals(title)) {
                if (StringUtil.isBlank(pass) || StringUtil.isBlank(confimPass)) {
                    showToastViewWithView(getActivity().getString(R.string.uicore_pwd_isblank));
                    return;
                }

                if (!pass.matches("^(?![0-9]+$)(?![a-z]+$)(?![A-Z]+$)(?!([^(0-9a-zA-Z)])+$).{6,16}$")) {
                    showToastViewWithView(getActivity().getString(R.string.uicore_reg_pass));
                    return;
                }
                if (!pass.equals(confimPass)) {
                    showToastViewWithView(getActivity().getString(R.string.uicore_pwd_different));
                    return;
                }
            }

            //绑定号码
            if ("手机号绑定".equals(title)) {
                // Binding sends only the phone and the code. On success it reports LinkSuccessful
                // with MOBILE and returns to the bind list.
                addLoadingView(getActivity());
                LinkWithMobileRequest params = new LinkWithMobileRequest(phone, authCode);
                SolrarenSDKLoginManager.getInstance().linkMobile(getActivity(), params, new SolrarenSDKCallback<LinkResult>() {
                            @Override
                            public void success(LinkResult result) {
                                if (baseView.uiListener != null) {
                                    baseView.uiListener.onCallBack(UIListener.CallBackType.LinkSuccessful, "MOBILE");
                                }
                                showToastViewWithView("绑定成功");
                                removeLoadingView(getActivity());
                                removeView(chn_resetpassword);
                                showLoginOtherUI(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        showAccountCenterUI();
                                    }
                                }, true);
                            }

                            @Override
                            public void failure(SolrarenSDKError error) {
                                removeLoadingView(getActivity());
                            }
                        }
                );
            } else {
                //注册/找回密码
                if (!"账号注册".equals(title)) {
                    // Set, change and forgot password all go through resetPasswordWithMobile.
                    // Afterwards, forgot password returns to the account login page, and the
                    // others reload the center through showAccountCenter, which refetches linked
                    // accounts.
                    addLoadingView(getActivity());
                    SolrarenSDKLoginManager.getInstance().resetPasswordWithMobile(getActivity(), phone, authCode, pass, new SolrarenSDKCallback<String>() {
                                @Override
                                public void success(String s) {
                                    removeLoadingView(getActivity());
                                    showToastViewWithView(getActivity().getString(R.string.uicore_Reset_password_successfully_please_log_in_again));
                                    removeView(chn_resetpassword);
                                    if ("忘记密码".equals(title)) {
                                        showLoginZhangMiUI();
                                    }else {
                                        showAccountCenter();
                                    }
                                }

                                @Override
                                public void failure(SolrarenSDKError error) {
                                    removeLoadingView(getActivity());
                                }
                            }
                    );
                } else {
                    // Registration checks consent only here, after all the field checks. It then
                    // logs in by phone with the code, the password and setUserVerify(true).
                    // UserVerifyLoginCallback handles the outcome, so this page is not removed
                    // here.
                    if (!isReadPrivacy) {
                        showXieYIPopView(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                xieyi_imageview1.setImageResource(R.drawable.chn_xuanzhong);
                            }
                        });
                        return;
                    }
                    addLoadingView(getActivity());
                    LoginWithMobileRequest params = new LoginWithMobileRequest(phone, authCode, pass, false);
                    params.setUserVerify(true);
                    SolrarenSDKLoginManager.getInstance().loginWithMobile(getActivity(), params, new UserVerifyLoginCallback(this, phone, pass, chn_resetpassword));
                }
            }
        });

        // Mode-specific setup runs after the listeners. Set or change password hides in1 and locks
        // et0 with the masked number. Register shows in1 and the agreement row via showXieYiView.
        // Forgot password hides in1. Binding also hides the two password rows and tv16.
        if ("修改密码".equals(title) || "设置密码".equals(title)) {
            SolrarenSDKEvents.logCustomEvent("show_reset_password", null);
            btn0.setText("确认");
            in1.setVisibility(View.GONE);
            et0.setText(phoneNum.substring(0, 3) + "****" + phoneNum.substring(phoneNum.length() - 4));
            et0.setFocusable(false);
            et0.setFocusableInTouchMode(false);
        } else {
            if ("账号注册".equals(title)) {
                SolrarenSDKEvents.logCustomEvent("show_register", null);
                btn0.setText("注册");
                in1.setVisibility(View.VISIBLE);
                showXieYiView(chn_resetpassword);
            } else {
                if ("忘记密码".equals(title)) {
                    SolrarenSDKEvents.logCustomEvent("show_forget_password", null);
                    btn0.setText("确认");
                    in1.setVisibility(View.GONE);
                } else {
                    if ("手机号绑定".equals(title)) {
                        SolrarenSDKEvents.logCustomEvent("show_bind_phone", null);
                        btn0.setText("绑定");
                        in1.setVisibility(View.GONE);
                        rl2.setVisibility(View.GONE);
                        rl3.setVisibility(View.GONE);
                        tv16.setVisibility(View.GONE);
                    }
                }
            }
        }
        addView(chn_resetpassword);
    }

    /**
     * Phone change-binding page. The old number comes from the current token's linked mobile
     * account. It is shown as the first three characters plus everything from index 7, e.g.
     * 138****5678 for 13812345678, and it is the number the old code is sent to.
     */
    public void showChangeBindPhoneUI() {
        SolrarenSDKAccessToken token = SolrarenSDKAccessToken.currentAccessToken();
        SolrarenSDKThirdPartyAccount oldPhone = token.getLinkedAccount().getAccountWithType(SolrarenSDKAccountType.Mobile);
        String resultOldPhone = "";
        if (oldPhone != null) {
            resultOldPhone = oldPhone.getId();
        }
        View viewChangeBindPhone = View.inflate(getActivity(), R.layout.chn_change_bind_phone, null);

        EditText editOldPhone = viewChangeBindPhone.findViewById(R.id.edit_old_phone);
        EditText editOldVerifyCode = viewChangeBindPhone.findViewById(R.id.edit_old_verify_code);
        EditText editIdCard = viewChangeBindPhone.findViewById(R.id.edit_id_card);
        EditText editNewPhone = viewChangeBindPhone.findViewById(R.id.edit_new_phone);
        EditText editNewVerifyCode = viewChangeBindPhone.findViewById(R.id.edit_new_verify_code);
        Button btnOldCode = viewChangeBindPhone.findViewById(R.id.btn_send_old_code);
        Button btnNewCode = viewChangeBindPhone.findViewById(R.id.btn_send_new_code);
        Button btnChangeNow = viewChangeBindPhone.findViewById(R.id.btn_change_bind_now);

        editOldPhone.setEnabled(false);
        editOldPhone.setText(resultOldPhone.substring(0, 3) + "****" + resultOldPhone.substring(7));
        String finalResultOldPhone = resultOldPhone;
        showTitleView(viewChangeBindPhone, "手机换绑", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoginOtherUI(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showAccountCenterUI();
                    }
                }, true);
            }
        });

        // Sends a code to the stored old number. Success starts a countdown on this button only.
        btnOldCode.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View v) {
                //获取旧手机验证码
                SolrarenSDKLoginManager.getInstance().fetchMobileAuthCode(getActivity(), finalResultOldPhone, new SolrarenSDKCallback<String>() {
                    @Override
                    public void success(String s) {
                        removeLoadingView(getActivity());
                        showToastViewWithView(getActivity().getString(R.string.uicore_authcode_send_succ));
                        ViewUtil.countTimer(getActivity(), btnOldCode, "重新发送", 0x7FBC8967, 0xFFBC8967, 60).start();
                    }

                    @Override
                    public void failure(SolrarenSDKError e) {
                        removeLoadingView(getActivity());
                    }
                });
            }
        });

        // The new number must be present, match the phone pattern and differ from the old number
        // before a code is sent.
        btnNewCode.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View v) {
                //获取新手机验证码
                String newPhone = editNewPhone.getText().toString().trim();
                if (TextUtils.isEmpty(newPhone)) {
                    showToastViewWithView("请输入新手机号");
                    return;
                }
                if (!Pattern.matches("^1(3[0-9]|4[0,1,4-9]|5[0-3,5-9]|6[2,5,6,7]|7[0-8]|8[0-9]|9[0-3,5-9])\\d{8}$", newPhone)) {
                    showToastViewWithView("请输入正确的手机号");
                    return;
                }


                if (finalResultOldPhone.equals(newPhone)) {
                    showToastViewWithView("新旧手机号不能相同");
                    return;
                }
                SolrarenSDKLoginManager.getInstance().fetchMobileAuthCode(getActivity(), newPhone, new SolrarenSDKCallback<String>() {
                    @Override
                    public void success(String s) {
                        removeLoadingView(getActivity());
                        showToastViewWithView(getActivity().getString(R.string.uicore_authcode_send_succ));
                        ViewUtil.countTimer(getActivity(), btnNewCode, "重新发送", 0x7FBC8967, 0xFFBC8967, 60).start();
                    }

                    @Override
                    public void failure(SolrarenSDKError e) {
                        removeLoadingView(getActivity());
                    }
                });
            }
        });

        //执行换绑命令
        btnChangeNow.setOnClickListener(new OnThrottleClickListener() {
            // The checks run in this order: new number present, valid and different from the old
            // one; both codes present; ID number present and valid. Only then is the change
            // request sent, under a loading view.
            @Override
            protected void onThrottleClick(View v) {
                String oldVerifyCode = editOldVerifyCode.getText().toString().trim();
                String idCard = editIdCard.getText().toString().trim();
                String newPhone = editNewPhone.getText().toString().trim();
                String newVerifyCode = editNewVerifyCode.getText().toString().trim();
                if (TextUtils.isEmpty(newPhone)) {
                    showToastViewWithView("请输入新手机号");
                    return;
                }
                if (!Pattern.matches("^1(3[0-9]|4[0,1,4-9]|5[0-3,5-9]|6[2,5,6,7]|7[0-8]|8[0-9]|9[0-3,5-9])\\d{8}$", newPhone)) {
                    showToastViewWithView("请输入正确的手机号");
                    return;
                }

                if (finalResultOldPhone.equals(newPhone)) {
                    showToastViewWithView("新旧手机号不能相同");
                    return;
                }

                if (TextUtils.isEmpty(oldVerifyCode) || TextUtils.isEmpty(newVerifyCode)) {
                    showToastViewWithView("请输入验证码");
                    return;
                }
                if (TextUtils.isEmpty(idCard)) {
                    showToastViewWithView("请输入身份证号");
                    return;
                }
                // The ID pattern takes 18 characters: a nonzero digit plus five digits; a year
                // starting with 18, 19, 20, or 3 and a digit; two more year digits; a month from
                // 01 to 12; a day; three digits; and a final digit or X. The input is uppercased
                // before matching.
                if (!idCard.toUpperCase().matches("^[1-9]\\d{5}(18|19|20|(3\\d))\\d{2}((0[1-9])|(1[0-2]))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$")) {
                    baseView.showToastViewWithView("请输入正确的身份证号");
                    return;
                }

                addLoadingView(getActivity());
                SolrarenSDKLoginManager.getInstance().changeBindPhone(new ChangeBindPhoneInfo(getActivity(), oldVerifyCode, newVerifyCode, finalResultOldPhone, newPhone, idCard), new SolrarenCoreCallback<String>() {
                    @Override
                    public void failure(SolrarenCoreError solrarenCoreError) {
                        // A failure always removes the loading view and, for a non-null error,
                        // logs sdk_change_link_failed with the domain code and message. Only
                        // errors in the server domain show their message to the user; a null error
                        // shows a network toast.
                        removeLoadingView(getActivity());
                        if (solrarenCoreError != null) {
                            Map map = new HashMap<>();
                            map.put("account_type", "MOBILE");
                            map.put("errorCode", solrarenCoreError.getDomainCode());
                            map.put("errorMsg", solrarenCoreError.getDomainMessage());
                            SolrarenSDKEvents.logCustomEvent("sdk_change_link_failed", map);
                            if (solrarenCoreError.getErrorDomain().equals("SolrarenErrorDomainServer")) {
                                showToastViewWithView(solrarenCoreError.getDomainMessage());
                            }
                        } else {
                            showToastViewWithView("换绑失败，请检查网络");
                        }

                    }

                    @Override
                    public void success(String s) {
                        // Success logs the change, closes the page, then clears the login info and
                        // reports Logout, so the user must log in again after changing the number.
                        Map map = new HashMap<>();
                        map.put("account_type", "MOBILE");
                        SolrarenSDKEvents.logCustomEvent("sdk_change_link_succ", map);

                        removeLoadingView(getActivity());
                        removeView(viewChangeBindPhone);
                        showToastViewWithView("换绑成功");

                        SolrarenSDKLoginManager.getInstance().clearLoginInfo(getActivity());
                        if (baseView.uiListener != null) {
                            baseView.uiListener.onCallBack(UIListener.CallBackType.Logout, "");
                        }
                    }
                });
            }
        });

        addView(viewChangeBindPhone);
    }

    /**
     * Logs a code request tagged with the page mode, then sends to phoneNum or, when that is
     * blank, the typed number. An invalid number stops with a toast before any request is made.
     * Success starts a countdown on the pressed button.
     */
    private void sendResetAuthCode(String title, String phoneNum, EditText editText, Button btn, View view) {
        if ("修改密码".equals(title) || "设置密码".equals(title)) {
            SolrarenSDKEvents.logCustomEvent("click_got_code", new HashMap<String, String>(16) {
                {
                    put("type", "phone");
                    put("from", "resetpassword");
                }
            });

        } else {
            if ("账号注册".equals(title)) {
                SolrarenSDKEvents.logCustomEvent("click_got_code", new HashMap<String, String>(16) {
                    {
                        put("type", "phone");
                        put("from", "register");
                    }
                });
            } else {
                if ("忘记密码".equals(title)) {
                    SolrarenSDKEvents.logCustomEvent("click_got_code", new HashMap<String, String>(16) {
                        {
                            put("type", "phone");
                            put("from", "forgetpassword");
                        }
                    });
                } else {
                    if ("手机号绑定".equals(title)) {
                        SolrarenSDKEvents.logCustomEvent("click_got_code", new HashMap<String, String>(16) {
                            {
                                put("type", "phone");
                                put("from", "bind_phone");
                            }
                        });
                    }
                }
            }
        }

        String phone = phoneNum;
        if (StringUtil.isBlank(phone)) {
            phone = editText.getText().toString().trim();
        }
        if (!Pattern.matches("^1(3[0-9]|4[0,1,4-9]|5[0-3,5-9]|6[2,5,6,7]|7[0-8]|8[0-9]|9[0-3,5-9])\\d{8}$", phone)) {
            showToastViewWithView("请输入正确的手机号");
            return;
        }
        addLoadingView(getActivity());
        SolrarenSDKLoginManager.getInstance().fetchMobileAuthCode(getActivity(), phone, new SolrarenSDKCallback<String>() {
            @Override
            public void success(String s) {
                removeLoadingView(getActivity());
                showToastViewWithView(getActivity().getString(R.string.uicore_authcode_send_succ));
                ViewUtil.countTimer(getActivity(), btn, "重新发送", 0xFFD9D9D9, 0xFF43C9C9, 60).start();
            }

            @Override
            public void failure(SolrarenSDKError error) {
                removeLoadingView(getActivity());
            }
        });
    }

    //显示已经和别的号码绑定的界面
    public void showHasLinkUI() {
        // Reuses the consent popup layout as a one-button notice. The refuse button is hidden, and
        // the relabelled other button only closes the notice.
        View hasLind = View.inflate(getActivity(), R.layout.chn_xieyi_popview,
                null);
        TextView tv0 = (TextView) hasLind.findViewById(R.id.tv0);
        Button btn0 = (Button) hasLind.findViewById(R.id.btn0);
        Button btn1 = (Button) hasLind.findViewById(R.id.btn1);
        tv0.setText("该账号已有游戏存档，暂不支持绑定，请重新选择");
        btn0.setVisibility(View.GONE);
        btn1.setText("确认");
        btn1.setOnClickListener(v -> {
            removeView(hasLind);
        });
        addView(hasLind);
        SolrarenSDKEvents.logCustomEvent("show_archive_tip", null);
    }

    /**
     * Converts the SDK token and account type into the UI token. Only when a UI listener is set
     * does it show the success toast, send LoginSuccess with the token as JSON and show the uid
     * tag. Without a listener, nothing visible happens.
     */
    public void loginSucc(SolrarenSDKAccessToken accessToken, SolrarenSDKAccountType accountType) {
        SolrarenSDKUILoginAccessToken solrarenSDKUILoginAccessToke = SolrarenSDKUILoginAccessToken.sdkInfo2AccessToke(accessToken, accountType, getActivity());
        if (baseView.uiListener != null) {
            showToastViewWithView("登录成功");
            baseView.uiListener.onCallBack(UIListener.CallBackType.LoginSuccess, SolrarenSDKUILoginAccessToken.info2Json(solrarenSDKUILoginAccessToke));
           baseView.showUidTagView();
        }
    }

    // 通知销户

    public void notifyDeleteAccountSuccess() {
        // Clears the stored login info between closing the center and reporting Logout, so the
        // listener already sees a logged-out manager.
        removeView(chn_account_center);
        SolrarenSDKLoginManager.getInstance().clearLoginInfo(getActivity());
        if (baseView.uiListener != null) {
            baseView.uiListener.onCallBack(UIListener.CallBackType.Logout, "");
        }
    }

    @Override
    public void onDestroyed() {
        // Unregisters the callback added by the constructor and drops view references, so this
        // holder no longer keeps the destroyed pages.
        SolrarenSDKCustomerManager.removeCustomerUnreadMessageCallback(solrarenSDKCustomerUnreadMessageCallback);

        chn_account_center = null;
        loginPhoneAuthUI_linear0 = null;
        loginPhoneAuthUI_include0 = null;
        loginPhoneAuthUI_button0 = null;
    }
}
