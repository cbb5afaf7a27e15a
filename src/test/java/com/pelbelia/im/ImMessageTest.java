/*
 * Drives ImMessageUtil against StubServer's IM socket. The app logs in as one fresh user by
 * starting MainActivity, while a second user connects as a raw WebSocket Peer that sends and reads
 * JSON frames. Every EventBus event posted during a test lands in mEvents, and last picks the
 * newest of a type. setUp and tearDown log the shared ImMessageUtil out, and tearDown closes every
 * peer, so each test starts with no IM session.
 */
package com.pelbelia.im;

import static com.pelbelia.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.TestServer;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.im.activity.InteractionMessageActivity;
import com.pelbelia.im.bean.ImMessageBean;
import com.pelbelia.im.event.ChatLiveImEvent;
import com.pelbelia.im.event.ImUnReadCountEvent;
import com.pelbelia.im.event.ImUserMsgEvent;
import com.pelbelia.im.utils.ChatLiveImUtil;
import com.pelbelia.im.utils.ImMessageUtil;
import com.pelbelia.im.utils.WebSocketImClient;
import com.pelbelia.main.activity.MainActivity;
import com.pelbelia.stubserver.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * IM through ImMessageUtil against the stand-in IM server (a second user on a raw WebSocket),
 * interaction messages, and the rules the IM rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class ImMessageTest {

    /**
     * Static, so names stay unique across test instances, since the server and its users live for
     * the whole JVM.
     */
    private static int sUserNo;
    private StubServer mServer;
    /**
     * The same singleton in every test, which is why it is logged out both before and after each
     * test.
     */
    private final ImMessageUtil mIm = ImMessageUtil.getInstance();
    private final List<Object> mEvents = new ArrayList<>();
    private final List<Peer> mPeers = new ArrayList<>();

    @Before
    public void setUp() {
        mServer = TestServer.ensureStarted();
        // Read after ensureStarted has set the property, and before MainActivity is built.
        CommonAppConfig.HOST = System.getProperty("pelbelia.host");
        mIm.logoutImClient();
        // The Object parameter of onEvent makes this instance receive every posted event type.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        mIm.logoutImClient();
        // Closes the peers after logout, including ones left open by a failed assertion, since
        // peer adds them before connecting.
        for (Peer p : mPeers) {
            p.close();
        }
    }

    @Subscribe
    public void onEvent(Object event) {
        mEvents.add(event);
    }

    /**
     * Scans from the newest end. For example, events [UserMsg b, Bean, UserMsg c] give UserMsg c
     * for ImUserMsgEvent. Returns null when nothing matches.
     */
    private <T> T last(Class<T> cls) {
        for (int i = mEvents.size() - 1; i >= 0; i--) {
            if (cls.isInstance(mEvents.get(i))) {
                return cls.cast(mEvents.get(i));
            }
        }
        return null;
    }

    private String newUser() {
        // Server state is locked while it is read or changed, as every helper here does.
        synchronized (mServer.state()) {
            return mServer.state().addUser("imuser" + (++sUserNo), "pass123").getString("id");
        }
    }

    private String token(String uid) {
        synchronized (mServer.state()) {
            return mServer.state().user(uid).getString("token");
        }
    }

    /** The app's start for a logged-in user: config fetched, then IM login. */
    private MainActivity startApp(String uid) throws InterruptedException {
        // Login info is stored before the activity is built, so MainActivity starts as a logged-in
        // user. The helper returns only once IM login has finished, or fails at waitFor's time
        // limit.
        CommonAppConfig.getInstance().setLoginInfo(uid, token(uid), true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(mIm::isLoginIM);
        return home;
    }

    /** A second user on a raw WebSocket, authenticated. */
    private Peer peer(String uid) throws Exception {
        // The socket address comes from the server config's im_ws_url. The peer is tracked before
        // connecting, so tearDown closes it even if a later step fails.
        Peer p = new Peer(URI.create(mServer.state().config.getString("im_ws_url")));
        mPeers.add(p);
        assertTrue(p.connectBlocking());
        // The peer must authenticate with the user's own token and get code 0 before any other
        // frame is sent.
        p.send("type", "auth", "uid", uid, "token", token(uid));
        assertEquals(0, p.take("auth_result").getIntValue("code"));
        return p;
    }

    private static class Peer extends WebSocketClient {
        /**
         * Filled on the socket's own thread by onMessage and drained on the test thread by take,
         * so both lock it.
         */
        final List<JSONObject> mGot = new ArrayList<>();

        Peer(URI uri) {
            super(uri);
        }

        /**
         * Takes key and value pairs, so kv needs an even length. A String value starting with { is
         * sent as a nested object: content {"text":"hi"} arrives as an object, not a string.
         */
        void send(Object... kv) {
            JSONObject o = new JSONObject();
            for (int i = 0; i < kv.length; i += 2) {
                o.put((String) kv[i], kv[i + 1] instanceof String && ((String) kv[i + 1]).startsWith("{")
                        ? JSON.parseObject((String) kv[i + 1]) : kv[i + 1]);
            }
            send(o.toJSONString());
        }

        /**
         * Returns the oldest unread frame of the given type and removes it, so two takes of
         * privateMsg return two different frames. It returns right after the removal, so the loop
         * never continues over the changed list.
         */
        JSONObject take(String type) throws InterruptedException {
            JSONObject[] found = new JSONObject[1];
            waitFor(() -> {
                synchronized (mGot) {
                    for (JSONObject o : mGot) {
                        if (type.equals(o.getString("type"))) {
                            mGot.remove(o);
                            found[0] = o;
                            return true;
                        }
                    }
                    return false;
                }
            });
            return found[0];
        }

        @Override
        public void onMessage(String message) {
            synchronized (mGot) {
                mGot.add(JSON.parseObject(message));
            }
        }

        /**
         * Open, close and error are ignored; a failure shows up as a take that times out.
         */
        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }

    /** The chat list as getChatMessageList answers it (from the cache at once, else from the server's history). */
    private List<ImMessageBean> cached(String toUid) {
        // The answer may come at once from the cache, inside getChatMessageList, or later through
        // the main looper, so the loop idles up to 400 times with 25 ms sleeps. Only the first
        // answer is returned, and no answer at all makes get(0) throw.
        List<List<ImMessageBean>> out = new ArrayList<>();
        mIm.getChatMessageList(toUid, out::add);
        for (int i = 0; i < 400 && out.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return out.get(0);
    }

    /**
     * a's text reaches b with a's id, its msgId and its text; the send succeeds, and the
     * conversation event carries the last message. b's reply raises the conversation's unread
     * count to 1 and the total to "1". A second socket for a then ends the app's IM login.
     */
    @Test
    public void loginSendAckReceiveAndKicked() throws Exception {
        String a = newUser();
        String b = newUser();
        startApp(a);
        Peer pb = peer(b);

        ImMessageBean mine = mIm.createTextMessage(b, "hello b");
        boolean[] acked = new boolean[1];
        mIm.sendMessage(b, mine, success -> acked[0] = success);
        JSONObject got = pb.take("privateMsg");
        assertEquals(a, got.getString("fromUid"));
        assertEquals(mine.getMsgId(), got.getString("msgId"));
        assertEquals("hello b", got.getJSONObject("content").getString("text"));
        waitFor(() -> acked[0]);
        assertEquals("hello b", last(ImUserMsgEvent.class).getLastMessage());

        pb.send("type", "privateMsg", "toUid", a, "msgId", "b-1", "msgType", "text", "content", "{\"text\":\"hi a\"}");
        waitFor(() -> last(ImMessageBean.class) != null && last(ImUserMsgEvent.class).getUid().equals(b));
        assertEquals("hi a", last(ImMessageBean.class).getContent());
        assertEquals(1, last(ImUserMsgEvent.class).getUnReadCount());
        assertEquals("1", last(ImUnReadCountEvent.class).getUnReadCount());

        // the same uid logs in elsewhere: the app is kicked
        peer(a);
        waitFor(() -> !mIm.isLoginIM());
    }

    /**
     * A follow by another user over HTTP must set the hasInteractionMsg flag. The first home entry
     * must then open InteractionMessageActivity, which lists the follower's name beside 关注了你 and
     * clears the flag.
     */
    @Test
    public void interactionMessagesFromHomeAfterFollow() throws Exception {
        String a = newUser();
        String fan = newUser();
        MainActivity home = startApp(a);
        // the other account follows the app's user (the follow endpoint)
        String follow = CommonAppConfig.HOST + "/phalapi/?s=User.setAttent&uid=" + fan + "&token=" + token(fan) + "&touid=" + a;
        // A separate OkHttpClient sends the follow as the fan, with the fan's own token, outside
        // the app's HttpClient.
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(follow).build()).execute()) {
            assertTrue(r.body().string().contains("\"isattent\":1"));
        }
        // The flag has to turn on from the follow alone, before any screen is opened.
        waitFor(() -> SpUtil.getInstance().getBooleanValue("hasInteractionMsg"));

        ((ViewGroup) home.findViewById(com.pelbelia.main.R.id.home_entries)).getChildAt(0).performClick();
        // The click is recorded rather than launched, so the test builds the next screen from that
        // Intent itself.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(InteractionMessageActivity.class.getName(), intent.getComponent().getClassName());
        InteractionMessageActivity activity = Robolectric.buildActivity(InteractionMessageActivity.class, intent).setup().get();
        String name = mServer.state().user(fan).getString("user_nicename");
        View root = activity.findViewById(R.id.root);
        waitFor(() -> shows(root, name) && shows(root, "关注了你"));
        assertFalse(SpUtil.getInstance().getBooleanValue("hasInteractionMsg"));
    }

    /**
     * Depth-first search for a TextView whose whole text equals the string. A partial match does
     * not count, and hidden views are searched too.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * After 99 messages from b the total reads "99", and after 101 it reads "99+". The cache keeps
     * the newest 100, so index 0 is m2 and index 99 is m101. Revokes from either side rewrite the
     * bean text, and marking the conversation read resets the total.
     */
    @Test
    public void unreadCapCacheLimitAndRevoke() throws Exception {
        String a = newUser();
        String b = newUser();
        startApp(a);
        Peer pb = peer(b);
        for (int i = 1; i <= 99; i++) {
            pb.send("type", "privateMsg", "toUid", a, "msgId", "u" + i, "msgType", "text", "content", "{\"text\":\"m" + i + "\"}");
        }
        waitFor(() -> "99".equals(mIm.getAllUnReadMsgCount()));
        for (int i = 100; i <= 101; i++) {
            pb.send("type", "privateMsg", "toUid", a, "msgId", "u" + i, "msgType", "text", "content", "{\"text\":\"m" + i + "\"}");
        }
        waitFor(() -> "m101".equals(cached(b).get(cached(b).size() - 1).getContent()));
        assertEquals("99+", mIm.getAllUnReadMsgCount());
        List<ImMessageBean> list = cached(b);
        assertEquals(100, list.size());
        assertEquals("m2", list.get(0).getContent());
        assertEquals("m101", list.get(99).getContent());

        // the peer revokes its message; the app revokes its own
        pb.send("type", "revoke", "msgId", "u101", "toUid", a);
        assertEquals(0, pb.take("revoke_result").getIntValue("code"));
        // list was taken before the revoke, so this passes only if the revoke changes the very
        // bean the earlier answer returned.
        waitFor(() -> list.get(99).isRevoked());
        assertEquals("消息已撤回", list.get(99).getContent());
        ImMessageBean mine = mIm.createTextMessage(b, "oops");
        mIm.sendMessage(b, mine, null);
        // Consumes the privateMsg so the next take finds the revoke notice.
        pb.take("privateMsg");
        mIm.revokeMessage(b, mine);
        assertEquals(mine.getMsgId(), pb.take("msg_revoked").getString("msgId"));
        waitFor(mine::isRevoked);
        assertEquals("你撤回了一条消息", mine.getContent());

        mIm.markConversationAsRead(b);
        // Checked right away, so markConversationAsRead updates the total before it returns; only
        // the event is awaited.
        assertEquals("0", mIm.getAllUnReadMsgCount());
        waitFor(() -> "0".equals(last(ImUnReadCountEvent.class).getUnReadCount()));
    }

    /**
     * Two messages sent while a is offline are acked as offline and counted at login, giving "2".
     * When a removal leaves one cached message, the list is fetched again from the server and
     * still holds both, oldest first and sent by c. After logout, the conversation list comes over
     * HTTP.
     */
    @Test
    public void offlineHistoryVersusCacheAndConversations() throws Exception {
        String a = newUser();
        String c = newUser();
        Peer pc = peer(c);
        pc.send("type", "privateMsg", "toUid", a, "msgId", "o1", "msgType", "text", "content", "{\"text\":\"off1\"}");
        pc.send("type", "privateMsg", "toUid", a, "msgId", "o2", "msgType", "text", "content", "{\"text\":\"off2\"}");
        assertEquals("offline", pc.take("msg_ack").getString("status"));
        pc.take("msg_ack");

        startApp(a);
        waitFor(() -> "2".equals(mIm.getAllUnReadMsgCount()));
        // more than one cached message: the cache answers, so a removal shows
        List<ImMessageBean> list = cached(c);
        assertEquals(2, list.size());
        mIm.removeMessage(c, list.get(0));
        // one left: history is fetched from the server again
        List<ImMessageBean> history = cached(c);
        assertEquals(2, history.size());
        assertEquals("off1", history.get(0).getContent());
        assertFalse(history.get(0).isSelf());

        // with no cache, conversations come over HTTP
        mIm.logoutImClient();
        String[] uids = new String[1];
        // The callback receives the uids as one string. Since c is this fresh user's only partner,
        // it equals c's id.
        mIm.getConversationUids(s -> uids[0] = s);
        waitFor(() -> uids[0] != null);
        assertEquals(c, uids[0]);
    }

    /**
     * Outgoing call actions are sent by name where one exists: 2 goes out as anc_start, while 12
     * goes out unchanged as "12". Incoming names map back, aud_refuse to 7 and camera to 100, with
     * the sender in fromUid. With noAccept set, an aud_start gets anc_refuse for the same showid
     * and no event is posted.
     */
    @Test
    public void callSignalsBothTablesAndNoAccept() throws Exception {
        String a = newUser();
        String b = newUser();
        startApp(a);
        Peer pb = peer(b);

        mIm.sendCustomMessage(b, "{\"method\":\"call\",\"action\":2,\"showid\":\"s1\"}");
        JSONObject call = pb.take("call");
        assertEquals("anc_start", call.getString("action"));
        assertEquals("s1", call.getJSONObject("data").getString("showid"));
        mIm.sendCustomMessage(b, "{\"method\":\"call\",\"action\":12}");
        assertEquals("12", pb.take("call").getString("action"));

        pb.send("type", "call", "toUid", a, "action", "aud_refuse", "data", "{\"showid\":\"s1\"}");
        waitFor(() -> last(ChatLiveImEvent.class) != null);
        assertEquals(7, last(ChatLiveImEvent.class).getData().getIntValue("action"));
        assertEquals(b, last(ChatLiveImEvent.class).getFromUid());
        pb.send("type", "call", "toUid", a, "action", "camera", "data", "{}");
        waitFor(() -> last(ChatLiveImEvent.class).getData().getIntValue("action") == 100);

        // while no-accept is set, an incoming call start is refused back
        ChatLiveImUtil.getInstance().setNoAccept(true);
        try {
            mEvents.clear();
            pb.send("type", "call", "toUid", a, "action", "aud_start", "data", "{\"method\":\"call\",\"action\":0,\"showid\":\"s2\"}");
            JSONObject refuse = pb.take("call");
            assertEquals("anc_refuse", refuse.getString("action"));
            assertEquals("s2", refuse.getJSONObject("data").getString("showid"));
            assertNull(last(ChatLiveImEvent.class));
        } finally {
            // Reset in finally because ChatLiveImUtil is a singleton shared by later tests.
            ChatLiveImUtil.getInstance().setNoAccept(false);
        }
    }

    /**
     * The image files have no extensions, yet the three headers must give .png, .gif and .webp,
     * and the two-byte file falls back to .jpg. A 2999 ms voice is sent with duration 2, and a
     * voice download cut short answers null.
     */
    @Test
    public void uploadTypeSniffingImageAndVoice() throws Exception {
        String a = newUser();
        String b = newUser();
        startApp(a);
        Peer pb = peer(b);
        File dir = Files.createTempDirectory("imup").toFile();
        byte[][] heads = {{(byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A}, "GIF89a..".getBytes(), "RIFF....".getBytes(), {1, 2}};
        String[] names = {"shot", "anim", "pic", "tiny"};
        String[] exts = {".png", ".gif", ".webp", ".jpg"};
        for (int i = 0; i < heads.length; i++) {
            File f = new File(dir, names[i]);
            Files.write(f.toPath(), heads[i]);
            boolean[] done = new boolean[1];
            mIm.uploadAndSendImage(b, f.getPath(), success -> done[0] = success);
            JSONObject got = pb.take("privateMsg");
            assertEquals("image", got.getString("msgType"));
            assertTrue(got.getJSONObject("content").getString("url").endsWith(exts[i]));
            waitFor(() -> done[0]);
        }

        File voice = new File(dir, "v.m4a");
        Files.write(voice.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        mIm.uploadAndSendVoice(b, voice.getPath(), 2999, success -> { });
        JSONObject got = pb.take("privateMsg");
        assertEquals("voice", got.getString("msgType"));
        // 2999 becomes 2, so the duration is cut to whole seconds, not rounded.
        assertEquals(2, got.getJSONObject("content").getIntValue("duration"));
        // the peer's voice comes back and is downloaded for playing; a download cut off midway
        // leaves no file behind, so the next try downloads it whole
        String msgId = "v" + System.nanoTime();
        ImMessageBean cut = new ImMessageBean();
        cut.setMsgId(msgId);
        // A bare socket answers one connection with headers promising 100 bytes, sends 4 and
        // closes, so the download ends early.
        try (ServerSocket truncating = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket s = truncating.accept()) {
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\nhalf".getBytes());
                } catch (Exception ignored) {
                }
            }).start();
            cut.setVoiceUrl("http://localhost:" + truncating.getLocalPort() + "/v.m4a");
            boolean[] answered = new boolean[1];
            mIm.getVoiceFile(cut, f -> answered[0] = f == null);
            waitFor(() -> answered[0]);
        }
        // The peer sends back the uploaded voice content under the same msgId the cut download
        // used.
        pb.send("type", "privateMsg", "toUid", a, "msgId", msgId, "msgType", "voice", "content", got.getJSONObject("content").toJSONString());
        waitFor(() -> last(ImMessageBean.class) != null);
        File[] file = new File[1];
        mIm.getVoiceFile(last(ImMessageBean.class), f -> file[0] = f);
        waitFor(() -> file[0] != null);
        // 8 bytes is the whole uploaded file, so nothing of the cut attempt was reused.
        assertEquals(8, file[0].length());
    }

    /**
     * A group message sent through the client's sendGroupMessage reaches b in g1 with its msgId
     * and is acked. After logout, 500 ms of real time and 4 s of looper time pass without a socket
     * reopening.
     */
    @Test
    public void groupSendIsAckedAndLogoutStaysLoggedOut() throws Exception {
        String a = newUser();
        String b = newUser();
        startApp(a);
        Peer pb = peer(b);
        pb.send("type", "joinGroup", "groupId", "g1");
        pb.take("joinGroup_result");
        WebSocketImClient client = ReflectionHelpers.getField(mIm, "mImClient");
        ImMessageBean bean = mIm.createTextMessage(b, "hi all");
        boolean[] acked = new boolean[1];
        client.sendGroupMessage("g1", bean, success -> acked[0] = success);
        assertEquals(bean.getMsgId(), pb.take("groupMsg").getString("msgId"));
        waitFor(() -> acked[0]);

        // after logout no reconnect opens a socket again
        mIm.logoutImClient();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(ReflectionHelpers.getField(client, "mWebSocketClient"));
        assertFalse(mIm.isLoginIM());
    }

    /**
     * Calls two private WebSocketImClient helpers by reflection. extractJson gives null for empty
     * text or text with no brace, trims whitespace, and drops text before the first { while
     * keeping a trailing <br>. isInsideDir accepts a file directly in the folder, but rejects a
     * ../ path and a sibling folder whose name only starts with the same path.
     */
    @Test
    public void extractJsonAndIsInsideDir() throws Exception {
        WebSocketImClient client = new WebSocketImClient();
        Method extract = WebSocketImClient.class.getDeclaredMethod("extractJson", String.class);
        extract.setAccessible(true);
        assertNull(extract.invoke(client, ""));
        assertNull(extract.invoke(client, "Fatal error"));
        assertEquals("{\"code\":0}", extract.invoke(client, "  {\"code\":0} \n"));
        assertEquals("{\"code\":0}<br>", extract.invoke(client, "Notice: x\n{\"code\":0}<br>"));

        Method inside = WebSocketImClient.class.getDeclaredMethod("isInsideDir", File.class, File.class);
        inside.setAccessible(true);
        File dir = Files.createTempDirectory("music").toFile();
        assertEquals(true, inside.invoke(client, dir, new File(dir, "voice_abc.m4a")));
        assertEquals(false, inside.invoke(client, dir, new File(dir, "../voice_x.m4a")));
        assertEquals(false, inside.invoke(client, dir, new File(dir.getPath() + "2", "a.m4a")));
    }
}
