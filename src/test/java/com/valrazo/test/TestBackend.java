package com.valrazo.test;

import com.squareup.okhttp.ConnectionPool;
import com.sun.net.httpserver.HttpServer;
import com.valrazo.stub.Store;
import com.valrazo.stub.StubServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Test helper: starts the stub backend (com.valrazo.stub.StubServer) once per JVM on a free local port
 * and points the JVM's HTTP proxy at it, so the app's requests to its literal URLs reach it.
 */
public final class TestBackend {

    private static StubServer server;
    private static HttpServer refusing;

    private TestBackend() {
    }

    /** Starts the server if needed and (re)sets http.proxyHost/http.proxyPort to it. */
    public static synchronized StubServer start() {
        if (server == null) {
            server = new StubServer();
            server.start(0);
        }
        proxy(server.getPort());
        return server;
    }

    /**
     * Makes every request fail until start(): the proxy points at a local server that answers each
     * one with HTTP 503. (A closed port would not do: OkHttp then tries the app's literal address.)
     */
    public static synchronized void refuse() {
        if (refusing == null) {
            try {
                refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            refusing.createContext("/", ex -> {
                ex.getRequestBody().readAllBytes();
                ex.sendResponseHeaders(503, -1);
                ex.close();
            });
            refusing.start();
        }
        proxy(refusing.getAddress().getPort());
    }

    /** Points the proxy at the port; kept-alive connections to the other server are dropped. */
    private static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        ConnectionPool.getDefault().evictAll();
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
