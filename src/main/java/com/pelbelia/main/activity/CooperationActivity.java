/*
 * Opens a static cooperation page: forward starts it, getLayoutId supplies its layout and main
 * only sets the title.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.main.R;

/**
 * 入驻合作
 */
public class CooperationActivity extends AbsActivity {

    public static void forward(Context context) {
        context.startActivity(new Intent(context, CooperationActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cooperation;
    }

    @Override
    protected void main() {
        setTitle("入驻合作");
    }
}
