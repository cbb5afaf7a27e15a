/*
 * Shows a user's home page for the uid in the toUid extra. main loads the page data, keeps the raw
 * JSON for ShowHomeDialogFragment to read through getUserObj, and hands a parsed UserBean to
 * UserHomeViewHolder, which draws and loads the rest. The back button stops the holder's voice
 * before leaving, and onDestroy cancels the request by its tag.
 */
package com.pelbelia.main.activity;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.http.CommonHttpUtil;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.main.views.UserHomeViewHolder;

/**
 * 用户主页，intent 带 toUid
 */
public class UserHomeNewActivity extends AbsActivity {

    public static final String TO_UID = "toUid";
    private String mToUid;
    private JSONObject mUserObj;//服务端返回的主页数据
    private UserHomeViewHolder mUserHomeViewHolder;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_home_new;
    }

    @Override
    protected void main() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mToUid = getIntent().getStringExtra(TO_UID);
        // Without a uid there is nothing to load, so the screen closes at once.
        if (TextUtils.isEmpty(mToUid)) {
            finish();
            return;
        }
        MainHttpUtil.getUserHome(mToUid, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // On failure only the message is shown: the holder stays null, so onBackPressed
                // skips voiceStop, and getUserObj keeps returning null.
                if (code != 0 || info.length == 0) {
                    ToastUtil.show(msg);
                    return;
                }
                mUserObj = JSON.parseObject(info[0]);
                UserBean userBean = JSON.parseObject(info[0], UserBean.class);
                mUserHomeViewHolder = new UserHomeViewHolder(mContext, (ViewGroup) findViewById(R.id.container), mToUid, userBean);
                mUserHomeViewHolder.addToParent();
                mUserHomeViewHolder.subscribeActivityLifeCycle();
                mUserHomeViewHolder.loadData();
                findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());
                // The follow button gets a listener only for other users, so on the user's own
                // page it does nothing.
                if (!mToUid.equals(CommonAppConfig.getInstance().getUid())) {
                    //关注/取消关注，结果由 FollowEvent 更新按钮
                    findViewById(R.id.btn_follow_new).setOnClickListener(v -> CommonHttpUtil.setAttention(mToUid, null));
                }
            }
        });
    }

    /**
     * Null until the request succeeds; ShowHomeDialogFragment then shows an empty dialog.
     */
    public JSONObject getUserObj() {
        return mUserObj;
    }

    @Override
    public void onBackPressed() {
        if (mUserHomeViewHolder != null) {
            mUserHomeViewHolder.voiceStop();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        MainHttpUtil.cancel(MainHttpUtil.GET_USER_HOME);
        super.onDestroy();
    }
}
