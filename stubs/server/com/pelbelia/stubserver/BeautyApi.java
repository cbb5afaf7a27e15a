package com.pelbelia.stubserver;

import static com.pelbelia.stubserver.StubServer.ok;

/**
 * Stand-in server, beauty defaults: "meihu" (Mh beauty) and "moren" (simple beauty), each with ishave (0: the app uses
 * the values it saved itself, else the preset) and its preinstall values (seed "beauty").
 */
public class BeautyApi {

    public static void register(StubServer s) {
        s.on("User.getBeautyValue", r -> {
            s.requireUser(r);
            return ok(s.state().db.getJSONObject("beauty"));
        });
    }
}
