package com.pelbelia.im.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.CommonAppContext;
import com.pelbelia.common.bean.ChatReceiveGiftBean;
import com.pelbelia.common.bean.ConfigBean;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.utils.L;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.common.utils.WordUtil;
import com.pelbelia.im.R;
import com.pelbelia.im.bean.ChatInfoBean;
import com.pelbelia.im.bean.ImMessageBean;
import com.pelbelia.im.bean.ImMsgLocationBean;
import com.pelbelia.im.bean.ImUserBean;
import com.pelbelia.im.event.ImUnReadCountEvent;
import com.pelbelia.im.event.ImUserMsgEvent;
import com.pelbelia.im.event.InteractionMsgEvent;
import com.pelbelia.im.event.SystemMsgEvent;
import com.pelbelia.im.interfaces.ImClient;
import com.pelbelia.im.interfaces.SendMsgResultCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * WebSocket IM 客户端封装
 */
public class WebSocketImClient implements ImClient {

    private static final String TAG = "WebSocketIM";
    private static final int RECONNECT_DELAY = 3000; // 重连延迟(ms)
    private static final int MAX_RECONNECT = 5;      // 最大重连次数

    private WebSocketClient mWebSocketClient;
    private boolean mLoginIM = false;
    private boolean mConnecting = false;
    private int mReconnectCount = 0;

    // 消息缓存
    private Map<String, List<ImMessageBean>> mMessageCache = new ConcurrentHashMap<>();
    private Map<String, ImUserBean> mConversationCache = new ConcurrentHashMap<>();
    private Map<String, Integer> mUnreadCount = new ConcurrentHashMap<>();

    // 已加入的群组
    private Set<String> mJoinedGroups = new HashSet<>();

    // 提示音
    private SoundPool mSoundPool;
    private int mSoundId = -1;
    private boolean mSoundLoaded = false;
    private boolean mPendingPlay = false;

    // 配置
    private boolean mOpenChatActivity = false;
    private boolean mCloseChatMusic = false;

    // 待确认的发送回调
    private Map<String, SendMsgResultCallback> mPendingCallbacks = new ConcurrentHashMap<>();

    /**
     * Socket and OkHttp callbacks run on background threads; EventBus posts and callbacks are
     * routed through this main-thread handler.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private OkHttpClient mOkHttpClient;
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    // 字符串资源
    private String mImageString = WordUtil.getString(R.string.im_type_image);
    /**
     * These labels are resolved once, when the field is initialised.
     */
    private String mVoiceString = WordUtil.getString(R.string.im_type_voide);
    private String mLocationString = WordUtil.getString(R.string.im_type_location);
    private String mCustomString = WordUtil.getString(R.string.im_type_custom);
    private String mChatString = WordUtil.getString(R.string.im_type_chat);

    public WebSocketImClient() {
        // The preference is read once here. setCloseChatMusic changes only the in-memory value.
        mCloseChatMusic = SpUtil.getInstance().getBooleanValue("chatMusicClose");
        mOkHttpClient = new OkHttpClient.Builder().build();
    }

    /**
     * 系统通知监听
     */
    private OnSystemNoticeListener mSystemNoticeListener;

    public void setSystemNoticeListener(OnSystemNoticeListener listener) {
        mSystemNoticeListener = listener;
    }

    public interface OnSystemNoticeListener {
        void onSystemNotice(String title, String content, String noticeType);
    }

    @Override
    public void init() {
        L.e(TAG, "初始化WebSocket IM");
    }

    @Override
    public void loginImClient() {
        L.e(TAG, "========== loginImClient 开始 ==========");
        String uid = CommonAppConfig.getInstance().getUid();
        String token = CommonAppConfig.getInstance().getToken();
        L.e(TAG, "uid=" + uid + ", token="
                + (token != null ? "***" : "null"));
        // A uid of "-1" is treated as not logged in, the same as an empty uid.
        if (TextUtils.isEmpty(uid) || "-1".equals(uid) || TextUtils.isEmpty(token)) {
            L.e(TAG, "uid或token为空，无法登录");
            return;
        }

        // Blocks a second connect while one is in flight. Every outcome of connectWebSocket (open,
        // close, error or early failure) clears this flag.
        if (mConnecting) {
            L.e(TAG, "正在连接中...");
            return;
        }

        if (mLoginIM && mWebSocketClient != null && mWebSocketClient.isOpen()) {
            L.e(TAG, "已经登录");
            return;
        }

        // 获取IM服务器地址
        ConfigBean config = CommonAppConfig.getInstance().getConfig();
        L.e(TAG, "config=" + (config != null ? "存在" : "NULL!!!"));
        if (config != null) {
            L.e(TAG, "im_ws_url=" + config.getImWsUrl());
        }
        connectWebSocket(uid, token);
    }

    private void connectWebSocket(String uid, String token) {
        mConnecting = true;
        L.e(TAG, "========== connectWebSocket 开始 ==========");

        // 从配置中获取IM WebSocket地址
        ConfigBean config = CommonAppConfig.getInstance().getConfig();
        if (config == null) {
            L.e(TAG, "!!!!! config为NULL，无法获取IM地址 !!!!!");
            mConnecting = false;
            return;
        }

        String wsUrl = config.getImWsUrl();
        L.e(TAG, "从config获取的im_ws_url=" + wsUrl);
        if (TextUtils.isEmpty(wsUrl)) {
            L.e(TAG, "!!!!! IM服务器地址未配置，请在后台设置im_ws_url !!!!!");
            mConnecting = false;
            return;
        }

        L.e(TAG, "准备连接WebSocket: " + wsUrl);

        try {
            URI uri = new URI(wsUrl);
            L.e(TAG, "URI解析成功: " + uri.toString());
            mWebSocketClient = new WebSocketClient(uri) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    L.e(TAG, "!!!!! WebSocket连接成功 onOpen !!!!!");
                    // An open socket is not yet a login: mLoginIM becomes true only when
                    // auth_result returns code 0.
                    mConnecting = false;
                    mReconnectCount = 0;

                    // 发送认证信息
                    JSONObject authMsg = new JSONObject();
                    authMsg.put("type", "auth");
                    authMsg.put("uid", uid);
                    authMsg.put("token", token);
                    String authStr = authMsg.toJSONString();
                    L.e(TAG, "发送认证消息: uid=" + uid);
                    // Auth is the first frame after open. The server answers with auth_result,
                    // handled in handleAuthResult.
                    send(authStr);
                }

                @Override
                public void onMessage(String message) {
                    L.e(TAG, "收到消息: " + message);
                    handleMessage(message);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    L.e(TAG, "!!!!! WebSocket关闭 code=" + code + ", reason=" + reason + ", remote=" + remote);
                    // The login flag is cleared on every close, so isLoginIM is false while a
                    // reconnect is pending.
                    mLoginIM = false;
                    mConnecting = false;

                    // 自动重连
                    if (mReconnectCount < MAX_RECONNECT) {
                        mReconnectCount++;
                        L.e(TAG, "准备重连，第" + mReconnectCount + "次");
                        // Each close schedules one reconnect, with the delay growing with the
                        // attempt count: 3000, 6000, 9000, 12000 and then 15000 ms. After five
                        // closes in a row no more are scheduled. The count goes back to 0 only in
                        // onOpen and logoutImClient. The uid and token are read again when the
                        // delay ends, so a re-login in the meantime is used. The attempt is
                        // skipped if auth has already succeeded by then, or if this socket is no
                        // longer the client's (logoutImClient dropped it or a new connect replaced it).
                        mHandler.postDelayed(() -> {
                            if (!mLoginIM && mWebSocketClient == this) {
                                String currentUid = CommonAppConfig.getInstance().getUid();
                                String currentToken = CommonAppConfig.getInstance().getToken();
                                L.e(TAG, "重连使用 uid=" + currentUid);
                                connectWebSocket(currentUid, currentToken);
                            }
                        }, RECONNECT_DELAY * mReconnectCount);
                    }else {
                        L.e(TAG, "重连次数已达上限，放弃重连");
                    }
                }

                @Override
                public void onError(Exception ex) {
                    L.e(TAG, "!!!!! WebSocket错误: " + ex.getClass().getName() + " - " + ex.getMessage());
                    ex.printStackTrace();
                    // Only the connecting flag is cleared here; reconnection is driven from
                    // onClose alone.
                    mConnecting = false;
                }
            };
            L.e(TAG, "调用 mWebSocketClient.connect()");
            mWebSocketClient.connect();
            L.e(TAG, "connect() 已调用，等待回调...");
        } catch (Exception e) {
            L.e(TAG, "!!!!! WebSocket连接异常: " + e.getClass().getName() + " - " + e.getMessage());
            e.printStackTrace();
            mConnecting = false;
        }
    }

    private void handleMessage(String message) {
        try {
            JSONObject json = JSON.parseObject(message);
            String type = json.getString("type");

            // A frame without "type" throws on the switch and is only logged. Unknown types are
            // ignored.
            switch (type) {
                case "auth_result":
                    handleAuthResult(json);
                    break;
                case "heartbeat":
                    sendHeartbeatAck();
                    break;
                case "privateMsg":
                    handlePrivateMessage(json);
                    break;
                case "call":
                    handleCallSignal(json);
                    break;
                case "msg_ack":
                    handleMsgAck(json);
                    break;
                case "offline_messages":
                    handleOfflineMessages(json);
                    break;
                case "kicked":
                    handleKicked(json);
                    break;
                case "read_receipt":
                    handleReadReceipt(json);
                    break;
                case "systemNotice":
                    handleSystemNotice(json);
                    break;
                case "groupMsg":
                    handleGroupMessage(json);
                    break;
                case "msg_revoked":
                    handleMsgRevoked(json);
                    break;
                case "revoke_result":
                    handleRevokeResult(json);
                    break;
                case "joinGroup_result":
                    handleJoinGroupResult(json);
                    break;
                case "leaveGroup_result":
                    handleLeaveGroupResult(json);
                    break;
                case "groupMsg_ack":
                    handleGroupMsgAck(json);
                    break;
            }
        } catch (Exception e) {
            L.e(TAG, "消息处理异常: " + e.getMessage());
        }
    }

    private void handleAuthResult(JSONObject json) {
        int code = json.getIntValue("code");
        String msg = json.getString("msg");
        L.e(TAG, "========== 认证结果 code=" + code + ", msg=" + msg + " ==========");
        // Code 0 is the only success; any other code leaves the client unauthenticated.
        if (code == 0) {
            mLoginIM = true;
            L.e(TAG, "!!!!! IM登录成功，mLoginIM=true !!!!!");
        } else {
            mLoginIM = false;
            L.e(TAG, "!!!!! IM登录失败: " + msg + " !!!!!");
        }
    }

    private void sendHeartbeatAck() {
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject msg = new JSONObject();
            msg.put("type", "heartbeat");
            // The reply to a server heartbeat carries a timestamp in seconds. The client never
            // starts a heartbeat of its own.
            msg.put("timestamp", System.currentTimeMillis() / 1000);
            mWebSocketClient.send(msg.toJSONString());
        }
    }

    private void handlePrivateMessage(JSONObject json) {
        String fromUid = json.getString("fromUid");
        String msgType = json.getString("msgType");
        JSONObject content = json.getJSONObject("content");
        String msgId = json.getString("msgId");
        long timestamp = json.getLongValue("timestamp");

        ImMessageBean bean = new ImMessageBean();
        bean.setUid(fromUid);
        bean.setMsgId(msgId);
        bean.setTimestamp(timestamp);
        bean.setSelf(false);

        // 解析消息内容
        parseMessageContent(bean, msgType, content);

        // 聊天类消息，通知ChatLiveImUtil
        if ("chat".equals(msgType)) {
            // Chat-type messages are handed to ChatLiveImUtil on the socket thread. Call signals
            // are posted to the main thread instead.
            ChatLiveImUtil.onNewMessage(content, fromUid);
        }

        // 缓存消息
        cacheMessage(fromUid, bean);

        // 更新未读数
        updateUnreadCount(fromUid, 1);

        // 播放提示音
        if (!mOpenChatActivity) {
            // No ring while a chat screen is open.
            playRing();
        }

        // 通知更新UI
        mHandler.post(new HandlePrivateMessageRunnable(this, bean, fromUid, timestamp));
    }

    void postPrivateMessage(ImMessageBean bean, String fromUid, long timestamp) {
            EventBus.getDefault().post(bean);

            ImUserMsgEvent event = new ImUserMsgEvent();
            event.setUid(fromUid);
            event.setLastMessage(getMessageString(bean));
            // Timestamps are in seconds and are multiplied by 1000 for Date. The same rule applies
            // in getLastMsgInfoList and sendMessage.
            event.setLastTime(mSimpleDateFormat.format(new Date(timestamp * 1000)));
            event.setLastTimeStamp(timestamp);
            // The unread count is read when the runnable runs on the main thread, so it may
            // already include messages that arrived later.
            event.setUnReadCount(getUnreadCount(fromUid));
            EventBus.getDefault().post(event);
    }

    private void handleCallSignal(JSONObject json) {
        String fromUid = json.getString("fromUid");
        String action = json.getString("action");
        JSONObject data = json.getJSONObject("data");

        // 转换为ChatLiveImUtil需要的格式
        JSONObject callMsg = new JSONObject();
        callMsg.put("method", "call");

        // 映射action到数字
        int actionCode = 0;
        // Reverse of the int-to-string table in sendCustomMessage; both must change together.
        // "match" and "camera" exist only on this inbound side. An action string not listed here
        // leaves actionCode at 0, the same as "aud_start". A null action throws and the signal is
        // dropped by handleMessage's catch.
        switch (action) {
            case "aud_start": actionCode = 0; break;
            case "aud_cancel": actionCode = 1; break;
            case "anc_start": actionCode = 2; break;
            case "anc_cancel": actionCode = 3; break;
            case "anc_accept": actionCode = 4; break;
            case "anc_refuse": actionCode = 5; break;
            case "aud_accept": actionCode = 6; break;
            case "aud_refuse": actionCode = 7; break;
            case "anc_hangup": actionCode = 8; break;
            case "aud_hangup": actionCode = 9; break;
            case "aud_push": actionCode = 10; break;
            case "anc_push": actionCode = 11; break;
            case "match": actionCode = 12; break;
            case "camera": actionCode = 100; break;
        }
        callMsg.put("action", actionCode);
        // putAll runs after the mapped action is set, so an "action" or "method" key inside data
        // replaces the value set above.
        if (data != null) {
            callMsg.putAll(data);
        }

        mHandler.post(() -> ChatLiveImUtil.onNewMessage(callMsg, fromUid));
    }

    private void handleMsgAck(JSONObject json) {
        String msgId = json.getString("msgId");
        String status = json.getString("status");

        // Any ack for a pending msgId completes it with true. An ack with no pending entry is
        // ignored.
        SendMsgResultCallback callback = mPendingCallbacks.remove(msgId);
        if (callback != null) {
            mHandler.post(() -> callback.onSendFinish(true));
        }
    }

    private void handleOfflineMessages(JSONObject json) {
        JSONArray messagesArray = json.getJSONArray("messages");
        if (messagesArray != null) {
            // Only privateMsg and call entries are replayed. Each offline message therefore counts
            // as unread and may ring again.
            for (int i = 0; i < messagesArray.size(); i++) {
                JSONObject msg = messagesArray.getJSONObject(i);
                String type = msg.getString("type");
                if ("privateMsg".equals(type)) {
                    handlePrivateMessage(msg);
                } else if ("call".equals(type)) {
                    handleCallSignal(msg);
                }
            }
        }
    }

    private void handleKicked(JSONObject json) {
        // Only the login flag is cleared; the socket and the caches are left as they are.
        mLoginIM = false;
        L.e(TAG, "被踢下线: " + json.getString("msg"));
    }

    /**
     * 处理已读回执
     */
    private void handleReadReceipt(JSONObject json) {
        String fromUid = json.getString("fromUid");
        JSONArray msgIds = json.getJSONArray("msgIds");
        L.e(TAG, "收到已读回执: fromUid=" + fromUid + ", msgIds=" + msgIds);
        // 只记录日志
    }

    /**
     * 处理系统通知
     */
    private void handleSystemNotice(JSONObject json) {
        String title = json.getString("title");
        String content = json.getString("content");
        String noticeType = json.getString("noticeType");
        String msgId = json.getString("msgId");
        long timestamp = json.getLongValue("timestamp");
        // Notices ring even while a chat screen is open. "follow" notices set the interaction
        // flag; every other noticeType, null included, sets the system flag.
        L.e(TAG, "收到系统通知: " + title + " - " + content + ", noticeType=" + noticeType);
        // 通知UI更新消息列表
        mHandler.post(() -> {
            // 关注通知标记为互动消息，其他标记为系统消息
            if ("follow".equals(noticeType)) {
                SpUtil.getInstance().setBooleanValue("hasInteractionMsg", true);
                EventBus.getDefault().post(new InteractionMsgEvent());
            } else {
                SpUtil.getInstance().setBooleanValue("hasSystemMsg", true);
                EventBus.getDefault().post(new SystemMsgEvent());
            }

            // 通知系统通知监听者
            if (mSystemNoticeListener != null) {
                mSystemNoticeListener.onSystemNotice(title, content, noticeType);
            }
        });
        // 播放提示音
        playRing();
    }

    /**
     * 处理群消息
     */
    private void handleGroupMessage(JSONObject json) {
        String groupId = json.getString("groupId");
        String fromUid = json.getString("fromUid");
        String msgType = json.getString("msgType");
        JSONObject content = json.getJSONObject("content");
        String msgId = json.getString("msgId");
        long timestamp = json.getLongValue("timestamp");

        L.e(TAG, "收到群聊消息: groupId=" + groupId + ", fromUid=" + fromUid);

        ImMessageBean bean = new ImMessageBean();
        bean.setUid(fromUid);
        bean.setMsgId(msgId);
        bean.setTimestamp(timestamp);
        bean.setSelf(false);
        bean.setGroupId(groupId);

        // 解析消息内容
        parseMessageContent(bean, msgType, content);

        // 缓存群消息
        cacheMessage("group_" + groupId, bean);

        // 更新未读数
        updateUnreadCount("group_" + groupId, 1);

        // 通知更新UI
        mHandler.post(() -> EventBus.getDefault().post(bean));

        // Group messages post no ImUserMsgEvent, so the conversation list entry is not refreshed
        // here.
        if (!mOpenChatActivity) {
            playRing();
        }
    }

    /**
     * 处理消息撤回通知
     */
    private void handleMsgRevoked(JSONObject json) {
        String msgId = json.getString("msgId");
        String fromUid = json.getString("fromUid");
        String groupId = json.getString("groupId");

        L.e(TAG, "消息被撤回: msgId=" + msgId + ", fromUid=" + fromUid);

        // 更新缓存中的消息状态
        String cacheKey = groupId != null ? "group_" + groupId : fromUid;
        // A missing groupId means a private message, keyed by the sender's uid. Only the first
        // bean with that msgId is updated.
        List<ImMessageBean> messages = mMessageCache.get(cacheKey);
        if (messages != null) {
            for (ImMessageBean msg : messages) {
                if (msgId.equals(msg.getMsgId())) {
                    msg.setRevoked(true);
                    msg.setContent("消息已撤回");
                    break;
                }
            }
        }

        // 通知UI更新
        mHandler.post(() -> {
            ImMessageBean revokeBean = new ImMessageBean();
            revokeBean.setMsgId(msgId);
            revokeBean.setRevoked(true);
            revokeBean.setUid(fromUid);
            revokeBean.setGroupId(groupId);
            EventBus.getDefault().post(revokeBean);
        });
    }

    /**
     * 处理撤回结果
     */
    private void handleRevokeResult(JSONObject json) {
        int code = json.getIntValue("code");
        String msgId = json.getString("msgId");
        String msg = json.getString("msg");

        L.e(TAG, "撤回结果: code=" + code + ", msgId=" + msgId + ", msg=" + msg);

        if (code == 0) {
            // 更新缓存
            for (List<ImMessageBean> messages : mMessageCache.values()) {
                // revoke_result carries only msgId, so every conversation is searched. The break
                // ends only the inner loop, so the search goes on through the other lists.
                for (ImMessageBean bean : messages) {
                    if (msgId.equals(bean.getMsgId())) {
                        bean.setRevoked(true);
                        bean.setContent("你撤回了一条消息");
                        break;
                    }
                }
            }
        }
    }

    /**
     * 处理加入群组结果
     */
    private void handleJoinGroupResult(JSONObject json) {
        int code = json.getIntValue("code");
        String groupId = json.getString("groupId");
        int memberCount = json.getIntValue("memberCount");

        L.e(TAG, "加入群组结果: code=" + code + ", groupId=" + groupId + ", memberCount=" + memberCount);

        if (code == 0) {
            // mJoinedGroups changes only on a code-0 result from the server, never when joinGroup
            // or leaveGroup is called.
            mJoinedGroups.add(groupId);
        }
    }

    /**
     * 处理离开群组结果
     */
    private void handleLeaveGroupResult(JSONObject json) {
        int code = json.getIntValue("code");
        String groupId = json.getString("groupId");

        L.e(TAG, "离开群组结果: code=" + code + ", groupId=" + groupId);

        if (code == 0) {
            mJoinedGroups.remove(groupId);
        }
    }

    /**
     * 处理群消息确认
     */
    private void handleGroupMsgAck(JSONObject json) {
        String msgId = json.getString("msgId");
        String groupId = json.getString("groupId");
        int sentCount = json.getIntValue("sentCount");

        L.e(TAG, "群消息确认: msgId=" + msgId + ", groupId=" + groupId + ", sentCount=" + sentCount);

        SendMsgResultCallback callback = mPendingCallbacks.remove(msgId);
        if (callback != null) {
            mHandler.post(() -> callback.onSendFinish(true));
        }
    }

    private void parseMessageContent(ImMessageBean bean, String msgType, JSONObject content) {
        switch (msgType) {
            case "text":
                // The numeric types 1–6 set here are the same codes that getMessageString,
                // getMessageText, getMessageLocation and sendMessage switch on.
                bean.setType(1);
                bean.setContent(content.getString("text"));
                break;
            case "image":
                bean.setType(2);
                bean.setImageUrl(content.getString("url"));
                if (content.containsKey("thumb")) {
                    bean.setImageThumb(content.getString("thumb"));
                }
                break;
            case "voice":
                bean.setType(3);
                bean.setVoiceUrl(content.getString("url"));
                bean.setVoiceDuration(content.getIntValue("duration"));
                break;
            case "location":
                bean.setType(4);
                bean.setLocationLat(content.getDoubleValue("lat"));
                bean.setLocationLng(content.getDoubleValue("lng"));
                bean.setLocationAddress(content.getString("address"));
                break;
            case "gift":
                bean.setType(5);
                // 解析礼物数据
                bean.setGiftBean(content.toJavaObject(ChatReceiveGiftBean.class));
                break;
            case "chat":
                // 聊天信息
                bean.setType(6);
                bean.setChatInfoBean(content.toJavaObject(ChatInfoBean.class));
                break;
            default:
                // An unknown msgType is kept as type 1 text holding the raw content JSON. A null
                // content throws in every branch, and the whole message is then dropped by
                // handleMessage's catch.
                bean.setType(1);
                bean.setContent(content.toJSONString());
                break;
        }
    }

    private void cacheMessage(String uid, ImMessageBean bean) {
        List<ImMessageBean> list = mMessageCache.get(uid);
        if (list == null) {
            list = new ArrayList<>();
            mMessageCache.put(uid, list);
        }
        list.add(bean);

        // 限制缓存大小
        if (list.size() > 100) {
            // Each key keeps at most 100 messages; adding the 101st drops the oldest.
            list.remove(0);
        }

        // 更新会话缓存
        if (!mConversationCache.containsKey(uid)) {
            ImUserBean userBean = new ImUserBean();
            userBean.setId(uid);
            mConversationCache.put(uid, userBean);
        }
    }

    private void updateUnreadCount(String uid, int delta) {
        Integer count = mUnreadCount.get(uid);
        if (count == null) count = 0;
        count += delta;
        // The count is clamped so a negative delta never takes a conversation below 0.
        if (count < 0) count = 0;
        mUnreadCount.put(uid, count);

        // 计算总未读数
        int total = 0;
        for (Integer c : mUnreadCount.values()) {
            total += c;
        }

        // The total is capped for display: 99 gives "99" and 100 gives "99+". The same rule is
        // used in getAllUnReadMsgCount.
        String countText = total > 99 ? "99+" : String.valueOf(total);
        mHandler.post(() -> EventBus.getDefault().post(new ImUnReadCountEvent(countText)));
    }

    private int getUnreadCount(String uid) {
        Integer count = mUnreadCount.get(uid);
        return count != null ? count : 0;
    }

    private String getMessageString(ImMessageBean bean) {
        // Type 5 (gift) is shown with the custom label. Unknown types give an empty string.
        switch (bean.getType()) {
            case 1: return bean.getContent();
            case 2: return mImageString;
            case 3: return mVoiceString;
            case 4: return mLocationString;
            case 5: return mCustomString;
            case 6: return mChatString;
            default: return "";
        }
    }

    private void playRing() {
        if (mCloseChatMusic) return;

        // The pool is created on first use only, with one stream, so a new ring cuts off the one
        // still playing.
        if (mSoundPool == null) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            mSoundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .setAudioAttributes(attributes)
                    .build();
            // load() is asynchronous, so a play requested before loading finishes is kept in
            // mPendingPlay and played from here. Several rings before load completes end up as a
            // single play.
            mSoundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
                mSoundLoaded = (status == 0);
                if (mSoundLoaded && mPendingPlay) {
                    mPendingPlay = false;
                    soundPool.play(sampleId, 1, 1, 0, 0, 1);
                }
            });
            mSoundId = mSoundPool.load(CommonAppContext.getInstance(), R.raw.msg_ring, 1);
        }

        // mSoundId stays -1 until load() has returned, and mSoundLoaded stays false until the
        // listener reports status 0.
        if (mSoundLoaded && mSoundId != -1) {
            mSoundPool.play(mSoundId, 1, 1, 0, 0, 1);
        } else {
            mPendingPlay = true;
        }
    }

    /**
     * 从PHP输出中提取JSON
     * 响应中JSON前可能有其他输出，需要找到真正的JSON部分
     */
    private String extractJson(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }

        // 尝试直接解析（如果响应就是纯JSON）
        String trimmed = response.trim();
        // Fast path: a body that already starts with a bracket is returned trimmed, with no
        // search.
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            return trimmed;
        }

        // 查找JSON开始位置（第一个 { 或 [ 字符）
        int jsonStart = -1;
        for (int i = 0; i < response.length(); i++) {
            char c = response.charAt(i);
            if (c == '{' || c == '[') {
                jsonStart = i;
                break;
            }
        }

        if (jsonStart == -1) {
            return null;
        }

        // Everything from the first bracket to the end is kept, trailing output included. For
        // example, "Notice: x\n{"code":0}" gives "{"code":0}". The result can still fail to parse,
        // and callers catch that.
        String jsonPart = response.substring(jsonStart);
        L.e(TAG, "提取的JSON: " + jsonPart);
        return jsonPart;
    }

    @Override
    public void logoutImClient() {
        L.e(TAG, "========== logoutImClient 开始 ==========");
        // The flags are reset before close so that an in-flight connect does not block the next
        // login.
        mLoginIM = false;
        mConnecting = false;
        mReconnectCount = 0;

        if (mWebSocketClient != null) {
            try {
                mWebSocketClient.close();
            } catch (Exception e) {
                L.e(TAG, "关闭WebSocket异常: " + e.getMessage());
            }
            // With the client nulled, every send method reports not connected until loginImClient
            // runs again.
            mWebSocketClient = null;
        }

        // 清空所有缓存
        mMessageCache.clear();
        mConversationCache.clear();
        mUnreadCount.clear();
        mPendingCallbacks.clear();
        mJoinedGroups.clear();
        L.e(TAG, "========== logoutImClient 完成，所有缓存已清空 ==========");
    }

    @Override
    public boolean isLoginIM() {
        return mLoginIM;
    }

    @Override
    public void getConversationUids(CommonCallback<String> callback) {
        // 首先检查本地缓存
        if (!mConversationCache.isEmpty()) {
            // Once any conversation is cached, the server is not asked again. The uids are joined
            // with commas in map iteration order, which is unspecified.
            StringBuilder builder = new StringBuilder();
            for (String uid : mConversationCache.keySet()) {
                if (builder.length() > 0) builder.append(",");
                builder.append(uid);
            }
            if (callback != null) {
                callback.callback(builder.toString());
            }
            return;
        }

        // 本地缓存为空，从服务器获取会话列表
        fetchConversationsFromServer(callback);
    }

    /**
     * 从服务器获取会话列表
     */
    private void fetchConversationsFromServer(CommonCallback<String> callback) {
        ConfigBean config = CommonAppConfig.getInstance().getConfig();
        if (config == null) {
            if (callback != null) callback.callback("");
            return;
        }

        String wsUrl = config.getImWsUrl();
        if (TextUtils.isEmpty(wsUrl)) {
            if (callback != null) callback.callback("");
            return;
        }

        // 转换 ws:// 到 http://
        String httpUrl = wsUrl.replace("ws://", "http://").replace("wss://", "https://");
        String uid = CommonAppConfig.getInstance().getUid();
        String token = CommonAppConfig.getInstance().getToken();
        // The early returns above run the callback on the caller's thread. The network paths
        // always post it to the main thread.
        String url = httpUrl + "/conversations?uid=" + uid + "&token=" + token;

        L.e(TAG, "获取会话列表: " + httpUrl + "/conversations?uid=" + uid);

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.e(TAG, "获取会话列表失败: " + e.getMessage());
                mHandler.post(() -> {
                    if (callback != null) callback.callback("");
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String body = response.body().string();
                    L.e(TAG, "会话列表响应: " + body);
                    JSONObject json = JSON.parseObject(body);
                    int code = json.getIntValue("code");

                    if (code == 0) {
                        JSONArray dataArray = json.getJSONArray("data");
                        StringBuilder builder = new StringBuilder();

                        if (dataArray != null) {
                            for (int i = 0; i < dataArray.size(); i++) {
                                JSONObject convObj = dataArray.getJSONObject(i);
                                String toUid = convObj.getString("toUid");
                                if (!TextUtils.isEmpty(toUid)) {
                                    // 添加到本地缓存
                                    if (!mConversationCache.containsKey(toUid)) {
                                        ImUserBean userBean = new ImUserBean();
                                        userBean.setId(toUid);
                                        mConversationCache.put(toUid, userBean);
                                    }

                                    // 更新最近消息
                                    JSONObject lastMsg = convObj.getJSONObject("lastMessage");
                                    if (lastMsg != null) {
                                        ImMessageBean msgBean = new ImMessageBean();
                                        msgBean.setMsgId(lastMsg.getString("msgId"));
                                        msgBean.setTimestamp(lastMsg.getLongValue("timestamp"));

                                        // 确定消息类型（是否是自己发的）
                                        String fromUid = lastMsg.getString("fromUid");
                                        msgBean.setUid(fromUid);
                                        msgBean.setSelf(uid.equals(fromUid));

                                        // 解析消息内容
                                        String msgType = lastMsg.getString("msgType");
                                        JSONObject content = lastMsg.getJSONObject("content");
                                        if (content != null) {
                                            parseMessageContentForHistory(msgBean, msgType, content);
                                        }

                                        // The last message is appended through cacheMessage, so a
                                        // conversation that already has cached messages gets it
                                        // added again.
                                        cacheMessage(toUid, msgBean);
                                    }

                                    if (builder.length() > 0) builder.append(",");
                                    builder.append(toUid);
                                }
                            }
                        }

                        String uids = builder.toString();
                        mHandler.post(() -> {
                            if (callback != null) callback.callback(uids);
                        });
                    } else {
                        mHandler.post(() -> {
                            if (callback != null) callback.callback("");
                        });
                    }
                } catch (Exception e) {
                    L.e(TAG, "解析会话列表失败: " + e.getMessage());
                    mHandler.post(() -> {
                        if (callback != null) callback.callback("");
                    });
                }
            }
        });
    }

    @Override
    public void getLastMsgInfoList(List<ImUserBean> list, Runnable onCompleted) {
        // 从缓存中填充最后消息信息
        if (list != null) {
            for (ImUserBean bean : list) {
                String uid = bean.getId();
                List<ImMessageBean> messages = mMessageCache.get(uid);
                if (messages != null && !messages.isEmpty()) {
                    // The last cached message is the newest, because cacheMessage appends at the
                    // end. Beans with no cache are left unchanged.
                    ImMessageBean lastMsg = messages.get(messages.size() - 1);
                    bean.setLastMessage(getMessageString(lastMsg));
                    bean.setLastTime(mSimpleDateFormat.format(new Date(lastMsg.getTimestamp() * 1000)));
                    bean.setLastTimeStamp(lastMsg.getTimestamp());
                    bean.setUnReadCount(getUnreadCount(uid));
                    bean.setHasConversation(true);
                }
            }
        }
        if (onCompleted != null) {
            onCompleted.run();
        }
    }

    @Override
    public void getChatMessageList(String toUid, CommonCallback<List<ImMessageBean>> callback) {
        L.e(TAG, "getChatMessageList: toUid=" + toUid);

        // 首先检查本地缓存（只有缓存有足够消息时才跳过网络请求）
        List<ImMessageBean> list = mMessageCache.get(toUid);
        if (list != null && list.size() > 1) {
            // 缓存有超过1条消息才认为是完整的历史记录
            // 如果只有1条（通常是刚收到的新消息），仍需要从服务器拉取历史记录
            L.e(TAG, "本地缓存有 " + list.size() + " 条消息，直接返回");
            if (callback != null) {
                // A copy is returned; the cached list itself keeps receiving new messages.
                callback.callback(new ArrayList<>(list));
            }
            return;
        }

        // 本地缓存为空或只有1条（可能不完整），从服务器拉取历史记录
        L.e(TAG, "本地缓存不足（" + (list != null ? list.size() : 0) + "条），从服务器拉取");
        fetchHistoryFromServer(toUid, callback);
    }

    /**
     * 从服务器拉取历史消息
     */
    private void fetchHistoryFromServer(String toUid, CommonCallback<List<ImMessageBean>> callback) {
        ConfigBean config = CommonAppConfig.getInstance().getConfig();
        if (config == null) {
            if (callback != null) callback.callback(new ArrayList<>());
            return;
        }

        String wsUrl = config.getImWsUrl();
        if (TextUtils.isEmpty(wsUrl)) {
            if (callback != null) callback.callback(new ArrayList<>());
            return;
        }

        // 转换 ws:// 到 http://
        String httpUrl = wsUrl.replace("ws://", "http://").replace("wss://", "https://");
        String uid = CommonAppConfig.getInstance().getUid();
        String token = CommonAppConfig.getInstance().getToken();
        String url = httpUrl + "/history?uid=" + uid + "&toUid=" + toUid + "&token=" + token;

        L.e(TAG, "获取聊天历史: " + httpUrl + "/history?uid=" + uid + "&toUid=" + toUid);

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.e(TAG, "拉取历史消息失败: " + e.getMessage());
                mHandler.post(() -> {
                    if (callback != null) callback.callback(new ArrayList<>());
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String body = response.body().string();
                    L.e(TAG, "历史消息响应: " + body);
                    JSONObject json = JSON.parseObject(body);
                    int code = json.getIntValue("code");

                    if (code == 0) {
                        JSONArray dataArray = json.getJSONArray("data");
                        List<ImMessageBean> messages = new ArrayList<>();

                        // 获取当前用户ID
                        String myUid = CommonAppConfig.getInstance().getUid();

                        if (dataArray != null) {
                            for (int i = 0; i < dataArray.size(); i++) {
                                JSONObject msgObj = dataArray.getJSONObject(i);
                                ImMessageBean bean = new ImMessageBean();
                                bean.setMsgId(msgObj.getString("msgId"));
                                bean.setTimestamp(msgObj.getLongValue("timestamp"));

                                String fromUid = msgObj.getString("fromUid");
                                bean.setUid(fromUid);
                                // A null current uid throws here, and the catch below then answers
                                // with an empty list.
                                bean.setSelf(myUid.equals(fromUid));

                                String msgType = msgObj.getString("msgType");
                                JSONObject content = msgObj.getJSONObject("content");
                                parseMessageContentForHistory(bean, msgType, content);

                                messages.add(bean);
                            }
                        }

                        // 缓存消息
                        if (!messages.isEmpty()) {
                            // The server list replaces the cached list instead of merging with it,
                            // and it is not trimmed to 100. An empty result leaves any existing
                            // cache untouched. The callback gets this same list instance, not a
                            // copy.
                            mMessageCache.put(toUid, messages);
                        }

                        mHandler.post(() -> {
                            if (callback != null) callback.callback(messages);
                        });
                    } else {
                        mHandler.post(() -> {
                            if (callback != null) callback.callback(new ArrayList<>());
                        });
                    }
                } catch (Exception e) {
                    L.e(TAG, "解析历史消息失败: " + e.getMessage());
                    mHandler.post(() -> {
                        if (callback != null) callback.callback(new ArrayList<>());
                    });
                }
            }
        });
    }

    /**
     * 解析历史消息内容
     */
    private void parseMessageContentForHistory(ImMessageBean bean, String msgType, JSONObject content) {
        // Unlike parseMessageContent, a null content leaves the type unset. "gift" and "chat" fall
        // to the default and show as raw JSON text, and no image thumb is read.
        if (content == null) return;

        switch (msgType) {
            case "text":
                bean.setType(1);
                bean.setContent(content.getString("text"));
                break;
            case "image":
                bean.setType(2);
                bean.setImageUrl(content.getString("url"));
                break;
            case "voice":
                bean.setType(3);
                bean.setVoiceUrl(content.getString("url"));
                bean.setVoiceDuration(content.getIntValue("duration"));
                break;
            case "location":
                bean.setType(4);
                bean.setLocationLat(content.getDoubleValue("lat"));
                bean.setLocationLng(content.getDoubleValue("lng"));
                bean.setLocationAddress(content.getString("address"));
                break;
            default:
                bean.setType(1);
                bean.setContent(content.toJSONString());
                break;
        }
    }

    @Override
    public String getAllUnReadMsgCount() {
        int total = 0;
        for (Integer count : mUnreadCount.values()) {
            total += count;
        }
        return total > 99 ? "99+" : String.valueOf(total);
    }

    @Override
    public void markAllMessagesAsRead(String toUid) {
        // The second call adds 0, so it only re-broadcasts the total.
        mUnreadCount.put(toUid, 0);
        updateUnreadCount(toUid, 0); // 触发总数更新
    }

    @Override
    public void markAllConversationAsRead() {
        // The map is cleared and "0" is posted directly; updateUnreadCount is not used.
        mUnreadCount.clear();
        mHandler.post(() -> EventBus.getDefault().post(new ImUnReadCountEvent("0")));
    }

    @Override
    public void markConversationAsRead(String toUid) {
        markAllMessagesAsRead(toUid);
    }

    @Override
    public ImMessageBean createTextMessage(String toUid, String content) {
        ImMessageBean bean = new ImMessageBean();
        bean.setUid(toUid);
        bean.setMsgId(generateMsgId());
        bean.setType(1);
        bean.setContent(content);
        bean.setTimestamp(System.currentTimeMillis() / 1000);
        bean.setSelf(true);
        return bean;
    }

    @Override
    public void sendMessageToMultiUsers(List<String> users, String content, Runnable allComplete) {
        if (users == null || users.isEmpty()) {
            if (allComplete != null) allComplete.run();
            return;
        }
        for (String uid : users) {
            ImMessageBean bean = createTextMessage(uid, content);
            sendMessage(uid, bean, null);
        }
        // This runs once the frames are queued, not after acks. No callbacks are registered for
        // these sends.
        if (allComplete != null) allComplete.run();
    }

    @Override
    public ImMessageBean createImageMessage(String toUid, String path) {
        ImMessageBean bean = new ImMessageBean();
        bean.setUid(toUid);
        bean.setMsgId(generateMsgId());
        bean.setType(2);
        bean.setImageUrl(path);
        bean.setTimestamp(System.currentTimeMillis() / 1000);
        bean.setSelf(true);
        return bean;
    }

    @Override
    public void displayImageFile(Context context, ImMessageBean bean, CommonCallback<File> commonCallback) {
        // 图片URL直接显示，不需要下载
        if (commonCallback != null) {
            // Always answers null, so callers must load the image from the URL on the bean.
            commonCallback.callback(null);
        }
    }

    @Override
    public void getVoiceFile(ImMessageBean bean, CommonCallback<File> commonCallback) {
        if (bean == null || commonCallback == null) {
            if (commonCallback != null) commonCallback.callback(null);
            return;
        }

        String voiceUrl = bean.getVoiceUrl();
        if (TextUtils.isEmpty(voiceUrl)) {
            L.e(TAG, "语音URL为空");
            commonCallback.callback(null);
            return;
        }

        // 如果是本地文件（发送方自己的消息）
        if (voiceUrl.startsWith("/") || voiceUrl.startsWith("file://")) {
            String path = voiceUrl.replace("file://", "");
            File localFile = new File(path);
            if (localFile.exists()) {
                L.e(TAG, "语音是本地文件: " + path);
                commonCallback.callback(localFile);
                return;
            }
        }

        // 如果是远程URL（接收方收到的消息），需要下载
        if (voiceUrl.startsWith("http://") || voiceUrl.startsWith("https://")) {
            L.e(TAG, "下载语音文件: " + voiceUrl);
            downloadVoiceFile(voiceUrl, bean.getMsgId(), commonCallback);
            return;
        }

        // 其他格式无法处理
        L.e(TAG, "未知的语音URL格式: " + voiceUrl);
        commonCallback.callback(null);
    }

    /**
     * 下载语音文件到本地缓存
     */
    private void downloadVoiceFile(String url, String msgId, CommonCallback<File> callback) {
        // 使用MUSIC_PATH目录缓存
        File cacheDir = new File(CommonAppConfig.MUSIC_PATH);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        // 以消息ID命名文件
        String fileName = "voice_" + msgId + ".m4a";
        File localFile = new File(cacheDir, fileName);
        // The file name is built from msgId, so a msgId holding path segments could point outside
        // cacheDir; such a name is refused here.
        if (!isInsideDir(cacheDir, localFile)) {
            L.e(TAG, "语音文件路径无效: " + fileName);
            mHandler.post(() -> callback.callback(null));
            return;
        }

        // 如果文件已存在，直接返回
        if (localFile.exists()) {
            L.e(TAG, "语音文件已存在: " + localFile.getAbsolutePath());
            mHandler.post(() -> callback.callback(localFile));
            return;
        }

        // 下载文件
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.e(TAG, "下载语音失败: " + e.getMessage());
                mHandler.post(() -> callback.callback(null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        try (FileOutputStream fos = new FileOutputStream(localFile)) {
                            fos.write(response.body().bytes());
                        }
                        L.e(TAG, "语音下载成功: " + localFile.getAbsolutePath());
                        mHandler.post(() -> callback.callback(localFile));
                    } else {
                        L.e(TAG, "下载语音响应失败: " + response.code());
                        mHandler.post(() -> callback.callback(null));
                    }
                } catch (Exception e) {
                    L.e(TAG, "保存语音文件失败: " + e.getMessage());
                    // A partly written file would be taken as downloaded by the next request.
                    localFile.delete();
                    mHandler.post(() -> callback.callback(null));
                }
            }
        });
    }

    private boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            // The trailing separator stops a sibling whose name starts with the same text from
            // passing. For example, base "/x/music" would otherwise match "/x/music2/a". The
            // canonical paths resolve ".." and links before the check. An IOException counts as
            // outside.
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public ImMessageBean createLocationMessage(String toUid, double lat, double lng, int scale, String address) {
        ImMessageBean bean = new ImMessageBean();
        bean.setUid(toUid);
        bean.setMsgId(generateMsgId());
        bean.setType(4);
        bean.setLocationLat(lat);
        bean.setLocationLng(lng);
        bean.setLocationAddress(address);
        bean.setTimestamp(System.currentTimeMillis() / 1000);
        bean.setSelf(true);
        return bean;
    }

    @Override
    public ImMessageBean createVoiceMessage(String toUid, File voiceFile, long duration) {
        ImMessageBean bean = new ImMessageBean();
        bean.setUid(toUid);
        bean.setMsgId(generateMsgId());
        bean.setType(3);
        bean.setVoiceUrl(voiceFile.getAbsolutePath());
        // Milliseconds to whole seconds, truncated: 2999 ms gives 2.
        bean.setVoiceDuration((int) (duration / 1000));
        bean.setTimestamp(System.currentTimeMillis() / 1000);
        bean.setSelf(true);
        return bean;
    }

    @Override
    public void sendMessage(String toUid, ImMessageBean bean, SendMsgResultCallback callback) {
        if (mWebSocketClient == null || !mWebSocketClient.isOpen()) {
            if (callback != null) {
                callback.onSendFinish(false);
            }
            return;
        }

        // Only messages sent with a callback are tracked in mPendingCallbacks. A repeat send
        // without a callback is therefore not detected.
        String msgId = bean.getMsgId();

        // 防止重复发送：如果消息已在发送中，跳过
        if (mPendingCallbacks.containsKey(msgId)) {
            L.e(TAG, "消息已在发送中，跳过重复发送: msgId=" + msgId);
            return;
        }

        JSONObject msg = new JSONObject();
        msg.put("type", "privateMsg");
        msg.put("toUid", toUid);
        msg.put("msgId", msgId);

        JSONObject content = new JSONObject();
        String msgType = "text";

        // Types other than 1–4 go out as msgType "text" with an empty content object.
        switch (bean.getType()) {
            case 1: // 文本
                msgType = "text";
                content.put("text", bean.getContent());
                break;
            case 2: // 图片
                msgType = "image";
                content.put("url", bean.getImageUrl());
                if (!TextUtils.isEmpty(bean.getImageThumb())) {
                    content.put("thumb", bean.getImageThumb());
                }
                break;
            case 3: // 语音
                msgType = "voice";
                content.put("url", bean.getVoiceUrl());
                content.put("duration", bean.getVoiceDuration());
                break;
            case 4: // 定位
                msgType = "location";
                content.put("lat", bean.getLocationLat());
                content.put("lng", bean.getLocationLng());
                content.put("address", bean.getLocationAddress());
                break;
        }

        msg.put("msgType", msgType);
        msg.put("content", content);

        // 缓存待确认回调
        if (callback != null) {
            // The callback is completed only by a msg_ack or groupMsg_ack carrying the same msgId.
            // Private and group sends share this map.
            mPendingCallbacks.put(msgId, callback);
        }

        L.e(TAG, "发送消息: msgId=" + msgId + ", toUid=" + toUid);
        mWebSocketClient.send(msg.toJSONString());

        // 添加到本地缓存
        cacheMessage(toUid, bean);

        // 通知更新会话列表
        long timestamp = bean.getTimestamp();
        String lastMsg = getMessageString(bean);
        mHandler.post(new SendMessageRunnable(this, toUid, lastMsg, timestamp));
    }

    void postMessageSent(String toUid, String lastMsg, long timestamp) {
            ImUserMsgEvent event = new ImUserMsgEvent();
            event.setUid(toUid);
            event.setLastMessage(lastMsg);
            event.setLastTime(mSimpleDateFormat.format(new Date(timestamp * 1000)));
            event.setLastTimeStamp(timestamp);
            event.setUnReadCount(0);
            EventBus.getDefault().post(event);
    }

    @Override
    public void sendCustomMessage(String toUid, String data, boolean save) {
        if (mWebSocketClient == null || !mWebSocketClient.isOpen()) {
            return;
        }

        // 解析自定义消息并转换为call信号
        try {
            JSONObject dataObj = JSON.parseObject(data);
            String method = dataObj.getString("method");

            if ("call".equals(method) || "livehandle".equals(method)) {
                // 视频通话相关信号或直播处理信号
                JSONObject msg = new JSONObject();
                msg.put("type", "call");
                msg.put("toUid", toUid);

                int action = dataObj.getIntValue("action");
                String actionStr;
                // Mirror of the string-to-int table in handleCallSignal. Codes 12 and 100 have no
                // entry here, so they go out as the strings "12" and "100".
                switch (action) {
                    case 0: actionStr = "aud_start"; break;
                    case 1: actionStr = "aud_cancel"; break;
                    case 2: actionStr = "anc_start"; break;
                    case 3: actionStr = "anc_cancel"; break;
                    case 4: actionStr = "anc_accept"; break;
                    case 5: actionStr = "anc_refuse"; break;
                    case 6: actionStr = "aud_accept"; break;
                    case 7: actionStr = "aud_refuse"; break;
                    case 8: actionStr = "anc_hangup"; break;
                    case 9: actionStr = "aud_hangup"; break;
                    case 10: actionStr = "aud_push"; break;
                    case 11: actionStr = "anc_push"; break;
                    default: actionStr = String.valueOf(action);
                }
                msg.put("action", actionStr);
                msg.put("data", dataObj);

                mWebSocketClient.send(msg.toJSONString());
            } else {
                // 其他自定义消息作为私聊发送
                JSONObject msg = new JSONObject();
                msg.put("type", "privateMsg");
                msg.put("toUid", toUid);
                msg.put("msgType", "custom");
                msg.put("content", dataObj);
                mWebSocketClient.send(msg.toJSONString());
            }
        } catch (Exception e) {
            L.e(TAG, "发送自定义消息失败: " + e.getMessage());
        }
    }

    @Override
    public void revokeMessage(String toUid, ImMessageBean bean) {
        if (mWebSocketClient == null || !mWebSocketClient.isOpen()) {
            L.e(TAG, "WebSocket未连接，无法撤回消息");
            return;
        }

        if (bean == null || TextUtils.isEmpty(bean.getMsgId())) {
            L.e(TAG, "消息ID为空，无法撤回");
            return;
        }

        // A non-empty groupId on the bean selects group revoke; otherwise toUid is used. The
        // outcome comes back as revoke_result.
        JSONObject msg = new JSONObject();
        msg.put("type", "revoke");
        msg.put("msgId", bean.getMsgId());

        // 判断是私聊还是群聊
        if (!TextUtils.isEmpty(bean.getGroupId())) {
            msg.put("groupId", bean.getGroupId());
        } else {
            msg.put("toUid", toUid);
        }

        mWebSocketClient.send(msg.toJSONString());
        L.e(TAG, "发送撤回请求: " + msg.toJSONString());
    }

    @Override
    public void removeMessage(String toUid, ImMessageBean bean) {
        List<ImMessageBean> list = mMessageCache.get(toUid);
        if (list != null) {
            list.remove(bean);
        }
    }

    @Override
    public void removeConversation(String uid) {
        // The total unread event is not re-posted here. The badge changes on the next count
        // update.
        mMessageCache.remove(uid);
        mConversationCache.remove(uid);
        mUnreadCount.remove(uid);
    }

    @Override
    public String getMessageText(ImMessageBean bean) {
        if (bean != null && bean.getType() == 1) {
            return bean.getContent();
        }
        return "";
    }

    @Override
    public ImMsgLocationBean getMessageLocation(ImMessageBean bean) {
        if (bean != null && bean.getType() == 4) {
            ImMsgLocationBean location = new ImMsgLocationBean();
            location.setLat(bean.getLocationLat());
            location.setLng(bean.getLocationLng());
            location.setAddress(bean.getLocationAddress());
            return location;
        }
        return null;
    }

    @Override
    public void setOpenChatActivity(boolean openChatActivity) {
        mOpenChatActivity = openChatActivity;
    }

    @Override
    public void setCloseChatMusic(boolean closeChatMusic) {
        mCloseChatMusic = closeChatMusic;
    }

    private String generateMsgId() {
        // 32 hexadecimal characters, with the dashes of the UUID removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ==================== 群组消息相关方法 ====================

    /**
     * 加入群组
     */
    public void joinGroup(String groupId) {
        if (mWebSocketClient == null || !mWebSocketClient.isOpen()) {
            L.e(TAG, "WebSocket未连接，无法加入群组");
            return;
        }

        JSONObject msg = new JSONObject();
        msg.put("type", "joinGroup");
        msg.put("groupId", groupId);

        mWebSocketClient.send(msg.toJSONString());
        L.e(TAG, "加入群组: " + groupId);
    }

    /**
     * 离开群组
     */
    public void leaveGroup(String groupId) {
        if (mWebSocketClient == null || !mWebSocketClient.isOpen()) {
            L.e(TAG, "WebSocket未连接，无法离开群组");
            return;
        }

        JSONObject msg = new JSONObject();
        msg.put("type", "leaveGroup");
        msg.put("groupId", groupId);

        mWebSocketClient.send(msg.toJSONString());
        L.e(TAG, "离开群组: " + groupId);
    }

    /**
     * 发送群聊消息
     */
    public void sendGroupMessage(String groupId, ImMessageBean bean, SendMsgResultCallback callback) {
        if (mWebSocketClient == null || !mWebSocketClient.isOpen()) {
            if (callback != null) {
                callback.onSendFinish(false);
            }
            return;
        }

        JSONObject msg = new JSONObject();
        msg.put("type", "groupMsg");
        msg.put("groupId", groupId);
        msg.put("msgId", bean.getMsgId());

        JSONObject content = new JSONObject();
        String msgType = "text";

        switch (bean.getType()) {
            case 1: // 文本
                msgType = "text";
                content.put("text", bean.getContent());
                break;
            case 2: // 图片
                msgType = "image";
                content.put("url", bean.getImageUrl());
                if (!TextUtils.isEmpty(bean.getImageThumb())) {
                    content.put("thumb", bean.getImageThumb());
                }
                break;
            case 3: // 语音
                msgType = "voice";
                content.put("url", bean.getVoiceUrl());
                content.put("duration", bean.getVoiceDuration());
                break;
            case 4: // 定位
                msgType = "location";
                content.put("lat", bean.getLocationLat());
                content.put("lng", bean.getLocationLng());
                content.put("address", bean.getLocationAddress());
                break;
        }

        msg.put("msgType", msgType);
        msg.put("content", content);

        // 缓存待确认回调
        String msgId = bean.getMsgId();
        if (callback != null) {
            mPendingCallbacks.put(msgId, callback);
        }

        mWebSocketClient.send(msg.toJSONString());

        // 添加到本地缓存
        bean.setGroupId(groupId);
        // groupId is set on the bean only after the send. It is cached under the "group_" key,
        // apart from private conversations.
        cacheMessage("group_" + groupId, bean);
    }

    /**
     * 获取群聊消息列表
     */
    public void getGroupMessageList(String groupId, CommonCallback<List<ImMessageBean>> callback) {
        List<ImMessageBean> list = mMessageCache.get("group_" + groupId);
        if (list == null) {
            list = new ArrayList<>();
        }

        if (callback != null) {
            // Cache only: no server fetch, and a copy is returned so callers cannot change the
            // cache.
            callback.callback(new ArrayList<>(list));
        }
    }

    /**
     * 检查是否已加入群组
     */
    public boolean isJoinedGroup(String groupId) {
        return mJoinedGroups.contains(groupId);
    }

    // ==================== 文件上传相关方法 ====================

    /**
     * 上传图片到服务器
     * @param imagePath 本地图片路径
     * @param callback 上传结果回调
     */
    public void uploadImage(String imagePath, CommonCallback<JSONObject> callback) {
        File file = new File(imagePath);
        if (!file.exists()) {
            L.e(TAG, "图片文件不存在: " + imagePath);
            if (callback != null) callback.callback(null);
            return;
        }

        String uid = CommonAppConfig.getInstance().getUid();
        String token = CommonAppConfig.getInstance().getToken();
        // 使用 PhalApi 格式的 URL，格式为 ?s=控制器.方法
        String apiUrl = CommonAppConfig.HOST + "/phalapi/";
        String uploadUrl = apiUrl + "?s=ImMsg.uploadImage&uid=" + uid + "&token=" + token;

        L.e(TAG, "图片上传URL: " + apiUrl + "?s=ImMsg.uploadImage&uid=" + uid);
        L.e(TAG, "图片文件大小: " + file.length() + " bytes");

        // 检测文件类型并获取正确的MIME类型和扩展名
        String fileName = file.getName();
        String mimeType = "image/jpeg";

        // 如果文件名没有扩展名，尝试通过文件内容判断
        if (!fileName.contains(".")) {
            // The header is sniffed only when the name has no extension. The guessed extension is
            // added so the server receives a typed name.
            try {
                // 读取文件头判断格式 (magic number)
                FileInputStream fis = new FileInputStream(file);
                byte[] header = new byte[8];
                // A read shorter than 8 bytes leaves the remaining bytes at 0, which no signature
                // below matches, so such a file gets ".jpg".
                fis.read(header);
                fis.close();

                if (header[0] == (byte)0x89 && header[1] == 0x50 && header[2] == 0x4E && header[3] == 0x47) {
                    // PNG: 89 50 4E 47
                    mimeType = "image/png";
                    fileName += ".png";
                } else if (header[0] == (byte)0xFF && header[1] == (byte)0xD8 && header[2] == (byte)0xFF) {
                    // JPEG: FF D8 FF
                    mimeType = "image/jpeg";
                    fileName += ".jpg";
                } else if (header[0] == 0x47 && header[1] == 0x49 && header[2] == 0x46 && header[3] == 0x38) {
                    // GIF: GIF8
                    mimeType = "image/gif";
                    fileName += ".gif";
                } else if (header[0] == 0x52 && header[1] == 0x49 && header[2] == 0x46 && header[3] == 0x46) {
                    // WEBP: RIFF
                    mimeType = "image/webp";
                    fileName += ".webp";
                } else {
                    // 默认按JPEG处理
                    fileName += ".jpg";
                }
            } catch (Exception e) {
                // 读取失败，默认按JPEG处理
                fileName += ".jpg";
            }
        } else {
            // 有扩展名，按扩展名判断MIME类型
            String ext = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
            // BMP is recognised only by extension, not by header. Any unlisted extension is sent
            // as image/jpeg.
            switch (ext) {
                case "png":
                    mimeType = "image/png";
                    break;
                case "gif":
                    mimeType = "image/gif";
                    break;
                case "webp":
                    mimeType = "image/webp";
                    break;
                case "bmp":
                    mimeType = "image/bmp";
                    break;
                default:
                    mimeType = "image/jpeg";
            }
        }

        L.e(TAG, "上传文件名: " + fileName + ", MIME: " + mimeType);

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName,
                        RequestBody.create(MediaType.parse(mimeType), file))
                .build();

        Request request = new Request.Builder()
                .url(uploadUrl)
                .post(requestBody)
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.e(TAG, "图片上传网络失败: " + e.getClass().getName() + " - " + e.getMessage());
                e.printStackTrace();
                mHandler.post(() -> {
                    if (callback != null) callback.callback(null);
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    int httpCode = response.code();
                    String body = response.body().string();
                    L.e(TAG, "图片上传响应: httpCode=" + httpCode + ", body=" + body);

                    // 尝试从PHP输出中提取JSON（查找第一个 { 或 [ 字符）
                    String jsonStr = extractJson(body);
                    if (jsonStr == null) {
                        L.e(TAG, "无法从响应中提取JSON");
                        mHandler.post(() -> {
                            if (callback != null) callback.callback(null);
                        });
                        return;
                    }

                    JSONObject result = JSON.parseObject(jsonStr);
                    // 返回格式: {"data":{...}} 或直接 {"code":0,"msg":"",...}
                    JSONObject data = result.getJSONObject("data");
                    if (data == null) {
                        // 直接返回的格式
                        data = result;
                    }
                    int code = data.getIntValue("code");
                    String msg = data.getString("msg");
                    JSONObject finalData = data;
                    mHandler.post(() -> {
                        if (code == 0 && callback != null) {
                            // On success only the "info" object reaches the caller. Every failure
                            // path answers null, on the main thread.
                            callback.callback(finalData.getJSONObject("info"));
                        } else {
                            L.e(TAG, "图片上传业务失败: code=" + code + ", msg=" + msg);
                            if (callback != null) callback.callback(null);
                        }
                    });
                } catch (Exception e) {
                    L.e(TAG, "解析上传结果失败: " + e.getMessage());
                    e.printStackTrace();
                    mHandler.post(() -> {
                        if (callback != null) callback.callback(null);
                    });
                }
            }
        });
    }

    /**
     * 上传语音到服务器
     * @param voicePath 本地语音路径
     * @param duration 语音时长(秒)
     * @param callback 上传结果回调
     */
    public void uploadVoice(String voicePath, int duration, CommonCallback<JSONObject> callback) {
        File file = new File(voicePath);
        if (!file.exists()) {
            L.e(TAG, "语音文件不存在: " + voicePath);
            if (callback != null) callback.callback(null);
            return;
        }

        String uid = CommonAppConfig.getInstance().getUid();
        String token = CommonAppConfig.getInstance().getToken();
        // 使用 PhalApi 格式的 URL，格式为 ?s=控制器.方法
        String apiUrl = CommonAppConfig.HOST + "/phalapi/";
        String uploadUrl = apiUrl + "?s=ImMsg.uploadVoice&uid=" + uid + "&token=" + token + "&duration=" + duration;

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("audio/*"), file))
                .build();

        Request request = new Request.Builder()
                .url(uploadUrl)
                .post(requestBody)
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.e(TAG, "语音上传失败: " + e.getMessage());
                mHandler.post(() -> {
                    if (callback != null) callback.callback(null);
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String body = response.body().string();
                    L.e(TAG, "语音上传响应: " + body);

                    // 尝试从PHP输出中提取JSON
                    String jsonStr = extractJson(body);
                    if (jsonStr == null) {
                        L.e(TAG, "无法从响应中提取JSON");
                        mHandler.post(() -> {
                            if (callback != null) callback.callback(null);
                        });
                        return;
                    }

                    JSONObject result = JSON.parseObject(jsonStr);
                    // 返回格式: {"data":{...}} 或直接 {"code":0,"msg":"",...}
                    JSONObject data = result.getJSONObject("data");
                    if (data == null) {
                        data = result;
                    }
                    int code = data.getIntValue("code");
                    JSONObject finalData = data;
                    mHandler.post(() -> {
                        if (code == 0 && callback != null) {
                            callback.callback(finalData.getJSONObject("info"));
                        } else {
                            if (callback != null) callback.callback(null);
                        }
                    });
                } catch (Exception e) {
                    L.e(TAG, "解析上传结果失败: " + e.getMessage());
                    mHandler.post(() -> {
                        if (callback != null) callback.callback(null);
                    });
                }
            }
        });
    }

    /**
     * 发送图片消息（先上传再发送）
     */
    public void sendImageMessage(String toUid, String imagePath, SendMsgResultCallback callback) {
        uploadImage(imagePath, new CommonCallback<JSONObject>() {
            @Override
            public void callback(JSONObject result) {
                if (result != null) {
                    String url = result.getString("url");
                    String thumb = result.getString("thumb");

                    ImMessageBean bean = createImageMessage(toUid, url);
                    bean.setImageThumb(thumb);
                    sendMessage(toUid, bean, callback);
                } else {
                    if (callback != null) callback.onSendFinish(false);
                }
            }
        });
    }

    /**
     * 上传图片并发送消息（实现接口方法）
     * @param toUid 目标用户ID
     * @param imagePath 本地图片路径
     * @param callback 发送结果回调
     */
    @Override
    public void uploadAndSendImage(String toUid, String imagePath, SendMsgResultCallback callback) {
        L.e(TAG, "uploadAndSendImage: toUid=" + toUid + ", path=" + imagePath);
        uploadImage(imagePath, new CommonCallback<JSONObject>() {
            @Override
            public void callback(JSONObject result) {
                if (result != null) {
                    String url = result.getString("url");
                    String thumb = result.getString("thumb");
                    L.e(TAG, "图片上传成功: url=" + url);

                    ImMessageBean bean = createImageMessage(toUid, url);
                    if (thumb != null) {
                        bean.setImageThumb(thumb);
                    }

                    // onMessageCreated fires before sending, so the UI can show the bean at once.
                    // onMessageSent follows only after a successful ack.
                    if (callback != null) callback.onMessageCreated(bean);
                    // The wrapper is never null, so this send is always tracked in
                    // mPendingCallbacks.
                    sendMessage(toUid, bean, new SendMsgResultCallback() {
                        @Override
                        public void onSendFinish(boolean success) {
                            if (callback != null) {
                                if (success) {
                                    callback.onMessageSent(bean);
                                }
                                callback.onSendFinish(success);
                            }
                        }
                    });
                } else {
                    L.e(TAG, "图片上传失败");
                    if (callback != null) callback.onSendFinish(false);
                }
            }
        });
    }

    /**
     * 上传语音并发送消息（实现接口方法）
     * @param toUid 目标用户ID
     * @param voicePath 本地语音路径
     * @param duration 语音时长(毫秒)
     * @param callback 发送结果回调
     */
    @Override
    public void uploadAndSendVoice(String toUid, String voicePath, long duration, SendMsgResultCallback callback) {
        L.e(TAG, "uploadAndSendVoice: toUid=" + toUid + ", path=" + voicePath + ", duration=" + duration);
        // Same truncation: 1500 ms gives 1, which is sent as the duration query value.
        int durationSec = (int)(duration / 1000);
        uploadVoice(voicePath, durationSec, new CommonCallback<JSONObject>() {
            @Override
            public void callback(JSONObject result) {
                if (result != null) {
                    String url = result.getString("url");
                    L.e(TAG, "语音上传成功: url=" + url);

                    ImMessageBean bean = new ImMessageBean();
                    bean.setUid(toUid);
                    bean.setMsgId(generateMsgId());
                    bean.setType(3);  // 语音类型
                    bean.setVoiceUrl(url);
                    bean.setVoiceDuration(durationSec);
                    bean.setTimestamp(System.currentTimeMillis() / 1000);
                    bean.setSelf(true);

                    if (callback != null) callback.onMessageCreated(bean);
                    sendMessage(toUid, bean, new SendMsgResultCallback() {
                        @Override
                        public void onSendFinish(boolean success) {
                            if (callback != null) {
                                if (success) {
                                    callback.onMessageSent(bean);
                                }
                                callback.onSendFinish(success);
                            }
                        }
                    });
                } else {
                    L.e(TAG, "语音上传失败");
                    if (callback != null) callback.onSendFinish(false);
                }
            }
        });
    }

    /**
     * 发送语音消息（先上传再发送）
     */
    public void sendVoiceMessage(String toUid, String voicePath, int duration, SendMsgResultCallback callback) {
        uploadVoice(voicePath, duration, new CommonCallback<JSONObject>() {
            @Override
            public void callback(JSONObject result) {
                if (result != null) {
                    String url = result.getString("url");

                    ImMessageBean bean = new ImMessageBean();
                    bean.setUid(toUid);
                    bean.setMsgId(generateMsgId());
                    bean.setType(3);
                    bean.setVoiceUrl(url);
                    bean.setVoiceDuration(duration);
                    bean.setTimestamp(System.currentTimeMillis() / 1000);
                    bean.setSelf(true);

                    sendMessage(toUid, bean, callback);
                } else {
                    if (callback != null) callback.onSendFinish(false);
                }
            }
        });
    }

    /**
     * 发送已读回执
     */
    public void sendReadReceipt(String toUid, List<String> msgIds) {
        if (mWebSocketClient == null || !mWebSocketClient.isOpen()) {
            return;
        }

        // Nothing is sent for an empty id list or a closed socket.
        if (msgIds == null || msgIds.isEmpty()) {
            return;
        }

        JSONObject msg = new JSONObject();
        msg.put("type", "read");
        msg.put("toUid", toUid);
        msg.put("msgIds", msgIds);

        mWebSocketClient.send(msg.toJSONString());
    }
}
