package com.pelbelia.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import jakarta.servlet.MultipartConfigElement;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.Part;

/**
 * Stand-in server: HOST/phalapi/?s=Service.method (GET or POST form / multipart), answering
 * {"ret":200,"data":{"code":0,"msg":"...","info":[...]}}. State lives in memory, seeded from
 * stubs/server/seed.json on every start. Areas register their handlers with one line each below.
 */
public class StubServer {

    public interface Handler {
        /** Returns the envelope's "data" object: ok(...) or fail(...). */
        JSONObject handle(Req r) throws Exception;
    }

    /** One API request: its params (query, form and multipart text parts) and the uploaded file part, if any. */
    public static class Req {
        public final Map<String, String> params = new HashMap<>();
        public Part file;
        public HttpServletRequest raw;

        public String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public int getInt(String name) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public byte[] fileBytes() throws IOException {
            return file == null ? null : file.getInputStream().readAllBytes();
        }
    }

    /** Thrown by requireUser; the dispatcher answers its data. */
    static class Failure extends RuntimeException {
        final JSONObject data;

        Failure(JSONObject data) {
            super(data.getString("msg"), null, false, false);
            this.data = data;
        }
    }

    public final Map<String, Handler> handlers = new HashMap<>();
    private final Server mServer;
    private final ServletContextHandler mContext;
    private volatile State mState;

    public StubServer(int port) {
        mServer = new Server();
        ServerConnector connector = new ServerConnector(mServer);
        connector.setPort(port);
        mServer.addConnector(connector);
        mContext = new ServletContextHandler();
        mContext.setContextPath("/");
        ServletHolder api = new ServletHolder(new ApiServlet());
        api.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
        mContext.addServlet(api, "/phalapi/*");
        mContext.addServlet(new ServletHolder(new PageServlet()), "/page/*");
        mServer.setHandler(mContext);

        // areas: one line each
        CommonApi.register(this);
        ImServer.register(this);
        VideoApi.register(this);
        WalletApi.register(this);
        BeautyApi.register(this);
        AccountApi.register(this);
        LiveApi.register(this);
    }

    public static StubServer start(int port) {
        StubServer s = new StubServer(port);
        try {
            s.mServer.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        s.mState = new State("stubs/server/seed.json", "localhost:" + s.getPort());
        return s;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 8080);
        StubServer s = start(port);
        System.out.println("Stand-in server on http://localhost:" + s.getPort() + "/phalapi/");
        s.mServer.join();
    }

    public void stop() throws Exception {
        mServer.stop();
    }

    public int getPort() {
        return ((ServerConnector) mServer.getConnectors()[0]).getLocalPort();
    }

    public State state() {
        return mState;
    }

    /** For areas that add servlets or a WebSocket (call from their register(), i.e. before start). */
    public ServletContextHandler context() {
        return mContext;
    }

    public void on(String service, Handler h) {
        handlers.put(service, h);
    }

    public static JSONObject ok(Object... info) {
        return new JSONObject(true).fluentPut("code", 0).fluentPut("msg", "").fluentPut("info", new JSONArray(java.util.Arrays.asList(info)));
    }

    public static JSONObject fail(int code, String msg) {
        return new JSONObject(true).fluentPut("code", code).fluentPut("msg", msg).fluentPut("info", new JSONArray());
    }

    /** The user named by the request's uid and token, or a 700 answer to the request. */
    public JSONObject requireUser(Req r) {
        JSONObject u = mState.user(r.get("uid"));
        if (u == null || r.get("token").isEmpty() || !r.get("token").equals(u.getString("token"))) {
            throw new Failure(fail(700, "登录信息已过期，请重新登录"));
        }
        return u;
    }

    private class ApiServlet extends HttpServlet {
        @Override
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            req.setCharacterEncoding("UTF-8");
            Req r = new Req();
            r.raw = req;
            req.getParameterMap().forEach((k, v) -> r.params.put(k, v[0]));
            String type = req.getContentType();
            try {
                if (type != null && type.startsWith("multipart/")) {
                    for (Part p : req.getParts()) {
                        if (p.getSubmittedFileName() != null) {
                            if (r.file == null) r.file = p;
                        } else {
                            r.params.put(p.getName(), new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
                        }
                    }
                }
            } catch (Exception e) {
                throw new IOException(e);
            }
            String service = r.get("s");
            Handler h = handlers.get(service);
            JSONObject data;
            if (h == null) {
                data = fail(1, "Unknown service: " + service);
            } else {
                synchronized (mState) {
                    try {
                        data = h.handle(r);
                    } catch (Failure f) {
                        data = f.data;
                    } catch (Exception e) {
                        e.printStackTrace();
                        data = fail(1, "Server error: " + e);
                    }
                }
            }
            resp.setContentType("application/json;charset=utf-8");
            resp.getWriter().write(new JSONObject(true).fluentPut("ret", 200).fluentPut("data", data).fluentPut("msg", "").toJSONString());
        }
    }

    /** /page/<name>: an HTML page from seed "pages"; /page/<name>.png: a plain square image (avatars). */
    private class PageServlet extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            String name = req.getPathInfo() == null ? "" : req.getPathInfo().substring(1);
            if (name.endsWith(".png")) {
                BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
                for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
                resp.setContentType("image/png");
                ImageIO.write(img, "png", resp.getOutputStream());
                return;
            }
            String html = mState.db.getJSONObject("pages").getString(name);
            if (html == null) {
                resp.sendError(404);
                return;
            }
            resp.setContentType("text/html;charset=utf-8");
            resp.getWriter().write(html);
        }
    }
}
