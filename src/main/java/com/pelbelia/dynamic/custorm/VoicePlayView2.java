/*
 * Text button that shows a voice clip's length and toggles play and pause on click, through a
 * VoiceMediaPlayerUtil the caller sets. mPlaying and mPaused decide whether a click starts the
 * clip from its url, resumes it or pauses it. The player's end callback resets both flags. Each
 * real change of playing state posts a VoiceEvent on the default EventBus.
 */
package com.pelbelia.dynamic.custorm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelbelia.common.R;
import com.pelbelia.common.event.VoiceEvent;
import com.pelbelia.im.utils.VoiceMediaPlayerUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 语音介绍：显示时长，点击播放/暂停，播放和停止时发 VoiceEvent
 */
public class VoicePlayView2 extends AppCompatTextView implements View.OnClickListener, VoiceMediaPlayerUtil.ActionListener {

    private VoiceMediaPlayerUtil mVoiceMediaPlayerUtil;
    private String mUrl;
    private int mLength;
    private boolean mPlaying;
    private boolean mPaused;//暂停后再点击从暂停处继续

    public VoicePlayView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setPadding(30, 0, 30, 0);
        setBackgroundResource(R.drawable.bg_tag_gray);
        setOnClickListener(this);
    }

    public void setVoiceMediaPlayerUtil(VoiceMediaPlayerUtil voiceMediaPlayerUtil) {
        mVoiceMediaPlayerUtil = voiceMediaPlayerUtil;
    }

    /**
     * @param length 时长（秒）
     */
    public void setVoiceInfo(int length, String url) {
        // mPaused is cleared so the next play starts the new url from the beginning instead of
        // resuming the old clip. mPlaying is left unchanged.
        mLength = length;
        mUrl = url;
        mPaused = false;
        showState();
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public void onClick(View v) {
        if (mPlaying) {
            pause();
        } else {
            play();
        }
    }

    private void play() {
        if (mVoiceMediaPlayerUtil == null || mUrl == null) {
            return;
        }
        // The listener is set again on every play, so if one player is shared by several views,
        // the end callback goes to the view that played last.
        mVoiceMediaPlayerUtil.setActionListener(this);
        if (mPaused) {
            mVoiceMediaPlayerUtil.resumePlay();
        } else {
            mVoiceMediaPlayerUtil.startPlay(mUrl);
        }
        mPaused = false;
        setPlaying(true);
    }

    public void pause() {
        if (mVoiceMediaPlayerUtil != null) {
            mVoiceMediaPlayerUtil.pausePlay();
        }
        mPaused = true;
        setPlaying(false);
    }

    public void release() {
        if (mVoiceMediaPlayerUtil != null) {
            mVoiceMediaPlayerUtil.release();
        }
        mPaused = false;
        setPlaying(false);
    }

    @Override
    public void onPlayEnd() {
        mPaused = false;
        setPlaying(false);
    }

    private void setPlaying(boolean playing) {
        // An event is posted only on a real change. For example, onPlayEnd after pause, or a
        // repeated release while stopped, posts nothing.
        boolean changed = mPlaying != playing;
        mPlaying = playing;
        showState();
        if (changed) {
            EventBus.getDefault().post(new VoiceEvent(playing));
        }
    }

    private void showState() {
        // For a 12 second clip this shows ▶ 12" when stopped and ❚❚ 12" while playing.
        setText((mPlaying ? "❚❚ " : "▶ ") + mLength + "\"");
    }
}
