/*
 * Fills a vertical container with one text row per profile field, reading the user JSON from the
 * hosting UserHomeNewActivity. Each row shows the label, a full-width colon and then the value, or
 * a placeholder string when the value is missing.
 */
package com.pelbelia.main.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.utils.DpUtil;
import com.pelbelia.common.utils.WordUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.activity.UserHomeNewActivity;
import com.pelbelia.one.views.AbsUserHomeViewHolder;

/**
 * 用户主页的个人信息页：用户资料的各项
 */
public class UserHomeDetailViewHolder extends AbsUserHomeViewHolder {

    //资料字段和显示的名称
    private static final String[][] FIELDS = {
            {"signature", "个性签名"},
            {"city", "城市"},
            {"height", "身高"},
            {"weight", "体重"},
            {"constellation", "星座"},
            {"profession", "职业"},
    };
    private LinearLayout mContainer;

    public UserHomeDetailViewHolder(Context context, ViewGroup parentView, String toUid) {
        super(context, parentView, toUid);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_user_home_detail;
    }

    @Override
    public void init() {
        mContainer = (LinearLayout) findViewById(R.id.detail_container);
    }

    @Override
    public void loadData() {
        // mContext must be a UserHomeNewActivity, or this cast throws. A null user object returns
        // early and leaves the rows from an earlier call in place.
        JSONObject obj = ((UserHomeNewActivity) mContext).getUserObj();
        if (obj == null) {
            return;
        }
        // Clearing first keeps repeated loads from stacking a second set of rows.
        mContainer.removeAllViews();
        for (String[] field : FIELDS) {
            String value = obj.getString(field[0]);
            TextView textView = new TextView(mContext);
            textView.setTextSize(14);
            textView.setTextColor(0xff333333);
            textView.setPadding(0, DpUtil.dp2px(8), 0, DpUtil.dp2px(8));
            // TextUtils.isEmpty catches both a missing key and an empty string. For example, a
            // city of "" shows as 城市： followed by the placeholder.
            textView.setText(field[1] + "：" + (TextUtils.isEmpty(value) ? WordUtil.getString(R.string.user_home_detail_empty) : value));
            mContainer.addView(textView);
        }
    }
}
