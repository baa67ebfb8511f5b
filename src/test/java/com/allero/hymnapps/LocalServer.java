/*
 * Runs an HTTP server in the same process on a free loopback port and serves whatever bytes the
 * test has registered by path. The handler reads the path from each request and looks it up in the
 * shared maps: a registered path gets 200 with its bytes, an unknown path gets 404 with no body,
 * and a path registered with putBroken gets its bytes followed by an exception that cuts the
 * response off. Register paths before the code under test asks for them.
 */
package com.allero.hymnapps;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A local HTTP server on 127.0.0.1 for the tests: serves the files put into it, 404 otherwise.
 * A file put as broken is sent in part, then the connection drops.
 */
public class LocalServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Set<String> broken = new HashSet<>();

    public LocalServer() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back. A backlog of 0 takes
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = files.get(path);
            if (broken.contains(path)) {
                // A length of 0 means chunked transfer, so the headers promise no size. The throw
                // below leaves the exchange unfinished, and the client sees the stream end early.
                exchange.sendResponseHeaders(200, 0);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.flush();
                throw new IOException("connection dropped");
            }
            // A length of -1 means the 404 carries no body at all.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
            exchange.close();
        });
        server.start();
    }

    /** The base URL, without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Text is stored as UTF-8 bytes. A second put on the same path replaces the first.
     */
    public LocalServer put(String path, String text) {
        files.put(path, text.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    public LocalServer putBroken(String path, String text) {
        broken.add(path);
        return put(path, text);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
