// Stands in for the network between the app and the outside servers it calls: one loopback HTTP
// server that serves every stand-in, and the URL routing that sends the app's http/https URLs of
// those hosts to it (other hosts pass through to the JDK's own handlers).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    private static final String LOOPBACK = "127.0.0.1";

    // JVM-wide keys, so a copy of this class loaded by another class loader (Robolectric's
    // sandbox) finds the routing already installed and only moves it to its own server.
    private static final String PROPERTY_PORT = "stubs.StubServer.port";
    private static final String PROPERTY_FACTORY = "stubs.StubServer.factory";

    private static final Set<String> HOSTS = new HashSet<>(Arrays.asList(
            "www.shop.example", "shop.example", "lpaaswebapi.easyrewardz.com",
            "apac2.api.capillarytech.com", "secure.ccavenue.com", "track.omguk.com"));

    private static StubServer instance;

    private final HttpServer server;

    private volatile ShopBackend shop;
    private volatile EasyRewardz easyRewardz;
    private volatile Capillary capillary;
    private volatile CcAvenue ccAvenue;
    private volatile Tracker tracker;

    /** Hosts that answer 503 with an HTML error page, as a server that is down; reset clears it. */
    public final Set<String> down = ConcurrentHashMap.newKeySet();

    private StubServer() throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(LOOPBACK), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        ExecutorService executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
    }

    /**
     * Starts the server and installs the routing, once per JVM; later calls return the same server
     * and point the routing back at it (a copy of this class in another Robolectric sandbox may
     * have moved it to its own server in between).
     */
    public static synchronized StubServer start() {
        if (instance != null) {
            System.setProperty(PROPERTY_PORT, String.valueOf(instance.port()));
            return instance;
        }
        try {
            final StubServer stubServer = new StubServer();
            // The server's dispatcher thread takes its daemon flag from the thread that starts it,
            // so start it from a daemon thread: the server never keeps the JVM alive.
            Thread starter = new Thread(() -> stubServer.server.start(), "stub-server-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            System.setProperty(PROPERTY_PORT, String.valueOf(stubServer.port()));
            installRouting();
            instance = stubServer;
            return instance;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the stand-ins", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while starting the stand-ins", e);
        }
    }

    /**
     * Fresh state of every stand-in.
     */
    public void reset() {
        shop = new ShopBackend();
        easyRewardz = new EasyRewardz();
        capillary = new Capillary();
        ccAvenue = new CcAvenue();
        tracker = new Tracker();
        down.clear();
    }

    public ShopBackend shop() {
        return shop;
    }

    public EasyRewardz easyRewardz() {
        return easyRewardz;
    }

    public Capillary capillary() {
        return capillary;
    }

    public CcAvenue ccAvenue() {
        return ccAvenue;
    }

    public Tracker tracker() {
        return tracker;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String host = path.length() > 1 ? path.substring(1) : "";
            int slash = host.indexOf('/');
            if (slash >= 0) {
                host = host.substring(0, slash);
            }
            if (down.contains(host.toLowerCase(Locale.ROOT))) {
                send(exchange, 503, "text/html; charset=UTF-8", "<html><body>Service Unavailable</body></html>");
                return;
            }
            HttpHandler handler = handlerFor(host.toLowerCase(Locale.ROOT));
            if (handler == null) {
                send(exchange, 404, "text/plain; charset=UTF-8", "No stand-in for host " + host);
                return;
            }
            handler.handle(exchange);
        } catch (RuntimeException e) {
            e.printStackTrace();
            try {
                send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e));
            } catch (IOException ignored) {
                // the reply had already started
            }
        } finally {
            exchange.close();
        }
    }

    private HttpHandler handlerFor(String host) {
        switch (host) {
            case "www.shop.example":
            case "shop.example":
                return shop;
            case "lpaaswebapi.easyrewardz.com":
                return easyRewardz;
            case "apac2.api.capillarytech.com":
                return capillary;
            case "secure.ccavenue.com":
                return ccAvenue;
            case "track.omguk.com":
                return tracker;
            default:
                return null;
        }
    }

    private static void installRouting() throws MalformedURLException {
        if (System.getProperty(PROPERTY_FACTORY) != null) {
            return;
        }
        // URLs made before the factory is set keep the JDK's own handlers; new URL(context, spec)
        // with the same protocol reuses the context's handler, so no call comes back here.
        final URL jdkHttp = new URL("http://x");
        final URL jdkHttps = new URL("https://x");
        final URLStreamHandler http = new RoutingHandler(jdkHttp, jdkHttp, 80);
        final URLStreamHandler https = new RoutingHandler(jdkHttps, jdkHttp, 443);
        URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
            @Override
            public URLStreamHandler createURLStreamHandler(String protocol) {
                if ("http".equalsIgnoreCase(protocol)) {
                    return http;
                }
                if ("https".equalsIgnoreCase(protocol)) {
                    return https;
                }
                return null;
            }
        });
        System.setProperty(PROPERTY_FACTORY, "installed");
    }

    private static class RoutingHandler extends URLStreamHandler {
        private final URL passThrough;
        private final URL loopback;
        private final int defaultPort;

        RoutingHandler(URL passThrough, URL loopback, int defaultPort) {
            this.passThrough = passThrough;
            this.loopback = loopback;
            this.defaultPort = defaultPort;
        }

        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            if (served(u)) {
                return new URL(loopback, rewrite(u)).openConnection(Proxy.NO_PROXY);
            }
            return new URL(passThrough, u.toExternalForm()).openConnection();
        }

        @Override
        protected URLConnection openConnection(URL u, Proxy p) throws IOException {
            if (served(u)) {
                return new URL(loopback, rewrite(u)).openConnection(Proxy.NO_PROXY);
            }
            return new URL(passThrough, u.toExternalForm()).openConnection(p);
        }

        @Override
        protected int getDefaultPort() {
            return defaultPort;
        }

        @Override
        protected synchronized InetAddress getHostAddress(URL u) {
            // The served hosts do not resolve; URL.equals and hashCode then compare names.
            if (served(u)) {
                return null;
            }
            return super.getHostAddress(u);
        }

        private static boolean served(URL u) {
            return u.getHost() != null && HOSTS.contains(u.getHost().toLowerCase(Locale.ROOT));
        }

        private static String rewrite(URL u) {
            String port = System.getProperty(PROPERTY_PORT);
            String path = u.getPath() == null || u.getPath().isEmpty() ? "/" : u.getPath();
            return "http://" + LOOPBACK + ":" + port + "/" + u.getHost().toLowerCase(Locale.ROOT) + path
                    + (u.getQuery() != null ? "?" + u.getQuery() : "");
        }
    }

    // Helpers shared by the stand-ins of this package.

    private static final Random RANDOM = new SecureRandom();

    /** A random number of that many digits, with no leading zero: the stand-ins' codes and references. */
    static String digits(int count) {
        StringBuilder sb = new StringBuilder();
        sb.append(1 + RANDOM.nextInt(9));
        for (int i = 1; i < count; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    /** The text with &, < and > escaped for XML and HTML; "" for null. */
    static String escape(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String readBodyText(HttpExchange exchange) throws IOException {
        return new String(readBody(exchange), StandardCharsets.UTF_8);
    }

    /**
     * Decodes "a=1&b=2" (a query string or a form body) into an ordered map.
     */
    static Map<String, String> parseForm(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return values;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            values.put(decode(name), decode(value));
        }
        return values;
    }

    static Map<String, String> query(HttpExchange exchange) {
        return parseForm(exchange.getRequestURI().getRawQuery());
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    /**
     * The request path after "/HOST", e.g. "/api/GenerateOTP".
     */
    static String pathAfterHost(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        int slash = path.indexOf('/', 1);
        return slash >= 0 ? path.substring(slash) : "/";
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }
}
