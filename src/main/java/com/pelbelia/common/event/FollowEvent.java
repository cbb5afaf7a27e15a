/*
 * Immutable payload posted on the EventBus after a follow toggle succeeds. It carries the target
 * user id and the follow state the server returned.
 */
package com.pelbelia.common.event;

/**
 * 关注状态改变（CommonHttpUtil.setAttention 之后），toUid 被关注的用户，1 已关注 0 未关注
 */
public class FollowEvent {

    private final String mToUid;
    private final int mIsAttention;

    public FollowEvent(String toUid, int isAttention) {
        mToUid = toUid;
        mIsAttention = isAttention;
    }

    public String getToUid() {
        return mToUid;
    }

    public int getIsAttention() {
        return mIsAttention;
    }
}
