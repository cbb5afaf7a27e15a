/*
 * Immutable EventBus event that carries the sender uid and the raw JSON of a call signalling or
 * chat message. ChatLiveImUtil.onNewMessage posts it when it does not refuse the call itself.
 */
package com.pelbelia.im.event;

import com.alibaba.fastjson.JSONObject;

/**
 * 收到的1v1通话信令或聊天消息，由 ChatLiveImUtil 转给App
 */
public class ChatLiveImEvent {

    private final String mFromUid;
    private final JSONObject mData;

    public ChatLiveImEvent(String fromUid, JSONObject data) {
        mFromUid = fromUid;
        mData = data;
    }

    public String getFromUid() {
        return mFromUid;
    }

    public JSONObject getData() {
        return mData;
    }
}
