package com.pelbelia.stubserver;

import static com.pelbelia.stubserver.StubServer.fail;
import static com.pelbelia.stubserver.StubServer.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.eclipse.jetty.ee10.servlet.ServletHolder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Stand-in server: user home, follows, liked videos, video watches and view history; /media/<file> serves
 * stubs/server/media (the seed's video and voice files).
 * State (seed keys): "user_home" {uid: photos, video id, audio, audio_length, profile fields},
 * "videos" [{id, uid, title, thumb, href, likes, isprivate, views}], "video_likes" {uid: [video id]},
 * "follows" {uid: [followed uid]}, "view_history" {uid: {type: [{id, touid, addtime}], newest first}}.
 */
public class VideoApi {

    private static final int PAGE_SIZE = 20;

    public static void register(StubServer s) {
        s.context().addServlet(new ServletHolder(new MediaServlet()), "/media/*");

        s.on("User.getUserHome", r -> {
            JSONObject me = s.requireUser(r);
            State st = s.state();
            JSONObject u = st.user(r.get("touid"));
            if (u == null) {
                return fail(1001, "用户不存在");
            }
            JSONObject info = st.publicUser(u);
            JSONObject home = st.db.getJSONObject("user_home").getJSONObject(u.getString("id"));
            if (home != null) {
                info.putAll(home);
                info.put("video", video(st, home.getString("video")));
            }
            info.put("attent2", isFollowing(st, me.getString("id"), u.getString("id")) ? "1" : "0");
            return ok(info);
        });

        s.on("User.setAttent", r -> {
            JSONObject me = s.requireUser(r);
            State st = s.state();
            JSONObject to = st.user(r.get("touid"));
            if (to == null) {
                return fail(1001, "用户不存在");
            }
            if (to.getString("id").equals(me.getString("id"))) {
                return fail(1002, "不能关注自己");
            }
            JSONArray list = follows(st, me.getString("id"));
            boolean follow = !list.remove(to.getString("id"));
            if (follow) {
                list.add(to.getString("id"));
                ImServer.follow(me.getString("id"), to.getString("id"));
            }
            int d = follow ? 1 : -1;
            to.put("fans", String.valueOf(to.getIntValue("fans") + d));
            me.put("follows", String.valueOf(me.getIntValue("follows") + d));
            return ok(new JSONObject(true).fluentPut("isattent", follow ? 1 : 0));
        });

        s.on("Video.getLikeVideos", r -> {
            JSONObject me = s.requireUser(r);
            State st = s.state();
            JSONArray ids = st.db.getJSONObject("video_likes").getJSONArray(me.getString("id"));
            JSONArray page = new JSONArray();
            int from = (Math.max(r.getInt("p"), 1) - 1) * PAGE_SIZE;
            for (int i = from; ids != null && i < ids.size() && i < from + PAGE_SIZE; i++) {
                JSONObject v = video(st, ids.getString(i));
                if (v != null) {
                    page.add(v);
                }
            }
            return ok(page.toArray());
        });

        s.on("Video.videoWatchStart", r -> {
            s.requireUser(r);
            JSONObject v = video(s.state(), r.get("videoid"));
            if (v == null) {
                return fail(1001, "视频不存在");
            }
            v.put("views", String.valueOf(v.getIntValue("views") + 1));
            return ok();
        });

        s.on("User.addViewHistory", r -> {
            JSONObject me = s.requireUser(r);
            State st = s.state();
            String id = r.get("id");
            int type = r.getInt("type");
            String touid;
            if (type == 2) {
                JSONObject v = video(st, id);
                if (v == null) {
                    return fail(1001, "视频不存在");
                }
                touid = v.getString("uid");
            } else {
                touid = id;
            }
            addViewHistory(st, me.getString("id"), type, id, touid);
            return ok();
        });
    }

    /** The video with this id (the stored object), or null. */
    static JSONObject video(State st, String id) {
        JSONArray videos = st.db.getJSONArray("videos");
        for (int i = 0; i < videos.size(); i++) {
            if (videos.getJSONObject(i).getString("id").equals(id)) return videos.getJSONObject(i);
        }
        return null;
    }

    /** The uids that uid follows (the stored list). */
    public static JSONArray follows(State st, String uid) {
        JSONObject all = st.db.getJSONObject("follows");
        JSONArray list = all.getJSONArray(uid);
        if (list == null) {
            list = new JSONArray();
            all.put(uid, list);
        }
        return list;
    }

    public static boolean isFollowing(State st, String uid, String touid) {
        return follows(st, uid).contains(touid);
    }

    /** The view history of uid for type, newest first (the stored list). */
    public static JSONArray viewHistory(State st, String uid, int type) {
        JSONObject all = st.db.getJSONObject("view_history");
        JSONObject mine = all.getJSONObject(uid);
        if (mine == null) {
            mine = new JSONObject(true);
            all.put(uid, mine);
        }
        JSONArray list = mine.getJSONArray(String.valueOf(type));
        if (list == null) {
            list = new JSONArray();
            mine.put(String.valueOf(type), list);
        }
        return list;
    }

    /** Puts {id, touid, addtime} first in uid's history of type, dropping an older entry of the same id. */
    public static void addViewHistory(State st, String uid, int type, String id, String touid) {
        JSONArray list = viewHistory(st, uid, type);
        list.removeIf(o -> id.equals(((JSONObject) o).getString("id")));
        list.add(0, new JSONObject(true).fluentPut("id", id).fluentPut("touid", touid)
                .fluentPut("addtime", System.currentTimeMillis() / 1000));
    }

    private static class MediaServlet extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            String name = req.getPathInfo() == null ? "" : Paths.get(req.getPathInfo()).getFileName().toString();
            Path file = Paths.get("stubs/server/media", name);
            if (name.isEmpty() || !Files.isRegularFile(file)) {
                resp.sendError(404);
                return;
            }
            resp.setContentType(name.endsWith(".mp4") ? "video/mp4" : "audio/mp4");
            resp.setContentLengthLong(Files.size(file));
            Files.copy(file, resp.getOutputStream());
        }
    }
}
