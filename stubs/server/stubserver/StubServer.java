// Stand-in server (tests and the start command): one JDK HttpsServer on 127.0.0.1:443 for every host the app uses, dispatched by Host header.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    private static final Map<String, HttpHandler> HANDLERS = new ConcurrentHashMap<>();
    private static HttpsServer server;

    private StubServer() {
    }

    /**
     * Starts the server once per JVM (idempotent) and (re)registers this class loader's handlers, so that a test
     * talks to the stand-in state it can see. Robolectric loads classes per sandbox: the listener lives in the
     * system class loader's copy of this class, and every copy registers there.
     */
    public static synchronized void start() {
        listen();
        register("service.example", Backend.INSTANCE);
        CloudStandIn.registerAll();
        CloudStandIn.DROPBOX.linkNewUsers();
    }

    /** Serves {@code host} (as named in the Host header, without port) with {@code handler}. */
    public static void register(String host, HttpHandler handler) {
        if (isSystemCopy()) {
            HANDLERS.put(host, handler);
        } else {
            callSystemCopy("register", new Class<?>[] {String.class, HttpHandler.class}, host, handler);
        }
    }

    private static boolean isSystemCopy() {
        return StubServer.class.getClassLoader() == ClassLoader.getSystemClassLoader();
    }

    private static void callSystemCopy(String name, Class<?>[] types, Object... args) {
        try {
            ClassLoader.getSystemClassLoader().loadClass(StubServer.class.getName()).getMethod(name, types).invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void listen() {
        if (!isSystemCopy()) {
            callSystemCopy("listen", new Class<?>[0]);
            return;
        }
        if (server != null) {
            return;
        }
        // Threads inherit the daemon flag: the server is started from a daemon thread so it never keeps the JVM up.
        Thread starter = new Thread(StubServer::open, "stub-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (server == null) {
            throw new IllegalStateException("stub server did not start on 127.0.0.1:443");
        }
    }

    private static void open() {
        try {
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "stubs/stubs.jks"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.createContext("/", StubServer::dispatch);
            s.start();
            server = s;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void dispatch(HttpExchange exchange) {
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
            HttpHandler handler = HANDLERS.get(host);
            if (handler == null) {
                send(exchange, 404, "text/plain", "no stand-in for " + host);
            } else {
                handler.handle(exchange);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(exchange, 500, "text/plain", String.valueOf(t));
            } catch (Exception ignored) {
                // the reply was already under way
            }
        } finally {
            exchange.close();
        }
    }

    /** Writes a whole reply. */
    public static void send(HttpExchange exchange, int status, String contentType, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** Reads a whole request body as UTF-8. */
    public static String body(HttpExchange exchange) throws java.io.IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
