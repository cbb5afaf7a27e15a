/*
 * Singleton OkHttp client for the server API. get or post creates an HttpRequest that collects
 * parameters. execute then builds the URL or form body, enqueues the call, and parses the response
 * envelope on OkHttp's worker thread. Results are posted through one shared main-thread Handler,
 * where every callback runs. Each request carries a tag so cancel can abort it by name, and a
 * session-expired code clears the stored login before the callback sees it.
 */
package com.pelbelia.common.http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.utils.L;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 接口请求：HOST/phalapi/?s=Service.method，带上登录用户的 uid 和 token。
 * 返回 {"ret":200,"data":{"code":0,"msg":"","info":[...]}}
 */
public class HttpClient {

    private static final String TAG = "HttpClient";
    /**
     * 登录失效
     */
    private static final int CODE_TOKEN_EXPIRED = 700;

    /**
     * Created lazily by getInstance. All requests share its connection pool and dispatcher.
     */
    private static HttpClient sInstance;
    private final OkHttpClient mOkHttpClient;
    private final Handler mHandler;

    private HttpClient() {
        // Connect, read and write are each capped at 10 seconds. Exceeding one surfaces in
        // onFailure and therefore as onError.
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        // Main-looper handler, so every HttpCallback method runs on the UI thread whichever OkHttp
        // thread finished the call.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static HttpClient getInstance() {
        if (sInstance == null) {
            synchronized (HttpClient.class) {
                if (sInstance == null) {
                    sInstance = new HttpClient();
                }
            }
        }
        return sInstance;
    }

    /**
     * get and post differ only in where the parameters go: the query string for get, a form body
     * for post.
     */
    public HttpRequest get(String serviceName, String tag) {
        return new HttpRequest(serviceName, tag, false);
    }

    public HttpRequest post(String serviceName, String tag) {
        return new HttpRequest(serviceName, tag, true);
    }

    /**
     * 取消 tag 对应的所有请求
     */
    public void cancel(String tag) {
        // Both queued and running calls are scanned, because a call moves from one list to the
        // other when it is dispatched. A cancelled call reaches onFailure, which suppresses the
        // callback. tag must not be null, since equals is called on it.
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public class HttpRequest {

        private final String mServiceName;
        private final String mTag;
        private final boolean mPost;
        /**
         * LinkedHashMap keeps insertion order, so uid and token come first. A later params call
         * with the same key overwrites that value in place.
         */
        private final Map<String, String> mParams = new LinkedHashMap<>();

        HttpRequest(String serviceName, String tag, boolean post) {
            mServiceName = serviceName;
            mTag = tag;
            mPost = post;
            CommonAppConfig appConfig = CommonAppConfig.getInstance();
            String uid = appConfig.getUid();
            String token = appConfig.getToken();
            // Credentials are added only when a uid is stored. Requests without a login go out
            // without uid or token.
            if (uid != null && !uid.isEmpty()) {
                mParams.put("uid", uid);
                mParams.put("token", token);
            }
        }

        public HttpRequest params(String key, Object value) {
            // Null values become empty strings and everything else goes through String.valueOf, so
            // the integer 3 is sent as "3".
            mParams.put(key, value == null ? "" : String.valueOf(value));
            return this;
        }

        public void execute(final HttpCallback callback) {
            // The service name always travels as the s query parameter, even for POST. For
            // example, a GET to User.setAttent with touid 5 ends up as s=User.setAttent, then uid,
            // token, then touid=5.
            HttpUrl.Builder urlBuilder = HttpUrl.get(CommonAppConfig.HOST + "/phalapi/").newBuilder()
                    .addQueryParameter("s", mServiceName);
            // cancel matches this tag against request().tag().
            Request.Builder requestBuilder = new Request.Builder().tag(mTag);
            if (mPost) {
                FormBody.Builder body = new FormBody.Builder();
                for (Map.Entry<String, String> e : mParams.entrySet()) {
                    body.add(e.getKey(), e.getValue());
                }
                requestBuilder.url(urlBuilder.build()).post(body.build());
            } else {
                for (Map.Entry<String, String> e : mParams.entrySet()) {
                    urlBuilder.addQueryParameter(e.getKey(), e.getValue());
                }
                requestBuilder.url(urlBuilder.build()).get();
            }
            mOkHttpClient.newCall(requestBuilder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    L.e(TAG, mServiceName + " 请求失败: " + e.getMessage());
                    // A cancelled call still lands here. Returning early avoids calling onError
                    // for a request the caller abandoned.
                    if (call.isCanceled()) {
                        return;
                    }
                    postError(callback);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    String body;
                    try {
                        // The body is read completely here, off the main thread, and the response
                        // is closed in finally whether or not reading fails.
                        body = response.body() != null ? response.body().string() : "";
                    } catch (IOException e) {
                        // A read failure goes through onFailure, so it gets the same cancel check
                        // and error path as a network failure.
                        onFailure(call, e);
                        return;
                    } finally {
                        response.close();
                    }
                    // The HTTP status code is never checked; only the JSON envelope decides
                    // success.
                    handleResponse(call, body, callback);
                }
            });
        }

        private void handleResponse(Call call, String body, final HttpCallback callback) {
            final int code;
            final String msg;
            final String[] info;
            try {
                // An empty body makes parseObject return null, and malformed JSON makes it throw.
                // Both cases end in onError.
                JSONObject obj = JSON.parseObject(body);
                // ret must be 200 at the envelope level. Any other value counts as a failure, not
                // as an onSuccess carrying an error code.
                if (obj == null || obj.getIntValue("ret") != 200) {
                    L.e(TAG, mServiceName + " 返回错误: " + body);
                    postError(callback);
                    return;
                }
                // A missing data object makes the next line throw, and the catch turns that into
                // onError.
                JSONObject data = obj.getJSONObject("data");
                code = data.getIntValue("code");
                msg = data.getString("msg");
                // info is normalized to an array of strings. An array keeps one entry per element,
                // a single value becomes a one-element array, and an absent value becomes an empty
                // array, so onSuccess never receives null.
                Object infoObj = data.get("info");
                if (infoObj instanceof JSONArray) {
                    JSONArray array = (JSONArray) infoObj;
                    info = new String[array.size()];
                    for (int i = 0; i < info.length; i++) {
                        Object item = array.get(i);
                        // Strings pass through unchanged, while objects and numbers are
                        // re-serialized. For example, [{"a":1},"x"] yields the text {"a":1} and
                        // the string x, and callers parse each entry themselves.
                        info[i] = item instanceof String ? (String) item : JSON.toJSONString(item);
                    }
                } else if (infoObj != null) {
                    info = new String[]{infoObj instanceof String ? (String) infoObj : JSON.toJSONString(infoObj)};
                } else {
                    info = new String[0];
                }
            } catch (Exception e) {
                L.e(TAG, mServiceName + " 解析失败: " + e.getMessage());
                postError(callback);
                return;
            }
            // Only delivery moves to the main thread. The cancel check is repeated there because
            // cancel may run after parsing has finished.
            mHandler.post(() -> {
                if (call.isCanceled() || callback == null) {
                    return;
                }
                // Code 700 clears the stored login first but still delivers onSuccess, so callers
                // see the code and can react to it.
                if (code == CODE_TOKEN_EXPIRED) {
                    //登录失效
                    CommonAppConfig.getInstance().clearLoginInfo();
                }
                callback.onSuccess(code, msg, info);
                callback.onFinish();
            });
        }

        /**
         * Delivers onError and then onFinish on the main thread. A null callback means nobody is
         * notified.
         */
        private void postError(final HttpCallback callback) {
            mHandler.post(() -> {
                if (callback != null) {
                    callback.onError();
                    callback.onFinish();
                }
            });
        }
    }
}
