/*
 * Plays one remote voice clip at a time on a MediaPlayer created on first use. startPlay resets
 * the player and prepares it asynchronously; playback starts in the prepared callback, and
 * mPrepared blocks pause and resume until then. Completion, playback errors and setup exceptions
 * all end in ActionListener.onPlayEnd, so the listener gets one end signal for every outcome.
 */
package com.pelbelia.im.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.utils.L;

/**
 * 播放语音（网络地址），准备好后开始播放，播放结束回调
 */
public class VoiceMediaPlayerUtil {

    private static final String TAG = "VoiceMediaPlayerUtil";
    private final Context mContext;
    private MediaPlayer mMediaPlayer;
    private boolean mPrepared;
    private ActionListener mActionListener;

    public VoiceMediaPlayerUtil(Context context) {
        // Keeps the application context, so a player that outlives a screen does not hold that
        // Activity.
        mContext = context.getApplicationContext();
    }

    public void setActionListener(ActionListener actionListener) {
        mActionListener = actionListener;
    }

    /**
     * 从头播放 url
     */
    public void startPlay(String url) {
        try {
            // Listeners are attached only when the player is created. Later calls reuse them.
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mPrepared = true;
                        mp.start();
                    }
                });
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (mActionListener != null) {
                            mActionListener.onPlayEnd();
                        }
                    }
                });
                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        L.e(TAG, "语音播放错误: what=" + what + ", extra=" + extra);
                        if (mActionListener != null) {
                            mActionListener.onPlayEnd();
                        }
                        // Returning true marks the error as handled, so MediaPlayer does not also
                        // call onCompletion.
                        return true;
                    }
                });
            }
            // mPrepared is cleared before reset so that a pause or resume during preparation is
            // ignored. reset returns the player to idle, so setDataSource accepts the new url.
            mPrepared = false;
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(mContext, Uri.parse(url), CommonAppConfig.HEADER);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            L.e(TAG, "语音播放异常: " + e.getMessage());
            if (mActionListener != null) {
                mActionListener.onPlayEnd();
            }
        }
    }

    public void pausePlay() {
        // The isPlaying check means pause is only called from the started state.
        if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public void resumePlay() {
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.start();
        }
    }

    /**
     * After release, the next startPlay creates a new player. setActionListener must be called
     * again, because the listener is cleared here.
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
        mActionListener = null;
    }

    public interface ActionListener {
        void onPlayEnd();
    }
}
