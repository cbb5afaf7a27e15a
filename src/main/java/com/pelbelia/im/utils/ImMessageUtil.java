/*
 * Single shared entry point for chat messaging. The constructor builds one WebSocketImClient, and
 * nearly every public method forwards its arguments unchanged through the ImClient interface.
 * Message beans come from the create methods and are delivered by sendMessage; uploads go through
 * uploadAndSendImage and uploadAndSendVoice. When the client reference is null, a method either
 * does nothing or returns a neutral value: null, "0", "" or false.
 */
package com.pelbelia.im.utils;

import android.content.Context;

import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.utils.L;
import com.pelbelia.im.bean.ImMessageBean;
import com.pelbelia.im.bean.ImMsgLocationBean;
import com.pelbelia.im.bean.ImUserBean;
import com.pelbelia.im.interfaces.ImClient;
import com.pelbelia.im.interfaces.SendMsgResultCallback;

import java.io.File;
import java.util.List;

public class ImMessageUtil {


    /**
     * Created lazily in getInstance and never reset, so every caller gets the same object.
     */
    private static ImMessageUtil sInstance;
    /**
     * Assigned only in the constructor, always to a WebSocketImClient; every method below goes
     * through this reference.
     */
    private ImClient mImClient;

    private ImMessageUtil() {
        mImClient = new WebSocketImClient();
    }

    /**
     * The outer null check skips locking once the instance exists. The second check, made under
     * the class lock, stops a thread that waited on the lock from building a second instance.
     */
    public static ImMessageUtil getInstance() {
        if (sInstance == null) {
            synchronized (ImMessageUtil.class) {
                if (sInstance == null) {
                    sInstance = new ImMessageUtil();
                }
            }
        }
        return sInstance;
    }


    public void init() {
        if (mImClient != null) {
            mImClient.init();
        }
    }


    public void loginImClient() {
        if (mImClient != null) {
            mImClient.loginImClient();
        }
    }

    public void logoutImClient() {
        if (mImClient != null) {
            mImClient.logoutImClient();
        }
    }

    public void getConversationUids(CommonCallback<String> callback) {
        if (mImClient != null) {
            mImClient.getConversationUids(callback);
        }
    }

    public void getLastMsgInfoList(List<ImUserBean> list, Runnable finishCallback) {
        if (mImClient != null) {
            mImClient.getLastMsgInfoList(list, finishCallback);
        }
    }

    public void getChatMessageList(String toUid, CommonCallback<List<ImMessageBean>> callback) {
        if (mImClient != null) {
            mImClient.getChatMessageList(toUid, callback);
        }
    }


    /**
     * Returns the client's count as text, or "0" when there is no client.
     */
    public String getAllUnReadMsgCount() {
        if (mImClient != null) {
            return mImClient.getAllUnReadMsgCount();
        }
        return "0";
    }


    public void setVoiceMsgHasRead(ImMessageBean bean, Runnable runnable) {
    }

    public void markConversationAsRead(String toUid) {
        if (mImClient != null) {
            mImClient.markConversationAsRead(toUid);
        }
    }

    public void markAllMessagesAsRead(String toUid) {
        if (mImClient != null) {
            mImClient.markAllMessagesAsRead(toUid);
        }
    }

    public void markAllConversationAsRead() {
        if (mImClient != null) {
            mImClient.markAllConversationAsRead();
        }
    }


    /**
     * Only builds the bean and returns null without a client; nothing is delivered until the bean
     * is passed to sendMessage.
     */
    public ImMessageBean createTextMessage(String toUid, String content) {
        if (mImClient != null) {
            return mImClient.createTextMessage(toUid, content);
        }
        return null;
    }

    /**
     * 发送多人消息
     */
    public void sendMessageToMultiUsers(List<String> uidList, String content, Runnable finishCallback) {
        // The same content is handed to the client for every uid in uidList, and finishCallback is
        // passed along rather than run here.
        if (mImClient != null) {
            mImClient.sendMessageToMultiUsers(uidList, content, finishCallback);
        }
    }

    /**
     * 创建一条图片消息
     */
    public ImMessageBean createImageMessage(String toUid, String path) {
        if (mImClient != null) {
            return mImClient.createImageMessage(toUid, path);
        }
        return null;
    }

    /**
     * 创建一条图片消息并上传成功后发送
     */
    public void uploadAndSendImage(String toUid, String path, SendMsgResultCallback finishCallback) {
        // Unlike most of the other forwards, the no-client branch still reports completion through
        // onSendFinish(false), so the caller's sending state ends as failed.
        if (mImClient != null) {
            mImClient.uploadAndSendImage(toUid, path, finishCallback);
        } else {
            if (finishCallback != null) {
                finishCallback.onSendFinish(false);
            }
        }
    }

    /**
     * 发送一条语音消息
     */
    public void uploadAndSendVoice(String toUid, String path, long voiceDuration, SendMsgResultCallback finishCallback) {
        // Same pattern as the image upload: without a client, the callback is told the send
        // failed.
        if (mImClient != null) {
            mImClient.uploadAndSendVoice(toUid, path, voiceDuration, finishCallback);
        } else {
            if (finishCallback != null) {
                finishCallback.onSendFinish(false);
            }
        }
    }

    /**
     * 显示图片消息
     */
    public void displayImageFile(Context context, ImMessageBean bean, CommonCallback<File> callback) {
        if (mImClient != null) {
            mImClient.displayImageFile(context, bean, callback);
        }
    }

    /**
     * 获取语音消息文件
     */
    public void getVoiceFile(ImMessageBean bean, CommonCallback<File> callback) {
        if (mImClient != null) {
            mImClient.getVoiceFile(bean, callback);
        }
    }

    /**
     * 创建一条定位消息
     */
    public ImMessageBean createLocationMessage(String toUid, double lat, double lng, int zoom, String address) {
        if (mImClient != null) {
            return mImClient.createLocationMessage(toUid, lat, lng, zoom, address);
        }
        return null;
    }

    /**
     * 创建一条语音消息
     */
    public ImMessageBean createVoiceMessage(String toUid, File file, long duration) {
        if (mImClient != null) {
            return mImClient.createVoiceMessage(toUid, file, duration);
        }
        return null;
    }

    /**
     * 发送消息
     */
    public void sendMessage(String toUid, ImMessageBean bean, SendMsgResultCallback finishCallback) {
        // Without a client nothing is called, so finishCallback does not fire in that case.
        if (mImClient != null) {
            mImClient.sendMessage(toUid, bean, finishCallback);
        }
    }

    /**
     * 发送自定义消息
     */
    public void sendCustomMessage(String toUid, String content) {
        // Defaults save to true; the flag reaches the client unchanged.
        sendCustomMessage(toUid, content, true);
    }

    public void sendCustomMessage(String toUid, String content, boolean save) {
        if (mImClient != null) {
            mImClient.sendCustomMessage(toUid, content, save);
        }
        // Logged on every call, even when there is no client to send through.
        L.e("ChatIM-----发送--toUid--> " + toUid + "----> " + content);
    }

    /**
     * 撤回一条消息
     */
    public void revokeMessage(String toUid, ImMessageBean bean) {
        if (mImClient != null) {
            mImClient.revokeMessage(toUid, bean);
        }
    }

    /**
     * 删除一条消息
     */
    public void removeMessage(String toUid, ImMessageBean bean) {
        if (mImClient != null) {
            mImClient.removeMessage(toUid, bean);
        }
    }

    /**
     * 删除一个会话
     */
    public void removeConversation(String toUid) {

        if (mImClient != null) {
            mImClient.removeConversation(toUid);
        }
    }

    /**
     * 获取消息包含的文字
     */
    public String getMessageText(ImMessageBean bean) {
        if (mImClient != null) {
            return mImClient.getMessageText(bean);
        }
        // Gives empty text rather than null when there is no client.
        return "";
    }

    /**
     * 获取消息包含的定位信息
     */
    public ImMsgLocationBean getMessageLocation(ImMessageBean bean) {
        if (mImClient != null) {
            return mImClient.getMessageLocation(bean);
        }
        return null;
    }

    /**
     * Passed straight to the client; this class keeps no state of its own apart from the client
     * reference.
     */
    public void setOpenChatActivity(boolean openChatActivity) {
        if (mImClient != null) {
            mImClient.setOpenChatActivity(openChatActivity);
        }
    }

    public void setCloseChatMusic(boolean closeChatMusic) {
        if (mImClient != null) {
            mImClient.setCloseChatMusic(closeChatMusic);
        }
    }


    /**
     * Reports false when there is no client.
     */
    public boolean isLoginIM() {
        if (mImClient != null) {
            return mImClient.isLoginIM();
        }
        return false;
    }
}
