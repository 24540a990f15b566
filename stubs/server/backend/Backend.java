/*
 * Stand-in for the app's backend (its real servers cannot be had): a small HTTP (port 80) and HTTPS
 * (port 443) server on this machine, plain JDK com.sun.net.httpserver. stubs/hosts points every host
 * the app names here. The same endpoint stands under several hosts and first path segments
 * ("78_api", "app_api", ...), so requests are routed by method and the path after the first segment.
 * State lives in memory and starts from the JSON data file named by -Dbackend.data (default
 * stubs/data.json). Tests and the start run it in-process; main() runs it alone.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    /** One request as a route sees it. */
    public static class Request {
        public String method, host, path, rawQuery;
        /** true when the request came over https */
        public boolean secure;
        public Map<String, String> params = new LinkedHashMap<String, String>();
        public Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        public byte[] body = new byte[0];

        public String param(String name) {
            return params.get(name);
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (Exception e) {
                return def;
            }
        }
    }

    /** A route answers with a String (sent as is), a byte[] (an image) or any object (sent as JSON). */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    private static Backend instance;

    public final JSONObject data;
    /** Every request the server answered, newest last, for tests to read. */
    public final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());
    /** Uploaded images by the path they are served at ("/img/..."). */
    public final Map<String, byte[]> images = Collections.synchronizedMap(new HashMap<String, byte[]>());
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private HttpServer http;
    private HttpsServer https;

    public Backend(JSONObject data) {
        this.data = data;
        Routes.register(this);
    }

    /** Starts the server once per class loader, from the data file setting. */
    public static synchronized Backend start() throws Exception {
        if (instance == null) {
            String file = System.getProperty("backend.data", "stubs/data.json");
            Backend backend = new Backend(JSON.parseObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
            backend.listen(Integer.getInteger("backend.http.port", 80), Integer.getInteger("backend.https.port", 443));
            instance = backend;
        }
        return instance;
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.http.stop(0);
            instance.https.stop(0);
            instance = null;
        }
    }

    public static Backend get() {
        return instance;
    }

    /** Registers a route: method ("GET"/"POST"/"*") and the path after the first segment, e.g. "/api/v1/my/call". */
    public void route(String method, String path, Route route) {
        routes.put(method + " " + path, route);
    }

    /** The last request received on that routed path, or null. */
    public Request last(String path) {
        synchronized (received) {
            for (int i = received.size() - 1; i >= 0; i--) {
                if (received.get(i).path.equals(path)) {
                    return received.get(i);
                }
            }
        }
        return null;
    }

    public JSONArray list(String key) {
        JSONArray array = data.getJSONArray(key);
        if (array == null) {
            array = new JSONArray();
            data.put(key, array);
        }
        return array;
    }

    private void listen(int httpPort, int httpsPort) throws Exception {
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                serve(exchange);
            }
        };
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        http.createContext("/", handler);
        http.start();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", handler);
        https.start();
    }

    /** The build's keystore (target/stub.jks) holds the certificate for every host in stubs/hosts. */
    private static SSLContext sslContext() throws Exception {
        String file = System.getProperty("javax.net.ssl.trustStore", "target/stub.jks");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore store = KeyStore.getInstance("JKS");
        InputStream in = new FileInputStream(file);
        store.load(in, password);
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        // the JDK's TLS server classes must initialise with the JDK's EC parameters: under Robolectric,
        // Conscrypt (first provider once a test runs) cannot give them, so initialise them here, without it
        java.security.Provider[] providers = java.security.Security.getProviders();
        java.security.Provider ec = java.security.AlgorithmParameters.getInstance("EC").getProvider();
        if (!ec.getName().equals("SunEC")) {
            java.security.Security.removeProvider(ec.getName());
        }
        try {
            context.createSSLEngine();
        } finally {
            if (!ec.getName().equals("SunEC")) {
                java.security.Security.insertProviderAt(ec, java.util.Arrays.asList(providers).indexOf(ec) + 1);
            }
        }
        return context;
    }

    private void serve(HttpExchange exchange) {
        try {
            Request request = read(exchange);
            received.add(request);
            Route route = routes.get(request.method + " " + request.path);
            if (route == null) {
                route = routes.get("* " + request.path);
            }
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                // "GET /img/*" answers every path under /img/
                String key = e.getKey();
                if (route == null && key.endsWith("*") && (request.method + " " + request.path).startsWith(key.substring(0, key.length() - 1))) {
                    route = e.getValue();
                }
            }
            if (route == null) {
                send(exchange, 404, "text/plain", ("no route " + request.method + " " + request.path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object answer = route.handle(request);
            if (answer instanceof byte[]) {
                send(exchange, 200, "image/png", (byte[]) answer);
            } else if (answer instanceof String) {
                String text = (String) answer;
                send(exchange, 200, text.startsWith("<") ? "text/xml; charset=UTF-8" : "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=UTF-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Request read(HttpExchange exchange) throws Exception {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.host = exchange.getRequestHeaders().getFirst("Host");
        request.secure = exchange instanceof HttpsExchange;
        String path = exchange.getRequestURI().getRawPath();
        // the first segment names the API flavour ("78_api", "app_api", ...): routes ignore it;
        // images keep their whole path under /img/
        int second = path.indexOf('/', 1);
        request.path = second > 0 && !path.startsWith("/img/") ? path.substring(second) : path;
        request.rawQuery = exchange.getRequestURI().getRawQuery();
        parseForm(request.rawQuery, request.params);
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            bytes.write(buf, 0, n);
        }
        request.body = bytes.toByteArray();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Multipart.parse(request, type);
        } else if (request.body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
            parseForm(new String(request.body, StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    static void parseForm(String form, Map<String, String> into) throws Exception {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in listening on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }
}
