/*
 * Drives a four-box code input from one edited text. Each change redraws the boxes and highlights
 * the filled ones plus the next empty one. Once the last box holds a character, it sends a mobile
 * login with the typed code. The phone number is read from a shared one-element array only when
 * the login is sent, so a value stored there after construction is used.
 */
package com.valderia.ui.chn;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.valderia.core.utils.text.StringUtil;
import com.valderia.ui.R;
import com.valderia.ui.active_code.ActiveCodeManager;
import com.solraren.authcore.SolrarenSDKLoginManager;
import com.solraren.authcore.info.LoginWithMobileRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class AuthCodeTextWatcher implements TextWatcher {

    final TextView[] textViews;
    final TextView tv4;

    final String[] phone;

    final View authCodeView;

    final LoginAccountCenterUI ui;

    AuthCodeTextWatcher(LoginAccountCenterUI loginUI, TextView[] codeViews, TextView lastView, String[] phoneHolder, View codeView) {
        ui = loginUI;
        textViews = codeViews;
        tv4 = lastView;
        phone = phoneHolder;
        authCodeView = codeView;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Five trailing spaces keep the split list at four or more entries even for an empty text:
        // that gives five space entries, the blank first one is dropped, and four remain.
        String s = editable + "     ";
        String authCode = "";
        List<String> list = Arrays.asList(s.split(""));
        List<String> list1 = new ArrayList<>(list);
        if (StringUtil.isBlank(list1.get(0))) {
            //去除第一个空值  这里做了容错处理都计算成了第4个字符为最后一个字符
            list1.remove(0);
        }
        //根据上面篡改了字符串  在这里计算字符一定是从第一个开始
        for (int i = 0; i < 4; i++) {

            textViews[i].setText(list1.get(i));
            //这里写上未输入或者发生编辑时背景
            textViews[i].setBackground(ui.getActivity().getDrawable(R.drawable.shape_b0b0b0_w1_r10));
            // authCode joins the four box texts, so a box still holding a padding space adds a
            // space. Only the first four characters of a longer input are used.
            authCode += textViews[i].getText().toString();
        }
        //遍历至第3个字符点亮某块板和其后边的板子
        for (int i = 0; i < 3; i++) {
            //每次改变场景重置第一块板状态，因为在删除字符时不会第一次进入循环
            textViews[0].setBackground(ui.getActivity().getDrawable(R.drawable.shape_43c9c9_w1_r10));
            if (!StringUtil.isBlank(textViews[i].getText().toString())) {
                textViews[i].setBackground(ui.getActivity().getDrawable(R.drawable.shape_43c9c9_w1_r10));
                // Example: the text "12" fills boxes 0 and 1, so iterations 0 and 1 highlight
                // boxes 0, 1 and 2, which marks box 2 as the next to type.
                textViews[i + 1].setBackground(ui.getActivity().getDrawable(R.drawable.shape_43c9c9_w1_r10));
            }
        }
        //第4个字符填写后发起登录
        if (!StringUtil.isBlank(tv4.getText().toString())) {
            ui.addLoadingView(ui.getActivity());
            String finalPhone = phone[0];
            LoginWithMobileRequest loginWithMobileRequest = new LoginWithMobileRequest(finalPhone, authCode, true, false);
            loginWithMobileRequest.setCreateAccount(true);
            loginWithMobileRequest.setUserVerify(ActiveCodeManager.getInstance().isNeedUserVerify());
            SolrarenSDKLoginManager.getInstance().loginWithMobile(ui.getActivity(), loginWithMobileRequest, new AuthCodeLoginCallback(this));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }
}
