package com.valrazo.test;

import com.valrazo.stub.Store;
import com.valrazo.stub.StubServer;

/**
 * Test helper: starts the stub backend (com.valrazo.stub.StubServer) once per JVM on a free local port
 * and points the JVM's HTTP proxy at it, so the app's requests to its literal URLs reach it.
 */
public final class TestBackend {

    private static StubServer server;

    private TestBackend() {
    }

    /** Starts the server if needed and (re)sets http.proxyHost/http.proxyPort to it. */
    public static synchronized StubServer start() {
        if (server == null) {
            server = new StubServer();
            server.start(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    /** Reseeds the store: drops every change and upload. */
    public static void reset() {
        start().store.reset();
    }

    /** The server's store, for reading or preparing state (lock it while a request may run). */
    public static Store store() {
        return start().store;
    }
}
