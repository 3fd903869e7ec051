/*
 * A test HTTP server and shared helpers. The handler records each request as "path body" in
 * requests and answers it from replies, looked up by exact path. Tests fill replies before they
 * start a call and read requests afterwards. login returns a LoginService stub whose base URL is
 * this server, and await pumps Robolectric's main looper until a condition holds.
 */
package crystal.mobile.wallet.core.web;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test HTTP server on 127.0.0.1 answering each path with a canned JSON reply (500 for a path
 * with none), plus the app's login service pointed at it.
 */
public class LocalServer {
    /**
     * Read on the server's handler thread, keyed by request path such as "/Test/Save". Tests put a
     * reply before starting the call that fetches it.
     */
    public final Map<String, String> replies = new HashMap<>();
    /**
     * Appended in arrival order while holding the list's own lock, so index 0 is the first request
     * received.
     */
    public final List<String> requests = new ArrayList<>();
    private final HttpServer server;

    public LocalServer() throws IOException {
        // Port 0 lets the system pick a free port, which getBaseUrl reads back. A backlog of 0
        // uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The whole body is read before replying, so it can be recorded next to the path.
            in.transferTo(body);
            synchronized (requests) {
                requests.add(exchange.getRequestURI().getPath() + " " + body.toString(StandardCharsets.UTF_8));
            }
            String reply = replies.get(exchange.getRequestURI().getPath());
            byte[] bytes = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            // A length of -1 tells HttpServer that no body follows, which is the case for the
            // empty 500 reply. Otherwise the exact UTF-8 byte count is declared.
            exchange.sendResponseHeaders(reply == null ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A logged-in session against this server. */
    public LoginService login(Context context) {
        // The session holds only SessionId "test". The stub never auto-logs in and ignores both
        // setters, so its base URL stays this server's.
        final Map<String, String> session = new HashMap<>();
        session.put("SessionId", "test");
        return new LoginService(context) {
            @Override public boolean autoLogin(LoginListener listener) { return false; }
            @Override public Map<String, String> getSessionInfo() { return session; }
            @Override public String getBaseURL() { return getBaseUrl(); }
            @Override public String getUserCode() { return null; }
            @Override public void setUserCode(String usercode) { }
            @Override public void setBaseUrl(String baseUrl) { }
        };
    }

    /** Runs the main looper, where replies are delivered, until done() holds. */
    public static void await(Callable<Boolean> done) throws Exception {
        // 20-second limit, checked before each pump. fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) fail("no reply");
            // Runs the queued main-looper work, then sleeps 10 ms so the server and network
            // threads can make progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
