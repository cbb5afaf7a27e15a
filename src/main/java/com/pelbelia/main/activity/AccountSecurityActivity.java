/*
 * Shows the logged-in user id on an account-security screen and sends each button tap to switching
 * account, account cancellation conditions, or logout.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.utils.ClickUtil;
import com.pelbelia.common.utils.WordUtil;
import com.pelbelia.im.utils.ImMessageUtil;
import com.pelbelia.main.R;

public class AccountSecurityActivity extends AbsActivity {

    private TextView mTvUserId;

    /**
     * Starts the screen from any Context; no extras are passed.
     */
    public static void forward(Context context) {
        context.startActivity(new Intent(context, AccountSecurityActivity.class));
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_security;
    }

    @Override
    protected void main() {
        setTitle(WordUtil.getString(R.string.setting_account_security));
        mTvUserId = findViewById(R.id.tv_user_id);
        // The uid comes from the shared app config, so it reflects whoever is logged in when the
        // screen opens.
        String uid = CommonAppConfig.getInstance().getUid();
        mTvUserId.setText(uid);
    }

    public void accountSecurityClick(View v){
        // Taps are dropped when ClickUtil.canClick returns false; ids other than the three buttons
        // do nothing.
        if (!ClickUtil.canClick()){
            return;
        }
        int id = v.getId();
        if(id == R.id.btn_switch_account){
            SwitchAccountActivity.forward(mContext);
        }else if(id == R.id.btn_cancel_account){
            CancelConditionActivity.forward(mContext);
        }else if(id == R.id.btn_logout){
            logout();
        }
    }

    private void logout() {
        // Clears stored login info and logs out the IM client before opening the phone login
        // screen; this activity is not finished here.
        CommonAppConfig.getInstance().clearLoginInfo();
        ImMessageUtil.getInstance().logoutImClient();
        LoginPhoneActivity.forward();
    }

}
