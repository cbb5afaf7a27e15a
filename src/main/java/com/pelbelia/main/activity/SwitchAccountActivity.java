/*
 * Shows the signed-in user's avatar and nickname, and both account items sign out. Each tap clears
 * the stored login, logs out of the IM client and opens phone login.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.utils.ClickUtil;
import com.pelbelia.common.utils.WordUtil;
import com.pelbelia.im.utils.ImMessageUtil;
import com.pelbelia.main.R;

/**
 * @describe：切换账号页面
 */
public class SwitchAccountActivity extends AbsActivity {

    private ImageView mAvatar;
    private TextView mNickname;

    public static void forward(Context context) {
        Intent intent = new Intent(context, SwitchAccountActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_switch_account;
    }

    @Override
    protected void main() {

        setTitle(WordUtil.getString(R.string.setting_switch_account));

        mAvatar = (ImageView) findViewById(R.id.avatar);
        mNickname = (TextView) findViewById(R.id.nickname);

        UserBean userBean = CommonAppConfig.getInstance().getUserBean();
        // With no stored user the avatar and nickname views keep their layout defaults.
        if (userBean != null) {
            ImgLoader.displayAvatar(mContext, userBean.getAvatar(), mAvatar);
            mNickname.setText(userBean.getUserNiceName());
        }
    }

    public void switchAccountClick(View view) {
        // Repeated taps inside ClickUtil's interval are ignored, so logout does not run twice.
        if (!ClickUtil.canClick()) {
            return;
        }
        int id = view.getId();
        // Both items take the same path: the current account and the add-account entry each log
        // out.
        if (id == R.id.item_current_account) {
            logout();
        } else if (id == R.id.item_add_account) {
            logout();
        }
    }

    private void logout() {
        // Login data is cleared before the IM logout and before the login screen opens.
        CommonAppConfig.getInstance().clearLoginInfo();
        ImMessageUtil.getInstance().logoutImClient();
        LoginPhoneActivity.forward();
    }

}
