/*
 * Shows the interaction-message screen. When it starts, it clears the stored unread flag, posts an
 * EventBus event, then builds a view holder inside the root layout, attaches it and asks it to
 * load data. The activity acts as the holder's back-click listener and releases the holder on
 * destroy.
 */
package com.pelbelia.im.activity;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.im.R;
import com.pelbelia.im.event.InteractionMsgEvent;
import com.pelbelia.im.views.InteractionMessageViewHolder;

import org.greenrobot.eventbus.EventBus;

public class InteractionMessageActivity extends AbsActivity implements InteractionMessageViewHolder.ActionListener {

    private InteractionMessageViewHolder mInteractionMessageViewHolder;

    public static void forward(Context context) {
        context.startActivity(new Intent(context, InteractionMessageActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_interaction_msg;
    }

    @Override
    protected void main() {
        // The flag is cleared before the event is posted, so it already reads false when the event
        // goes out.
        SpUtil.getInstance().setBooleanValue("hasInteractionMsg", false);//标记已读
        EventBus.getDefault().post(new InteractionMsgEvent());
        mInteractionMessageViewHolder = new InteractionMessageViewHolder(mContext, (ViewGroup) findViewById(R.id.root));
        mInteractionMessageViewHolder.setActionListener(this);
        mInteractionMessageViewHolder.addToParent();
        mInteractionMessageViewHolder.loadData();
    }

    @Override
    protected void onDestroy() {
        // The holder is assigned only in main(), so release is skipped if it was never created.
        if (mInteractionMessageViewHolder != null) {
            mInteractionMessageViewHolder.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBackClick() {
        // The holder's back button behaves the same as the system back key.
        onBackPressed();
    }
}
