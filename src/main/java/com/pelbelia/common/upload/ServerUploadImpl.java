/*
 * Uploads a list of files one after another, starting each request from the previous one's
 * response callback. Each remote name the server returns is written back into its UploadBean. The
 * first missing file, network error or unusable response stops the chain and reports failure,
 * while reaching the end reports success. The final result is posted to the main thread once.
 */
package com.pelbelia.common.upload;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.CommonAppConfig;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 上传到 App 服务器：Upload.uploadFile，每个文件一个 multipart 请求，依次上传，
 * 服务器返回 info.file_name 作为远程文件名。needCompress 不处理，文件按原样上传。
 */
public class ServerUploadImpl implements UploadStrategy {

    /**
     * One static OkHttpClient is shared by all instances, so uploads reuse its connection pool. It
     * uses OkHttp's default timeouts, not HttpClient's.
     */
    private static final OkHttpClient sClient = new OkHttpClient();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void upload(List<UploadBean> list, boolean needCompress, UploadCallback callback) {
        // Starts at index 0. An empty list reports success immediately.
        uploadNext(list, 0, callback);
    }

    private void uploadNext(List<UploadBean> list, int index, UploadCallback callback) {
        // Index past the end means every earlier file received a remote name.
        if (index >= list.size()) {
            finish(list, true, callback);
            return;
        }
        UploadBean bean = list.get(index);
        File file = bean.getOriginFile();
        // A null or missing file fails the whole batch. Files already uploaded keep their remote
        // names, but the result is false.
        if (file == null || !file.exists()) {
            finish(list, false, callback);
            return;
        }
        CommonAppConfig appConfig = CommonAppConfig.getInstance();
        String url = CommonAppConfig.HOST + "/phalapi/?s=Upload.uploadFile";
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("uid", String.valueOf(appConfig.getUid()))
                .addFormDataPart("token", String.valueOf(appConfig.getToken()))
                .addFormDataPart("type", String.valueOf(bean.getType()))
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(file, MediaType.parse("application/octet-stream")))
                .build();
        // enqueue returns at once. The next file starts only from this call's response, so uploads
        // never overlap.
        sClient.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(list, false, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String fileName = null;
                try {
                    // Expects the same envelope as other API calls. Any parse error or missing
                    // piece leaves fileName null.
                    JSONObject data = JSON.parseObject(response.body().string()).getJSONObject("data");
                    if (data != null && data.getIntValue("code") == 0 && data.getJSONObject("info") != null) {
                        fileName = data.getJSONObject("info").getString("file_name");
                    }
                } catch (Exception e) {
                    fileName = null;
                } finally {
                    response.close();
                }
                // An empty file_name counts as a failure, just like a missing one.
                if (fileName == null || fileName.isEmpty()) {
                    finish(list, false, callback);
                } else {
                    bean.setRemoteFileName(fileName);
                    // The chain continues on OkHttp's callback thread; only the final result goes
                    // through the handler.
                    uploadNext(list, index + 1, callback);
                }
            }
        });
    }

    /**
     * Every branch of uploadNext ends either here or in the next uploadNext call. So onFinish
     * fires once per batch and receives the whole list.
     */
    private void finish(List<UploadBean> list, boolean isSuccess, UploadCallback callback) {
        if (callback != null) {
            mHandler.post(() -> callback.onFinish(list, isSuccess));
        }
    }
}
