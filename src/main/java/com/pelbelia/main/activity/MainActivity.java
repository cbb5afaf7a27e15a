package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.http.CommonHttpUtil;
import com.pelbelia.im.utils.ImMessageUtil;
import com.pelbelia.main.R;

/**
 * 首页（启动页）：未登录进入登录页；已登录获取配置，显示直播列表和各页面入口
 */
public class MainActivity extends AbsActivity {

    /**
     * 首页入口对应的页面（顺序同 R.array.main_home_entries），按类名启动
     */
    private static final String[] HOME_ENTRY_CLASSES = {
            "com.pelbelia.im.activity.InteractionMessageActivity",
            "com.pelbelia.main.activity.AccountSecurityActivity",
            "com.pelbelia.main.activity.CooperationActivity",
            "com.pelbelia.main.activity.CustomerServiceActivity",
            "com.pelbelia.main.activity.FeedbackActivity",
            "com.pelbelia.main.activity.GiftMessageActivity",
            "com.pelbelia.main.activity.NotificationSettingActivity",
            "com.pelbelia.main.activity.UserAuthActivity",
            "com.pelbelia.main.activity.AnchorRankActivity",
            "com.pelbelia.main.activity.AvatarFrameActivity",
            "com.pelbelia.main.activity.ChatBubbleActivity",
            "com.pelbelia.main.activity.GuardianActivity",
            "com.pelbelia.main.activity.TradeRecordActivity",
            "com.pelbelia.main.activity.MyLikeVideoActivity",
            "com.pelbelia.main.activity.UserHomeNewActivity",
            "com.pelbelia.main.activity.ViewHistoryActivity",
            "com.pelbelia.main.activity.BeautyPreviewActivity",
    };

    public static void forward(Context context, boolean firstLogin, boolean showInvite, int mainType) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("FirstLogin", firstLogin);
        intent.putExtra("ShowInvite", showInvite);
        intent.putExtra("MainType", mainType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void main() {
        CommonAppConfig appConfig = CommonAppConfig.getInstance();
        if (TextUtils.isEmpty(appConfig.getUid()) || TextUtils.isEmpty(appConfig.getToken())) {
            LoginPhoneActivity.forward();
            finish();
            return;
        }
        CommonHttpUtil.getConfig(config -> {
            ImMessageUtil.getInstance().loginImClient();
        });
        // issue 7 (live list): the live list goes into R.id.live_list_container.
        initEntries();
    }

    private void initEntries() {
        ViewGroup container = findViewById(R.id.home_entries);
        String[] labels = getResources().getStringArray(R.array.main_home_entries);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (int i = 0; i < labels.length; i++) {
            final String className = HOME_ENTRY_CLASSES[i];
            TextView item = (TextView) inflater.inflate(R.layout.item_main_home_entry, container, false);
            item.setText(labels[i]);
            item.setOnClickListener(v -> {
                Intent intent = new Intent();
                intent.setClassName(mContext, className);
                if (className.endsWith(".UserHomeNewActivity")) {
                    //我的主页
                    intent.putExtra("toUid", CommonAppConfig.getInstance().getUid());
                }
                startActivity(intent);
            });
            container.addView(item);
        }
    }

    @Override
    protected void onDestroy() {
        CommonHttpUtil.cancel(CommonHttpUtil.GET_CONFIG);
        super.onDestroy();
    }
}
