/*
 * Passes incoming call signalling and chat JSON to the app through EventBus. While mNoAccept is
 * set, it answers new incoming calls with a refusal itself. onNewMessage is static and reads the
 * flag through getInstance.
 */
package com.pelbelia.im.utils;

import com.alibaba.fastjson.JSONObject;
import com.pelbelia.im.event.ChatLiveImEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 1v1通话信令：收到的信令和聊天消息转给App；不接听时（如美颜预览）自动拒绝来电
 */
public class ChatLiveImUtil {

    private static final int AUD_START = 0;//观众发起通话
    private static final int ANC_START = 2;//主播发起通话
    private static final int ANC_REFUSE = 5;//主播拒绝
    private static final int AUD_REFUSE = 7;//观众拒绝

    private static ChatLiveImUtil sInstance;
    private boolean mNoAccept;

    public static ChatLiveImUtil getInstance() {
        if (sInstance == null) {
            synchronized (ChatLiveImUtil.class) {
                if (sInstance == null) {
                    sInstance = new ChatLiveImUtil();
                }
            }
        }
        return sInstance;
    }

    public void setNoAccept(boolean noAccept) {
        mNoAccept = noAccept;
    }

    public static void onNewMessage(JSONObject obj, String fromUid) {
        if (obj == null) {
            return;
        }
        // Only start actions are refused. Other call actions and other methods still reach
        // EventBus.
        if (getInstance().mNoAccept && "call".equals(obj.getString("method"))) {
            int action = obj.getIntValue("action");
            if (action == AUD_START || action == ANC_START) {
                JSONObject refuse = new JSONObject();
                // The reply copies every field of the request and changes only the action:
                // audience start 0 becomes anchor refuse 5, and anchor start 2 becomes audience
                // refuse 7.
                refuse.putAll(obj);
                refuse.put("action", action == AUD_START ? ANC_REFUSE : AUD_REFUSE);
                ImMessageUtil.getInstance().sendCustomMessage(fromUid, refuse.toJSONString());
                return;
            }
        }
        EventBus.getDefault().post(new ChatLiveImEvent(fromUid, obj));
    }
}
