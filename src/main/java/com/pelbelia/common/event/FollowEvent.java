package com.pelbelia.common.event;

/**
 * 关注状态改变（CommonHttpUtil.setAttention 之后），1 已关注 0 未关注
 */
public class FollowEvent {

    private final int mIsAttention;

    public FollowEvent(int isAttention) {
        mIsAttention = isAttention;
    }

    public int getIsAttention() {
        return mIsAttention;
    }
}
