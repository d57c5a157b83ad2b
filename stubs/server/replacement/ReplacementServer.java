/*
 * Replacement server: stands in for every server that the app and its SDKs call (the app's API,
 * H5 pages and pictures, and the SDK hosts named in stubs/hosts). It binds 127.0.0.1:80 and
 * 127.0.0.1:443 and answers by the request's Host header. Its state lives in memory, seeded from
 * data.json beside this file.
 */
package replacement;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ReplacementServer {

    /** One request as the handlers see it. */
    public static class Request {
        public String host;
        public String method;
        public String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        /** Parts of a multipart body: field name to its bytes. */
        public final Map<String, byte[]> files = new HashMap<>();
        public byte[] body = new byte[0];
        public Map<String, String> headers = new HashMap<>();

        public String param(String name) {
            return params.get(name);
        }
    }

    /** One reply: status, content type and body. */
    public static class Reply {
        public final int status;
        public final String type;
        public final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(Object value) {
            return new Reply(200, "application/json; charset=utf-8",
                    JSON.toJSONString(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(String type, String text) {
            return new Reply(200, type, text.getBytes(StandardCharsets.UTF_8));
        }

        /** A picture of one solid colour, standing for a picture that the data names. */
        public static Reply picture(int width, int height, Color color) throws IOException {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setColor(color);
            g.fillRect(0, 0, width, height);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new Reply(200, "image/png", png.toByteArray());
        }
    }

    public interface Host {
        /** Answers the request, or null for 404. */
        Reply handle(Request request) throws Exception;
    }

    /** The data of data.json, changed in place as requests come. */
    public static JSONObject data;
    private static final Map<String, Host> HOSTS = new HashMap<>();
    private static HttpServer http;
    private static HttpsServer https;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Replacement server on 127.0.0.1:80 and :443");
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        try (InputStream in = ReplacementServer.class.getResourceAsStream("data.json")) {
            data = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        AppApi app = new AppApi(data);
        HOSTS.put("app.example", app);
        HOSTS.put("store.example", app);
        TlogApi tlog = new TlogApi();
        HOSTS.put(TlogApi.GATEWAY, tlog);
        HOSTS.put(TlogApi.UPLOAD, tlog);
        HOSTS.put("gm.mmstat.com", new BeaconHost());
        HOSTS.put("ups.example", new UpsApi(data));
        HOSTS.put("api.youku.com", new CustomApi(data));
        AdApi ads = new AdApi(data);
        HOSTS.put(AdApi.HOST, ads);
        HOSTS.put("service.vendor.example", ads);
        HOSTS.put(GeoApi.HOST, new GeoApi(data));

        HttpHandler handler = ReplacementServer::serve;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
        http.createContext("/", handler);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        front(new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1")), http.getAddress().getPort());

        String store = System.getProperty("javax.net.ssl.trustStore");
        if (store != null && Files.exists(Paths.get(store))) {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(store)) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", handler);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
        }
    }

    /**
     * Port 80 comes through here. The JDK server reads a request for "//share.html" as an authority
     * with no path and answers 404 before any handler runs, so the front folds the request line's
     * leading slashes to one; "Connection: close" on both sides keeps each connection to that one
     * request.
     */
    private static void front(ServerSocket front, int port) {
        ExecutorService threads = Executors.newCachedThreadPool();
        threads.execute(() -> {
            while (true) {
                try {
                    Socket client = front.accept();
                    threads.execute(() -> {
                        try (Socket in = client; Socket out = new Socket("127.0.0.1", port)) {
                            threads.execute(() -> relay(in, out));
                            relay(out, in);
                        } catch (IOException e) {
                            // the client went away
                        }
                    });
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /**
     * Copies one side of a connection to the other: its first line (a request line's leading
     * slashes folded to one), "Connection: close", then the rest.
     */
    private static void relay(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b = in.read(); b >= 0 && line.size() < 8192; b = in.read()) {
                line.write(b);
                if (b == '\n') {
                    String first = line.toString("ISO-8859-1").replaceFirst(" //+", " /");
                    to.getOutputStream().write((first + "Connection: close\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    in.transferTo(to.getOutputStream());
                    break;
                }
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side closed
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = read(exchange);
            Host host = HOSTS.get(request.host);
            reply = host == null ? null : host.handle(request);
            if (reply == null) {
                reply = new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        String host = exchange.getRequestHeaders().getFirst("Host");
        request.host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
        request.method = exchange.getRequestMethod();
        // "//h5/..." (the app's H5 addresses) reads as an authority: it belongs to the path.
        String authority = exchange.getRequestURI().getAuthority();
        request.path = ((authority == null ? "" : "/" + authority) + exchange.getRequestURI().getPath()).replaceAll("/+", "/");
        for (String name : exchange.getRequestHeaders().keySet()) {
            request.headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
        }
        parseQuery(exchange.getRequestURI().getRawQuery(), request.params, false);
        request.body = readAll(exchange.getRequestBody());
        String type = request.headers.getOrDefault("content-type", "");
        if (type.startsWith("application/x-www-form-urlencoded")) {
            // The app's NetUtil encodes string values before the form encodes them again.
            parseQuery(new String(request.body, StandardCharsets.UTF_8), request.params, true);
        } else if (type.startsWith("multipart/form-data")) {
            Multipart.parse(type, request.body, request.params, request.files);
        }
        return request;
    }

    static void parseQuery(String query, Map<String, String> into, boolean twice) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.put(key, twice ? decode(value) : value);
        }
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
