package com.pelbelia.main.http;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.http.HttpClient;
import com.pelbelia.common.interfaces.CommonCallback;

public class MainHttpUtil {

    public static void cancel(String tag) {
        HttpClient.getInstance().cancel(tag);
    }

    /**
     * 登录页的协议提示（login_alert）
     */
    public static void getLoginInfo(HttpCallback callback) {
        HttpClient.getInstance().get("Login.getLoginInfo", "getLoginInfo")
                .execute(callback);
    }

    /**
     * 账号密码注册
     */
    public static void registerByPassword(String account, String pwd, String pwd2, HttpCallback callback) {
        HttpClient.getInstance().post("Login.userReg", "registerByPassword")
                .params("user_login", account)
                .params("user_pass", pwd)
                .params("user_pass2", pwd2)
                .execute(callback);
    }

    /**
     * 获取当前用户的信息并保存，obj[0] 为 UserBean
     */
    public static void getBaseInfo(final CommonCallback<Object[]> commonCallback) {
        HttpClient.getInstance().get("User.getBaseInfo", "getBaseInfo")
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String[] info) {
                        if (code == 0 && info.length > 0) {
                            UserBean bean = JSON.parseObject(info[0], UserBean.class);
                            CommonAppConfig.getInstance().setUserBean(bean);
                            if (commonCallback != null) {
                                commonCallback.callback(new Object[]{bean});
                            }
                        }
                    }
                });
    }
}
