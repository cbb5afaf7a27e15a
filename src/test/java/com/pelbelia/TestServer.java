/*
 * Shared support for the screen tests. Starts one StubServer per JVM and publishes its address in
 * the pelbelia.host property. Also idles Robolectric's main looper while polling for a condition,
 * waits until the app's OkHttp dispatcher is drained, and creates and logs in fresh users.
 */
package com.pelbelia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.http.HttpClient;
import com.pelbelia.stubserver.State;
import com.pelbelia.stubserver.StubServer;

import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * Starts the stand-in server once per JVM (test class loader) and points "pelbelia.host" at it; the waits
 * and the login that the screen tests share.
 */
public final class TestServer {

    /**
     * Set once by ensureStarted and never cleared, so every test in the JVM talks to the same
     * server and shares its state.
     */
    private static StubServer sServer;

    /** Call before any app class reads CommonAppConfig.HOST (e.g. in @BeforeClass or @Before). */
    public static synchronized StubServer ensureStarted() {
        if (sServer == null) {
            // Port 0 lets the system pick a free port, which is read back through getPort.
            sServer = StubServer.start(0);
            System.setProperty("pelbelia.host", "http://localhost:" + sServer.getPort());
        }
        return sServer;
    }

    /** Idles the paused main looper until cond holds (background answers post to it). */
    public static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Polls up to 400 times with 25 ms sleeps, about ten seconds plus idle time. The condition
        // is checked after each idle, so answers just posted to the looper are seen.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** Waits until no request is in flight and every answer (and the requests it starts) has run. */
    public static void settle() throws Exception {
        // Reads the app HttpClient's private mOkHttpClient field to reach its Dispatcher.
        Dispatcher d = ((OkHttpClient) ReflectionHelpers.getField(HttpClient.getInstance(), "mOkHttpClient")).dispatcher();
        // Idling can run callbacks that start new requests, so the loop repeats until the
        // dispatcher is still empty after an idle.
        do {
            waitFor(() -> d.runningCallsCount() + d.queuedCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (d.runningCallsCount() + d.queuedCallsCount() > 0);
    }

    private static int sUsers;

    /** A fresh user on the server with the given coins, logged in on the app. */
    public static JSONObject login(String prefix, int coin) {
        State state = ensureStarted().state();
        JSONObject u;
        synchronized (state) {
            // The counter plus the last five digits of nanoTime keeps names apart within a run and
            // across runs. For example, prefix buy on the third call with nanoTime 1234567 gives
            // buy3_34567.
            u = state.addUser(prefix + (++sUsers) + "_" + System.nanoTime() % 100000, "secret12");
            u.put("coin", String.valueOf(coin));
        }
        // Login info and the user bean are set directly, so no login request is made.
        CommonAppConfig.getInstance().setLoginInfo(u.getString("id"), u.getString("token"), true);
        CommonAppConfig.getInstance().setUserBean(JSON.parseObject(state.publicUser(u).toJSONString(), UserBean.class));
        return u;
    }
}
