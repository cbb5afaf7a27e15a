package com.ksyun.media.streamer.capture;

import android.hardware.Camera;

/**
 * Stand-in for the KSY camera capture (com.ksyun.media.streamer, not served by any registry): holds
 * the parameters of the opened camera (none while it is closed); a newly opened camera starts with
 * the flash off.
 */
public class CameraCapture {

    private Camera.Parameters mParameters;
    private int mFacing;

    public void start(int facing) {
        mFacing = facing;
        // No camera is opened. The stub only builds empty parameters with the flash off, whereas
        // the real capture opens the device camera.
        mParameters = Camera.getEmptyParameters();
        mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    public void stop() {
        mParameters = null;
    }

    public Camera.Parameters getCameraParameters() {
        return mParameters;
    }

    public void setCameraParameters(Camera.Parameters parameters) {
        if (mParameters != null) {
            mParameters = parameters;
        }
    }
}
