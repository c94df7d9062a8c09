/*
 * Each start() opens a port that the system picks and starts a daemon acceptor thread, which gives
 * every connection a thread of its own; serve() reads one request, answers it and closes the
 * connection. The captcha, restriction and token sets and the last request's headers are shared by
 * these threads and are read and changed only under the server's lock, in serve() and headers().
 * address() needs start() to have been called first.
 */
package app.remote.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app's config server (outside code): a small HTTP/1.1 server on 127.0.0.1 that answers ConfigClient's
 * requests from the data file stubs/config-server.json, each answer computed from the request: a node is looked up by
 * its id, a captcha answer is checked against the captcha issued for the restriction, a restriction holds back its node
 * or PC link until a captcha (or reCAPTCHA) for it is solved, a token is issued to an account it does not refuse, a report must name its node, a PC
 * link is picked from the region asked for and off the nodes to ignore, the speed test's download is sent at the data's
 * rate. "{address}" in the data stands for the server's
 * host:port. Header lines are read leniently (the app's config headers have hidden, now empty, names).
 */
public class ConfigServer {
    private final JsonObject data;
    private final Map<String, String> captchas = new HashMap<>();
    private final Set<String> checked = new HashSet<>();
    private final Set<String> solved = new HashSet<>();
    private final Set<String> tokens = new HashSet<>();
    private Map<String, List<String>> lastHeaders = Collections.emptyMap();
    private int issued;
    private ServerSocket socket;

    public ConfigServer() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/config-server.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public void start() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    new Thread(() -> serve(client)).start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() throws IOException {
        socket.close();
    }

    // "http://127.0.0.1:<port>"
    public String address() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    // The data it answers from; a test may change it
    public JsonObject data() {
        return data;
    }

    // The values of the named header (lower case) in the last request
    public synchronized List<String> headers(String name) {
        return lastHeaders.getOrDefault(name, Collections.emptyList());
    }

    private void serve(Socket client) {
        try (Socket connection = client) {
            connection.setSoTimeout(10000);
            InputStream in = connection.getInputStream();
            String[] requestLine = readLine(in).split(" ");
            Map<String, List<String>> headers = new HashMap<>();
            int length = 0;
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                String name = colon < 0 ? "" : line.substring(0, colon).trim().toLowerCase();
                String value = line.substring(colon + 1).trim();
                headers.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
                if (name.equals("content-length")) {
                    length = Integer.parseInt(value);
                }
            }
            byte[] body = in.readNBytes(length);
            if (requestLine[1].equals("/download")) {
                download(connection.getOutputStream());
                return;
            }
            JsonObject request = length > 0 ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject()
                    : new JsonObject();
            JsonElement answer;
            synchronized (this) {
                lastHeaders = headers;
                answer = answer(requestLine[1], request, connection.getInetAddress().getHostAddress());
            }
            byte[] out = (answer == null ? "{}" : answer.toString().replace("{address}", address().substring(7)))
                    .getBytes(StandardCharsets.UTF_8);
            OutputStream os = connection.getOutputStream();
            os.write(((answer == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Type: application/json"
                    + "\r\nContent-Length: " + out.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            os.write(out);
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The speed test's download: the data's number of bytes, sent in eighths of a second at its rate
    private void download(OutputStream os) throws IOException, InterruptedException {
        JsonObject download = data.getAsJsonObject("download");
        long bytes = download.get("bytes").getAsLong();
        byte[] chunk = new byte[download.get("bytesPerSecond").getAsInt() / 8];
        os.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + bytes
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        for (long sent = 0; sent < bytes; sent += chunk.length) {
            os.write(chunk, 0, (int) Math.min(chunk.length, bytes - sent));
            os.flush();
            Thread.sleep(125);
        }
    }

    // The answer to a request, or null for "not found"
    private JsonElement answer(String path, JsonObject request, String clientIp) {
        switch (path) {
            case "/config": {
                JsonObject config = data.getAsJsonObject("config").deepCopy();
                JsonArray ips = new JsonArray();
                ips.add(address());
                config.add("ips", ips);
                config.addProperty("ip", address());
                return config;
            }
            case "/urls": {
                JsonArray urls = new JsonArray();
                urls.add(address());
                return urls;
            }
            case "/groups":
            case "/servers":
            case "/notice":
            case "/speedtest":
            case "/regions":
                return data.get(path.substring(1));
            case "/node":
                return node(string(request, "id"));
            case "/restriction": {
                String restriction = string(request, "restriction");
                if (!isRestriction(restriction)) {
                    return null;
                }
                checked.add(restriction);
                JsonObject check = new JsonObject();
                check.addProperty("restriction", restriction);
                return check;
            }
            case "/recaptcha": {
                String restriction = string(request, "restriction");
                return solve(restriction, checked.contains(restriction) && !string(request, "token").isEmpty());
            }
            case "/captcha": {
                JsonArray list = data.getAsJsonArray("captchas");
                JsonObject captcha = list.get(issued++ % list.size()).getAsJsonObject();
                captchas.put(string(request, "restriction"), captcha.get("answer").getAsString());
                JsonObject image = new JsonObject();
                image.add("imageData", captcha.get("image"));
                return image;
            }
            case "/captcha/check": {
                String restriction = string(request, "restriction");
                String expected = captchas.remove(restriction);
                return solve(restriction, expected != null && expected.equals(string(request, "answer")));
            }
            case "/ads": {
                JsonArray ads = new JsonArray();
                for (JsonElement ad : data.getAsJsonArray("ads")) {
                    String language = string(ad.getAsJsonObject(), "language");
                    if (language.isEmpty() || language.equals(string(request, "language"))) {
                        ads.add(ad);
                    }
                }
                return ads;
            }
            case "/connection": {
                JsonObject status = new JsonObject();
                status.addProperty("ip", clientIp);
                status.addProperty("profile", string(request, "profile"));
                status.addProperty("signedIn", tokens.contains(string(request, "token")));
                return status;
            }
            case "/token": {
                String id = string(request, "id");
                if (id.isEmpty() || data.getAsJsonArray("refusedAccounts").contains(new JsonPrimitive(id))) {
                    return null;
                }
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                return new JsonPrimitive(token);
            }
            case "/report":
                return new JsonPrimitive(!string(request, "name").isEmpty());
            case "/key":
                return data.get("publicKey");
            case "/pclink":
                return pcLink(request);
            default:
                return null;
        }
    }

    // The engine profile with the id, from the server map, with the restriction on it that is not solved yet
    private JsonElement node(String id) {
        for (Map.Entry<String, JsonElement> group : data.getAsJsonObject("servers").entrySet()) {
            for (JsonElement route : group.getValue().getAsJsonArray()) {
                JsonElement proxy = route.getAsJsonObject().get("proxy");
                if (proxy.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return restricted(proxy, id);
                }
            }
        }
        return null;
    }

    // The first link of the region on a node that the request does not ask to ignore
    private JsonElement pcLink(JsonObject request) {
        String region = string(request, "region");
        JsonArray links = data.getAsJsonObject("pcLinks").getAsJsonArray(region);
        if (links == null) {
            return null;
        }
        Set<String> ignored = new HashSet<>();
        if (request.get("ignored") instanceof JsonArray) {
            for (JsonElement node : request.getAsJsonArray("ignored")) {
                ignored.add(string(node.getAsJsonObject(), "name"));
            }
        }
        for (JsonElement link : links) {
            if (!ignored.contains(string(link.getAsJsonObject(), "node"))) {
                JsonObject result = new JsonObject();
                result.add("link", link.getAsJsonObject().get("link"));
                return restricted(result, region);
            }
        }
        return null;
    }

    private JsonObject restricted(JsonElement result, String key) {
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        String restriction = string(data.getAsJsonObject("restrictions"), key);
        answer.addProperty("restriction", solved.contains(restriction) ? "" : restriction);
        return answer;
    }

    private boolean isRestriction(String restriction) {
        return data.getAsJsonObject("restrictions").entrySet().stream()
                .anyMatch(e -> e.getValue().getAsString().equals(restriction));
    }

    private JsonPrimitive solve(String restriction, boolean right) {
        if (right) {
            solved.add(restriction);
        }
        return new JsonPrimitive(right);
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }
}
