/*
 * Single result hook for a whole upload batch. It receives the same list that was passed in, plus
 * one success flag.
 */
package com.pelbelia.common.upload;

import java.util.List;

public interface UploadCallback {

    /**
     * 全部上传结束（主线程）。isSuccess 为 true 时每个 UploadBean 都已填好 remoteFileName
     */
    void onFinish(List<UploadBean> list, boolean isSuccess);
}
