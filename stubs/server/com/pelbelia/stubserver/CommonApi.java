package com.pelbelia.stubserver;

import static com.pelbelia.stubserver.StubServer.fail;
import static com.pelbelia.stubserver.StubServer.ok;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

/** Stand-in server: config, login tip, register and login by password, base info. */
public class CommonApi {

    public static void register(StubServer s) {
        s.on("Home.getConfig", r -> ok(s.state().config));

        s.on("Login.getLoginInfo", r -> ok(s.state().db.getJSONObject("login_info")));

        s.on("Login.userReg", r -> {
            State st = s.state();
            String login = r.get("user_login").trim();
            String pass = r.get("user_pass");
            if (!login.matches("[A-Za-z0-9_]{4,20}")) {
                return fail(1001, "账号须为4-20位字母、数字或下划线");
            }
            if (pass.length() < 6 || pass.length() > 20) {
                return fail(1002, "密码长度必须在6-20个字符之间");
            }
            if (!pass.equals(r.get("user_pass2"))) {
                return fail(1003, "两次输入的密码不一致");
            }
            if (st.userByLogin(login) != null) {
                return fail(1006, "该账号已被注册");
            }
            return ok(loginAnswer(st, st.addUser(login, pass), "1"));
        });

        s.on("Login.userLogin", r -> {
            State st = s.state();
            JSONObject u = st.userByLogin(r.get("user_login").trim());
            if (u == null || !u.getString("user_pass").equals(r.get("user_pass"))) {
                return fail(1001, "账号或密码错误");
            }
            u.put("token", UUID.randomUUID().toString().replace("-", ""));
            return ok(loginAnswer(st, u, "0"));
        });

        s.on("User.getBaseInfo", r -> ok(s.state().publicUser(s.requireUser(r))));
    }

    /** What register and login answer: the user, its token and the login flags. */
    private static JSONObject loginAnswer(State st, JSONObject u, String isreg) {
        JSONObject info = st.publicUser(u);
        info.put("token", u.getString("token"));
        info.put("isreg", isreg);
        info.put("issexrecommend", st.db.getString("issexrecommend"));
        info.put("usersig", "");
        return info;
    }
}
