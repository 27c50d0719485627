/*
 * Stand-in for the app's servers (server.example and server.feedback.example), which cannot be
 * had here. One small HTTP server on loopback; the app reaches it through the http.proxyHost and
 * http.proxyPort settings, so the requests come with the placeholder hosts in their URLs.
 *
 * - POST /android/clientUpdate.htm: answers the update check from the APK it serves: code 100
 *   with its version, log, size and MD5 when it is newer than the posted versionCode, else 103.
 * - GET /download/app.apk: serves that APK.
 * - Any other POST (feedback, SMS and virus reports): appended to the posts file, answered 200.
 *
 * Run: java stubs/server/stubserver/StubServer.java PORT APK VERSION_CODE VERSION_NAME [POSTS_FILE]
 */

package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class StubServer {
    private final HttpServer server;
    private final File apk;
    private final int versionCode;
    private final String versionName;
    private final File posts;

    public StubServer(int port, File apk, int versionCode, String versionName, File posts) throws IOException {
        this.apk = apk;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.posts = posts;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                throw e;
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = exchange.getRequestURI().getHost() != null ? exchange.getRequestURI().getHost()
                : exchange.getRequestHeaders().getFirst("Host");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if ("GET".equals(exchange.getRequestMethod()) && path.equals("/download/app.apk")) {
            reply(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
        } else if (path.equals("/android/clientUpdate.htm")) {
            Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
            reply(exchange, 200, "application/json", updateAnswer(host, form).getBytes(StandardCharsets.UTF_8));
        } else if ("POST".equals(exchange.getRequestMethod())) {
            synchronized (this) {
                try (OutputStream out = new FileOutputStream(posts, true)) {
                    out.write((path + " " + new String(body, StandardCharsets.UTF_8) + "\n").getBytes(StandardCharsets.UTF_8));
                }
            }
            reply(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else {
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private String updateAnswer(String host, Map<String, String> form) throws IOException {
        int posted;
        try {
            posted = Integer.parseInt(form.getOrDefault("versionCode", "0"));
        } catch (NumberFormatException e) {
            posted = 0;
        }
        if (versionCode <= posted) {
            return "{\"data\":{\"code\":103}}";
        }
        byte[] file = Files.readAllBytes(apk.toPath());
        return "{\"data\":{\"code\":100,\"versioncode\":" + versionCode
                + ",\"versioname\":\"" + versionName + "\""
                + ",\"updatelogs\":\"Version " + versionName + "\""
                + ",\"downloadUrl\":\"http://" + host + "/download/app.apk\""
                + ",\"publishdate\":\"" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(apk.lastModified())) + "\""
                + ",\"size\":\"" + file.length + "\""
                + ",\"md5code\":\"" + md5(file) + "\"}}";
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    public static void main(String[] args) throws IOException {
        File posts = new File(args.length > 4 ? args[4] : "target/stub-server-posts.txt");
        StubServer server = new StubServer(Integer.parseInt(args[0]), new File(args[1]),
                Integer.parseInt(args[2]), args[3], posts);
        System.out.println("stub server on 127.0.0.1:" + server.getPort() + ", posts in " + posts);
    }
}
