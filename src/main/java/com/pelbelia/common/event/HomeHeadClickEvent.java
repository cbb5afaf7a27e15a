package com.pelbelia.common.event;

/**
 * 个人主页顶部轮播条目被点击
 */
public class HomeHeadClickEvent {
}
