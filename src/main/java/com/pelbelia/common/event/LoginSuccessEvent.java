package com.pelbelia.common.event;

/**
 * 登录/注册成功
 */
public class LoginSuccessEvent {
}
