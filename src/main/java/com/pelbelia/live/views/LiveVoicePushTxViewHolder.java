package com.pelbelia.live.views;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePusher;
import com.tencent.live2.V2TXLivePusherObserver;
import com.tencent.live2.impl.V2TXLivePusherImpl;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.utils.L;
import com.pelbelia.live.R;
import com.pelbelia.live.bean.LiveVoiceMixUserBean;
import com.pelbelia.live.http.LiveHttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 腾讯云推流布局 - 语音聊天专用版
 */
public class LiveVoicePushTxViewHolder extends AbsLivePushViewHolder {

    /**
     * Replaced by initPusher when the mode changes, and set to null by release, so each user
     * checks it for null first.
     */
    private V2TXLivePusher mLivePusher;
    private ViewGroup mContainer;
    /**
     * Set on the first ConnectSuccess status and never cleared in this class, so onPushStart fires
     * at most once per holder, even after the pusher is rebuilt.
     */
    private boolean mPushSucceed;
    /**
     * True only after startBgm reached startPlayMusic, so stopBgm skips the stop call when no
     * music was started.
     */
    private boolean mPlayBgm;
    private boolean mPusherInitialized = false;
    /**
     * Mode of the current pusher; null until the first initPusher, and startPush compares the
     * URL's mode against it.
     */
    private V2TXLiveDef.V2TXLiveMode mCurrentMode;

    public LiveVoicePushTxViewHolder(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_live_push_tx_voice;
    }

    @Override
    public void init() {
        mContainer = (ViewGroup) findViewById(R.id.voice_push_container);
        // A null URL falls to the RTMP branch, so the microphone is already capturing before any
        // push URL is known.
        initPusher(null);
    }

    /**
     * 初始化推流器
     * @param pushUrl 推流地址
     */
    private void initPusher(String pushUrl) {
        
        // 根据推流地址协议判断使用 RTC 还是 RTMP 模式（动态切换）
        V2TXLiveDef.V2TXLiveMode newMode;
        
        if (pushUrl != null && pushUrl.startsWith("trtc://")) {
            // ========== TRTC RTC 模式 ==========
            newMode = V2TXLiveDef.V2TXLiveMode.TXLiveMode_RTC;
            L.e(TAG, "语音聊天室使用 TRTC RTC 模式推流");
        } else {
            // ========== RTMP 模式（SRS/标准RTMP服务器）==========
            newMode = V2TXLiveDef.V2TXLiveMode.TXLiveMode_RTMP;
            L.e(TAG, "语音聊天室使用 RTMP 模式推流（SRS/标准RTMP服务器）");
        }
        
        // 模式未改变且已初始化时无需重新创建推流器
        if (mPusherInitialized && mLivePusher != null && mCurrentMode == newMode) {
            // Same mode with a live pusher: keep it, so the microphone is not restarted.
            return;
        }
        
        // 释放旧推流器
        if (mLivePusher != null) {
            // The old pusher's microphone and observer are cut before release, so its late
            // callbacks cannot reach this holder's state or listener.
            mLivePusher.stopMicrophone();
            mLivePusher.setObserver(null);
            mLivePusher.release();
            mLivePusher = null;
        }
        
        // 创建新推流器
        mCurrentMode = newMode;
        mLivePusher = new V2TXLivePusherImpl(mContext, newMode);
        
        // 设置推流事件监听
        mLivePusher.setObserver(new V2TXLivePusherObserver() {
            @Override
            public void onError(int code, String msg, Bundle extraInfo) {
                L.e(TAG, "V2TXLivePusherObserver--onError: code=" + code + ", msg= " + msg);
            }

            @Override
            public void onWarning(int code, String msg, Bundle extraInfo) {
                L.e(TAG, "V2TXLivePusherObserver--onWarning: code=" + code + ", msg= " + msg);
            }

            @Override
            public void onCaptureFirstAudioFrame() {
                L.e(TAG, "V2TXLivePusherObserver--onCaptureFirstAudioFrame: 获得首帧音频");
            }

            @Override
            public void onPushStatusUpdate(V2TXLiveDef.V2TXLivePushStatus status, String msg, Bundle extraInfo) {
                L.e(TAG, "V2TXLivePusherObserver--onPushStatusUpdate: msg=" + msg);
                // Only connect success changes state; every other status is just logged.
                if (status == V2TXLiveDef.V2TXLivePushStatus.V2TXLivePushStatusConnectSuccess) {
                    if (!mPushSucceed) {
                        mPushSucceed = true;
                        if (mLivePushListener != null) {
                            mLivePushListener.onPushStart();
                        }
                        L.e(TAG, "onPushStatusUpdate--->推流成功");
                    }
                }
            }
        });
        
        // 启动麦克风采集
        mLivePusher.startMicrophone();
        // The flag is set only after the pusher exists and the microphone is started, which the
        // early-return check above relies on.
        mPusherInitialized = true;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    public ViewGroup getContainer() {
        return mContainer;
    }

    @Override
    public void changeToLeft() {
        // 语音聊天室无需切换
    }

    @Override
    public void changeToBig() {
        // 语音聊天室无需切换
    }

    @Override
    public void togglePushMirror() {
        // 语音聊天室不涉及镜像
    }

    @Override
    public void toggleCamera() {
        // 语音聊天室无摄像头
    }

    @Override
    public void toggleFlash() {
        // 语音聊天室无闪光灯
    }

    @Override
    public void startPush(String pushUrl) {
        // 根据推流地址协议判断需要使用的模式
        V2TXLiveDef.V2TXLiveMode requiredMode;
        
        // This repeats the test in initPusher, so after a rebuild mCurrentMode equals requiredMode
        // and the next call with the same URL does not rebuild.
        if (pushUrl != null && pushUrl.startsWith("trtc://")) {
            requiredMode = V2TXLiveDef.V2TXLiveMode.TXLiveMode_RTC;
        } else {
            requiredMode = V2TXLiveDef.V2TXLiveMode.TXLiveMode_RTMP;
        }
        
        // 如果当前模式不匹配，重新初始化推流器
        if (mCurrentMode != requiredMode) {
            L.e(TAG, "语音聊天室推流模式需要切换，重新初始化推流器");
            initPusher(pushUrl);
        }
        
        // 启动推流
        if (mLivePusher != null) {
            // Zero means the push started; a nonzero code is only logged, and the countdown below
            // still starts.
            int result = mLivePusher.startPush(pushUrl);
            // 推流地址含鉴权信息，不写入日志
            L.e(TAG, "语音聊天室开始推流, 返回值: " + result);
            
            // 检查推流启动结果
            if (result != 0) {
                L.e(TAG, "语音聊天室推流启动失败，错误码: " + result);
            }
        }
        
        startCountDown();
    }

    @Override
    public void startBgm(String path) {
        // 语音聊天室背景音乐
        if (mLivePusher == null) return;
        
        // Returns without effect if the SDK gives no manager, leaving mPlayBgm unchanged.
        TXAudioEffectManager audioEffectManager = mLivePusher.getAudioEffectManager();
        if (audioEffectManager != null) {
            // 音量 40
            audioEffectManager.setAllMusicVolume(40);
            audioEffectManager.setVoiceEarMonitorVolume(40);

            // 构造音乐参数
            // 参数1: musicId（音乐ID，固定为1）
            // 参数2: path（音乐文件路径）
            TXAudioEffectManager.AudioMusicParam musicParam =
                    new TXAudioEffectManager.AudioMusicParam(1, path);
            musicParam.publish = true;    // 推流
            musicParam.endTimeMS = 0;     // 播放完整时长

            // 开始播放背景音乐
            audioEffectManager.startPlayMusic(musicParam);
            // Music id 1 set here is the id stopBgm passes to stopPlayMusic, so both must stay
            // equal.
            mPlayBgm = true;
        }
    }

    @Override
    public void pauseBgm() {
        // 语音聊天室无需暂停操作
    }

    @Override
    public void resumeBgm() {
        // 语音聊天室无需恢复操作
    }

    @Override
    public void stopBgm() {
        if (mPlayBgm && mLivePusher != null) {
            TXAudioEffectManager audioEffectManager = mLivePusher.getAudioEffectManager();
            if (audioEffectManager != null) {
                audioEffectManager.stopPlayMusic(1);
            }
        }
        // Cleared even when the pusher is already gone, so a later stopBgm does nothing.
        mPlayBgm = false;
    }

    @Override
    protected void onCameraRestart() {
        // 语音聊天室无摄像头
    }

    @Override
    public void release() {
        // The base class releases first; the pusher is torn down after it.
        super.release();
        
        // 取消网络请求
        LiveHttpUtil.cancel("linkMicTxMixStream");
        
        if (mLivePusher != null) {
            // isPushing returns an int here, and 1 means a push is active.
            if (mLivePusher.isPushing() == 1) {
                mLivePusher.stopPush();
            }
            // Music is stopped while the pusher still exists, since stopBgm reads its audio effect
            // manager.
            stopBgm();
            mLivePusher.stopMicrophone();

            // 释放推流器
            mLivePusher.release();
        }
        // After this, startBgm and voiceRoomAnchorMix return at once because of their null checks.
        mLivePusher = null;
    }

    /**
     * 混流主播音频
     * @param userStreamList 其他主播的音频流列表（UserBean + streamId）
     */
    public void voiceRoomAnchorMix(List<LiveVoiceMixUserBean> userStreamList) {
        // Builds one audio-only mix config (48 kHz, 64 kbps, stereo) and hands it to the pusher,
        // replacing any earlier mix.
        if (mLivePusher == null) return;

        // 混流参数：64kbps + 2通道 + 48000采样率
        V2TXLiveDef.V2TXLiveTranscodingConfig mixConfig = new V2TXLiveDef.V2TXLiveTranscodingConfig();
        mixConfig.audioSampleRate = 48000;      // 48kHz 采样率
        mixConfig.audioBitrate = 64;            // 64kbps 码率
        mixConfig.audioChannels = 2;            // 2通道（立体声）

        // 混流流列表：先加入自己的纯音频流
        mixConfig.mixStreams = new ArrayList<>();
        // Own stream goes first; with two other anchors the list holds three entries, self at
        // index 0.
        V2TXLiveDef.V2TXLiveMixStream selfMixStream = new V2TXLiveDef.V2TXLiveMixStream();
        selfMixStream.userId = CommonAppConfig.getInstance().getUid();
        selfMixStream.streamId = null; // 表示推流自身流
        selfMixStream.inputType = V2TXLiveDef.V2TXLiveMixInputType.V2TXLiveMixInputTypePureAudio;
        mixConfig.mixStreams.add(selfMixStream);

        // 其他主播的纯音频流
        if (userStreamList != null && userStreamList.size() > 0) {
            int count = userStreamList.size();
            for (int i = 0; i < count; i++) {
                LiveVoiceMixUserBean mixUserBean = userStreamList.get(i);
                V2TXLiveDef.V2TXLiveMixStream mixStream = new V2TXLiveDef.V2TXLiveMixStream();
                mixStream.userId = mixUserBean.getUid();
                mixStream.streamId = mixUserBean.getStream();
                mixStream.inputType = V2TXLiveDef.V2TXLiveMixInputType.V2TXLiveMixInputTypePureAudio;
                mixConfig.mixStreams.add(mixStream);
            }
        }

        // 设置混流配置
        mLivePusher.setMixTranscodingConfig(mixConfig);
    }
}
