package com.pelbelia.stubserver;

import static com.pelbelia.stubserver.StubServer.fail;
import static com.pelbelia.stubserver.StubServer.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in server: live list, room check, guardian price and purchase, view history list and clear.
 * Seed keys: "lives" [{uid, stream, pull, thumb, type, isshop, islive}], "guardian_price".
 * Uses VideoApi's follows and view history ("view_history" {uid: {type: [{id, touid, addtime}]}})
 * and WalletApi's guardians ("guardians" {uid: [{anchor_id, addtime}]}), trade records and paging (20 a page).
 */
public class LiveApi {

    public static void register(StubServer s) {
        s.on("Live.getLiveList", r -> {
            s.requireUser(r);
            List<Object> list = new ArrayList<>();
            for (Object o : s.state().db.getJSONArray("lives")) {
                if (((JSONObject) o).getIntValue("islive") == 1) list.add(info(s.state(), (JSONObject) o));
            }
            return ok(WalletApi.page(list, r.getInt("p")).toArray());
        });

        s.on("Live.checkLive", r -> {
            JSONObject me = s.requireUser(r);
            JSONObject live = live(s.state(), r.get("liveuid"));
            if (live == null || live.getIntValue("islive") != 1) return fail(1005, "直播已结束");
            VideoApi.addViewHistory(s.state(), me.getString("id"), 1, live.getString("uid"), live.getString("uid"));
            return ok(info(s.state(), live));
        });

        s.on("Live.getGuardianPrice", r -> ok(new JSONObject().fluentPut("price", s.state().db.getIntValue("guardian_price"))));

        s.on("Live.buyGuardian", r -> {
            JSONObject me = s.requireUser(r);
            State st = s.state();
            JSONObject anchor = st.user(r.get("liveuid"));
            if (anchor == null) return fail(1001, "主播不存在");
            String uid = me.getString("id");
            if (anchor.getString("id").equals(uid)) return fail(1002, "不能守护自己");
            JSONObject all = st.db.getJSONObject("guardians");
            if (all.getJSONArray(uid) == null) all.put(uid, new JSONArray());
            JSONArray mine = all.getJSONArray(uid);
            for (int i = 0; i < mine.size(); i++) {
                if (anchor.getString("id").equals(mine.getJSONObject(i).getString("anchor_id"))) return fail(1003, "您已经是TA的守护了");
            }
            long price = st.db.getLongValue("guardian_price");
            long coin = me.getLongValue("coin");
            if (coin < price) return fail(1004, "余额不足，请先充值");
            me.put("coin", String.valueOf(coin - price));
            mine.add(new JSONObject(true).fluentPut("anchor_id", anchor.getString("id")).fluentPut("addtime", System.currentTimeMillis() / 1000));
            WalletApi.addTradeRecord(s, uid, "开通守护", anchor.getString("user_nicename"), price);
            return ok(new JSONObject().fluentPut("coin", me.getString("coin")));
        });

        s.on("User.getViewHistory", r -> {
            JSONObject me = s.requireUser(r);
            State st = s.state();
            List<Object> list = new ArrayList<>();
            for (Object o : WalletApi.page(VideoApi.viewHistory(st, me.getString("id"), r.getInt("type")), r.getInt("p"))) {
                JSONObject h = (JSONObject) o;
                JSONObject u = st.user(h.getString("touid"));
                if (u == null) continue;
                JSONObject live = live(st, u.getString("id"));
                boolean on = live != null && live.getIntValue("islive") == 1;
                list.add(new JSONObject(true).fluentPut("user_id", u.getString("id"))
                        .fluentPut("user_nickname", u.getString("user_nicename")).fluentPut("avatar", u.getString("avatar"))
                        .fluentPut("avatar_thumb", u.getString("avatar_thumb")).fluentPut("signature", u.getString("signature"))
                        .fluentPut("view_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(h.getLongValue("addtime") * 1000)))
                        .fluentPut("islive", on ? 1 : 0).fluentPut("isattent", VideoApi.isFollowing(st, me.getString("id"), u.getString("id")) ? "1" : "0")
                        .fluentPut("stream", on ? live.getString("stream") : "").fluentPut("pull", on ? live.getString("pull") : ""));
            }
            return ok(list.toArray());
        });

        s.on("User.clearViewHistory", r -> {
            VideoApi.viewHistory(s.state(), s.requireUser(r).getString("id"), r.getInt("type")).clear();
            return ok();
        });
    }

    /** The live of this anchor (the stored object), or null. */
    static JSONObject live(State st, String uid) {
        for (Object o : st.db.getJSONArray("lives")) {
            if (((JSONObject) o).getString("uid").equals(uid)) return (JSONObject) o;
        }
        return null;
    }

    /** A live as the app reads it: the live's fields with its anchor's name, avatars, sex and frame. */
    private static JSONObject info(State st, JSONObject live) {
        JSONObject u = st.user(live.getString("uid"));
        JSONObject info = new JSONObject(true);
        info.putAll(live);
        info.put("user_nicename", u.getString("user_nicename"));
        info.put("avatar", u.getString("avatar"));
        info.put("avatar_thumb", u.getString("avatar_thumb"));
        info.put("sex", u.getString("sex"));
        info.put("avatar_frame", u.getString("avatar_frame_img"));
        return info;
    }
}
