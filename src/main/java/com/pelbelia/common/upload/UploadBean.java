/*
 * Mutable holder pairing a local file with an upload type. The uploader reads both and fills in
 * the remote file name after that file succeeds; otherwise the name stays null.
 */
package com.pelbelia.common.upload;

import java.io.File;

/**
 * 一个待上传的文件，上传成功后带上服务器上的文件名
 */
public class UploadBean {

    private File mOriginFile;
    /**
     * Sent as the type form field, and 0 unless setType is called.
     */
    private int mType;
    private String mRemoteFileName;

    public UploadBean(File originFile) {
        mOriginFile = originFile;
    }

    public File getOriginFile() {
        return mOriginFile;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getRemoteFileName() {
        return mRemoteFileName;
    }

    public void setRemoteFileName(String remoteFileName) {
        mRemoteFileName = remoteFileName;
    }
}
