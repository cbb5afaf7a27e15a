package com.pelbelia.main.activity;

import android.content.Intent;

import com.pelbelia.common.CommonAppContext;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.main.R;

/**
 * 登录页：进入注册
 */
public class LoginPhoneActivity extends AbsActivity {

    public static void forward() {
        Intent intent = new Intent(CommonAppContext.sInstance, LoginPhoneActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        CommonAppContext.sInstance.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_phone;
    }

    @Override
    protected void main() {
        findViewById(R.id.btn_go_register).setOnClickListener(v -> RegisterActivity.forward(mContext));
    }
}
