package com.pelbelia;

import com.pelbelia.stubserver.StubServer;

/** Starts the stand-in server once per JVM (test class loader) and points "pelbelia.host" at it. */
public final class TestServer {

    private static StubServer sServer;

    /** Call before any app class reads CommonAppConfig.HOST (e.g. in @BeforeClass or @Before). */
    public static synchronized StubServer ensureStarted() {
        if (sServer == null) {
            sServer = StubServer.start(0);
            System.setProperty("pelbelia.host", "http://localhost:" + sServer.getPort());
        }
        return sServer;
    }
}
