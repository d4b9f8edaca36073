package apistub;

/*
 * API STUB (not part of the app): the legacy XML API (*.ink paths of EbookHttpUrl), answered from
 * the same StubData as the REST API, in the XML that store.parser.engine.XmlParser reads:
 * <result><code>200</code><message/><items type=".."><count/><totalCount/><item>..</item></items></result>
 * (code 200 = success, 400 = refused). Paths are matched by their end, so any host prefix
 * (REAL, MT "/api/...", STAGE) works. Parameters come as query string or form body; several
 * spellings of each name are accepted. Downloads (download/run.ink,
 * freeEvent/download.ink) answer the book file itself with Content-Length and Content-ImageURL
 * (a cover the stub makes when the book has none), from a plain socket (see raw()).
 */

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static apistub.StubData.str;

class InkHandler {
    private final StubData data;
    /** The replies the raw port answers, by path (see raw()). */
    private final Map<String, StubData.Reply> rawReplies = new ConcurrentHashMap<>();
    private ServerSocket rawPort;

    InkHandler(StubData data) {
        this.data = data;
    }

    StubData.Reply handle(ApiStubServer.Received r, String path) throws Exception {
        Map<String, String> p = params(r);
        String userId = first(p, "user_id", "userId", "userid", "id");
        JsonObject user = data.user(userId);
        if (path.endsWith("/member/login/auth.ink")) {
            String pw = first(p, "pw", "pwd", "password", "passwd", "user_pw", "userPw");
            return user != null && str(user, "password").equals(pw)
                    ? xml("200", "로그인 되었습니다.", "") : xml("400", "아이디 또는 비밀번호가 일치하지 않습니다.", "");
        }
        if (path.endsWith("/member/join/url.ink")) {
            return xml("200", "", "<item><join_url>" + esc(str(data.app(), "joinUrl")) + "</join_url></item>");
        }
        if (path.endsWith("/app/ver/verCheck.ink")) {
            JsonObject v = data.app().getAsJsonObject("version");
            return xml("200", "", "<item><app_version>" + esc(str(v, "appVersion")) + "</app_version><force_yn>"
                    + (str(v, "requiredVersion").length() > 0 && newer(str(v, "requiredVersion"), first(p, "device_version", "app_version", "version")) ? "Y" : "N")
                    + "</force_yn><update_msg>" + esc(str(v, "content")) + "</update_msg></item>");
        }
        if (path.endsWith("/popupInfo/appNoticeList.ink")) {
            StringBuilder items = new StringBuilder();
            for (JsonElement e : data.app().getAsJsonArray("notices")) {
                JsonObject n = e.getAsJsonObject();
                items.append("<item><seq>").append(esc(str(n, "regSeq"))).append("</seq><title>").append(esc(str(n, "title")))
                        .append("</title><contents>").append(esc(str(n, "content"))).append("</contents><reg_date>")
                        .append(esc(str(n, "rgstDate"))).append("</reg_date><new_flag>").append(esc(str(n, "newYn"))).append("</new_flag></item>");
            }
            return xml("200", "", list("notice", data.app().getAsJsonArray("notices").size(), items));
        }
        if (path.endsWith("/ebook/library/list.ink")) {
            if (user == null) {
                return xml("400", "로그인 후 이용해 주세요.", "");
            }
            List<JsonObject> books = data.books(user, false);
            StringBuilder items = new StringBuilder();
            for (JsonObject b : books) {
                items.append(item(b));
            }
            return xml("200", "", list("library", books.size(), items));
        }
        if (path.endsWith("/freeEvent/list.ink")) {
            // the download period the popup shows: the free event's (yyyyMMdd)
            JsonObject event = data.events().getAsJsonArray("event").get(0).getAsJsonObject();
            StringBuilder items = new StringBuilder();
            for (JsonElement e : data.free()) {
                items.append(item(e.getAsJsonObject(), str(event, "startDate").substring(0, 8), str(event, "endDate").substring(0, 8)));
            }
            return xml("200", "", list("free", data.free().size(), items));
        }
        if (path.endsWith("/mobileweb/ebook/ebookContents.ink") || path.endsWith("/mobileweb/ebook/searchList.ink")) {
            String barcode = first(p, "barcode", "barCode", "ebook_id", "ebookId");
            String keyword = first(p, "keyword", "search_word", "searchWord", "query");
            StringBuilder items = new StringBuilder();
            int n = 0;
            for (com.google.gson.JsonArray list : new com.google.gson.JsonArray[]{data.library(), data.free()}) {
                for (JsonElement e : list) {
                    JsonObject b = e.getAsJsonObject();
                    if ((barcode.length() > 0 && str(b, "barcode").equals(barcode))
                            || (keyword.length() > 0 && (str(b, "title").contains(keyword) || str(b, "author").contains(keyword)))) {
                        items.append(item(b));
                        n++;
                    }
                }
            }
            return xml("200", "", list("search", n, items));
        }
        if (path.endsWith("/ebook/download/run.ink") || path.endsWith("/freeEvent/download.ink")) {
            String barcode = first(p, "barcode", "barCode", "ebook_id", "ebookId");
            JsonObject book = path.endsWith("/freeEvent/download.ink") ? data.find(data.free(), null, barcode, null)
                    : user == null ? null : data.find(data.library(), userId, barcode, null);
            if (book == null) {
                return xml("400", "구매 정보가 없는 도서입니다.", "");
            }
            String file = str(book.getAsJsonArray("fileInfo").get(0).getAsJsonObject(), "file");
            StubData.Reply f = data.file(file);
            data.newDownload(user, book);
            String cover = str(book, "coverUrl");
            if (cover.length() == 0) {
                cover = raw("/cover/" + barcode + ".png", new StubData.Reply(200, "image/png", StubFiles.png(120, 160, 0x4060E0)));
            }
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-ImageURL", URLEncoder.encode(cover, StandardCharsets.UTF_8));
            Map<String, String> location = new HashMap<>();
            location.put("Location", raw("/book/" + barcode, new Headed(f, headers)));
            return new Headed(new StubData.Reply(302, "text/plain", new byte[0]), location);
        }
        if (path.endsWith("/exclusion/comment/setCurrentProgress.ink") || path.endsWith("/exclusion/comment/setUserSaveFlag.ink")
                || path.endsWith("/exclusion/comment/setCommentFile.ink")) {
            JsonObject kept = new JsonObject();
            for (Map.Entry<String, String> e : p.entrySet()) {
                kept.addProperty(e.getKey(), e.getValue());
            }
            kept.addProperty("body", r.body);
            data.putAnnotation(inkKey(path.replace("/set", "/get"), p, userId), kept);
            return xml("200", "", "");
        }
        if (path.endsWith("/exclusion/comment/getCurrentProgress.ink") || path.endsWith("/exclusion/comment/getUserSaveFlag.ink")) {
            JsonObject kept = data.annotation(inkKey(path, p, userId));
            if (kept == null) {
                return xml("400", "저장된 정보가 없습니다.", "");
            }
            StringBuilder item = new StringBuilder("<item>");
            for (String key : new String[]{"current_progress", "comment_file_save_flag", "current_progress_save_flag"}) {
                if (kept.has(key)) {
                    item.append('<').append(key).append('>').append(esc(str(kept, key))).append("</").append(key).append('>');
                }
            }
            return xml("200", "", item.append("</item>").toString());
        }
        if (path.endsWith("/exclusion/comment/getCommentFile.ink")) {
            JsonObject kept = data.annotation(inkKey(path, p, userId));
            return kept == null ? xml("400", "저장된 코멘트가 없습니다.", "")
                    : new StubData.Reply(200, "application/octet-stream", str(kept, "body").getBytes(StandardCharsets.UTF_8));
        }
        if (path.endsWith("/exclusion/comment/getLastBookmarkInfo.ink")) {
            JsonObject kept = data.annotation(inkKey("/exclusion/comment/getCurrentProgress.ink", p, userId));
            return kept == null ? xml("400", "저장된 정보가 없습니다.", "")
                    : xml("200", "", "<item><current_progress>" + esc(str(kept, "current_progress")) + "</current_progress></item>");
        }
        if (path.endsWith("/digital/ebook/main.ink") || path.endsWith("/ebook/main.ink")) {
            return storePage();
        }
        // download/result.ink, freeEvent/result.ink, freeEventDownloadChk.ink, push/*.ink: kept in the request log
        return xml("200", "", "");
    }

    /** A reply with extra headers (Content-ImageURL of the legacy download, Location of its redirect). */
    static class Headed extends StubData.Reply {
        final Map<String, String> headers;

        Headed(StubData.Reply body, Map<String, String> headers) {
            super(body.status, body.contentType, body.bytes);
            this.headers = headers;
        }
    }

    /**
     * The JDK server writes each header name in its own casing (Content-length, Content-imageurl),
     * while the legacy app compares them as written (Content-Length, Content-ImageURL in
     * EbookHttpRequest). Such a reply is answered from a plain socket that writes its head as named;
     * the .ink request (kept in the request log) is redirected there. Returns the reply's URL.
     */
    private synchronized String raw(String path, StubData.Reply reply) throws IOException {
        rawReplies.put(path, reply);
        if (rawPort == null) {
            ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
            Thread t = new Thread(() -> {
                while (!socket.isClosed()) {
                    try (Socket s = socket.accept()) {
                        answerRaw(s);
                    } catch (IOException e) {
                        // one answer lost; the port goes on
                    }
                }
            }, "api-stub-raw");
            t.setDaemon(true);
            t.start();
            rawPort = socket;
        }
        return "http://127.0.0.1:" + rawPort.getLocalPort() + path;
    }

    private void answerRaw(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        StringBuilder request = new StringBuilder();
        int c;
        while (request.indexOf("\r\n\r\n") < 0 && (c = in.read()) >= 0) {
            request.append((char) c);
        }
        String[] line = request.toString().split(" ");
        StubData.Reply reply = line.length > 1 ? rawReplies.get(line[1]) : null;
        byte[] body = reply == null ? new byte[0] : reply.bytes;
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(reply == null ? "404 Not Found" : "200 OK")
                .append("\r\nConnection: close\r\nContent-Type: ").append(reply == null ? "text/plain" : reply.contentType)
                .append("\r\nContent-Length: ").append(body.length).append("\r\n");
        if (reply instanceof Headed) {
            ((Headed) reply).headers.forEach((k, v) -> head.append(k).append(": ").append(v).append("\r\n"));
        }
        OutputStream out = s.getOutputStream();
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    private static String inkKey(String path, Map<String, String> p, String userId) {
        return "ink" + path.substring(path.lastIndexOf('/')) + "/" + userId + "/" + first(p, "barcode", "barCode", "ebook_id", "ebookId")
                + "/" + first(p, "sub_barcode", "subBarcode") + "/" + first(p, "comment_type", "commentType");
    }

    /** The store main page of the legacy store browser: one link a book, to its detail and download. */
    private StubData.Reply storePage() {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>전자책 스토어</title></head><body><h1>전자책 스토어</h1><ul>");
        for (JsonElement e : data.free()) {
            JsonObject b = e.getAsJsonObject();
            html.append("<li><a href=\"ebookContents.ink?barcode=").append(esc(str(b, "barcode"))).append("\">")
                    .append(esc(str(b, "title"))).append("</a> - ").append(esc(str(b, "author"))).append("</li>");
        }
        html.append("</ul></body></html>");
        return new StubData.Reply(200, "text/html; charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private String item(JsonObject b) throws Exception {
        return item(b, "", str(b, "expyDttm"));
    }

    private String item(JsonObject b, String startDate, String endDate) throws Exception {
        JsonObject file = b.getAsJsonArray("fileInfo").get(0).getAsJsonObject();
        long size = data.file(str(file, "file")).bytes.length;
        String[][] tags = {
                {"barcode", str(b, "barcode")}, {"sub_barcode", str(b, "subBarcode")}, {"title", str(b, "title")},
                {"author", str(b, "author")}, {"publisher", str(b, "publisher")}, {"cover_url", str(b, "coverUrl")},
                {"class_code", str(b, "categoryCd")}, {"class_name", str(b, "categoryName")}, {"cate_code", str(b, "categoryCd")},
                {"order_no", str(b, "orderNo")}, {"order_seq", str(b, "orderSeq")}, {"file_type", str(file, "fileType")},
                {"file_size", String.valueOf(size)}, {"epub_file_size", String.valueOf(size)}, {"content_type", str(b, "contentType")},
                {"start_date", startDate}, {"end_date", endDate}, {"reg_date", str(b, "buyDttm")}, {"page", str(b, "totalPage")},
                {"status", str(b, "status")}, {"free", str(b, "freeYn")},
        };
        StringBuilder out = new StringBuilder("<item>");
        for (String[] t : tags) {
            out.append('<').append(t[0]).append('>').append(esc(t[1])).append("</").append(t[0]).append('>');
        }
        return out.append("</item>").toString();
    }

    private static String list(String type, int count, CharSequence items) {
        return "<items type=\"" + type + "\"><count>" + count + "</count><totalCount>" + count + "</totalCount>" + items + "</items>";
    }

    private static StubData.Reply xml(String code, String message, String body) {
        return StubData.Reply.xml(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result><code>" + code + "</code><message>"
                + esc(message) + "</message>" + body + "</result>").replaceAll("><(?!/)", ">\n<").replaceAll("(</[^<>]+>)(?=</)", "$1\n"));
        // one element a line (an empty element stays <a></a>): XmlParser steps with next()/nextTag() over the line breaks
    }

    /** true when dotted version a is above b (missing parts count as 0). */
    static boolean newer(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int v = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (u != v) {
                return u > v;
            }
        }
        return false;
    }

    private static Map<String, String> params(ApiStubServer.Received r) {
        Map<String, String> p = new HashMap<>();
        for (String text : new String[]{r.query, r.body != null && !r.body.trim().startsWith("<") ? r.body : null}) {
            if (text == null) {
                continue;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return p;
    }

    private static String first(Map<String, String> p, String... names) {
        for (String n : names) {
            if (p.containsKey(n)) {
                return p.get(n);
            }
        }
        return "";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
