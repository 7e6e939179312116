/*
 * Answers each request by how its path ends, whatever prefix comes before, and wraps results in a
 * ServerResult whose ok, code and msg are set on failure. An unknown path gets a 404, and input
 * that can't be parsed gets a 400-coded result inside an HTTP 200. Received tracks, marks,
 * multipart events and crash reports are kept in in-memory lists that the getters expose. Sync
 * groups live in id-sorted maps that callers fill with putSyncRow. check compares the caller's
 * group feature with an MD5 over the row MD5s in id order, and fetch diffs the per-row features
 * into inserts, updates and deletes.
 */
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.hash.Hashing;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalridex.basestone.rest.ServerResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's server (not to be had here): a small HTTP server on localhost serving
 * every endpoint of the app's and the base library's ApiService under any base path. It stores
 * what it receives and answers from what it holds, in the ServerResult contract.
 * Run alone: mvn -q compile exec:java [-Dexec.args="port trackIntervalMs"].
 */
public class AppServer {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final HttpServer http;
    private int trackInterval;
    private final List<JsonNode> tracks = Collections.synchronizedList(new ArrayList<JsonNode>());
    private final Map<String, JsonNode> userMarks = Collections.synchronizedMap(new LinkedHashMap<String, JsonNode>());
    private final List<Map<String, byte[]>> events = Collections.synchronizedList(new ArrayList<Map<String, byte[]>>());
    private final List<JsonNode> crashReports = Collections.synchronizedList(new ArrayList<JsonNode>());
    /** group -> row id -> row */
    private final Map<String, TreeMap<String, JsonNode>> syncRows = Collections.synchronizedMap(new LinkedHashMap<String, TreeMap<String, JsonNode>>());

    /**
     * Listens on localhost at port (0 takes a free one); trackInterval is the location period in
     * ms that trackLocationConfig answers, and it refuses while that is not above 0.
     */
    public AppServer(int port, int trackInterval) throws IOException {
        this.trackInterval = trackInterval;
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 2011,
                args.length > 1 ? Integer.parseInt(args[1]) : 5000);
        System.out.println("server stand-in on http://localhost:" + server.getPort() + "/");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void setTrackInterval(int trackInterval) {
        this.trackInterval = trackInterval;
    }

    public void stop() {
        http.stop(0);
    }

    public List<JsonNode> getTracks() {
        return tracks;
    }

    public Map<String, JsonNode> getUserMarks() {
        return userMarks;
    }

    /** each report: part name -> content */
    public List<Map<String, byte[]>> getEvents() {
        return events;
    }

    public List<JsonNode> getCrashReports() {
        return crashReports;
    }

    /** Puts or replaces a row of a sync group; rowJson holds the fields of the caller's model. */
    public void putSyncRow(String group, String id, String rowJson) throws IOException {
        synchronized (syncRows) {
            if (!syncRows.containsKey(group)) {
                syncRows.put(group, new TreeMap<String, JsonNode>());
            }
            syncRows.get(group).put(id, MAPPER.readTree(rowJson));
        }
    }

    public void removeSyncRow(String group, String id) {
        synchronized (syncRows) {
            if (syncRows.containsKey(group)) {
                syncRows.get(group).remove(id);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        ServerResult<Object> result = new ServerResult<>();
        result.setOk(true);
        try {
            if (path.endsWith("/insertDirverTrackFromApp")) {
                JsonNode track = MAPPER.readTree(body);
                tracks.add(track);
                result.setData(track);
            } else if (path.endsWith("/insertUserMark")) {
                JsonNode mark = MAPPER.readTree(body);
                userMarks.put(mark.path("entityId").asText(), mark);
                result.setData(mark);
            } else if (path.endsWith("/trackLocationConfig")) {
                if (trackInterval > 0) {
                    result.setData(MAPPER.createObjectNode().put("loactionPeroid", trackInterval));
                } else {
                    fail(result, 404, "未配置定位参数");
                }
            } else if (path.endsWith("/reportEventData")) {
                Map<String, byte[]> parts = parseMultipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                if (parts.containsKey("json")) {
                    events.add(parts);
                    result.setData(MAPPER.readTree(parts.get("json")));
                } else {
                    fail(result, 400, "缺少事件数据");
                }
            } else if (path.endsWith("/logAppError")) {
                JsonNode report = MAPPER.readTree(body);
                crashReports.add(report);
                result.setData(report.path("id").asText());
            } else if (path.endsWith("/datasync/check")) {
                result.setData(check(MAPPER.readTree(body)));
            } else if (path.endsWith("/datasync/fetch")) {
                result.setData(fetch(MAPPER.readTree(body)));
            } else {
                send(exchange, 404, "not found: " + path);
                return;
            }
        } catch (IOException | RuntimeException e) {
            fail(result, 400, "请求无法解析：" + e.getMessage());
        }
        send(exchange, 200, MAPPER.writeValueAsString(result));
    }

    private static void fail(ServerResult<Object> result, int code, String msg) {
        result.setOk(false);
        result.setCode(code);
        result.setMsg(msg);
    }

    /** The group's rows in id order. */
    private TreeMap<String, JsonNode> rows(String group) {
        synchronized (syncRows) {
            TreeMap<String, JsonNode> rows = syncRows.get(group);
            return rows == null ? new TreeMap<String, JsonNode>() : new TreeMap<>(rows);
        }
    }

    private static String md5(String text) {
        return Hashing.md5().hashString(text, StandardCharsets.UTF_8).toString();
    }

    /** A row's feature is the MD5 of its JSON. */
    private static String rowFeature(JsonNode row) {
        return md5(row.toString());
    }

    /** The group's digest, made as DataFeature.genFeature makes it: MD5 of the row features in order. */
    private String digest(String group) {
        StringBuilder features = new StringBuilder();
        for (JsonNode row : rows(group).values()) {
            features.append(rowFeature(row));
        }
        return features.length() == 0 ? "" : md5(features.toString());
    }

    private ObjectNode check(JsonNode request) {
        String group = request.path("group").asText();
        String feature = digest(group);
        ObjectNode answer = MAPPER.createObjectNode();
        answer.put("group", group);
        answer.put("feature", feature);
        answer.put("needSync", !feature.equals(request.path("feature").asText("")));
        return answer;
    }

    /** Inserts, updates and deletes that bring the caller's rows to the server's, in the field order DataSync reads. */
    private ObjectNode fetch(JsonNode request) {
        String group = request.path("group").asText();
        Map<String, String> callerFeatures = new LinkedHashMap<>();
        JsonNode ids = request.path("itemIds");
        for (int i = 0; i < ids.size(); i++) {
            callerFeatures.put(ids.get(i).asText(), request.path("itemFeatures").path(i).asText(null));
        }
        TreeMap<String, JsonNode> rows = rows(group);
        ObjectNode answer = MAPPER.createObjectNode();
        answer.put("group", group);
        answer.put("feature", digest(group));
        ArrayNode insertIds = answer.putArray("insertIds");
        ArrayNode insertFeatures = answer.putArray("insertFeatures");
        ArrayNode updateIds = answer.putArray("updateIds");
        ArrayNode updateFeatures = answer.putArray("updateFeatures");
        ArrayNode insertes = answer.putArray("insertes");
        ArrayNode updates = answer.putArray("updates");
        ArrayNode deletes = answer.putArray("deletes");
        for (Map.Entry<String, JsonNode> row : rows.entrySet()) {
            String feature = rowFeature(row.getValue());
            if (!callerFeatures.containsKey(row.getKey())) {
                insertIds.add(row.getKey());
                insertFeatures.add(feature);
                insertes.add(row.getValue());
            } else if (!feature.equals(callerFeatures.get(row.getKey()))) {
                updateIds.add(row.getKey());
                updateFeatures.add(feature);
                updates.add(row.getValue());
            }
        }
        for (String id : callerFeatures.keySet()) {
            if (!rows.containsKey(id)) {
                deletes.add(id);
            }
        }
        return answer;
    }

    /** Part name -> content of a multipart/form-data body. */
    private static Map<String, byte[]> parseMultipart(String contentType, byte[] body) {
        Matcher boundaryMatch = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!boundaryMatch.find()) {
            throw new IllegalArgumentException("not multipart: " + contentType);
        }
        byte[] delimiter = ("--" + boundaryMatch.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Pattern namePattern = Pattern.compile("name=\"([^\"]*)\"");
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            String part = new String(body, headersStart, next - headersStart, StandardCharsets.ISO_8859_1);
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher name = namePattern.matcher(part.substring(0, headersEnd));
            if (name.find()) {
                int contentStart = headersStart + headersEnd + 4;
                // the content ends before the CRLF that precedes the next delimiter
                byte[] content = new byte[next - 2 - contentStart];
                System.arraycopy(body, contentStart, content, 0, content.length);
                parts.put(name.group(1), content);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
