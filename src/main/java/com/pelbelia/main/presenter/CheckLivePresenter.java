/*
 * Asks the server through LiveHttpUtil.checkLive whether this stream can be watched, then either
 * opens LiveRoomActivity or shows the server's message as a toast. The request is tagged
 * CHECK_LIVE, so cancel can stop a check that is still pending.
 */
package com.pelbelia.main.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.live.activity.LiveRoomActivity;
import com.pelbelia.live.bean.LiveBean;
import com.pelbelia.live.http.LiveHttpUtil;

/**
 * 观看直播：先问服务端能否进房，能进就打开直播间，否则提示服务端的消息
 */
public class CheckLivePresenter {

    private Context mContext;

    public CheckLivePresenter(Context context) {
        mContext = context;
    }

    public void watchLive(final LiveBean bean) {
        LiveHttpUtil.checkLive(bean.getUid(), bean.getStream(), new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {
                    // A zero code opens the room with the server's first info entry parsed as a
                    // LiveBean. An empty info array falls back to the bean the caller passed in.
                    LiveBean live = info.length > 0 ? JSON.parseObject(info[0], LiveBean.class) : bean;
                    LiveRoomActivity.forward(mContext, live);
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    public void cancel() {
        LiveHttpUtil.cancel(LiveHttpUtil.CHECK_LIVE);
    }
}
