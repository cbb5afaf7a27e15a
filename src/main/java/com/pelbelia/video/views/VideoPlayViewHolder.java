/*
 * Plays one looping video at a time into a TextureView through a single reused MediaPlayer, and
 * toggles pause when the root view is tapped. startPlay resets state and stores the URL.
 * Preparation starts at once if a surface exists, otherwise from onSurfaceTextureAvailable. When
 * preparation finishes, onPrepared crop-scales the view, starts playback, tells the listener, and
 * 300 ms later brings the texture view back on screen and reports the first frame. Tap pauses
 * (mClickPaused) and outer pauses (mPaused) are tracked apart, so resumePlay never undoes a tap
 * pause.
 */
package com.pelbelia.video.views;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.utils.L;
import com.pelbelia.common.views.AbsViewHolder;
import com.pelbelia.video.R;
import com.pelbelia.video.bean.VideoBean;
import com.pelbelia.video.http.VideoHttpUtil;

import java.util.Map;

public class VideoPlayViewHolder extends AbsViewHolder implements View.OnClickListener, TextureView.SurfaceTextureListener {

    private static final String TAG = "VideoPlayViewHolder";
    private ActionListener mActionListener;
    private MediaPlayer mMediaPlayer;
    private boolean mClickPaused;//点击暂停
    private boolean mPaused;//外部暂停
    private boolean mStartPlay;//是否已经开始播放
    private ObjectAnimator mPlayBtnAnimator;
    private View mPlayBtn;
    private TextureView mTextureView;
    private Handler mFirstFrameHandler;//用于延迟显示第一帧
    private Runnable mFirstFrameRunnable;
    private boolean mShowFirstFrame = false;
    /**
     * Held so release can cancel a size lookup that is still running.
     */
    private LoadVideoTask mLoadVideoTask;

    /**
     * Wraps the TextureView's SurfaceTexture. It is null until onSurfaceTextureAvailable runs and
     * again after the surface is destroyed or the holder is released.
     */
    private Surface mSurface;
    /**
     * True only from onPrepared until the next startPlay. pause, start and seekTo are gated on it
     * because MediaPlayer rejects them before preparation.
     */
    private boolean mIsPrepared = false;
    private boolean mSurfaceReady = false;
    /**
     * Kept so a clip requested before the surface existed can be started once
     * onSurfaceTextureAvailable fires.
     */
    private String mCurrentUrl;
    /**
     * Zero means the size is not known yet, and adjustVideoSize then does nothing.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    public VideoPlayViewHolder(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_video_play;
    }

    @Override
    public void init() {
        mTextureView = (TextureView) findViewById(R.id.video_view);
        mTextureView.setSurfaceTextureListener(this);
        findViewById(R.id.root).setOnClickListener(this);
        mPlayBtn = findViewById(R.id.btn_play);
        // The play button pops in: it scales from 4x, overshoots to 0.8 and settles at 1 while
        // fading in, all within 150 ms.
        mPlayBtnAnimator = ObjectAnimator.ofPropertyValuesHolder(mPlayBtn,
                PropertyValuesHolder.ofFloat("scaleX", 4f, 0.8f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 4f, 0.8f, 1f),
                PropertyValuesHolder.ofFloat("alpha", 0, 1f));
        mPlayBtnAnimator.setDuration(150);
        mPlayBtnAnimator.setInterpolator(new AccelerateInterpolator());
        mFirstFrameHandler = new Handler();
        // Undoes the off-screen shift applied by stopPlay, so the view reappears only after
        // playback has had time to draw.
        mFirstFrameRunnable = new Runnable() {
            @Override
            public void run() {
                if (mTextureView != null) {
                    mTextureView.setTranslationX(0);
                }
                if (mActionListener != null) {
                    mActionListener.onFirstFrame();
                }
            }
        };
    }

    /**
     * Created once and kept across clips; each new clip reuses it after reset, so these listeners
     * are installed only once.
     */
    private void initMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mIsPrepared = true;
                    // mStartPlay lets clickTogglePlay act only after a clip has actually begun.
                    mStartPlay = true;
                    mp.setLooping(true);
                    mVideoWidth = mp.getVideoWidth();
                    mVideoHeight = mp.getVideoHeight();
                    adjustVideoSize();
                    mp.start();
                    if (mActionListener != null) {
                        mActionListener.onPlayBegin();
                    }
                    mShowFirstFrame = true;
                    if (mFirstFrameHandler != null) {
                        // The 300 ms delay gives the decoder time to render before the view is
                        // shown and onFirstFrame fires.
                        mFirstFrameHandler.postDelayed(mFirstFrameRunnable, 300);
                    }
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    L.e(TAG, "视频播放错误: what=" + what + ", extra=" + extra);
                    // Returning true marks the error as handled, so the completion listener is not
                    // called and replay does not run after a failure.
                    return true;
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    replay();
                }
            });
            mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    mVideoWidth = width;
                    mVideoHeight = height;
                    adjustVideoSize();
                }
            });
        }
    }

    /**
     * Crop-fills the view. The TextureView stretches each frame to its own bounds, so one axis is
     * scaled back up to restore the video's shape. Example: a 1920x1080 video (ratio 1.778) in a
     * 1080x1920 view (ratio 0.5625) gives scaleX = 1.778 / 0.5625 = 3.16 and scaleY = 1. The
     * height fills the view and the sides are cropped.
     */
    private void adjustVideoSize() {
        if (mTextureView == null || mVideoWidth <= 0 || mVideoHeight <= 0) {
            return;
        }
        int viewWidth = mTextureView.getWidth();
        int viewHeight = mTextureView.getHeight();
        // The view may not be laid out yet; onSurfaceTextureSizeChanged calls this again once it
        // has a size.
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float videoRatio = (float) mVideoWidth / mVideoHeight;
        float viewRatio = (float) viewWidth / viewHeight;
        float scaleX = 1.0f;
        float scaleY = 1.0f;
        if (videoRatio > viewRatio) {
            scaleX = videoRatio / viewRatio;
        } else {
            scaleY = viewRatio / videoRatio;
        }
        mTextureView.setScaleX(scaleX);
        mTextureView.setScaleY(scaleY);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The player is attached here if it already exists. A URL stored by startPlay while no
        // surface existed is started now; a clip that is already prepared is only re-attached.
        mSurface = new Surface(surface);
        mSurfaceReady = true;
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
        if (!TextUtils.isEmpty(mCurrentUrl) && !mIsPrepared) {
            playVideo(mCurrentUrl);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        adjustVideoSize();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mSurfaceReady = false;
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true lets the system release the SurfaceTexture; the Surface wrapper is
        // released just above.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * 获取视频的宽高
     */
    private void getVideoSize(String url) {
        // Looks up the size on a background thread and hands it to the onVideoSizeChanged hook on
        // the main thread. The task field is cleared once a result arrives.
        mLoadVideoTask = new LoadVideoTask(new LoadVideoTask.OnResultCallback() {
            @Override
            public void onResult(double[] res) {
                if (res != null) {
                    mLoadVideoTask = null;
                    onVideoSizeChanged(res[0], res[1]);
                }
            }
        });
        mLoadVideoTask.execute(url);
    }

    /**
     * 视频的宽和高确定时的回调，如果要全屏播放，可在此处进行处理
     */
    public void onVideoSizeChanged(double videoWidth, double videoHeight) {

    }

    /**
     * 使用MediaPlayer播放视频
     */
    private void playVideo(String url) {
        // An empty URL is ignored and the player is left untouched.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            initMediaPlayer();
            // reset returns the reused player to its idle state, which setDataSource requires.
            mMediaPlayer.reset();
            // Shared request headers are sent with the stream only when some are configured.
            Map<String, String> headers = CommonAppConfig.HEADER;
            if (headers != null && !headers.isEmpty()) {
                mMediaPlayer.setDataSource(mContext, Uri.parse(url), headers);
            } else {
                mMediaPlayer.setDataSource(mContext, Uri.parse(url));
            }
            if (mSurface != null) {
                mMediaPlayer.setSurface(mSurface);
            }
            // prepareAsync returns at once; playback actually begins in onPrepared. Any exception
            // here is only logged, so the listener stays in the onPlayLoading state.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            L.e(TAG, "播放视频异常: " + e.getMessage());
        }
    }

    public void startPlay(VideoBean videoBean) {
        if (mFirstFrameHandler != null) {
            mFirstFrameHandler.removeCallbacksAndMessages(null);
        }
        mShowFirstFrame = false;
        mStartPlay = false;
        mClickPaused = false;
        // State is reset before the null and empty checks, so even a rejected bean leaves the
        // holder idle with the play button hidden and the previous clip stopped.
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
        }
        mIsPrepared = false;
        mVideoWidth = 0;
        mVideoHeight = 0;
        hidePlayBtn();
        L.e(TAG, "播放视频--->" + videoBean);
        if (videoBean == null) {
            return;
        }
        String url = videoBean.getHref();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mCurrentUrl = url;
        if (mActionListener != null) {
            mActionListener.onPlayLoading();
        }
        // Without a surface, playback is deferred to onSurfaceTextureAvailable using mCurrentUrl.
        if (mSurfaceReady) {
            playVideo(url);
        }
        // Watch-start and history are reported as soon as the URL is accepted, whether or not
        // playback later succeeds.
        VideoHttpUtil.videoWatchStart(videoBean.getUid(), videoBean.getId());
        VideoHttpUtil.addViewHistory(videoBean.getId(), 2);
    }

    public void stopPlay() {
        if (mFirstFrameHandler != null) {
            mFirstFrameHandler.removeCallbacksAndMessages(null);
        }
        mShowFirstFrame = false;
        if (mTextureView != null) {
            // The view is moved far off screen rather than hidden, so it stays attached and keeps
            // its surface for the next clip.
            mTextureView.setTranslationX(100000);
        }
        // Skipped before preparation, when pause would throw. mIsPrepared stays true, so the clip
        // can be restarted later.
        if (mMediaPlayer != null && mIsPrepared) {
            try {
                mMediaPlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restarts from the beginning after completion; ignored before preparation.
     */
    private void replay() {
        if (mMediaPlayer != null && mIsPrepared) {
            try {
                mMediaPlayer.seekTo(0);
                mMediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void release() {
        // The listener is cleared first so no late player or handler callback reaches the owner.
        mActionListener = null;
        if (mFirstFrameHandler != null) {
            mFirstFrameHandler.removeCallbacksAndMessages(null);
        }
        // Nulling the handler also stops a later onPrepared from posting the first-frame runnable.
        mFirstFrameHandler = null;
        if (mLoadVideoTask != null) {
            mLoadVideoTask.cancel(false);
        }
        mLoadVideoTask = null;
        // Cancels any pending watch-tracking requests by their tags.
        VideoHttpUtil.cancel("videoWatchStart");
        VideoHttpUtil.cancel("videoWatchEnd");
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Released even when stop() is refused (still preparing, or after an error).
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    /**
     * mPaused is always recorded. The player is left alone when the user has already tap-paused,
     * since it is already paused.
     */
    public void pausePlay() {
        mPaused = true;
        if (!mClickPaused) {
            if (mMediaPlayer != null && mIsPrepared) {
                try {
                    mMediaPlayer.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void resumePlay() {
        // Restarts only after an outer pause and only if the user did not tap pause. Example: tap
        // pause, then pausePlay, then resumePlay leaves the clip paused with the button shown.
        // mPaused is cleared either way.
        if (mPaused && !mClickPaused) {
            if (mMediaPlayer != null && mIsPrepared) {
                try {
                    mMediaPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        mPaused = false;
    }

    private void showPlayBtn() {
        if (mPlayBtn != null && mPlayBtn.getVisibility() != View.VISIBLE) {
            mPlayBtn.setVisibility(View.VISIBLE);
        }
    }

    private void hidePlayBtn() {
        if (mPlayBtn != null && mPlayBtn.getVisibility() == View.VISIBLE) {
            // INVISIBLE rather than GONE keeps the button's layout space.
            mPlayBtn.setVisibility(View.INVISIBLE);
        }
    }

    private void clickTogglePlay() {
        // Taps are ignored until the current clip has been prepared and started.
        if (!mStartPlay || !mIsPrepared) {
            return;
        }
        if (mMediaPlayer != null) {
            try {
                if (mClickPaused) {
                    mMediaPlayer.start();
                } else {
                    mMediaPlayer.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The flag flips after the player call; a paused state shows the button with its pop-in
        // animation.
        mClickPaused = !mClickPaused;
        if (mClickPaused) {
            showPlayBtn();
            if (mPlayBtnAnimator != null) {
                mPlayBtnAnimator.start();
            }
        } else {
            hidePlayBtn();
        }
    }

    public void setMute(boolean mute) {
        // Does nothing when no player exists yet, so a mute requested before the first clip is not
        // remembered.
        if (mMediaPlayer != null) {
            float volume = mute ? 0f : 1f;
            try {
                mMediaPlayer.setVolume(volume, volume);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.root) {
            clickTogglePlay();
        }
    }

    public void setActionListener(ActionListener actionListener) {
        mActionListener = actionListener;
    }

    /**
     * Calls come in order: onPlayLoading from startPlay, onPlayBegin from onPrepared, then
     * onFirstFrame about 300 ms later.
     */
    public interface ActionListener {
        void onPlayLoading();

        void onPlayBegin();

        void onFirstFrame();
    }

    //异步获取视频的宽高
    private static class LoadVideoTask extends AsyncTask<String, String, double[]> {

        private OnResultCallback mOnResultCallback;

        public LoadVideoTask(OnResultCallback onResultCallback) {
            mOnResultCallback = onResultCallback;
        }

        @Override
        protected double[] doInBackground(String... strings) {
            MediaMetadataRetriever mmr = null;
            double videoWidth = 0;
            double videoHeight = 0;
            try {
                mmr = new MediaMetadataRetriever();
                mmr.setDataSource(strings[0],CommonAppConfig.HEADER);//根据url获取
                String widthStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);//宽
                String heightStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);//高
                String degree = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                if ("0".equals(degree)) {
                    if (!TextUtils.isEmpty(widthStr)) {
                        videoWidth = Double.parseDouble(widthStr);
                    }
                    if (!TextUtils.isEmpty(heightStr)) {
                        videoHeight = Double.parseDouble(heightStr);
                    }
                } else {
                    if (!TextUtils.isEmpty(heightStr)) {
                        videoWidth = Double.parseDouble(heightStr);
                    }
                    if (!TextUtils.isEmpty(widthStr)) {
                        videoHeight = Double.parseDouble(widthStr);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mmr != null) {
                    try { mmr.release(); } catch (Exception e) { e.printStackTrace(); }
                }
            }
            return new double[]{videoWidth, videoHeight};
        }

        @Override
        protected void onPostExecute(double[] res) {
            if (mOnResultCallback != null) {
                mOnResultCallback.onResult(res);
            }
            mOnResultCallback = null;
        }

        public interface OnResultCallback {
            void onResult(double[] res);
        }
    }
}
