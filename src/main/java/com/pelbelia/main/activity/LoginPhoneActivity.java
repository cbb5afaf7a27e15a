/*
 * Password login screen. main binds the fields and buttons and registers for events. login checks
 * the input and posts it, and onLoginSuccess stores uid, token and IM signature, fetches the base
 * info, then opens either the profile page or the home. The screen closes itself when a
 * LoginSuccessEvent arrives, posted by the home branch here or by SetProfileActivity, so it stays
 * beneath the profile page until that page confirms. onDestroy unregisters and cancels both
 * requests by the tags MainHttpUtil gives them.
 */
package com.pelbelia.main.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.CommonAppContext;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.event.LoginSuccessEvent;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.http.MainHttpUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录页：账号密码登录，或进入注册
 */
public class LoginPhoneActivity extends AbsActivity {

    private EditText mEditAccount;
    private EditText mEditPassword;

    public static void forward() {
        Intent intent = new Intent(CommonAppContext.sInstance, LoginPhoneActivity.class);
        // Started from the application context, so NEW_TASK is required; CLEAR_TASK drops every
        // other screen, leaving login as the only one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        CommonAppContext.sInstance.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_phone;
    }

    @Override
    protected void main() {
        mEditAccount = findViewById(R.id.edit_account);
        mEditPassword = findViewById(R.id.edit_password);
        findViewById(R.id.btn_login).setOnClickListener(v -> login());
        findViewById(R.id.btn_go_register).setOnClickListener(v -> RegisterActivity.forward(mContext));
        // Guarded because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Only emptiness is checked here, with the register screen's messages; the server judges the rest.
     */
    private void login() {
        String account = mEditAccount.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.show("请输入账号");
            mEditAccount.requestFocus();
            return;
        }
        String password = mEditPassword.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show("请输入密码");
            mEditPassword.requestFocus();
            return;
        }
        MainHttpUtil.loginByPassword(account, password, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                onLoginSuccess(code, msg, info);
            }
        });
    }

    /**
     * The same path as after a registration: store the login, fetch the base info, then the home
     * (or the profile page when the server asks for it).
     */
    private void onLoginSuccess(int code, String msg, String[] info) {
        // A nonzero code or an empty info array shows the server's message and stops, so info[0]
        // is only read when present.
        if (code != 0 || info.length == 0) {
            ToastUtil.show(msg);
            return;
        }
        JSONObject obj = JSON.parseObject(info[0]);
        // isreg 1 marks a first login and issexrecommend 1 sends the user to the profile page. The
        // third setLoginInfo argument is the inverse, so with issexrecommend 1 the login is stored
        // with false until SetProfileActivity stores it again with true.
        boolean firstLogin = obj.getIntValue("isreg") == 1;
        boolean showRecommend = obj.getIntValue("issexrecommend") == 1;
        CommonAppConfig.getInstance().setLoginInfo(obj.getString("id"), obj.getString("token"), !showRecommend);
        SpUtil.getInstance().setStringValue("txImUserSign", obj.getString("usersig"));
        // getBaseInfo stores the user before calling back and never calls back on failure, in
        // which case this screen simply stays open.
        MainHttpUtil.getBaseInfo(new CommonCallback<Object[]>() {
            @Override
            public void callback(Object[] bean) {
                if (showRecommend) {//跳转到填写资料页面
                    SetProfileActivity.forward(mContext, (UserBean) bean[0], firstLogin, 0);
                } else {
                    MainActivity.forward(mContext, firstLogin, false, 0);
                    EventBus.getDefault().post(new LoginSuccessEvent());
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(LoginSuccessEvent e) {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // These tags match the ones loginByPassword and getBaseInfo pass to HttpClient, so the
        // pending requests are cancelled with the screen.
        MainHttpUtil.cancel("loginByPassword");
        MainHttpUtil.cancel("getBaseInfo");
        super.onDestroy();
    }
}
