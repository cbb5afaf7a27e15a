/*
 * Lazily created singleton that hands out an upload strategy through a callback. It always
 * supplies a new ServerUploadImpl and ignores the context.
 */
package com.pelbelia.common.upload;

import android.content.Context;

import com.pelbelia.common.interfaces.CommonCallback;

/**
 * 创建上传实现：文件上传到 App 自己的服务器
 */
public class FileUploadManager {

    private static FileUploadManager sInstance;

    public static synchronized FileUploadManager getInstance() {
        if (sInstance == null) {
            sInstance = new FileUploadManager();
        }
        return sInstance;
    }

    /**
     * The callback runs before this method returns, on the caller's thread. A null callback makes
     * the call a no-op.
     */
    public void createUploadImpl(Context context, CommonCallback<UploadStrategy> callback) {
        if (callback != null) {
            callback.callback(new ServerUploadImpl());
        }
    }
}
