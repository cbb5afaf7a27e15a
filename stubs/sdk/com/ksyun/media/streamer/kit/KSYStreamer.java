package com.ksyun.media.streamer.kit;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.ksyun.media.streamer.capture.AudioPlayerCapture;
import com.ksyun.media.streamer.capture.CameraCapture;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt;
import com.ksyun.media.streamer.logstats.StatsLogReport;
import com.ksyun.media.streamer.util.gles.GLRender;

/**
 * Stand-in for the KSY streamer (com.ksyun.media.streamer, not served by any registry): keeps the
 * settings and the state the app reads back (camera preview on/off, facing, url, streaming, mute,
 * filters, preview size) and, like the real streamer, reports on the main thread that the camera is
 * ready (info 1000) after startCameraPreview and that the stream is connected (info 0) after
 * startStream. Nothing is captured or sent.
 */
public class KSYStreamer {

    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    public static final int INFO_CAMERA_INIT_DONE = 1000;
    public static final int INFO_OPEN_STREAM_SUCCESS = 0;
    public static final int ERROR_PUBLISH_FAILED = -1010;
    //360P 480P 540P 720P 1080P 的短边
    private static final int[] RESOLUTIONS = {360, 480, 540, 720, 1080};

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final GLRender mGLRender = new GLRender();
    private final ImgTexFilterMgt mImgTexFilterMgt = new ImgTexFilterMgt();
    private final AudioPlayerCapture mAudioPlayerCapture = new AudioPlayerCapture();
    private final CameraCapture mCameraCapture = new CameraCapture();
    private OnInfoListener mOnInfoListener;
    private OnErrorListener mOnErrorListener;
    private StatsLogReport.OnLogEventListener mOnLogEventListener;
    private GLSurfaceView mDisplayView;
    private float mPreviewFps;
    private float mTargetFps;
    private int mVideoInitKBitrate;
    private int mVideoMaxKBitrate;
    private int mVideoMinKBitrate;
    private int mAudioKBitrate;
    private int mCaptureResolution;
    private int mPreviewResolution;
    private int mTargetResolution;
    private float mIFrameInterval;
    private int mVideoCodecId;
    private int mEncodeMethod;
    private int mVideoEncodeScene;
    private int mVideoEncodeProfile;
    private int mRotateDegrees;
    private int mAudioChannels;
    private float mVoiceVolume;
    private boolean mEnableAudioMix;
    private boolean mRepeatLastFrame;
    private boolean mAutoRestart;
    private int mAutoRestartInterval;
    private int mCameraFacing;
    private boolean mFrontCameraMirror;
    private boolean mPreviewing;
    private boolean mStreaming;
    private boolean mMuteAudio;
    private boolean mPaused;
    private boolean mReleased;
    private int mOffscreenWidth;
    private int mOffscreenHeight;
    private String mUrl;

    public KSYStreamer(Context context) {
        mContext = context;
    }

    public void setPreviewFps(float fps) {
        mPreviewFps = fps;
    }

    public void setTargetFps(float fps) {
        mTargetFps = fps;
    }

    public void setVideoKBitrate(int initKBitrate, int maxKBitrate, int minKBitrate) {
        mVideoInitKBitrate = initKBitrate;
        mVideoMaxKBitrate = maxKBitrate;
        mVideoMinKBitrate = minKBitrate;
    }

    public void setAudioKBitrate(int kBitrate) {
        mAudioKBitrate = kBitrate;
    }

    public void setCameraCaptureResolution(int resolution) {
        mCaptureResolution = resolution;
    }

    public void setPreviewResolution(int resolution) {
        mPreviewResolution = resolution;
    }

    public void setTargetResolution(int resolution) {
        mTargetResolution = resolution;
    }

    public void setIFrameInterval(float interval) {
        mIFrameInterval = interval;
    }

    public void setVideoCodecId(int codecId) {
        mVideoCodecId = codecId;
    }

    public void setEncodeMethod(int method) {
        mEncodeMethod = method;
    }

    public void setVideoEncodeScene(int scene) {
        mVideoEncodeScene = scene;
    }

    public void setVideoEncodeProfile(int profile) {
        mVideoEncodeProfile = profile;
    }

    public void setRotateDegrees(int degrees) {
        mRotateDegrees = degrees;
    }

    public void setAudioChannels(int channels) {
        mAudioChannels = channels;
    }

    public void setVoiceVolume(float volume) {
        mVoiceVolume = volume;
    }

    public void setEnableAudioMix(boolean enable) {
        mEnableAudioMix = enable;
    }

    public AudioPlayerCapture getAudioPlayerCapture() {
        return mAudioPlayerCapture;
    }

    public void setEnableRepeatLastFrame(boolean enable) {
        mRepeatLastFrame = enable;
    }

    public void setEnableAutoRestart(boolean enable, int interval) {
        mAutoRestart = enable;
        mAutoRestartInterval = interval;
    }

    public void setCameraFacing(int facing) {
        mCameraFacing = facing;
    }

    public void setFrontCameraMirror(boolean mirror) {
        mFrontCameraMirror = mirror;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnLogEventListener(StatsLogReport.OnLogEventListener listener) {
        mOnLogEventListener = listener;
    }

    public void setDisplayPreview(GLSurfaceView view) {
        mDisplayView = view;
    }

    public GLRender getGLRender() {
        return mGLRender;
    }

    public ImgTexFilterMgt getImgTexFilterMgt() {
        return mImgTexFilterMgt;
    }

    public CameraCapture getCameraCapture() {
        return mCameraCapture;
    }

    /**
     * 打开摄像头预览，摄像头就绪后回调 info 1000
     */
    public void startCameraPreview() {
        if (mPreviewing) {
            return;
        }
        mPreviewing = true;
        // The camera is not opened here, yet the ready callback below still follows, while the
        // real streamer reports it only once the camera has started.
        mCameraCapture.start(mCameraFacing);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPreviewing && mOnInfoListener != null) {
                    mOnInfoListener.onInfo(INFO_CAMERA_INIT_DONE, 0, 0);
                }
            }
        });
    }

    public void stopCameraPreview() {
        mPreviewing = false;
        mCameraCapture.stop();
    }

    /**
     * 切换前后摄像头，预览中时重新打开摄像头（参数恢复默认）
     */
    public void switchCamera() {
        mCameraFacing = 1 - mCameraFacing;
        if (mPreviewing) {
            mCameraCapture.stop();
            mCameraCapture.start(mCameraFacing);
        }
    }

    public void setMuteAudio(boolean mute) {
        mMuteAudio = mute;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * 开始推流：rtmp 地址连接成功后回调 info 0，其他地址回调 error -1010
     */
    public boolean startStream() {
        if (mStreaming) {
            return false;
        }
        // Only the url prefix is checked. No connection is attempted, unlike the real streamer,
        // which connects to the server before reporting success or failure.
        final boolean valid = mUrl != null && mUrl.startsWith("rtmp://");
        mStreaming = valid;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Success is reported without sending anything. The real streamer reports it only
                // after the server accepts the stream.
                if (valid && mStreaming && mOnInfoListener != null) {
                    mOnInfoListener.onInfo(INFO_OPEN_STREAM_SUCCESS, 0, 0);
                } else if (!valid && mOnErrorListener != null) {
                    mOnErrorListener.onError(ERROR_PUBLISH_FAILED, 0, 0);
                }
            }
        });
        return valid;
    }

    public boolean stopStream() {
        boolean wasStreaming = mStreaming;
        mStreaming = false;
        return wasStreaming;
    }

    /**
     * 释放推流器：停止推流和摄像头，之后不再使用
     */
    public void release() {
        stopStream();
        stopCameraPreview();
        mReleased = true;
    }

    public void onPause() {
        mPaused = true;
    }

    public void onResume() {
        mPaused = false;
        mOffscreenWidth = 0;
        mOffscreenHeight = 0;
    }

    public void setOffscreenPreview(int width, int height) {
        mOffscreenWidth = width;
        mOffscreenHeight = height;
    }

    public int getPreviewWidth() {
        int shortSide = RESOLUTIONS[Math.max(0, Math.min(mPreviewResolution, RESOLUTIONS.length - 1))];
        return mRotateDegrees % 180 == 0 ? shortSide : shortSide * 16 / 9;
    }

    public int getPreviewHeight() {
        int shortSide = RESOLUTIONS[Math.max(0, Math.min(mPreviewResolution, RESOLUTIONS.length - 1))];
        return mRotateDegrees % 180 == 0 ? shortSide * 16 / 9 : shortSide;
    }
}
