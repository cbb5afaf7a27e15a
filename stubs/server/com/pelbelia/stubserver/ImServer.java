package com.pelbelia.stubserver;

import static com.pelbelia.stubserver.StubServer.fail;
import static com.pelbelia.stubserver.StubServer.ok;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.ee10.websocket.server.JettyWebSocketServlet;
import org.eclipse.jetty.ee10.websocket.server.JettyWebSocketServletFactory;
import org.eclipse.jetty.ee10.websocket.server.config.JettyWebSocketServletContainerInitializer;
import org.eclipse.jetty.websocket.api.Callback;
import org.eclipse.jetty.websocket.api.Session;

import java.io.IOException;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * IM part of the stand-in server, as WebSocketImClient speaks it: the WebSocket at the path of the
 * config's im_ws_url, GET <path>/conversations and <path>/history (and the uploaded files under
 * <path>/upload/) on the same port; the API's ImMsg.uploadImage / ImMsg.uploadVoice and
 * Message.getInteractionList; system notices, with follow(fromUid, toUid) for the follow toggle.
 * Messages, offline queues and groups live in memory; interactions in the state ("im_interactions").
 */
public class ImServer {

    private static final int PAGE_SIZE = 20;
    private static volatile ImServer sInstance;

    private final StubServer mServer;
    private final Path mUploadDir;
    private final Map<String, Conn> mOnline = new HashMap<>();
    private final List<JSONObject> mHistory = new ArrayList<>();//私聊和群聊消息，按时间先后
    private final Map<String, List<JSONObject>> mOffline = new HashMap<>();
    private final Map<String, Set<String>> mGroups = new HashMap<>();

    public static void register(StubServer s) {
        ImServer im = new ImServer(s);
        sInstance = im;
        String path;
        try {
            String seed = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
            path = URI.create(JSON.parseObject(seed).getJSONObject("config").getString("im_ws_url").replace("{host}", "localhost")).getPath();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        JettyWebSocketServletContainerInitializer.configure(s.context(), null);
        s.context().addServlet(new ServletHolder(im.new ImServlet()), path + "/*");
        s.on("ImMsg.uploadImage", r -> im.upload(r, true));
        s.on("ImMsg.uploadVoice", r -> im.upload(r, false));
        s.on("Message.getInteractionList", r -> im.interactions(r));
        ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread t = new Thread(runnable, "im-heartbeat");
            t.setDaemon(true);
            return t;
        });
        timer.scheduleAtFixedRate(im::heartbeat, 30, 30, TimeUnit.SECONDS);
    }

    private ImServer(StubServer s) {
        mServer = s;
        try {
            mUploadDir = Files.createTempDirectory("stub-im-upload");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** toUid gets a system notice now if online (notices are not kept for later). */
    public static void notify(String toUid, String noticeType, JSONObject notice) {
        ImServer im = sInstance;
        JSONObject frame = new JSONObject(true);
        frame.put("type", "systemNotice");
        frame.put("msgId", newId());
        frame.put("noticeType", noticeType);
        frame.put("timestamp", System.currentTimeMillis() / 1000);
        frame.putAll(notice);
        synchronized (im) {
            Conn c = im.mOnline.get(toUid);
            if (c != null) {
                c.send(frame);
            }
        }
    }

    /** fromUid has just followed toUid: an interaction message for toUid and a "follow" notice. */
    public static void follow(String fromUid, String toUid) {
        State st = sInstance.mServer.state();
        String name;
        synchronized (st) {
            JSONObject from = st.user(fromUid);
            name = from.getString("user_nicename");
            JSONArray list = (JSONArray) st.db.computeIfAbsent("im_interactions", k -> new JSONArray());
            JSONObject item = new JSONObject(true);
            item.put("id", String.valueOf(list.size() + 1));
            item.put("touid", toUid);
            item.put("uid", fromUid);
            item.put("user_nicename", name);
            item.put("avatar", from.getString("avatar_thumb"));
            item.put("action", "follow");
            item.put("content", "关注了你");
            item.put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            list.add(item);
        }
        notify(toUid, "follow", new JSONObject(true).fluentPut("title", "新的关注").fluentPut("content", name + " 关注了你"));
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Message.getInteractionList: the user's interaction messages, newest first, PAGE_SIZE a page (p from 1). */
    private JSONObject interactions(StubServer.Req r) {
        String uid = mServer.requireUser(r).getString("id");
        JSONArray list = mServer.state().db.getJSONArray("im_interactions");
        List<Object> mine = new ArrayList<>();
        for (int i = list == null ? -1 : list.size() - 1; i >= 0; i--) {
            if (uid.equals(list.getJSONObject(i).getString("touid"))) {
                mine.add(list.getJSONObject(i));
            }
        }
        int from = (Math.max(r.getInt("p"), 1) - 1) * PAGE_SIZE;
        return ok(mine.subList(Math.min(from, mine.size()), Math.min(from + PAGE_SIZE, mine.size())).toArray());
    }

    /** ImMsg.uploadImage / uploadVoice: stores the file part under a new name with its extension; info is an object. */
    private JSONObject upload(StubServer.Req r, boolean image) throws IOException {
        mServer.requireUser(r);
        if (r.file == null) {
            return fail(1001, "请选择要上传的文件");
        }
        String name = r.file.getSubmittedFileName();
        String ext = name != null && name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        if (image && !ext.matches("jpg|jpeg|png|gif|webp|bmp")) {
            return fail(1002, "不支持的图片格式");
        }
        String stored = newId() + (ext.matches("[a-z0-9]{1,5}") ? "." + ext : "");
        Files.write(mUploadDir.resolve(stored), r.fileBytes());
        String wsUrl = mServer.state().config.getString("im_ws_url");
        String url = wsUrl.replaceFirst("^ws", "http") + "/upload/" + stored;
        JSONObject info = new JSONObject(true).fluentPut("url", url);
        if (image) {
            info.put("thumb", url);
        } else {
            info.put("duration", r.getInt("duration"));
        }
        return new JSONObject(true).fluentPut("code", 0).fluentPut("msg", "上传成功").fluentPut("info", info);
    }

    private synchronized void heartbeat() {
        JSONObject beat = new JSONObject(true).fluentPut("type", "heartbeat").fluentPut("timestamp", System.currentTimeMillis() / 1000);
        for (Conn c : mOnline.values()) {
            c.send(beat);
        }
    }

    /** Sends to uid if online, else keeps the frame for the offline_messages of its next auth. */
    private void deliver(String uid, JSONObject frame) {
        Conn c = mOnline.get(uid);
        if (c != null) {
            c.send(frame);
        } else {
            mOffline.computeIfAbsent(uid, k -> new ArrayList<>()).add(frame);
        }
    }

    private void auth(Conn c, JSONObject m) {
        String uid = m.getString("uid");
        JSONObject user;
        State st = mServer.state();
        synchronized (st) {
            user = uid == null ? null : st.user(uid);
        }
        synchronized (this) {
            if (user == null || !user.getString("token").equals(m.getString("token"))) {
                c.send(new JSONObject(true).fluentPut("type", "auth_result").fluentPut("code", 1001).fluentPut("msg", "认证失败，请重新登录"));
                return;
            }
            Conn old = mOnline.put(uid, c);
            if (old != null && old != c) {
                // the old connection stays open but no longer speaks for uid
                old.uid = null;
                old.send(new JSONObject(true).fluentPut("type", "kicked").fluentPut("msg", "账号已在其他设备登录"));
            }
            c.uid = uid;
            c.send(new JSONObject(true).fluentPut("type", "auth_result").fluentPut("code", 0).fluentPut("msg", "认证成功"));
            List<JSONObject> queued = mOffline.remove(uid);
            if (queued != null) {
                JSONArray messages = new JSONArray();
                for (JSONObject f : queued) {
                    if (!f.getBooleanValue("revoked")) {
                        messages.add(f);
                    }
                }
                if (!messages.isEmpty()) {
                    c.send(new JSONObject(true).fluentPut("type", "offline_messages").fluentPut("messages", messages));
                }
            }
        }
    }

    private synchronized void onFrame(Conn c, JSONObject m) {
        String me = c.uid;
        String type = m.getString("type");
        if (me == null || type == null) {
            return;//认证前只接受auth
        }
        long now = System.currentTimeMillis() / 1000;
        String msgId = m.getString("msgId") != null ? m.getString("msgId") : newId();
        String groupId = m.getString("groupId");
        switch (type) {
            case "heartbeat":
                c.lastBeat = now;
                break;
            case "privateMsg": {
                JSONObject msg = new JSONObject(true).fluentPut("type", "privateMsg").fluentPut("msgId", msgId)
                        .fluentPut("fromUid", me).fluentPut("toUid", m.getString("toUid"))
                        .fluentPut("msgType", m.getString("msgType")).fluentPut("content", m.getJSONObject("content"))
                        .fluentPut("timestamp", now);
                mHistory.add(msg);
                boolean online = mOnline.containsKey(m.getString("toUid"));
                deliver(m.getString("toUid"), msg);
                c.send(new JSONObject(true).fluentPut("type", "msg_ack").fluentPut("msgId", msgId).fluentPut("status", online ? "delivered" : "offline"));
                break;
            }
            case "call":
                deliver(m.getString("toUid"), new JSONObject(true).fluentPut("type", "call").fluentPut("fromUid", me)
                        .fluentPut("toUid", m.getString("toUid")).fluentPut("action", m.getString("action"))
                        .fluentPut("data", m.getJSONObject("data")).fluentPut("timestamp", now));
                break;
            case "revoke": {
                JSONObject found = null;
                for (JSONObject h : mHistory) {
                    if (msgId.equals(h.getString("msgId")) && me.equals(h.getString("fromUid")) && !h.getBooleanValue("revoked")) {
                        found = h;
                    }
                }
                if (found == null) {
                    c.send(new JSONObject(true).fluentPut("type", "revoke_result").fluentPut("code", 1).fluentPut("msgId", msgId).fluentPut("msg", "消息不存在或不能撤回"));
                    break;
                }
                found.put("revoked", true);
                JSONObject revoked = new JSONObject(true).fluentPut("type", "msg_revoked").fluentPut("msgId", msgId).fluentPut("fromUid", me);
                if (found.getString("groupId") != null) {
                    revoked.put("groupId", found.getString("groupId"));
                    for (String uid : mGroups.getOrDefault(found.getString("groupId"), new HashSet<>())) {
                        if (!uid.equals(me) && mOnline.containsKey(uid)) {
                            mOnline.get(uid).send(revoked);
                        }
                    }
                } else if (mOnline.containsKey(found.getString("toUid"))) {
                    mOnline.get(found.getString("toUid")).send(revoked);
                }
                c.send(new JSONObject(true).fluentPut("type", "revoke_result").fluentPut("code", 0).fluentPut("msgId", msgId).fluentPut("msg", "撤回成功"));
                break;
            }
            case "joinGroup": {
                Set<String> members = mGroups.computeIfAbsent(groupId, k -> new HashSet<>());
                members.add(me);
                c.send(new JSONObject(true).fluentPut("type", "joinGroup_result").fluentPut("code", 0).fluentPut("groupId", groupId).fluentPut("memberCount", members.size()));
                break;
            }
            case "leaveGroup": {
                Set<String> members = mGroups.get(groupId);
                boolean was = members != null && members.remove(me);
                c.send(new JSONObject(true).fluentPut("type", "leaveGroup_result").fluentPut("code", was ? 0 : 1).fluentPut("groupId", groupId)
                        .fluentPut("msg", was ? "" : "不在该群组中"));
                break;
            }
            case "groupMsg": {
                JSONObject msg = new JSONObject(true).fluentPut("type", "groupMsg").fluentPut("groupId", groupId).fluentPut("msgId", msgId)
                        .fluentPut("fromUid", me).fluentPut("msgType", m.getString("msgType")).fluentPut("content", m.getJSONObject("content"))
                        .fluentPut("timestamp", now);
                mHistory.add(msg);
                int sent = 0;
                for (String uid : mGroups.getOrDefault(groupId, new HashSet<>())) {
                    if (!uid.equals(me) && mOnline.containsKey(uid)) {
                        mOnline.get(uid).send(msg);
                        sent++;
                    }
                }
                c.send(new JSONObject(true).fluentPut("type", "groupMsg_ack").fluentPut("msgId", msgId).fluentPut("groupId", groupId).fluentPut("sentCount", sent));
                break;
            }
            case "read":
                if (mOnline.containsKey(m.getString("toUid"))) {
                    mOnline.get(m.getString("toUid")).send(new JSONObject(true).fluentPut("type", "read_receipt")
                            .fluentPut("fromUid", me).fluentPut("msgIds", m.getJSONArray("msgIds")));
                }
                break;
        }
    }

    private synchronized void onClose(Conn c) {
        if (c.uid != null && mOnline.get(c.uid) == c) {
            mOnline.remove(c.uid);
        }
    }

    /** One WebSocket connection; uid is set by a successful auth. */
    public class Conn extends Session.Listener.AbstractAutoDemanding {
        volatile String uid;
        long lastBeat;

        void send(JSONObject frame) {
            Session session = getSession();
            if (session != null && session.isOpen()) {
                session.sendText(frame.toJSONString(), Callback.NOOP);
            }
        }

        @Override
        public void onWebSocketText(String text) {
            JSONObject m;
            try {
                m = JSON.parseObject(text);
            } catch (Exception e) {
                return;
            }
            if ("auth".equals(m.getString("type"))) {
                auth(this, m);
            } else {
                onFrame(this, m);
            }
        }

        @Override
        public void onWebSocketClose(int statusCode, String reason) {
            onClose(this);
        }
    }

    /** The WebSocket itself, and GET conversations / history / upload/<name> under the same path. */
    private class ImServlet extends JettyWebSocketServlet {
        @Override
        protected void configure(JettyWebSocketServletFactory factory) {
            factory.setIdleTimeout(Duration.ofMinutes(10));
            factory.setCreator((req, resp) -> new Conn());
        }

        @Override
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            String path = req.getPathInfo() == null ? "" : req.getPathInfo();
            if (path.startsWith("/upload/")) {
                String name = path.substring("/upload/".length());
                Path file = mUploadDir.resolve(name);
                if (!name.matches("[A-Za-z0-9.]+") || !Files.exists(file)) {
                    resp.sendError(404);
                    return;
                }
                String type = URLConnection.guessContentTypeFromName(name);
                resp.setContentType(type != null ? type : "application/octet-stream");
                resp.getOutputStream().write(Files.readAllBytes(file));
                return;
            }
            String uid = req.getParameter("uid");
            JSONObject user;
            State st = mServer.state();
            synchronized (st) {
                user = uid == null ? null : st.user(uid);
            }
            JSONObject answer;
            if (user == null || !user.getString("token").equals(req.getParameter("token"))) {
                answer = new JSONObject(true).fluentPut("code", 700).fluentPut("msg", "登录信息已过期，请重新登录");
            } else if ("/conversations".equals(path)) {
                answer = new JSONObject(true).fluentPut("code", 0).fluentPut("data", conversations(uid));
            } else if ("/history".equals(path)) {
                answer = new JSONObject(true).fluentPut("code", 0).fluentPut("data", history(uid, req.getParameter("toUid")));
            } else {
                resp.sendError(404);
                return;
            }
            resp.setContentType("application/json;charset=utf-8");
            resp.getWriter().write(answer.toJSONString());
        }
    }

    private static boolean isPrivate(JSONObject m) {
        return "privateMsg".equals(m.getString("type")) && !m.getBooleanValue("revoked");
    }

    /** Each peer of uid's private messages with the last message, the latest conversation first. */
    private synchronized JSONArray conversations(String uid) {
        LinkedHashMap<String, JSONObject> last = new LinkedHashMap<>();
        for (JSONObject m : mHistory) {
            if (isPrivate(m) && (uid.equals(m.getString("fromUid")) || uid.equals(m.getString("toUid")))) {
                String peer = uid.equals(m.getString("fromUid")) ? m.getString("toUid") : m.getString("fromUid");
                last.remove(peer);
                last.put(peer, m);
            }
        }
        JSONArray data = new JSONArray();
        for (Map.Entry<String, JSONObject> e : last.entrySet()) {
            data.add(0, new JSONObject(true).fluentPut("toUid", e.getKey()).fluentPut("lastMessage", e.getValue()));
        }
        return data;
    }

    /** The private messages between uid and toUid, oldest first. */
    private synchronized JSONArray history(String uid, String toUid) {
        JSONArray data = new JSONArray();
        for (JSONObject m : mHistory) {
            if (isPrivate(m) && ((uid.equals(m.getString("fromUid")) && String.valueOf(toUid).equals(m.getString("toUid")))
                    || (uid.equals(m.getString("toUid")) && String.valueOf(toUid).equals(m.getString("fromUid"))))) {
                data.add(m);
            }
        }
        return data;
    }
}
