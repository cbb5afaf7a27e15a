package com.pelbelia.im.event;

/**
 * 收到了系统通知（关注以外的通知）
 */
public class SystemMsgEvent {
}
