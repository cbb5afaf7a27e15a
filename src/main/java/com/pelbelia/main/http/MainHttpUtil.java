/*
 * Static wrappers for this module's server calls. Each builds a GET or POST on the shared
 * HttpClient with a method name and a tag, adds the named params and passes the callback to
 * execute. The tag is what cancel takes, so screens cancel pending calls with the same string.
 * Only getBaseInfo reads the response itself: it parses the user, stores it in CommonAppConfig and
 * then calls back. The response shapes noted on methods are those the server returns.
 */
package com.pelbelia.main.http;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.http.HttpClient;
import com.pelbelia.common.interfaces.CommonCallback;

public class MainHttpUtil {

    /**
     * The tag of getUserHome, public so UserHomeNewActivity can cancel by it. The other calls use
     * string literals, which callers must repeat exactly, as LoginPhoneActivity does with
     * loginByPassword and getBaseInfo.
     */
    public static final String GET_USER_HOME = "getUserHome";

    /**
     * Cancels pending requests by the tag they were started with, the second argument to get or
     * post.
     */
    public static void cancel(String tag) {
        HttpClient.getInstance().cancel(tag);
    }

    /**
     * 登录页的协议提示（login_alert）
     */
    public static void getLoginInfo(HttpCallback callback) {
        HttpClient.getInstance().get("Login.getLoginInfo", "getLoginInfo")
                .execute(callback);
    }

    /**
     * 账号密码注册
     */
    public static void registerByPassword(String account, String pwd, String pwd2, HttpCallback callback) {
        // Both typed passwords are sent, as user_pass and user_pass2.
        HttpClient.getInstance().post("Login.userReg", "registerByPassword")
                .params("user_login", account)
                .params("user_pass", pwd)
                .params("user_pass2", pwd2)
                .execute(callback);
    }

    /**
     * 账号密码登录
     */
    public static void loginByPassword(String account, String pwd, HttpCallback callback) {
        // Its tag, loginByPassword, is the one LoginPhoneActivity cancels in onDestroy.
        HttpClient.getInstance().post("Login.userLogin", "loginByPassword")
                .params("user_login", account)
                .params("user_pass", pwd)
                .execute(callback);
    }

    /**
     * 获取当前用户的信息并保存，obj[0] 为 UserBean
     */
    public static void getBaseInfo(final CommonCallback<Object[]> commonCallback) {
        HttpClient.getInstance().get("User.getBaseInfo", "getBaseInfo")
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String[] info) {
                        // On a nonzero code or an empty info array nothing is stored and the
                        // callback is never called, so callers that wait on it, such as the login
                        // screen's navigation, do not proceed.
                        if (code == 0 && info.length > 0) {
                            UserBean bean = JSON.parseObject(info[0], UserBean.class);
                            // The user is stored before the callback runs, so the callback can
                            // already read it from CommonAppConfig.
                            CommonAppConfig.getInstance().setUserBean(bean);
                            // A null callback is allowed when only the stored user is wanted.
                            if (commonCallback != null) {
                                commonCallback.callback(new Object[]{bean});
                            }
                        }
                    }
                });
    }

    /**
     * 用户主页数据：用户资料、照片、视频、语音介绍
     */
    public static void getUserHome(String touid, HttpCallback callback) {
        HttpClient.getInstance().get("User.getUserHome", GET_USER_HOME)
                .params("touid", touid)
                .execute(callback);
    }

    /**
     * 主播排行榜，type：week 周榜 / month 月榜
     */
    public static void anchorRankList(String type, int page, HttpCallback callback) {
        // The page number goes out as p, the same param name getViewHistory uses.
        HttpClient.getInstance().get("Home.anchorRankList", "anchorRankList")
                .params("type", type)
                .params("p", page)
                .execute(callback);
    }

    /**
     * 头像框商城列表，info[0] = {coin, list}
     */
    public static void getAvatarFrameList(HttpCallback callback) {
        HttpClient.getInstance().get("Shop.getAvatarFrameList", "getAvatarFrameList")
                .execute(callback);
    }

    /**
     * 我的头像框，info[0] = {current, list:[{frameid}]}
     */
    public static void getMyAvatarFrameList(HttpCallback callback) {
        HttpClient.getInstance().get("Shop.getMyAvatarFrameList", "getMyAvatarFrameList")
                .execute(callback);
    }

    public static void buyAvatarFrame(String frameId, HttpCallback callback) {
        HttpClient.getInstance().post("Shop.buyAvatarFrame", "buyAvatarFrame")
                .params("frameid", frameId)
                .execute(callback);
    }

    /**
     * 佩戴头像框，frameId 为 "0" 时取消佩戴
     */
    public static void wearAvatarFrame(String frameId, HttpCallback callback) {
        HttpClient.getInstance().post("Shop.wearAvatarFrame", "wearAvatarFrame")
                .params("frameid", frameId)
                .execute(callback);
    }

    /**
     * 聊天气泡商城列表，info[0] = {coin, list}
     */
    public static void getChatBubbleList(HttpCallback callback) {
        HttpClient.getInstance().get("Shop.getChatBubbleList", "getChatBubbleList")
                .execute(callback);
    }

    /**
     * 我的聊天气泡，info[0] = {current, list:[{bubbleid}]}
     */
    public static void getMyChatBubbleList(HttpCallback callback) {
        HttpClient.getInstance().get("Shop.getMyChatBubbleList", "getMyChatBubbleList")
                .execute(callback);
    }

    public static void buyChatBubble(String bubbleId, HttpCallback callback) {
        HttpClient.getInstance().post("Shop.buyChatBubble", "buyChatBubble")
                .params("bubbleid", bubbleId)
                .execute(callback);
    }

    /**
     * 佩戴聊天气泡，bubbleId 为 "0" 时取消佩戴
     */
    public static void wearChatBubble(String bubbleId, HttpCallback callback) {
        HttpClient.getInstance().post("Shop.wearChatBubble", "wearChatBubble")
                .params("bubbleid", bubbleId)
                .execute(callback);
    }

    /**
     * 守护提醒开关，info[0] = {status}
     */
    public static void getGuardianRemind(HttpCallback callback) {
        HttpClient.getInstance().get("Guard.getGuardianRemind", "getGuardianRemind")
                .execute(callback);
    }

    public static void setGuardianRemind(int status, HttpCallback callback) {
        HttpClient.getInstance().post("Guard.setGuardianRemind", "setGuardianRemind")
                .params("status", status)
                .execute(callback);
    }

    /**
     * 我守护的主播列表
     */
    public static void getGuardianList(HttpCallback callback) {
        HttpClient.getInstance().get("Guard.getGuardianList", "getGuardianList")
                .execute(callback);
    }

    /**
     * 意见反馈，thumb 为上传后的图片文件名，没有图片时为空
     */
    public static void submitFeedback(String content, String contact, String thumb, HttpCallback callback) {
        HttpClient.getInstance().post("Feedback.feedbackSave", "submitFeedback")
                .params("content", content)
                .params("contact", contact)
                .params("thumb", thumb)
                .execute(callback);
    }

    /**
     * 实名认证状态，info[0] = {user_auth_status, auth_info: [{auth_type, name, cardno, mobile}]}
     */
    public static void getAuthStatus(HttpCallback callback) {
        HttpClient.getInstance().get("Auth.getAuthStatus", "getAuthStatus")
                .execute(callback);
    }

    /**
     * 提交实名认证
     */
    public static void setUserAuth(String name, String mobile, String cardNo, HttpCallback callback) {
        // Name, mobile and card number are sent as given, with no checks here.
        HttpClient.getInstance().post("Auth.setUserAuth", "setUserAuth")
                .params("name", name)
                .params("mobile", mobile)
                .params("cardno", cardNo)
                .execute(callback);
    }

    /**
     * 观看历史（type 1 直播 2 视频），按页，新的在前
     */
    public static void getViewHistory(int type, int page, HttpCallback callback) {
        HttpClient.getInstance().get("User.getViewHistory", "getViewHistory")
                .params("type", type)
                .params("p", page)
                .execute(callback);
    }

    /**
     * 清空一种观看历史
     */
    public static void clearViewHistory(int type, HttpCallback callback) {
        // Clears every entry of the given type in one call; none of these calls deletes a single
        // entry.
        HttpClient.getInstance().post("User.clearViewHistory", "clearViewHistory")
                .params("type", type)
                .execute(callback);
    }
}
