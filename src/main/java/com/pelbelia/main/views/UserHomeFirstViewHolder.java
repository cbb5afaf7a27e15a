/*
 * Builds the user home header pager from the hosting activity's user JSON: an optional video page
 * first, then one page per photo URL. A page listener keeps mCurrentPos and the n/m label current,
 * and pauses the video whenever another page is selected. onPause and onResume follow the same
 * rule, and onDestroy releases the player. A tap on any page posts HomeHeadClickEvent.
 */
package com.pelbelia.main.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.adapter.ViewPagerAdapter;
import com.pelbelia.common.event.HomeHeadClickEvent;
import com.pelbelia.common.event.VideoEvent;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.main.R;
import com.pelbelia.main.activity.UserHomeNewActivity;
import com.pelbelia.one.views.AbsUserHomeViewHolder;
import com.pelbelia.video.bean.VideoBean;
import com.pelbelia.video.views.VideoPlayViewHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户主页顶部轮播：第一条是用户的视频（有的话），后面是照片
 */
public class UserHomeFirstViewHolder extends AbsUserHomeViewHolder {

    /**
     * Written only by the page listener and never reset by loadData. onResume reads it to decide
     * whether to resume the video.
     */
    public int mCurrentPos;//当前显示的条目
    private ViewPager mViewPager;
    private TextView mIndex;
    /**
     * Page count from the last loadData, used as the label's denominator.
     */
    private int mCount;
    /**
     * Null when the user has no playable video, which turns the pause, mute and release calls into
     * no-ops.
     */
    private VideoPlayViewHolder mVideoPlayViewHolder;

    public UserHomeFirstViewHolder(Context context, ViewGroup parentView, String toUid) {
        super(context, parentView, toUid);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_user_home_first;
    }

    @Override
    public void init() {
        mViewPager = (ViewPager) findViewById(R.id.head_pager);
        mIndex = (TextView) findViewById(R.id.head_index);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPos = position;
                showIndex();
                //只有第一条（视频）播放
                setVideoPause(position != 0);
            }
        });
    }

    @Override
    public void loadData() {
        // The context must be a UserHomeNewActivity. With no user object, the pager keeps its
        // previous pages.
        JSONObject obj = ((UserHomeNewActivity) mContext).getUserObj();
        if (obj == null) {
            return;
        }
        // One listener is shared by the video cover and every photo page, so any tap sends the
        // same event.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HomeHeadClickEvent());
            }
        };
        List<View> pages = new ArrayList<>();
        VideoBean videoBean = obj.getObject("video", VideoBean.class);
        // A video page is made only when the bean exists and has a non-empty href. When present,
        // the video is therefore always at index 0.
        if (videoBean != null && !TextUtils.isEmpty(videoBean.getHref())) {
            FrameLayout page = new FrameLayout(mContext);
            mVideoPlayViewHolder = new VideoPlayViewHolder(mContext, page);
            mVideoPlayViewHolder.addToParent();
            mVideoPlayViewHolder.setActionListener(new VideoPlayViewHolder.ActionListener() {
                @Override
                public void onPlayLoading() {
                }

                @Override
                public void onPlayBegin() {
                    EventBus.getDefault().post(new VideoEvent(true));
                }

                @Override
                public void onFirstFrame() {
                }
            });
            //盖在视频上面，点击打开大图
            View cover = new View(mContext);
            cover.setOnClickListener(onClickListener);
            // Added after the player, so it is drawn above it in the FrameLayout and receives the
            // taps.
            page.addView(cover, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            pages.add(page);
            mVideoPlayViewHolder.startPlay(videoBean);
        }
        // Each entry of photos is read as an image URL. A missing array leaves a pager with only
        // the video page, or with no pages.
        JSONArray photos = obj.getJSONArray("photos");
        if (photos != null) {
            for (int i = 0; i < photos.size(); i++) {
                ImageView imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImgLoader.display(mContext, photos.getString(i), imageView);
                imageView.setOnClickListener(onClickListener);
                pages.add(imageView);
            }
        }
        // With a video and three photos the count is 4, and the label reads 1/4 while mCurrentPos
        // is 0.
        mCount = pages.size();
        mViewPager.setAdapter(new ViewPagerAdapter(pages));
        showIndex();
    }

    private void showIndex() {
        // Shows the position counted from one: page index 2 of 5 reads 3/5. An empty pager clears
        // the label.
        mIndex.setText(mCount > 0 ? (mCurrentPos + 1) + "/" + mCount : "");
    }

    public void setVideoPause(boolean pause) {
        if (mVideoPlayViewHolder != null) {
            if (pause) {
                mVideoPlayViewHolder.pausePlay();
            } else {
                mVideoPlayViewHolder.resumePlay();
            }
        }
    }

    public void setVideoMute(boolean mute) {
        if (mVideoPlayViewHolder != null) {
            mVideoPlayViewHolder.setMute(mute);
        }
    }

    @Override
    public void onPause() {
        setVideoPause(true);
    }

    @Override
    public void onResume() {
        // Resumes only when the video page is on screen. On a photo page the video stays paused.
        if (mCurrentPos == 0) {
            setVideoPause(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVideoPlayViewHolder != null) {
            mVideoPlayViewHolder.release();
        }
        // Nulling the holder after release turns later setVideoPause and setVideoMute calls into
        // no-ops.
        mVideoPlayViewHolder = null;
    }
}
