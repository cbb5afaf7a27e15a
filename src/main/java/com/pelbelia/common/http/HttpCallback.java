/*
 * Subclasses must implement onSuccess, while onError and onFinish default to no-ops. HttpClient
 * calls onFinish right after whichever of the other two runs.
 */
package com.pelbelia.common.http;

/**
 * 接口回调，全部在主线程执行。
 * info 为服务端 info 数组，每个元素一个 JSON 字符串，成功时不为 null。
 */
public abstract class HttpCallback {

    public abstract void onSuccess(int code, String msg, String[] info);

    /**
     * 网络错误或返回内容无法解析
     */
    public void onError() {
    }

    /**
     * 请求结束（成功或失败之后）
     */
    public void onFinish() {
    }
}
