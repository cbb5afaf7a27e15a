/*
 * Contract for the IM backend that ImMessageUtil delegates to. It covers login state, conversation
 * and message queries, unread counts, creating and sending each message type, and fetching media
 * files. Messages are built with a create method and then passed to sendMessage. The uploadAndSend
 * methods do both for local image and voice files. Results come back through callbacks, so an
 * implementation can answer asynchronously.
 */
package com.pelbelia.im.interfaces;

import android.content.Context;

import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.im.bean.ImMessageBean;
import com.pelbelia.im.bean.ImMsgLocationBean;
import com.pelbelia.im.bean.ImUserBean;

import java.io.File;
import java.util.List;

/**
 * IM客户端，ImMessageUtil 的所有调用都经由它
 */
public interface ImClient {

    void init();

    void loginImClient();

    void logoutImClient();

    boolean isLoginIM();

    void getConversationUids(CommonCallback<String> callback);

    /**
     * Takes the beans to fill and reports completion through onCompleted, not through a return
     * value.
     */
    void getLastMsgInfoList(List<ImUserBean> list, Runnable onCompleted);

    void getChatMessageList(String toUid, CommonCallback<List<ImMessageBean>> callback);

    /**
     * Returns text rather than a number, in the same form as ImUnReadCountEvent.
     */
    String getAllUnReadMsgCount();

    void markAllMessagesAsRead(String toUid);

    void markAllConversationAsRead();

    void markConversationAsRead(String toUid);

    ImMessageBean createTextMessage(String toUid, String content);

    void sendMessageToMultiUsers(List<String> users, String content, Runnable allComplete);

    ImMessageBean createImageMessage(String toUid, String path);

    void displayImageFile(Context context, ImMessageBean bean, CommonCallback<File> commonCallback);

    void getVoiceFile(ImMessageBean bean, CommonCallback<File> commonCallback);

    ImMessageBean createLocationMessage(String toUid, double lat, double lng, int scale, String address);

    ImMessageBean createVoiceMessage(String toUid, File voiceFile, long duration);

    void sendMessage(String toUid, ImMessageBean bean, SendMsgResultCallback callback);

    void sendCustomMessage(String toUid, String data, boolean save);

    void revokeMessage(String toUid, ImMessageBean bean);

    void removeMessage(String toUid, ImMessageBean bean);

    void removeConversation(String uid);

    String getMessageText(ImMessageBean bean);

    ImMsgLocationBean getMessageLocation(ImMessageBean bean);

    void setOpenChatActivity(boolean openChatActivity);

    void setCloseChatMusic(boolean closeChatMusic);

    void uploadAndSendImage(String toUid, String imagePath, SendMsgResultCallback callback);

    void uploadAndSendVoice(String toUid, String voicePath, long duration, SendMsgResultCallback callback);
}
