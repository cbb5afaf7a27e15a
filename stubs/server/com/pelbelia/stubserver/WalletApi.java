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
 * Stand-in server, wallet and shop: anchor rank, avatar frames, chat bubbles, guardians, balance and trade records.
 * Seed keys: rank_anchors, avatar_frames, chat_bubbles, my_avatar_frames, my_chat_bubbles,
 * trade_records, guardians, guardian_remind (per-user maps are keyed by uid).
 * guardians: {"<uid>": [{"anchor_id": "...", "addtime": <unix s>}, ...]}; anything that makes a user
 * guard an anchor adds such an entry there (db.getJSONObject("guardians")).
 */
public class WalletApi {

    static final int PAGE_SIZE = 20;

    public static void register(StubServer s) {
        s.on("Home.anchorRankList", r -> {
            String period = "month".equals(r.get("type")) ? "month" : "week";
            List<JSONObject> list = new ArrayList<>();
            for (Object o : s.state().db.getJSONArray("rank_anchors")) {
                JSONObject a = new JSONObject(true);
                a.putAll((JSONObject) o);
                a.put("popularity", a.remove(period));
                a.remove("week".equals(period) ? "month" : "week");
                list.add(a);
            }
            list.sort((a, b) -> Long.compare(b.getLongValue("popularity"), a.getLongValue("popularity")));
            return ok(page(list, r.getInt("p")).toArray());
        });
        shop(s, "AvatarFrame", "avatar_frames", "my_avatar_frames", "frameid", "avatar_frame_img", "头像框");
        shop(s, "ChatBubble", "chat_bubbles", "my_chat_bubbles", "bubbleid", "chat_bubble_img", "聊天气泡");

        s.on("Guard.getGuardianRemind", r -> {
            JSONObject u = s.requireUser(r);
            return ok(new JSONObject().fluentPut("status", perUser(s, "guardian_remind").getIntValue(u.getString("id"))));
        });
        s.on("Guard.setGuardianRemind", r -> {
            JSONObject u = s.requireUser(r);
            int status = r.getInt("status");
            if (status != 0 && status != 1) return fail(1001, "参数错误");
            perUser(s, "guardian_remind").put(u.getString("id"), status);
            return ok();
        });
        s.on("Guard.getGuardianList", r -> {
            JSONObject u = s.requireUser(r);
            JSONArray mine = perUser(s, "guardians").getJSONArray(u.getString("id"));
            List<Object> out = new ArrayList<>();
            long now = now();
            for (int i = 0; mine != null && i < mine.size(); i++) {
                JSONObject g = new JSONObject(true);
                g.putAll(mine.getJSONObject(i));
                JSONObject anchor = s.state().user(g.getString("anchor_id"));
                if (anchor != null) {
                    g.put("anchor_name", anchor.getString("user_nicename"));
                    g.put("anchor_avatar", anchor.getString("avatar"));
                    g.put("anchor_avatar_thumb", anchor.getString("avatar_thumb"));
                    g.put("anchor_fans", anchor.getString("fans"));
                    g.put("avatar_frame_img", anchor.getString("avatar_frame_img"));
                }
                g.put("id", String.valueOf(i + 1));
                g.put("uid", u.getString("id"));
                g.put("guard_days", (now - g.getLongValue("addtime")) / 86400 + 1);
                out.add(g);
            }
            return ok(out.toArray());
        });

        s.on("User.getBalance", r -> ok(new JSONObject().fluentPut("coin", s.requireUser(r).getString("coin"))));
        s.on("User.getTradeRecord", r -> {
            JSONObject u = s.requireUser(r);
            JSONArray all = perUser(s, "trade_records").getJSONArray(u.getString("id"));
            List<Object> list = new ArrayList<>();
            for (int i = all == null ? -1 : all.size() - 1; i >= 0; i--) {   // newest first
                if (all.getJSONObject(i).getIntValue("type") == r.getInt("type")) list.add(all.get(i));
            }
            return ok(new JSONObject().fluentPut("list", page(list, r.getInt("p"))));
        });
    }

    /** Catalog, my list, buy and wear of one kind of goods (avatar frames or chat bubbles). */
    private static void shop(StubServer s, String kind, String catalogKey, String mineKey, String idKey,
                             String userImgKey, String label) {
        s.on("Shop.get" + kind + "List", r -> {
            JSONObject u = s.requireUser(r);
            return ok(new JSONObject(true).fluentPut("coin", u.getString("coin"))
                    .fluentPut("list", s.state().db.getJSONArray(catalogKey)));
        });
        s.on("Shop.getMy" + kind + "List", r -> {
            JSONObject mine = mine(s, mineKey, s.requireUser(r));
            JSONArray list = new JSONArray();
            for (Object o : mine.getJSONArray("list")) {
                JSONObject e = (JSONObject) o;
                long end = e.getLongValue("endtime");
                if (end == 0 || end > now()) {
                    list.add(new JSONObject(true).fluentPut(idKey, e.getString(idKey))
                            .fluentPut("remain_days", end == 0 ? 0 : (end - now() + 86399) / 86400));
                }
            }
            return ok(new JSONObject(true).fluentPut("current", mine.getString("current")).fluentPut("list", list));
        });
        s.on("Shop.buy" + kind, r -> {
            JSONObject u = s.requireUser(r);
            JSONObject item = find(s.state().db.getJSONArray(catalogKey), "id", r.get(idKey));
            if (item == null) return fail(1001, label + "不存在");
            long price = item.getIntValue("is_free") == 1 ? 0 : item.getLongValue("needcoin");
            long coin = u.getLongValue("coin");
            if (coin < price) return fail(1002, "余额不足，请先充值");
            JSONObject mine = mine(s, mineKey, u);
            JSONObject owned = find(mine.getJSONArray("list"), idKey, item.getString("id"));
            long days = item.getLongValue("duration");
            if (owned == null) {
                owned = new JSONObject(true).fluentPut(idKey, item.getString("id")).fluentPut("endtime", 0L);
                mine.getJSONArray("list").add(owned);
            } else if (owned.getLongValue("endtime") == 0) {
                days = 0;   // already owned for good
            }
            if (days > 0) {
                owned.put("endtime", Math.max(now(), owned.getLongValue("endtime")) + days * 86400);
            } else {
                owned.put("endtime", 0L);
            }
            if (price > 0) {
                u.put("coin", String.valueOf(coin - price));
                addTradeRecord(s, u.getString("id"), "购买" + label, item.getString("name"), price);
            }
            return ok(new JSONObject().fluentPut("coin", u.getString("coin")));
        });
        s.on("Shop.wear" + kind, r -> {
            JSONObject u = s.requireUser(r);
            JSONObject mine = mine(s, mineKey, u);
            String id = r.get(idKey);
            if ("0".equals(id)) {
                mine.put("current", "0");
                u.put(userImgKey, "");
                return ok();
            }
            JSONObject item = find(s.state().db.getJSONArray(catalogKey), "id", id);
            JSONObject owned = find(mine.getJSONArray("list"), idKey, id);
            boolean valid = owned != null && (owned.getLongValue("endtime") == 0 || owned.getLongValue("endtime") > now());
            if (item == null || !(valid || item.getIntValue("is_free") == 1)) {
                return fail(1003, "您还未拥有该" + label);
            }
            mine.put("current", id);
            u.put(userImgKey, item.getString("thumb"));
            return ok();
        });
    }

    static void addTradeRecord(StubServer s, String uid, String action, String content, long coin) {
        JSONObject recs = perUser(s, "trade_records");
        if (recs.getJSONArray(uid) == null) recs.put(uid, new JSONArray());
        JSONArray list = recs.getJSONArray(uid);
        list.add(new JSONObject(true).fluentPut("id", String.valueOf(list.size() + 1)).fluentPut("type", 0)
                .fluentPut("action", action).fluentPut("content", content).fluentPut("totalcoin", String.valueOf(coin))
                .fluentPut("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
    }

    /** The user's {"current": id, "list": [{idKey, endtime}]} of one kind, created empty on first use. */
    private static JSONObject mine(StubServer s, String key, JSONObject u) {
        JSONObject all = perUser(s, key);
        String uid = u.getString("id");
        if (all.getJSONObject(uid) == null) {
            all.put(uid, new JSONObject(true).fluentPut("current", "0").fluentPut("list", new JSONArray()));
        }
        return all.getJSONObject(uid);
    }

    private static JSONObject perUser(StubServer s, String key) {
        if (s.state().db.getJSONObject(key) == null) s.state().db.put(key, new JSONObject(true));
        return s.state().db.getJSONObject(key);
    }

    private static JSONObject find(JSONArray list, String key, String value) {
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.getJSONObject(i).getString(key).equals(value)) return list.getJSONObject(i);
        }
        return null;
    }

    static <T> List<T> page(List<T> list, int p) {
        int from = Math.max(p - 1, 0) * PAGE_SIZE;
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(from + PAGE_SIZE, list.size()));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
