/*
 * Stand-in (stubs/): the app's remote API (RemoteService.API_URL) cannot be reached from these
 * machines. A small working replacement on the loopback address, JDK only:
 *   java stubs/apiserver/ApiServer.java [port]
 * and run the app with -Dscreenfilter.api.url=http://127.0.0.1:<port>/
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * POST /api/user keeps a device's goals under the profile id it assigns to that device and
 * answers {"profileId": "..."}; POST /feedback keeps the feedback and answers true.
 */
public class ApiServer {

    private final HttpServer server;
    private final Map<String, String> profileIds = new HashMap<>();
    private final Map<String, List<String>> goals = new HashMap<>();
    private final List<Map<String, List<String>>> feedback = new ArrayList<>();

    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/user", this::saveGoals);
        server.createContext("/feedback", this::saveFeedback);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<String> getGoals(String profileId) {
        return goals.get(profileId);
    }

    public synchronized List<Map<String, List<String>>> getFeedback() {
        return new ArrayList<>(feedback);
    }

    private void saveGoals(HttpExchange exchange) throws IOException {
        Map<String, List<String>> form = readForm(exchange);
        String profileId;
        synchronized (this) {
            String deviceId = first(form, "deviceId");
            profileId = profileIds.get(deviceId);
            if (profileId == null) {
                profileId = "profile-" + (profileIds.size() + 1);
                profileIds.put(deviceId, profileId);
            }
            List<String> deviceGoals = form.containsKey("goals") ? form.get("goals") : new ArrayList<String>();
            goals.put(profileId, deviceGoals);
        }
        System.out.println("POST /api/user " + form + " -> " + profileId);
        answer(exchange, "{\"profileId\": \"" + profileId + "\"}");
    }

    private void saveFeedback(HttpExchange exchange) throws IOException {
        Map<String, List<String>> form = readForm(exchange);
        synchronized (this) {
            feedback.add(form);
        }
        System.out.println("POST /feedback " + form);
        answer(exchange, "true");
    }

    private static String first(Map<String, List<String>> form, String name) {
        return form.containsKey(name) ? form.get(name).get(0) : "";
    }

    private static Map<String, List<String>> readForm(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        Map<String, List<String>> form = new LinkedHashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] parts = pair.split("=", 2);
            String name = URLDecoder.decode(parts[0], "UTF-8");
            String value = parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "";
            form.computeIfAbsent(name, key -> new ArrayList<>()).add(value);
        }
        return form;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in listening on http://127.0.0.1:" + server.getPort() + "/");
    }
}
