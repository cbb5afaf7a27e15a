/*
 * Wraps specific server endpoints on top of HttpClient, tagging each request so cancel can drop it
 * later. getConfig and setAttention parse the first info element themselves. They push the result
 * into shared state: the app config singleton, or an EventBus FollowEvent plus the callback. The
 * remaining methods pass the caller's HttpCallback straight through and leave all parsing to it.
 */
package com.pelbelia.common.http;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.bean.ConfigBean;
import com.pelbelia.common.event.FollowEvent;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class CommonHttpUtil {

    /**
     * Request tags. Passing one to cancel aborts a pending getConfig or setAttention call.
     */
    public static final String GET_CONFIG = "getConfig";
    public static final String SET_ATTENTION = "setAttention";

    public static void cancel(String tag) {
        HttpClient.getInstance().cancel(tag);
    }

    /**
     * 获取后台配置，保存到 CommonAppConfig
     */
    public static void getConfig(final CommonCallback<ConfigBean> commonCallback) {
        HttpClient.getInstance().get("Home.getConfig", GET_CONFIG)
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String[] info) {
                        // A non-zero code or an empty info array is ignored silently. No config is
                        // stored and the callback is never invoked.
                        if (code == 0 && info.length > 0) {
                            // The config is stored before the callback runs, so the callback can
                            // already read it from CommonAppConfig.
                            ConfigBean bean = JSON.parseObject(info[0], ConfigBean.class);
                            CommonAppConfig.getInstance().setConfig(bean);
                            if (commonCallback != null) {
                                commonCallback.callback(bean);
                            }
                        }
                    }
                });
    }

    /**
     * 关注/取消关注（服务端切换），回调 1 已关注 0 未关注，并发 FollowEvent
     */
    public static void setAttention(String touid, final CommonCallback<Integer> commonCallback) {
        HttpClient.getInstance().get("User.setAttent", SET_ATTENTION)
                .params("touid", touid)
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String[] info) {
                        // On failure the server message is shown as a toast, and neither the event
                        // nor the callback fires.
                        if (code != 0 || info.length == 0) {
                            ToastUtil.show(msg);
                            return;
                        }
                        // getIntValue yields 0 when isattent is missing, which reads as not
                        // followed.
                        int isAttention = JSON.parseObject(info[0]).getIntValue("isattent");
                        // The event is posted before the callback runs, so FollowEvent observers
                        // update even when commonCallback is null.
                        EventBus.getDefault().post(new FollowEvent(touid, isAttention));
                        if (commonCallback != null) {
                            commonCallback.callback(isAttention);
                        }
                    }
                });
    }

    /**
     * 我的余额，info[0] = {coin}
     */
    public static void getBalance(HttpCallback callback) {
        HttpClient.getInstance().get("User.getBalance", "getBalance")
                .execute(callback);
    }

    /**
     * 交易记录，info[0] = {list}，按页（从 1 开始）
     */
    public static void getTradeRecord(int type, int page, HttpCallback callback) {
        // type and p are appended after uid and token, because HttpRequest inserts those two
        // first.
        HttpClient.getInstance().get("User.getTradeRecord", "getTradeRecord")
                .params("type", type)
                .params("p", page)
                .execute(callback);
    }

    /**
     * 后台的美颜默认值，info[0] = {meihu:{ishave, preinstall}, moren:{ishave, preinstall}}
     */
    public static void getBeautyValue(HttpCallback callback) {
        HttpClient.getInstance().get("User.getBeautyValue", "getBeautyValue")
                .execute(callback);
    }
}
