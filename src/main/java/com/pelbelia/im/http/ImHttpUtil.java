/*
 * Sends the IM HTTP requests. Each request is tagged with its constant, so calling cancel with
 * that constant stops it, for example cancel(GET_INTERACTION_MESSAGE_LIST) when the list screen
 * closes.
 */
package com.pelbelia.im.http;

import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.http.HttpClient;

public class ImHttpUtil {

    public static final String GET_INTERACTION_MESSAGE_LIST = "getInteractionMessageList";

    public static void cancel(String tag) {
        HttpClient.getInstance().cancel(tag);
    }

    /**
     * 互动消息列表（关注等），新的在前，分页
     */
    public static void getInteractionMessageList(int p, HttpCallback callback) {
        HttpClient.getInstance().get("Message.getInteractionList", GET_INTERACTION_MESSAGE_LIST)
                .params("p", p)
                .execute(callback);
    }
}
