/*
 * Static wrappers that send GET requests through the shared HttpClient, each tagged with a
 * constant so cancel can stop it later. The two report calls share one callback that ignores the
 * answer, while getLikeVideos hands its answer to the caller.
 */
package com.pelbelia.video.http;

import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.http.HttpClient;

/**
 * 视频相关接口
 */
public class VideoHttpUtil {

    /**
     * Each constant is also the tag passed to get; for example, MyLikeVideoViewHolder cancels
     * GET_LIKE_VIDEOS on release.
     */
    public static final String VIDEO_WATCH_START = "videoWatchStart";
    public static final String ADD_VIEW_HISTORY = "addViewHistory";
    public static final String GET_LIKE_VIDEOS = "getLikeVideos";

    /**
     * 只上报，不关心结果
     */
    private static final HttpCallback NO_CALLBACK = new HttpCallback() {
        @Override
        public void onSuccess(int code, String msg, String[] info) {
        }
    };

    public static void cancel(String tag) {
        HttpClient.getInstance().cancel(tag);
    }

    /**
     * 开始观看视频
     *
     * @param touid   视频发布者
     * @param videoId 视频id
     */
    public static void videoWatchStart(String touid, String videoId) {
        HttpClient.getInstance().get("Video.videoWatchStart", VIDEO_WATCH_START)
                .params("touid", touid)
                .params("videoid", videoId)
                .execute(NO_CALLBACK);
    }

    /**
     * 写入浏览记录
     *
     * @param type 浏览类型，视频为 2
     */
    public static void addViewHistory(String id, int type) {
        HttpClient.getInstance().get("User.addViewHistory", ADD_VIEW_HISTORY)
                .params("id", id)
                .params("type", type)
                .execute(NO_CALLBACK);
    }

    /**
     * 我点赞的视频
     */
    public static void getLikeVideos(int p, HttpCallback callback) {
        // p is the page number the refresh view passes in, sent as the p parameter.
        HttpClient.getInstance().get("Video.getLikeVideos", GET_LIKE_VIDEOS)
                .params("p", p)
                .execute(callback);
    }
}
