/*
 * Hosts the liked-video list, which is held by a view holder. main builds the holder inside the
 * container view, attaches it, ties it to the activity lifecycle and loads its data. release runs
 * on both the back press and onDestroy.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.main.R;
import com.pelbelia.main.views.MyLikeVideoViewHolder;

/**
 * 我的点赞视频页面
 */
public class MyLikeVideoActivity extends AbsActivity {

    private MyLikeVideoViewHolder mViewHolder;

    public static void forward(Context context) {
        context.startActivity(new Intent(context, MyLikeVideoActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_like_video;
    }

    @Override
    protected void main() {
        setTitle("我的点赞");
        mViewHolder = new MyLikeVideoViewHolder(mContext, (ViewGroup) findViewById(R.id.container));
        mViewHolder.addToParent();
        mViewHolder.subscribeActivityLifeCycle();
        mViewHolder.loadData();
    }

    /**
     * Nulling the field after release makes the second call, when a back press is followed by
     * onDestroy, do nothing.
     */
    private void release() {
        if (mViewHolder != null) {
            mViewHolder.release();
        }
        mViewHolder = null;
    }

    @Override
    public void onBackPressed() {
        release();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        release();
        super.onDestroy();
    }
}
