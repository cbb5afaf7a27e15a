/*
 * Runs a camera and microphone stream push through a KSYStreamer and applies skin-beauty settings
 * to its video. init() builds and configures the streamer, attaches it to the GL preview, starts
 * the camera, and then fetches beauty values from the server. Those values go to one of two beauty
 * data managers, chosen by a config flag. The listener returned by getMeiYanChangedListener turns
 * later beauty changes into ratios on an ImgBeautyProFilter. startPush/stopPush, onPause/onResume
 * and release drive the streamer through the flags mUsedCamera, mStartPush and mPushSucceed. The
 * onInfo and onError callbacks report preview, push-start and failure events to mLivePushListener.
 */
package com.pelbelia.one.views;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ksyun.media.streamer.capture.CameraCapture;
import com.ksyun.media.streamer.filter.imgtex.ImgBeautyProFilter;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.logstats.StatsLogReport;
import com.pelbelia.beauty.bean.MeiYanValueBean;
import com.pelbelia.beauty.interfaces.IBeautyEffectListener;
import com.pelbelia.beauty.utils.MhDataManager;
import com.pelbelia.beauty.utils.SimpleDataManager;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.http.CommonHttpUtil;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.DpUtil;
import com.pelbelia.common.utils.L;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.one.R;

public class ChatLivePushKsyViewHolder extends AbsChatLivePushViewHolder implements KSYStreamer.OnInfoListener,
        KSYStreamer.OnErrorListener, StatsLogReport.OnLogEventListener {

    private static final String TAG = "ChatLivePushKsyViewHolder";
    private View mRoot;
    private GLSurfaceView mPreView;
    private KSYStreamer mStreamer;
    /**
     * Set wherever the preview is started (initStreamer, startPush, startCameraPreview) and
     * cleared wherever it is stopped (pure-voice push, onError), so the preview is never started
     * twice.
     */
    private boolean mUsedCamera;//是否已经调用开启了摄像头
    /**
     * True from startPush until stopPush; it gates the pause/resume handling and whether onError
     * reports onPushFailed.
     */
    private boolean mStartPush;
    /**
     * Starts true in init, so calling setBig(true) right after init changes nothing.
     */
    private boolean mBig;
    /**
     * Reset by each startPush so that onPushStart fires once per push, even if the streamer
     * reports success several times.
     */
    private boolean mPushSucceed;
    /**
     * Read once in init; it chooses which beauty manager receives the server values and which one
     * release() frees.
     */
    private boolean mMhBeautyEnable;
    /**
     * Null until the first beauty change arrives through the listener; initBaseBeauty creates it
     * then.
     */
    private ImgBeautyProFilter mImgBeautyProFilter;
    //美白 磨皮 红润
    private float mMeiBai;
    private float mMoPi;
    private float mHongRun;

    public ChatLivePushKsyViewHolder(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_live_push_ksy_1v1;
    }

    @Override
    public void init() {
        super.init();
        mRoot = findViewById(R.id.root);
        mPreView = (GLSurfaceView) findViewById(R.id.camera_preview);
        mBig = true;
        mMhBeautyEnable = CommonAppConfig.getInstance().isMhBeautyEnable();
        // Must run after the view lookups, because initStreamer hands mPreView to the streamer as
        // its display surface.
        initStreamer();
    }

    /**
     * Every setting and all three listeners are applied before startCameraPreview, so the
     * camera-ready info code already reaches onInfo.
     */
    private void initStreamer() {
        mStreamer = new KSYStreamer(mContext);
        mStreamer.setPreviewFps(15);
        mStreamer.setTargetFps(15);
        mStreamer.setVideoKBitrate(800, 1200, 400);
        mStreamer.setAudioKBitrate(48);
        mStreamer.setCameraCaptureResolution(2);
        mStreamer.setPreviewResolution(2);
        mStreamer.setTargetResolution(2);
        mStreamer.setIFrameInterval(2.0f);
        mStreamer.setVideoCodecId(1);
        mStreamer.setEncodeMethod(3);
        mStreamer.setVideoEncodeScene(1);
        mStreamer.setVideoEncodeProfile(3);
        mStreamer.setRotateDegrees(0);
        mStreamer.setAudioChannels(2);
        mStreamer.setVoiceVolume(2);
        mStreamer.setEnableAudioMix(true);
        mStreamer.getAudioPlayerCapture().setVolume(0.5f);
        mStreamer.setEnableRepeatLastFrame(false);
        mStreamer.setEnableAutoRestart(true, 3000);
        mStreamer.setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
        mStreamer.setFrontCameraMirror(true);
        mStreamer.setOnInfoListener(this);
        mStreamer.setOnErrorListener(this);
        mStreamer.setOnLogEventListener(this);
        mStreamer.setDisplayPreview(mPreView);
        mStreamer.startCameraPreview();
        // Marks the camera as running, so a later video startPush does not start the preview
        // again.
        mUsedCamera = true;
        L.e(TAG, "金山云推流器初始化完成");
        // Runs only after the preview has started; the HTTP result arrives asynchronously.
        getBeautyValue();
    }



    /**
     * Only a response with code 0 and at least one info entry is used; any other response leaves
     * the beauty managers unset and does not raise onPreviewStart from here.
     */
    private void getBeautyValue() {
        CommonHttpUtil.getBeautyValue(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0 && info.length > 0) {
                    JSONObject obj = JSON.parseObject(info[0]);
                    // The "meihu" object decides the source. With ishave 0, the bean comes from
                    // the locally saved "config" string. With any other ishave, it comes from the
                    // server's "preinstall" value. If meihu is missing or the saved string is
                    // empty or fails to parse, a default bean is used.
                    if (mMhBeautyEnable) {
                        MhDataManager.getInstance().init().setMeiYanChangedListener(getMeiYanChangedListener());
                        MeiYanValueBean bean = null;
                        JSONObject meihu = obj.getJSONObject("meihu");
                        if (meihu != null && meihu.getIntValue("ishave") == 0) {
                            try {
                                String myBeanStr = SpUtil.getInstance().getStringValue("config");
                                if (!TextUtils.isEmpty(myBeanStr)) {
                                    bean = JSON.parseObject(myBeanStr, MeiYanValueBean.class);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (meihu != null) {
                            bean = JSON.parseObject(meihu.getString("preinstall"), MeiYanValueBean.class);
                        }
                        if (bean == null) {
                            bean = new MeiYanValueBean();
                        }
                        // Brightness is forced to 50 whatever the source of the other values.
                        bean.setLiangDu(50);
                        // Values are set first, then enabled, then restored, all on the same
                        // manager that init() gave the change listener.
                        MhDataManager.getInstance()
                                .setMeiYanValue(bean)
                                .useMeiYan()
                                .restoreBeautyValue();
                    } else {
                        // Levels stay 0 when "moren" is absent, when its preinstall is absent, or
                        // when the saved config is empty or unparsable.
                        int meiBai = 0;
                        int moPi = 0;
                        int hongRun = 0;
                        JSONObject moren = obj.getJSONObject("moren");
                        if (moren != null && moren.getIntValue("ishave") == 0) {
                            //自定义的美颜
                            try {
                                String myBeanStr = SpUtil.getInstance().getStringValue("config");
                                if (!TextUtils.isEmpty(myBeanStr)) {
                                    JSONObject jsonObject = JSON.parseObject(myBeanStr);
                                    meiBai = jsonObject.getIntValue("skin_whiting");
                                    moPi = jsonObject.getIntValue("skin_smooth");
                                    hongRun = jsonObject.getIntValue("skin_tenderness");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (moren != null) {
                            JSONObject preinstall = moren.getJSONObject("preinstall");
                            if (preinstall != null) {
                                //预设的美颜
                                meiBai = preinstall.getIntValue("skin_whiting");
                                moPi = preinstall.getIntValue("skin_smooth");
                                hongRun = preinstall.getIntValue("skin_tenderness");
                            }
                        }
                        // Example: whiten level 9 gives 1.0, smooth level 3 gives about 0.333, and
                        // ruddy level 0, 4.5 or 9 gives -1, 0 or 1. These fields are stored before
                        // any filter exists so that initBaseBeauty can start from them.
                        mMeiBai = meiBai / 9f;
                        mMoPi = moPi / 9f;
                        mHongRun = hongRun / 4.5f - 1;
                        SimpleDataManager.getInstance().create().setMeiYanChangedListener(getMeiYanChangedListener());
                        SimpleDataManager.getInstance().setData(meiBai, moPi, hongRun);
                    }
                    // onPreviewStart can also come from onInfo, so the listener may receive it
                    // from both places.
                    if (mLivePushListener != null) {
                        mLivePushListener.onPreviewStart();
                    }
                }

            }
        });
    }

    /**
     * On the first change, and only while the streamer exists, the filter is built from the stored
     * ratios. Each flagged value is then recomputed with the same formulas as getBeautyValue and
     * pushed to the filter. Unflagged values keep their stored ratios.
     */
    private IBeautyEffectListener getMeiYanChangedListener() {
        return new IBeautyEffectListener() {
            @Override
            public void onMeiYanChanged(int meiBai, boolean meiBaiChanged, int moPi, boolean moPiChanged, int hongRun, boolean hongRunChanged) {
                if (mImgBeautyProFilter == null && mStreamer != null) {
                    initBaseBeauty();
                }
                if (meiBaiChanged) {
                    mMeiBai = meiBai / 9f;
                    if (mImgBeautyProFilter != null) {
                        mImgBeautyProFilter.setWhitenRatio(mMeiBai);
                    }
                }
                if (moPiChanged) {
                    mMoPi = moPi / 9f;
                    if (mImgBeautyProFilter != null) {
                        mImgBeautyProFilter.setGrindRatio(mMoPi);
                    }
                }
                if (hongRunChanged) {
                    mHongRun = hongRun / 4.5f - 1;
                    if (mImgBeautyProFilter != null) {
                        mImgBeautyProFilter.setRuddyRatio(mHongRun);
                    }
                }
            }

            @Override
            public void onFilterChanged(int filterName) {

            }

            @Override
            public boolean isTieZhiEnable() {
                return true;
            }

            @Override
            public boolean isUseMhFilter() {
                return true;
            }
        };
    }

    /**
     * Builds a fresh filter from the current three ratios. The first call installs it; later calls
     * swap it for the previous one, so the streamer's filter chain holds a single beauty filter
     * from this class.
     */
    private void initBaseBeauty() {
        if (mStreamer != null) {
            ImgBeautyProFilter beauty = new ImgBeautyProFilter(mStreamer.getGLRender(), mContext, 4);
            beauty.setWhitenRatio(mMeiBai);
            beauty.setGrindRatio(mMoPi);
            beauty.setRuddyRatio(mHongRun);
            if (mImgBeautyProFilter == null) {
                mStreamer.getImgTexFilterMgt().setFilter(beauty);
            } else {
                mStreamer.getImgTexFilterMgt().replaceFilter(mImgBeautyProFilter, beauty);
            }
            mImgBeautyProFilter = beauty;
        }
    }

    @Override
    public void setBig(boolean big) {
        // No-op when the root view is missing or the size mode is unchanged. The cast requires the
        // root's parent to be a FrameLayout.
        if (mRoot != null && mBig != big) {
            mBig = big;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRoot.getLayoutParams();
            if (big) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.topMargin = 0;
                params.rightMargin = 0;
                params.gravity = Gravity.NO_GRAVITY;
            } else {
                // Small mode is a 120 x 160 dp window pinned to the right, 35 dp from the top and
                // 5 dp from the right edge.
                params.width = DpUtil.dp2px(120);
                params.height = DpUtil.dp2px(160);
                params.topMargin = DpUtil.dp2px(35);
                params.rightMargin = DpUtil.dp2px(5);
                params.gravity = Gravity.RIGHT;
            }
            // The layout params object is changed in place, so a new layout pass must be requested
            // for it to show.
            mRoot.requestLayout();
        }
    }

    @Override
    public void toggleCamera() {
        if (mStreamer != null) {
            // The torch is switched off while the current camera is still active, so mFlashOpen is
            // false after the switch.
            if (mFlashOpen) {//如果开启了闪光灯，就关闭闪光灯
                toggleFlash();
            }
            mStreamer.switchCamera();
            // The facing is tracked by flipping the flag rather than asking the streamer, so it
            // stays right only if it starts out matching the front facing set in initStreamer.
            mCameraFront = !mCameraFront;
            L.e(TAG, "切换摄像头: " + (mCameraFront ? "前置" : "后置"));
        }
    }

    @Override
    public void setMute(boolean mute) {
        if (mStreamer != null) {
            mStreamer.setMuteAudio(mute);
            L.e(TAG, "设置静音: " + mute);
        }
    }

    @Override
    public void toggleFlash() {
        // On the front camera this only shows a toast and changes no state.
        if (mCameraFront) {
            ToastUtil.show(R.string.live_open_flash);
        } else {
            if (mStreamer != null) {
                CameraCapture cameraCapture = mStreamer.getCameraCapture();
                Camera.Parameters params = cameraCapture.getCameraParameters();
                // Without camera parameters the flash state is left as it is; the error toast is
                // shown only when turning the flash on.
                if (params == null) {
                    if (!mFlashOpen) {
                        ToastUtil.show(R.string.live_open_flash_error);
                    }
                    return;
                }
                // The toggle follows the camera's actual flash mode, not mFlashOpen.
                if (Camera.Parameters.FLASH_MODE_TORCH.equals(params.getFlashMode())) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mFlashOpen = false;
                } else {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    mFlashOpen = true;
                }
                // Camera parameter changes take effect only once they are written back to the
                // camera.
                cameraCapture.setCameraParameters(params);
            }
        }
    }

    /**
     * 开始推流
     *
     * @param pushUrl   推流地址
     * @param pureVoice 是否是纯音频
     */
    @Override
    public void startPush(String pushUrl, boolean pureVoice) {
        // Cleared before starting, so the next success code from onInfo raises onPushStart for
        // this push.
        mPushSucceed = false;
        L.e(TAG, "开始推流 - 纯音频: " + pureVoice);
        if (mStreamer != null) {
            // Pure voice stops the preview. A video push restarts it if an earlier pure-voice push
            // or a camera-related error stopped it.
            if (pureVoice) {
                mStreamer.stopCameraPreview();
                mUsedCamera = false;
                L.e(TAG, "纯音频模式 - 已停止摄像头");
            } else {
                if (!mUsedCamera) {
                    mStreamer.startCameraPreview();
                    mUsedCamera = true;
                }
                L.e(TAG, "视频模式 - 摄像头已启动");
            }
            mStreamer.setUrl(pushUrl);
            mStreamer.startStream();
            // Set as soon as the stream is requested; actual success arrives later through onInfo
            // code 0.
            mStartPush = true;
            L.e(TAG, "已调用startStream方法");
        }
    }

    /**
     * Safe to call repeatedly; the preview starts only when it is not already running.
     */
    public void startCameraPreview() {
        if (mStreamer != null && !mUsedCamera) {
            mStreamer.startCameraPreview();
            mUsedCamera = true;
            L.e(TAG, "启动摄像头预览");
        }
    }

    /**
     * 结束推流
     */
    @Override
    public void stopPush() {
        L.e(TAG, "准备停止推流");
        if (mStreamer != null) {
            // Only the stream stops; the camera preview keeps running until release or a
            // pure-voice push.
            mStreamer.stopStream();
            mStartPush = false;
            L.e(TAG, "已停止推流");
        }
    }

    @Override
    public void onPause() {
        // mPaused is always set, but the streamer is paused only during a push. Its preview is
        // then moved to an offscreen surface of the current preview size.
        mPaused = true;
        if (mStartPush) {
            if (mStreamer != null) {
                mStreamer.onPause();
                mStreamer.setOffscreenPreview(mStreamer.getPreviewWidth(), mStreamer.getPreviewHeight());
            }
        }
    }

    @Override
    public void onResume() {
        // Resumes the streamer only if it was paused during a push; mPaused is cleared in every
        // case.
        if (mPaused && mStartPush) {
            if (mStreamer != null) {
                mStreamer.onResume();
            }
        }
        mPaused = false;
    }

    @Override
    public void release() {
        L.e(TAG, "释放资源");
        if (mStreamer != null) {
            // Stream and preview stop first, and the listeners are detached before release, so no
            // callback reaches this object afterwards. Nulling mStreamer turns every later
            // streamer call here into a no-op.
            mStreamer.stopStream();
            mStreamer.stopCameraPreview();
            mStreamer.setOnInfoListener(null);
            mStreamer.setOnErrorListener(null);
            mStreamer.setOnLogEventListener(null);
            mStreamer.release();
        }
        mStreamer = null;
        // Frees the same manager that getBeautyValue chose, based on the flag read in init.
        if (mMhBeautyEnable) {
            MhDataManager.getInstance().release();
        } else {
            SimpleDataManager.getInstance().release();
        }
        super.release();
    }
    @Override
    public void onLogEvent(StringBuilder singleLogContent) {

    }

    @Override
    public void onInfo(int what, int msg1, int msg2) {
        // Code 1000 raises onPreviewStart. Code 0 raises onPushStart once per push. Codes 3001 to
        // 3003 are only logged, and any other code is ignored.
        switch (what) {
            case 1000:
                L.e(TAG, "摄像头初始化完成");
                if (mLivePushListener != null) {
                    mLivePushListener.onPreviewStart();
                }
                break;
            case 0:
                L.e(TAG, "推流成功");
                if (!mPushSucceed) {
                    mPushSucceed = true;
                    if (mLivePushListener != null) {
                        mLivePushListener.onPushStart();
                    }
                }
                break;
            case 3001:
                L.e(TAG, "发送帧过慢");
                break;
            case 3002:
                L.e(TAG, "带宽上升");
                break;
            case 3003:
                L.e(TAG, "带宽下降");
                break;
        }
    }

    @Override
    public void onError(int what, int msg1, int msg2) {
        // Every error code, including ones only logged or not listed, ends in onPushFailed while
        // mStartPush is set. That flag is not cleared here, so each later error during the same
        // push reports again.
        L.e(TAG, "推流错误: what=" + what + ", msg1=" + msg1 + ", msg2=" + msg2);
        boolean needStopPushStream = false;
        switch (what) {
            case -1004:
            case -1003:
                L.e(TAG, "视频编码器错误");
                needStopPushStream = true;
                break;
            case -1011:
            case -1008:
                L.e(TAG, "音频编码器错误");
                needStopPushStream = true;
                break;
            case -2004:
                L.e(TAG, "音视频不同步");
                break;
            case -2005:
            case -2003:
                L.e(TAG, "录音错误");
                needStopPushStream = true;
                break;
            case -2006:
            case -2002:
            case -2001:
                L.e(TAG, "摄像头错误");
                needStopPushStream = true;
                break;
            case -1009:
                L.e(TAG, "推流URL域名解析失败");
                break;
            case -1006:
                L.e(TAG, "网络连接失败");
                break;
            case -1007:
                L.e(TAG, "网络连接断开");
                break;
            case -1010:
                L.e(TAG, "推流失败");
                break;
        }
        // For encoder, recorder and camera errors only the camera preview is stopped here; the
        // stream itself is not stopped. mUsedCamera follows, so a later video push or preview start
        // opens the camera again.
        if (needStopPushStream) {
            if (mStreamer != null) {
                mStreamer.stopCameraPreview();
                mUsedCamera = false;
            }
        }
        if (mStartPush && mLivePushListener != null) {
            mLivePushListener.onPushFailed();
        }
    }
}
