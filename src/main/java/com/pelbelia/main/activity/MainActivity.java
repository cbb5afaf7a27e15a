/*
 * Home screen. main first checks the stored uid and token and hands off to the login screen if
 * either is empty. Otherwise it fetches the config, logs into IM once it arrives, and builds a
 * paged live list and a column of entry buttons. The live list is a CommonRefreshView fed by
 * LiveHttpUtil.getLiveList, whose info strings are joined into one JSON array and parsed into
 * LiveBean; a tap passes the bean to CheckLivePresenter. Entry buttons pair labels from a string
 * array with class names by index and start them by name. onDestroy cancels both requests and the
 * presenter.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.custom.CommonRefreshView;
import com.pelbelia.common.http.CommonHttpUtil;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.DpUtil;
import com.pelbelia.im.utils.ImMessageUtil;
import com.pelbelia.live.bean.LiveBean;
import com.pelbelia.live.http.LiveHttpUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.adapter.MainLiveClassAdapter;
import com.pelbelia.main.presenter.CheckLivePresenter;

import java.util.Arrays;
import java.util.List;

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

    /**
     * Created only in initLiveList, so it is still null when main redirects to login, which is why
     * onDestroy checks it.
     */
    private CheckLivePresenter mCheckLivePresenter;

    public static void forward(Context context, boolean firstLogin, boolean showInvite, int mainType) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("FirstLogin", firstLogin);
        intent.putExtra("ShowInvite", showInvite);
        intent.putExtra("MainType", mainType);
        // CLEAR_TASK makes the home the only screen, so the login and profile pages behind it are
        // dropped.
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
        // Both values are needed. If either is empty, the screen goes to login and finish ends it,
        // so nothing below runs without a stored login.
        if (TextUtils.isEmpty(appConfig.getUid()) || TextUtils.isEmpty(appConfig.getToken())) {
            LoginPhoneActivity.forward();
            finish();
            return;
        }
        CommonHttpUtil.getConfig(config -> {
            // The IM login runs inside the config callback, so it comes after the config has been
            // fetched.
            ImMessageUtil.getInstance().loginImClient();
        });
        initLiveList();
        initEntries();
    }

    /**
     * 直播列表，点击进入直播间
     */
    private void initLiveList() {
        CommonRefreshView refreshView = new CommonRefreshView(mContext);
        ((ViewGroup) findViewById(R.id.live_list_container)).addView(refreshView, ViewGroup.LayoutParams.MATCH_PARENT, DpUtil.dp2px(420));
        refreshView.setLayoutManager(new LinearLayoutManager(mContext));
        final MainLiveClassAdapter adapter = new MainLiveClassAdapter(mContext);
        mCheckLivePresenter = new CheckLivePresenter(mContext);
        adapter.setOnItemClickListener((bean, position) -> mCheckLivePresenter.watchLive(bean));
        refreshView.setDataHelper(new CommonRefreshView.DataHelper<LiveBean>() {
            @Override
            public RefreshAdapter<LiveBean> getAdapter() {
                return adapter;
            }

            @Override
            public void loadData(int p, HttpCallback callback) {
                LiveHttpUtil.getLiveList(p, callback);
            }

            @Override
            public List<LiveBean> processData(String[] info) {
                // Arrays.toString joins the info strings as [a, b], which is a JSON array when
                // each element is a JSON object. For example, two objects parse into a two-item
                // list, and an empty info array gives "[]" and an empty list.
                return JSON.parseArray(Arrays.toString(info), LiveBean.class);
            }

            @Override
            public void onRefreshSuccess(List<LiveBean> list, int listCount) {
            }

            @Override
            public void onRefreshFailure() {
            }

            @Override
            public void onLoadMoreSuccess(List<LiveBean> loadItemList, int loadItemCount) {
            }

            @Override
            public void onLoadMoreFailure() {
            }
        });
        // Called after setDataHelper, since the first load goes through the helper's loadData.
        refreshView.initData();
    }

    private void initEntries() {
        ViewGroup container = findViewById(R.id.home_entries);
        String[] labels = getResources().getStringArray(R.array.main_home_entries);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Index i reads both arrays, so the label array must not be longer than
        // HOME_ENTRY_CLASSES; an extra label would throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < labels.length; i++) {
            // Copied into a final local so each click lambda keeps its own class name.
            final String className = HOME_ENTRY_CLASSES[i];
            TextView item = (TextView) inflater.inflate(R.layout.item_main_home_entry, container, false);
            item.setText(labels[i]);
            item.setOnClickListener(v -> {
                Intent intent = new Intent();
                // The page is resolved by name within this app's package, so the class must exist
                // and be declared there; for example, index 14 opens UserHomeNewActivity.
                intent.setClassName(mContext, className);
                // Only the user home needs an extra, because it finishes at once without toUid;
                // the current uid opens the user's own page.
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
        // Cancels by tag the config request from main and the list request from initLiveList.
        CommonHttpUtil.cancel(CommonHttpUtil.GET_CONFIG);
        LiveHttpUtil.cancel(LiveHttpUtil.GET_LIVE_LIST);
        if (mCheckLivePresenter != null) {
            mCheckLivePresenter.cancel();
        }
        super.onDestroy();
    }
}
