/*
 * Viewer screen for one live stream. forward puts a LiveBean into the Intent; main reads it back,
 * shows the host's avatar, name and id, and plays the pull url in a VideoView. The guardian button
 * opens GuardianBuyDialog for this host, and playback stops in onDestroy.
 */
package com.pelbelia.live.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.live.R;
import com.pelbelia.live.bean.LiveBean;
import com.pelbelia.live.dialog.GuardianBuyDialog;

/**
 * 直播间：主播信息、播放拉流地址、开通守护
 */
public class LiveRoomActivity extends AbsActivity implements View.OnClickListener {

    private static final String LIVE_BEAN = "liveBean";

    private LiveBean mLiveBean;
    private VideoView mVideoView;

    /**
     * No flags are set here, so the context should be an Activity, or the caller must add
     * NEW_TASK.
     */
    public static void forward(Context context, LiveBean bean) {
        Intent intent = new Intent(context, LiveRoomActivity.class);
        intent.putExtra(LIVE_BEAN, bean);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_room;
    }

    @Override
    protected void main() {
        // The bean travels in the Intent as serialized data, so this is a copy, not the caller's
        // object.
        mLiveBean = (LiveBean) getIntent().getSerializableExtra(LIVE_BEAN);
        ImgLoader.displayAvatar(mContext, mLiveBean.getAvatar(), (ImageView) findViewById(R.id.avatar));
        ((TextView) findViewById(R.id.name)).setText(mLiveBean.getUserNiceName());
        ((TextView) findViewById(R.id.title)).setText("ID: " + mLiveBean.getUid());
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_guardian).setOnClickListener(this);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mVideoView.setVideoURI(Uri.parse(mLiveBean.getPull()));
        mVideoView.start();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_close) {
            finish();
        } else if (i == R.id.btn_guardian) {
            GuardianBuyDialog.newInstance(mLiveBean.getUid(), mLiveBean.getSex(), mLiveBean.getAvatar(), mLiveBean.getAvatarFrame())
                    .show(getSupportFragmentManager(), "GuardianBuyDialog");
        }
    }

    @Override
    protected void onDestroy() {
        if (mVideoView != null) {
            // Stops the stream and frees the VideoView's player before the Activity goes away.
            mVideoView.stopPlayback();
        }
        super.onDestroy();
    }
}
