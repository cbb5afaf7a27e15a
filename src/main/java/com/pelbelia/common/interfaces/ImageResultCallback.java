/*
 * Receives ProcessImageUtil outcomes. beforeCamera comes just ahead of the camera launch, followed
 * by either a cached image file or a failure.
 */
package com.pelbelia.common.interfaces;

import java.io.File;

/**
 * ProcessImageUtil 选图/拍照的结果
 */
public interface ImageResultCallback {

    /**
     * 打开相机之前
     */
    void beforeCamera();

    void onSuccess(File file);

    void onFailure();
}
