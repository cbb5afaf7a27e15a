/*
 * Builds the live-room HTTP requests: list, entry check, guardian price and guardian purchase.
 * Each request carries its tag constant, so cancel with the same constant stops it. Results go to
 * the caller's HttpCallback.
 */
package com.pelbelia.live.http;

import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.http.HttpClient;

public class LiveHttpUtil {

    public static final String GET_LIVE_LIST = "getLiveList";
    public static final String CHECK_LIVE = "checkLive";
    public static final String GET_GUARDIAN_PRICE = "getGuardianPrice";
    public static final String BUY_GUARDIAN = "buyGuardian";

    public static void cancel(String tag) {
        HttpClient.getInstance().cancel(tag);
    }

    /**
     * 首页直播列表
     */
    public static void getLiveList(int p, HttpCallback callback) {
        // p is the page number. Every page shares one tag, so cancel stops whichever page is
        // loading.
        HttpClient.getInstance().get("Live.getLiveList", GET_LIVE_LIST)
                .params("p", p)
                .execute(callback);
    }

    /**
     * 进房前检查直播间能否进入，成功时 info[0] 为这场直播
     */
    public static void checkLive(String liveUid, String stream, HttpCallback callback) {
        HttpClient.getInstance().get("Live.checkLive", CHECK_LIVE)
                .params("liveuid", liveUid)
                .params("stream", stream)
                .execute(callback);
    }

    /**
     * 守护价格
     */
    public static void getGuardianPrice(HttpCallback callback) {
        // Takes no parameters, so the price is not tied to any host.
        HttpClient.getInstance().get("Live.getGuardianPrice", GET_GUARDIAN_PRICE)
                .execute(callback);
    }

    /**
     * 开通守护
     */
    public static void buyGuardian(String liveUid, HttpCallback callback) {
        HttpClient.getInstance().get("Live.buyGuardian", BUY_GUARDIAN)
                .params("liveuid", liveUid)
                .execute(callback);
    }
}
