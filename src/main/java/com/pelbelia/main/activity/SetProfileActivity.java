/*
 * Profile confirmation step between login and home. forward carries the UserBean as a JSON string
 * plus the first-login flag and main type, and main shows the nickname. The continue button stores
 * the login as complete, opens the home with the carried flags, and posts LoginSuccessEvent so the
 * login screen beneath closes.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.event.LoginSuccessEvent;
import com.pelbelia.main.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 填写资料
 */
public class SetProfileActivity extends AbsActivity {

    public static void forward(Context context, UserBean userBean, boolean firstLogin, int mainType) {
        Intent intent = new Intent(context, SetProfileActivity.class);
        // Serialized so the bean travels as a plain string extra; main parses it back, and it may
        // come back null.
        intent.putExtra("UserBean", JSON.toJSONString(userBean));
        intent.putExtra("FirstLogin", firstLogin);
        intent.putExtra("MainType", mainType);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_profile;
    }

    @Override
    protected void main() {
        setTitle(getString(R.string.set_profile_title));
        UserBean userBean = JSON.parseObject(getIntent().getStringExtra("UserBean"), UserBean.class);
        if (userBean != null) {
            ((TextView) findViewById(R.id.tv_nickname)).setText(userBean.getUserNiceName());
        }
        findViewById(R.id.btn_continue).setOnClickListener(v -> {
            //资料已确认，保存登录信息
            CommonAppConfig appConfig = CommonAppConfig.getInstance();
            // Keeps the uid and token stored at login and only sets the third flag to true, the
            // value the login screen held back while this page was pending.
            appConfig.setLoginInfo(appConfig.getUid(), appConfig.getToken(), true);
            MainActivity.forward(mContext, getIntent().getBooleanExtra("FirstLogin", false), false,
                    getIntent().getIntExtra("MainType", 0));
            EventBus.getDefault().post(new LoginSuccessEvent());
            finish();
        });
    }
}
