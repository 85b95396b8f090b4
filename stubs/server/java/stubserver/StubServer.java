/*
 * Stand-in for the SDK's back-end servers (they are not rebuilt here): one HTTPS server on
 * 127.0.0.1:443 answering every host name the code calls. The hosts file beside it points those
 * names here, and the build makes its key pair. Each answer is computed from the request by the
 * routes that RhRoutes (aggregation server) and ChannelRoutes (channel server) register.
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** One request: its host (without port), path, and the query and form fields together. */
    public static class Request {
        public final String host;
        public final String path;
        public final Map<String, String> params;

        Request(String host, String path, Map<String, String> params) {
            this.host = host;
            this.path = path;
            this.params = params;
        }

        public String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }
    }

    /** Computes the body of the answer: text, or the bytes of a file; null answers 404. */
    public interface Route {
        Object answer(Request request) throws Exception;
    }

    public static final Gson GSON = new Gson();
    /** Every line the stand-in logged, oldest first. */
    public static final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, Route> routes = new ConcurrentHashMap<>();
    private static HttpsServer server;

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        RhRoutes.register();
        ChannelRoutes.register();
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        int port = Integer.parseInt(System.getProperty("stub.port", "443"));
        HttpsServer https = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.host", "127.0.0.1"), port), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        https.createContext("/", StubServer::handle);
        https.start();
        server = https;
    }

    /** Registers the route for "host/path", for example "sdk.example/report/exit.do". */
    public static void route(String hostAndPath, Route route) {
        routes.put(hostAndPath, route);
    }

    public static void log(String line) {
        log.add(line);
        System.out.println("SERVER " + line);
    }

    private static void handle(HttpExchange exchange) {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            parseForm(body.toString(StandardCharsets.UTF_8), params);
            Route route = routes.get(host + path);
            Object answer = route == null ? null : route.answer(new Request(host, path, params));
            log(exchange.getRequestMethod() + " " + host + path + (answer == null ? " -> 404" : ""));
            byte[] bytes = answer instanceof byte[] ? (byte[]) answer
                    : String.valueOf(answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
            String type = answer instanceof byte[] ? URLConnection.guessContentTypeFromName(path)
                    : answer != null && answer.toString().startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            log("error " + e);
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** A plain HTML page, for addresses that only a WebView opens. */
    public static String page(String title) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
    }

    /** A JSON answer {"code":code,"msg":msg,"data":data}; data may be null. */
    public static String answer(Object code, String msg, Object data) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("code", code);
        json.put("msg", msg);
        if (data != null) {
            json.put("data", data);
        }
        return GSON.toJson(json);
    }

    /**
     * The shared sign rule: the fields other than "sign" with a non-empty value, sorted by name,
     * joined as "k=v" with "&", then "&key=" and the secret; the MD5 of that in lower-case hex.
     */
    public static String sign(Map<String, String> params, String key) {
        return md5(signData(params) + "&key=" + key);
    }

    /** The fields other than "sign" with a non-empty value, sorted by name, joined as "k=v" with "&". */
    public static String signData(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getKey().equals("sign") || e.getValue() == null || e.getValue().isEmpty()) {
                continue;
            }
            text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        return text.toString();
    }

    /** True when the request carries the sign that {@link #sign} gives for the secret. */
    public static boolean signed(Request request, String key) {
        return sign(request.params, key).equals(request.params.get("sign"));
    }

    public static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
