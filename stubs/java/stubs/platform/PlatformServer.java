/*
 * Stand-in for the app's servers, which can't be had here: the distribution platform (application,
 * resources, content download, purchase, report-a-problem, push token, test device and analytics
 * endpoints under /reader/3/), the search platform (/platform/search/) and the new analytics
 * endpoint (/platform/analytics/), plus the entitlements sign-in service (/entitlements/<project>),
 * a plain stand-in that accepts the one account written in the data folder's account.json.
 *
 * It listens on 127.0.0.1 and does the work from a data folder (stubs/platform-data): one folder
 * per project with project.json, collections.json, styles.json, durations.json, items/<id>/item.json
 * beside each item's files, resources.zip and search.sqlite. What the app sends (purchases, problem
 * reports, push tokens, test devices, analytics, sign-ins) is kept in a log that it also prints; the
 * products that a device posted as bought make the items and collections that sell them free in
 * that device's later application answers.
 *
 * Start: bash android/platform.sh [port] [data folder]   (see README.md, "Platform stand-in")
 */
package stubs.platform;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

public class PlatformServer {

    /** The error text the app reacts to by wiping the local project. */
    public static final String INVALID_APP_KEY = "Invalid app key";

    private final int requestedPort;
    private final Path data;
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    /** The product identifiers posted as bought, by project and device (udid). */
    private final Map<String, Set<String>> bought = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    private HttpServer server;
    private ExecutorService executor;
    private boolean echoRequests;

    public PlatformServer(int port, Path dataDir) {
        this.requestedPort = port;
        this.data = dataDir.toAbsolutePath().normalize();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/platform-data");
        PlatformServer platform = new PlatformServer(port, dir);
        platform.echoRequests = true;
        platform.start();
        System.out.println("[platform] serving " + platform.data + " on " + platform.origin());
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address the app's platform setting points at, ending with "/". */
    public String origin() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** What the server has received so far, one line per record, oldest first. */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    private void record(String line) {
        log.add(line);
        System.out.println("[platform] " + line);
    }

    // region Routing

    private void handle(HttpExchange ex) throws IOException {
        int status;
        try {
            status = route(ex, ex.getRequestURI().getRawPath());
        } catch (Exception e) {
            status = json(ex, 500, error(String.valueOf(e)));
        } finally {
            ex.close();
        }
        if (echoRequests) {
            System.out.println("[platform] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " > " + status);
        }
    }

    private int route(HttpExchange ex, String rawPath) throws IOException {
        List<String> p = new ArrayList<>();
        for (String segment : rawPath.split("/")) {
            if (!segment.isEmpty()) p.add(URLDecoder.decode(segment, StandardCharsets.UTF_8));
        }
        String method = ex.getRequestMethod();
        if (p.size() >= 3 && p.get(0).equals("reader") && p.get(1).equals("3")) {
            String action = p.get(2);
            List<String> args = p.subList(3, p.size());
            switch (action) {
                case "application":
                    if (args.size() == 1) return application(ex, args.get(0).replaceFirst("\\.json$", ""));
                    break;
                case "resources":
                    if (args.size() == 1) return projectFile(ex, args.get(0), "resources.zip");
                    break;
                case "download":
                    if (args.size() == 2) return downloadUrl(ex, args.get(0), args.get(1));
                    break;
                case "purchase":
                    if (args.size() == 1 && method.equals("POST")) return purchase(ex, args.get(0));
                    break;
                case "report-a-problem":
                    if (method.equals("POST")) return reportProblem(ex);
                    break;
                case "register-push-token":
                    if (args.size() == 1 && method.equals("POST")) return pushToken(ex, args.get(0));
                    break;
                case "register-test-device":
                    if (args.size() == 1 && method.equals("POST")) return testDevice(ex, args.get(0));
                    break;
                case "analytics-submit":
                    if (method.equals("POST")) return analytics(ex);
                    break;
                default:
                    break;
            }
        } else if (p.size() == 4 && p.get(0).equals("platform") && p.get(1).equals("search")) {
            if (p.get(2).equals("search")) return search(ex, p.get(3));
            if (p.get(2).equals("download")) return projectFile(ex, p.get(3), "search.sqlite");
        } else if (p.size() == 3 && p.get(0).equals("platform") && p.get(1).equals("analytics")
                && p.get(2).equals("submit") && method.equals("POST")) {
            return newAnalytics(ex);
        } else if (p.size() >= 2 && p.get(0).equals("entitlements")) {
            return entitlements(ex, p.get(1), p.size() > 2 ? p.get(2) : null);
        } else if (p.size() >= 3 && p.get(0).equals("files")) {
            return file(ex, p.get(1), String.join("/", p.subList(2, p.size())));
        }
        return json(ex, 404, error("Not found: " + rawPath));
    }

    // endregion

    // region Distribution platform

    /** E1: the project, its collections, styles, items and durations, built from the data folder. */
    private int application(HttpExchange ex, String projectId) throws IOException {
        record("application " + projectId);
        Path dir = projectDir(projectId);
        if (dir == null) return json(ex, 403, error(INVALID_APP_KEY));
        Map<String, String> query = query(ex);
        String origin = origin(ex);

        JsonObject project = readObject(dir.resolve("project.json"));
        project.addProperty("id", projectId);
        for (Map.Entry<String, JsonElement> e : project.entrySet()) {
            if (e.getKey().endsWith("Url")) e.setValue(absolute(origin, e.getValue()));
        }

        Set<String> products = bought.getOrDefault(projectId + "/" + query.get("udid"), Set.of());
        JsonArray collections = readArray(dir.resolve("collections.json"));
        for (JsonElement c : collections) {
            c.getAsJsonObject().addProperty("projectId", projectId);
            freeWhenBought(c.getAsJsonObject(), products);
        }

        JsonObject styles = readObject(dir.resolve("styles.json"));
        JsonArray collectionStyles = styles.has("collectionStyles") ? styles.getAsJsonArray("collectionStyles") : new JsonArray();
        for (JsonElement s : collectionStyles) s.getAsJsonObject().addProperty("projectId", projectId);

        JsonArray durations = Files.exists(dir.resolve("durations.json")) ? readArray(dir.resolve("durations.json")) : new JsonArray();
        for (JsonElement d : durations) d.getAsJsonObject().addProperty("projectId", projectId);

        JsonArray items = new JsonArray();
        for (Item item : items(dir)) items.add(freeWhenBought(item.json(origin, projectId), products));

        JsonObject entitlements = new JsonObject();
        String token = query.get("entitlement_token");
        entitlements.addProperty("token", token != null && token.equals(account().get("token").getAsString()) ? token : "");

        JsonObject app = new JsonObject();
        app.add("project", project);
        app.add("collections", collections);
        app.add("collectionStyles", collectionStyles);
        app.add("items", items);
        app.add("itemStyles", styles.has("itemStyles") ? styles.get("itemStyles") : new JsonArray());
        app.add("fonts", styles.has("fonts") ? styles.get("fonts") : new JsonArray());
        app.add("durations", durations);
        app.add("entitlements", entitlements);
        if (Files.exists(dir.resolve("scripting.json"))) app.add("scripting", readObject(dir.resolve("scripting.json")));

        byte[] body = gson.toJson(app).getBytes(StandardCharsets.UTF_8);
        return send(ex, 200, "application/json; charset=utf-8", body, etag(body));
    }

    /** E3: where the app fetches an item's content from. */
    private int downloadUrl(HttpExchange ex, String projectId, String itemId) throws IOException {
        Path dir = projectDir(projectId);
        if (dir == null) return json(ex, 403, error(INVALID_APP_KEY));
        String origin = origin(ex);
        for (Item item : items(dir)) {
            if (!item.id.equals(itemId)) continue;
            String url = item.contentUrl(origin, projectId);
            if (url == null) return json(ex, 404, error("This item has no content"));
            JsonObject answer = new JsonObject();
            answer.addProperty("url", url);
            return json(ex, 200, answer);
        }
        return json(ex, 404, error("Content item not found: " + itemId));
    }

    /** E2 and E6: a whole file of the project folder, with an ETag so that an unchanged file gets 304. */
    private int projectFile(HttpExchange ex, String projectId, String name) throws IOException {
        Path dir = projectDir(projectId);
        if (dir == null) return json(ex, 403, error(INVALID_APP_KEY));
        Path f = dir.resolve(name);
        if (!Files.isRegularFile(f)) return json(ex, 404, error("No " + name + " for " + projectId));
        return serveFile(ex, f);
    }

    private int purchase(HttpExchange ex, String projectId) throws IOException {
        Map<String, String> form = form(ex);
        if (projectDir(projectId) == null) return json(ex, 403, error(INVALID_APP_KEY));
        List<String> products = new ArrayList<>();
        Set<String> owned = bought.computeIfAbsent(projectId + "/" + form.get("udid"), k -> ConcurrentHashMap.newKeySet());
        JsonElement transactions = new JsonParser().parse(form.getOrDefault("transactions", "[]"));
        for (JsonElement t : transactions.getAsJsonArray()) {
            JsonObject o = t.getAsJsonObject();
            owned.add(o.get("product_identifier").getAsString());
            products.add(o.get("product_identifier").getAsString()
                    + (o.has("is_sandbox_transaction") && o.get("is_sandbox_transaction").getAsBoolean() ? " (sandbox)" : ""));
        }
        record("purchase " + projectId + " app_key=" + form.get("app_key") + " products=" + products);
        return json(ex, 200, new JsonObject());
    }

    /** An item or collection whose product the device bought is free for it. */
    private static JsonObject freeWhenBought(JsonObject o, Set<String> products) {
        if (products.contains(str(o, "productIdentifier"))) o.addProperty("isFree", true);
        return o;
    }

    private int reportProblem(HttpExchange ex) throws IOException {
        Map<String, String> form = form(ex);
        String log = form.getOrDefault("log", "");
        record("problem report app_key=" + form.get("app_key") + " from=" + form.get("email")
                + " to=" + form.get("support_email") + " subject=" + form.get("subject")
                + " text=" + form.get("report_text") + " log=" + log.length() + " chars");
        return json(ex, 200, new JsonObject());
    }

    private int pushToken(HttpExchange ex, String applicationId) throws IOException {
        Map<String, String> form = form(ex);
        String token = form.get("token");
        if (token == null || token.isEmpty()) return json(ex, 400, error("The push token is missing"));
        record("push token " + token + " for " + applicationId + " device=" + form.get("udid"));
        return json(ex, 200, result());
    }

    private int testDevice(HttpExchange ex, String projectId) throws IOException {
        Map<String, String> form = form(ex);
        if (projectDir(projectId) == null) return json(ex, 403, error(INVALID_APP_KEY));
        record("test device " + form.get("udid") + " (" + form.get("device_model") + ") for " + projectId);
        return json(ex, 200, result());
    }

    /** E11: one JSON object: the base values, appKey, uuid and analyticsData. */
    private int analytics(HttpExchange ex) throws IOException {
        JsonObject body = new JsonParser().parse(new String(body(ex), StandardCharsets.UTF_8)).getAsJsonObject();
        record("analytics app_key=" + str(body, "appKey") + " uuid=" + str(body, "uuid")
                + " data=" + (body.has("analyticsData") ? gson.toJson(body.get("analyticsData")) : "{}"));
        return json(ex, 200, new JsonObject());
    }

    /** E12: gzip-compressed, newline-separated JSON events. */
    private int newAnalytics(HttpExchange ex) throws IOException {
        byte[] raw = body(ex);
        boolean gzip = raw.length > 1 && (raw[0] & 0xff) == 0x1f && (raw[1] & 0xff) == 0x8b;
        String text = new String(gzip ? new GZIPInputStream(new ByteArrayInputStream(raw)).readAllBytes() : raw,
                StandardCharsets.UTF_8);
        int count = 0;
        for (String line : text.split("\n")) {
            if (line.isBlank()) continue;
            JsonObject event = new JsonParser().parse(line).getAsJsonObject();
            record("analytics event " + str(event, "event_type") + " app_key=" + str(event, "app_key")
                    + " owner=" + str(event, "owner_name") + " device=" + str(event, "device_uuid"));
            count++;
        }
        if (count == 0) return json(ex, 400, error("No events"));
        record("analytics submit " + count + " events " + (gzip ? "gzip" : "plain"));
        return json(ex, 200, new JsonObject());
    }

    // endregion

    // region Search platform

    /** E5: the ids of the items whose texts hold every word of q as a word prefix, in sort order. */
    private int search(HttpExchange ex, String projectId) throws IOException {
        Path dir = projectDir(projectId);
        if (dir == null) return json(ex, 403, error(INVALID_APP_KEY));
        String q = query(ex).getOrDefault("q", "");
        record("search " + projectId + " " + q);
        List<String> terms = words(q);
        JsonArray ids = new JsonArray();
        if (!terms.isEmpty()) {
            for (Item item : items(dir)) {
                List<String> words = words(item.searchableText());
                boolean all = true;
                for (String term : terms) {
                    if (words.stream().noneMatch(w -> w.startsWith(term))) {
                        all = false;
                        break;
                    }
                }
                if (all) ids.add(item.id);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("items", ids);
        return json(ex, 200, answer);
    }

    private static List<String> words(String text) {
        List<String> out = new ArrayList<>();
        for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty()) out.add(w);
        }
        return out;
    }

    // endregion

    // region Entitlements sign-in service

    /**
     * The sign-in service at a project's entitlementsUrl. The action comes from "do" (query style)
     * or from the path after the project (path style): signin_form is an HTML form, signin checks
     * the account and answers with a token or an error, signin_succeeded and signin_error are pages.
     */
    private int entitlements(HttpExchange ex, String projectId, String pathAction) throws IOException {
        Map<String, String> params = new LinkedHashMap<>(query(ex));
        if (ex.getRequestMethod().equals("POST")) params.putAll(form(ex));
        String action = pathAction != null ? pathAction : params.getOrDefault("do", "signin_form");
        if (projectDir(projectId) == null) return json(ex, 403, error(INVALID_APP_KEY));
        switch (action) {
            case "signin": {
                JsonObject account = account();
                String user = params.getOrDefault("username", "");
                String password = params.containsKey("password_value") ? params.get("password_value") : params.getOrDefault("password", "");
                if (user.equalsIgnoreCase(account.get("username").getAsString()) && password.equals(account.get("password").getAsString())) {
                    record("sign-in accepted " + user + " for " + projectId + " device=" + params.get("udid"));
                    JsonObject answer = new JsonObject();
                    answer.addProperty("token", account.get("token").getAsString());
                    return json(ex, 200, answer);
                }
                record("sign-in refused " + user + " for " + projectId);
                return json(ex, 401, error("Unknown user name or wrong password"));
            }
            case "signin_succeeded":
                return html(ex, "Signed in", "<p>You are signed in.</p>");
            case "signin_error":
                return html(ex, "Not signed in", "<p>" + escape(params.getOrDefault("error", "")) + "</p>"
                        + "<p><a href=\"?do=signin_form\">Try again</a></p>");
            case "signin_form":
                return html(ex, "Sign in",
                        "<form method=\"get\" action=\"\">"
                                + "<input type=\"hidden\" name=\"do\" value=\"signin\">"
                                + "<p><label>User name<br><input name=\"username\" type=\"email\"></label></p>"
                                + "<p><label>Password<br><input name=\"password_value\" type=\"password\"></label></p>"
                                + "<p><button type=\"submit\">Sign in</button></p></form>");
            default:
                return json(ex, 404, error("Unknown action: " + action));
        }
    }

    private JsonObject account() throws IOException {
        return readObject(data.resolve("account.json"));
    }

    // endregion

    // region Files

    /** E4 and E15: any file of a project folder, whole or (Range) in part. */
    private int file(HttpExchange ex, String projectId, String relative) throws IOException {
        Path dir = projectDir(projectId);
        if (dir == null) return json(ex, 404, error("Not found"));
        Path f = dir.resolve(relative).normalize();
        if (!f.startsWith(dir) || !Files.isRegularFile(f) || f.getFileName().toString().endsWith(".json")) {
            return json(ex, 404, error("Not found: " + relative));
        }
        return serveFile(ex, f);
    }

    private int serveFile(HttpExchange ex, Path f) throws IOException {
        long total = Files.size(f);
        String tag = etag(f);
        var headers = ex.getResponseHeaders();
        headers.set("Content-Type", contentType(f.getFileName().toString()));
        headers.set("Accept-Ranges", "bytes");
        headers.set("ETag", tag);
        headers.set("Cache-Control", "no-cache");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null && tag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
            ex.sendResponseHeaders(304, -1);
            return 304;
        }
        long start = 0;
        long end = total - 1;
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String spec = range.substring(6).split(",")[0].trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    start = Math.max(0, total - Long.parseLong(spec.substring(1)));
                } else {
                    start = Long.parseLong(spec.substring(0, dash));
                    if (dash < spec.length() - 1) end = Math.min(end, Long.parseLong(spec.substring(dash + 1)));
                }
            } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                start = total;
            }
            if (start >= total || start > end) {
                headers.set("Content-Range", "bytes */" + total);
                ex.sendResponseHeaders(416, -1);
                return 416;
            }
            headers.set("Content-Range", "bytes " + start + "-" + end + "/" + total);
            status = 206;
        }
        long length = end - start + 1;
        if (ex.getRequestMethod().equals("HEAD")) {
            headers.set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(status, -1);
            return status;
        }
        ex.sendResponseHeaders(status, length == 0 ? -1 : length);
        try (RandomAccessFile in = new RandomAccessFile(f.toFile(), "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[8192];
            long left = length;
            while (left > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) break;
                out.write(buffer, 0, n);
                left -= n;
            }
        }
        return status;
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".zip")) return "application/zip";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".sqlite")) return "application/vnd.sqlite3";
        return "application/octet-stream";
    }

    // endregion

    // region Items

    /** One folder under items/: item.json and the files it names (contentFile, cover.jpg). */
    private final class Item {
        final String id;
        final Path folder;
        final JsonObject fields;

        Item(Path folder) throws IOException {
            this.folder = folder;
            this.id = folder.getFileName().toString();
            this.fields = readObject(folder.resolve("item.json"));
        }

        String contentFile() {
            return fields.has("contentFile") ? fields.get("contentFile").getAsString() : null;
        }

        String fileUrl(String origin, String projectId, String name) {
            return origin + "files/" + projectId + "/items/" + id + "/" + name;
        }

        /** The file's address for packaged and file content, else contentData (web items). */
        String contentUrl(String origin, String projectId) {
            String file = contentFile();
            if (file != null && Files.isRegularFile(folder.resolve(file))) return fileUrl(origin, projectId, file);
            if (fields.has("contentData")) return absolute(origin, fields.get("contentData")).getAsString();
            return null;
        }

        String searchableText() {
            StringBuilder sb = new StringBuilder(str(fields, "title"));
            if (fields.has("text")) {
                for (Map.Entry<String, JsonElement> e : fields.getAsJsonObject("text").entrySet()) sb.append(' ').append(e.getValue().getAsString());
            }
            return sb.append(' ').append(str(fields, "searchText")).toString();
        }

        JsonObject json(String origin, String projectId) throws IOException {
            JsonObject o = fields.deepCopy();
            o.remove("contentFile");
            o.remove("searchText");
            o.addProperty("id", id);
            o.addProperty("projectId", projectId);
            for (String flag : new String[]{"isFree", "showInToc", "showInBrowse", "showInDetail"}) {
                if (!o.has(flag)) o.addProperty(flag, true);
            }
            if (!o.has("text")) o.add("text", new JsonObject());
            if (o.has("contentData")) o.add("contentData", absolute(origin, o.get("contentData")));
            long version = o.has("contentVersion") ? o.get("contentVersion").getAsLong() : 1;
            JsonObject images = o.has("image") ? o.getAsJsonObject("image") : new JsonObject();
            if (Files.isRegularFile(folder.resolve("cover.jpg"))) {
                images.addProperty("cover", fileUrl(origin, projectId, "cover.jpg") + "?v=" + version);
            }
            o.add("image", images);
            String file = contentFile();
            boolean hasFile = file != null && Files.isRegularFile(folder.resolve(file));
            if (!o.has("hasContent")) o.addProperty("hasContent", hasFile || o.has("contentData"));
            if (!o.has("contentSize")) o.addProperty("contentSize", hasFile ? Files.size(folder.resolve(file)) : 0);
            return o;
        }
    }

    private List<Item> items(Path projectDir) throws IOException {
        Path dir = projectDir.resolve("items");
        List<Item> items = new ArrayList<>();
        if (!Files.isDirectory(dir)) return items;
        try (Stream<Path> folders = Files.list(dir)) {
            for (Path folder : (Iterable<Path>) folders.sorted()::iterator) {
                if (Files.isRegularFile(folder.resolve("item.json"))) items.add(new Item(folder));
            }
        }
        items.sort(Comparator.comparingLong(i -> i.fields.has("sortOrder") ? i.fields.get("sortOrder").getAsLong() : 0));
        return items;
    }

    // endregion

    // region Helpers

    private Path projectDir(String projectId) {
        if (projectId == null || projectId.isEmpty() || projectId.contains("/") || projectId.startsWith(".")) return null;
        Path dir = data.resolve(projectId);
        return Files.isRegularFile(dir.resolve("project.json")) ? dir : null;
    }

    private static String origin(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        return "http://" + host + "/";
    }

    /** A value that starts with "/" names a path on this server. */
    private static JsonElement absolute(String origin, JsonElement value) {
        if (value != null && value.isJsonPrimitive() && value.getAsString().startsWith("/")) {
            return new JsonPrimitive(origin + value.getAsString().substring(1));
        }
        return value;
    }

    private static JsonObject readObject(Path f) throws IOException {
        return new JsonParser().parse(Files.readString(f)).getAsJsonObject();
    }

    private static JsonArray readArray(Path f) throws IOException {
        return new JsonParser().parse(Files.readString(f)).getAsJsonArray();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static JsonObject result() {
        JsonObject o = new JsonObject();
        o.addProperty("result", "ok");
        return o;
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        return decode(ex.getRequestURI().getRawQuery());
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        return decode(new String(body(ex), StandardCharsets.UTF_8));
    }

    private static Map<String, String> decode(String encoded) {
        Map<String, String> out = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return out;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            out.put(key, value);
        }
        return out;
    }

    private static String etag(byte[] body) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(body);
            StringBuilder sb = new StringBuilder("\"");
            for (byte b : Arrays.copyOf(digest, 10)) sb.append(String.format("%02x", b));
            return sb.append('"').toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String etag(Path f) throws IOException {
        return etag(Files.readAllBytes(f));
    }

    private int json(HttpExchange ex, int status, JsonObject body) throws IOException {
        return send(ex, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8), null);
    }

    private static int html(HttpExchange ex, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body style=\"font-family:sans-serif;margin:16px\"><h1>" + title + "</h1>"
                + body + "</body></html>";
        return send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8), null);
    }

    /** Sends a body; with an ETag, a matching If-None-Match gets 304 and no body. */
    private static int send(HttpExchange ex, int status, String type, byte[] body, String tag) throws IOException {
        var headers = ex.getResponseHeaders();
        headers.set("Content-Type", type);
        if (tag != null) {
            headers.set("ETag", tag);
            headers.set("Cache-Control", "no-cache");
            if (status == 200 && tag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
                ex.sendResponseHeaders(304, -1);
                return 304;
            }
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        return status;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // endregion
}
