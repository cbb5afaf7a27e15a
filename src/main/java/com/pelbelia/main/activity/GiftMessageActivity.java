/*
 * Opens a static gift-message page whose layout supplies the content. main sets the title and
 * wires the layout's own back button to the normal back action.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.main.R;

/**
 * 礼物消息中心
 */
public class GiftMessageActivity extends AbsActivity {

    public static void forward(Context context) {
        context.startActivity(new Intent(context, GiftMessageActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gift_msg;
    }

    @Override
    protected void main() {
        setTitle("礼物消息");
        findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());
    }
}
