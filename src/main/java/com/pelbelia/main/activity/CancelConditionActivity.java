/*
 * Shows the cancel-condition screen: forward starts it from any context, and main only sets the
 * title, so all content comes from the layout.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.utils.WordUtil;
import com.pelbelia.main.R;

/**
 * 注销账号的条件说明
 */
public class CancelConditionActivity extends AbsActivity {

    public static void forward(Context context) {
        context.startActivity(new Intent(context, CancelConditionActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cancel_condition;
    }

    @Override
    protected void main() {
        setTitle(WordUtil.getString(R.string.cancel_condition_title));
    }
}
