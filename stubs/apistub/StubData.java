/*
 * The constructor reads the five JSON files and asks StubFiles to prepare every file named in a
 * fileInfo entry of the library and free rows, passing that row's title. It then makes a new
 * 2048-bit RSA key pair, so tokens from an earlier run are unknown. caller finds the user first
 * through the tokens map that issueToken fills, then through the device-to-user map that
 * bindDevice fills. Devices and push switches are created on first use: devices() adds an empty
 * array to the user row, and push() copies app's defaultPush for the key. One counter feeds token
 * jti values, crttIds ("C1001" first) and nextSeq, each call taking the value one above the last.
 * forApp hands out a copy without owner and hiddenYn, whose file entries carry the StubFiles size
 * and a base + "/files/" url.
 */
package apistub;

/*
 * API STUB (not part of the app): the data and state behind ApiStubServer. It loads the JSON files
 * of its data folder (app.json, users.json, library.json, free.json, events.json) once at start
 * and keeps what the app sends (devices, settings, push switches, hidden books, shelves,
 * annotations, inquiries, downloads) in memory. Tests may read and change it through the getters.
 */

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StubData {

    /** An answer: status, content type and bytes. */
    public static class Reply {
        final int status;
        final String contentType;
        final byte[] bytes;

        Reply(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        static Reply json(int status, String text) {
            return new Reply(status, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply xml(String text) {
            return new Reply(200, "text/xml; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    static final Gson GSON = new Gson();

    private final JsonObject app;
    private final JsonArray users;
    private final JsonArray library;
    private final JsonArray free;
    private final JsonObject events;
    private final StubFiles files;
    private final KeyPair tokenKeys;
    /** access token -> userId */
    private final Map<String, String> tokens = new HashMap<>();
    /** deviceId -> userId of the last login from that device */
    private final Map<String, String> sessions = new HashMap<>();
    /** crttId -> download record {userId, barcode, subBarcode, status} */
    private final Map<String, JsonObject> downloads = new HashMap<>();
    /** key (userId or deviceId) -> push switches [{pushType, crttYn}] */
    private final Map<String, JsonArray> push = new HashMap<>();
    /** userId/barcode/subBarcode/fileType/commentType -> annotation */
    private final Map<String, JsonObject> annotations = new HashMap<>();
    private final List<JsonObject> inquiries = new ArrayList<>();
    private int counter = 1000;

    StubData(File dir, ApiStubServer server) throws Exception {
        app = read(dir, "app.json").getAsJsonObject();
        users = read(dir, "users.json").getAsJsonArray();
        library = read(dir, "library.json").getAsJsonArray();
        free = read(dir, "free.json").getAsJsonArray();
        events = read(dir, "events.json").getAsJsonObject();
        files = new StubFiles(new File(dir, "files"));
        for (JsonArray list : new JsonArray[]{library, free}) {
            for (JsonElement book : list) {
                for (JsonElement f : book.getAsJsonObject().getAsJsonArray("fileInfo")) {
                    JsonObject fo = f.getAsJsonObject();
                    files.prepare(str(fo, "file"), str(book.getAsJsonObject(), "title"));
                }
            }
        }
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        tokenKeys = gen.generateKeyPair();
    }

    static File defaultDataDir() {
        String dir = System.getProperty("apistub.data");
        return new File(dir != null ? dir : "stubs/apistub/data");
    }

    private static JsonElement read(File dir, String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
    }

    public JsonObject app() {
        return app;
    }

    public JsonArray users() {
        return users;
    }

    public JsonArray library() {
        return library;
    }

    public JsonArray free() {
        return free;
    }

    public JsonObject events() {
        return events;
    }

    /** Inquiries received (v1/etc/qna and the legacy ones), oldest first. */
    public synchronized List<JsonObject> inquiries() {
        return new ArrayList<>(inquiries);
    }

    /** Downloads the server handed out, by crttId: {userId, barcode, subBarcode, status}. */
    public synchronized Map<String, JsonObject> downloads() {
        return new HashMap<>(downloads);
    }

    // ---- users, tokens, sessions

    public synchronized JsonObject user(String userId) {
        for (JsonElement u : users) {
            if (str(u.getAsJsonObject(), "userId").equals(userId)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user a request speaks for: its Bearer token, else the last login from its device. */
    synchronized JsonObject caller(ApiStubServer.Received r) {
        if (r.authorization != null && r.authorization.startsWith("Bearer ")) {
            String userId = tokens.get(r.authorization.substring(7).trim());
            if (userId != null) {
                return user(userId);
            }
        }
        if (r.deviceId != null && sessions.containsKey(r.deviceId)) {
            return user(sessions.get(r.deviceId));
        }
        return null;
    }

    synchronized void bindDevice(String deviceId, String userId) {
        if (deviceId != null) {
            sessions.put(deviceId, userId);
        }
    }

    /** A signed JWT (RS256) whose claims are sub = inkMemNo and username = userId. */
    synchronized String issueToken(JsonObject user) throws Exception {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        long now = System.currentTimeMillis() / 1000;
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", str(user, "inkMemNo"));
        claims.addProperty("username", str(user, "userId"));
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + 86400);
        claims.addProperty("jti", String.valueOf(++counter));
        String signing = b64.encodeToString("{\"alg\":\"RS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(tokenKeys.getPrivate());
        signer.update(signing.getBytes(StandardCharsets.US_ASCII));
        String token = signing + "." + b64.encodeToString(signer.sign());
        tokens.put(token, str(user, "userId"));
        return token;
    }

    /** The token public key, Base64 of its X.509 encoding (what v1/api/get-token answers). */
    String tokenPublicKey() {
        return Base64.getEncoder().encodeToString(tokenKeys.getPublic().getEncoded());
    }

    // ---- devices

    static JsonArray devices(JsonObject user) {
        if (!user.has("devices")) {
            user.add("devices", new JsonArray());
        }
        return user.getAsJsonArray("devices");
    }

    synchronized boolean hasDevice(JsonObject user, String deviceId) {
        for (JsonElement d : devices(user)) {
            if (str(d.getAsJsonObject(), "deviceId").equals(deviceId)) {
                return true;
            }
        }
        return false;
    }

    /** Registers the device unless the user's deviceLimit is reached; false when it is. */
    synchronized boolean registerDevice(JsonObject user, String deviceId) {
        if (deviceId == null || hasDevice(user, deviceId)) {
            return true;
        }
        int limit = user.has("deviceLimit") ? user.get("deviceLimit").getAsInt() : 5;
        if (devices(user).size() >= limit) {
            return false;
        }
        JsonObject d = new JsonObject();
        d.addProperty("deviceId", deviceId);
        d.addProperty("deviceModel", "Android");
        d.addProperty("deviceTypeName", "안드로이드 앱");
        d.addProperty("rgstDttm", now().substring(0, 8)); // the device list shows the day (yyyyMMdd)
        devices(user).add(d);
        return true;
    }

    /** Removes the device from whichever user holds it; false when nobody does. */
    synchronized boolean removeDevice(String deviceId) {
        for (JsonElement u : users) {
            JsonArray list = devices(u.getAsJsonObject());
            for (int i = 0; i < list.size(); i++) {
                if (str(list.get(i).getAsJsonObject(), "deviceId").equals(deviceId)) {
                    list.remove(i);
                    return true;
                }
            }
        }
        return false;
    }

    synchronized JsonObject deviceOwner(String deviceId) {
        for (JsonElement u : users) {
            if (hasDevice(u.getAsJsonObject(), deviceId)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- push switches

    synchronized JsonArray push(String key) {
        JsonArray list = push.get(key);
        if (list == null) {
            list = app.getAsJsonArray("defaultPush").deepCopy();
            push.put(key, list);
        }
        return list;
    }

    // ---- library

    /** The user's books (library.json rows whose owner is the user), hidden ones left out unless asked. */
    synchronized List<JsonObject> books(JsonObject user, boolean hidden) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement b : library) {
            JsonObject book = b.getAsJsonObject();
            if (str(book, "owner").equals(str(user, "userId")) && "Y".equals(str(book, "hiddenYn")) == hidden) {
                out.add(book);
            }
        }
        return out;
    }

    synchronized JsonObject find(JsonArray list, String owner, String barcode, String subBarcode) {
        for (JsonElement b : list) {
            JsonObject book = b.getAsJsonObject();
            if ((owner == null || str(book, "owner").equals(owner)) && str(book, "barcode").equals(barcode)
                    && (subBarcode == null || subBarcode.length() == 0 || str(book, "subBarcode").equals(subBarcode))) {
                return book;
            }
        }
        return null;
    }

    synchronized String newDownload(JsonObject user, JsonObject book) {
        String crttId = "C" + (++counter);
        JsonObject d = new JsonObject();
        d.addProperty("userId", user != null ? str(user, "userId") : "");
        d.addProperty("barcode", str(book, "barcode"));
        d.addProperty("subBarcode", str(book, "subBarcode"));
        d.addProperty("status", "checked");
        downloads.put(crttId, d);
        return crttId;
    }

    synchronized JsonObject download(String crttId) {
        return downloads.get(crttId);
    }

    synchronized JsonObject annotation(String key) {
        return annotations.get(key);
    }

    synchronized void putAnnotation(String key, JsonObject value) {
        annotations.put(key, value);
    }

    synchronized void addInquiry(JsonObject inquiry) {
        inquiries.add(inquiry);
    }

    synchronized int nextSeq() {
        return ++counter;
    }

    /** A copy of the book row as the app's MyRoom / FreeBookInfo model reads it, with file urls on base. */
    JsonObject forApp(JsonObject book, String base) {
        JsonObject out = book.deepCopy();
        out.remove("owner");
        out.remove("hiddenYn");
        JsonArray fileInfo = new JsonArray();
        for (JsonElement f : book.getAsJsonArray("fileInfo")) {
            JsonObject fo = f.getAsJsonObject().deepCopy();
            String name = str(fo, "file");
            fo.remove("file");
            fo.addProperty("fileSize", String.valueOf(files.size(name)));
            fo.addProperty("dwldUrl", base + "/files/" + name);
            if (!fo.has("fileChgeDttm")) {
                fo.addProperty("fileChgeDttm", str(book, "serverChgeDttm"));
            }
            fileInfo.add(fo);
        }
        out.add("fileInfo", fileInfo);
        return out;
    }

    Reply file(String name) throws IOException {
        byte[] bytes = files.bytes(name);
        if (bytes == null) {
            return Reply.json(404, "{\"resultCode\":\"4040\",\"resultMsg\":\"파일이 없습니다.\"}");
        }
        String type = name.endsWith(".epub") ? "application/epub+zip" : name.endsWith(".pdf") ? "application/pdf"
                : name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".zip") ? "application/zip" : "application/octet-stream";
        return new Reply(200, type, bytes);
    }

    // ---- helpers

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(new Date());
    }
}
