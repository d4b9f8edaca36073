package apistub;

/*
 * API STUB (not part of the app): the REST calls of endpoints.Endpoint (base DevSettings.apiServer),
 * answered from StubData in the envelope the callers parse:
 * {"resultCode":"0000","resultMsg":"...","resultData":...}. Parameters come as the query string
 * (GET, DELETE) or a JSON body (POST, PUT), as endpoints.ApiClient sends them. The caller is the
 * user of the Bearer token, else the user last logged in from the deviceId header.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static apistub.StubData.str;

class RestHandler {
    private static final String OK = "0000";
    private final StubData data;

    RestHandler(StubData data) {
        this.data = data;
    }

    StubData.Reply handle(ApiStubServer.Received r, String base) throws Exception {
        String path = r.path.replaceAll("^/+", "");
        String m = r.method;
        JsonObject p = params(r);
        JsonObject user = data.caller(r);
        switch (m + " " + path) {
            // ---- app / etc
            case "GET v1/etc/version/app":
                return ok(data.app().get("version"));
            case "GET v1/etc/notice/app":
                return ok(data.app().get("notice"));
            case "GET v1/etc/banner/hub":
                return ok(data.app().get("banners"));
            case "GET v1/etc/faq":
                return ok(data.app().get("faq"));
            case "GET v1/etc/domain":
                JsonObject domain = new JsonObject();
                domain.addProperty("apiServer", base);
                return ok(domain);
            case "GET v1/etc/intro":
                return intro(p);
            case "POST v1/etc/attend":
                JsonObject attend = new JsonObject();
                attend.addProperty("attendDate", StubData.now().substring(0, 8));
                return user == null ? noUser() : ok(attend);
            case "POST v1/etc/qna":
                return qna(p, user);
            case "POST v1/etc/hidden/drm":
            case "POST v1/viewer/bookOneLine":
            case "POST v1/viewer/completed/reading":
            case "POST v1/klover/review":
                return keep(path, p, user);
            case "POST v1/etc/hidden/log/file":
                return keep(path, new JsonObject(), user);
            case "GET v1/klover":
                return ok(new JsonArray());
            // ---- login
            case "POST v1/eink/login":
                return einkLogin(p, r);
            case "POST v1/api/get-token":
                return user == null ? fail("1001", "인증 정보가 없습니다.") : ok(new com.google.gson.JsonPrimitive(data.tokenPublicKey()));
            case "POST v1/memb/next/login":
                return nextLogin(p, r);
            case "GET v1/memb/inkMemNo":
                return user == null ? noUser() : ok(user.get("inkMemNo"));
            case "GET v1/memb/adult/crtt":
                return user == null ? noUser() : ok(userInfo(user));
            // ---- devices
            case "GET v1/memb/device/app":
                return user == null ? noUser() : ok(StubData.devices(user));
            case "DELETE v1/memb/device/app":
                return data.removeDevice(r.deviceId) ? ok(JsonNull.INSTANCE) : fail("1005", "등록되지 않은 기기입니다.");
            // ---- member settings, push
            case "GET v1/memb/setting/info":
                return user == null ? noUser() : ok(settings(user));
            case "POST v1/memb/setting/info":
                return setting(user, p, "antnSyncYn");
            case "POST v1/memb/setting/info/expiration":
                return setting(user, p, "expiration");
            case "GET v2/memb/push/info":
                return ok(data.push(pushKey(user, r)));
            case "POST v2/memb/push/info":
                return savePush(user, r, p);
            // ---- library
            case "GET v2/library/myroom":
                return myroom(user, p, base);
            case "PUT v1/library/myroom/hidden":
                return hide(user, p);
            case "GET v1/library/myroom/restore":
                return restoreList(user, p);
            case "PUT v1/library/myroom/restore":
                return restore(user, p);
            case "GET v1/library/myroom/fileinfo":
                return fileInfo(user, p, base);
            case "GET v1/library/search":
                return search(p);
            case "GET v2/library/free":
            case "GET v2/library/productEbookCheckList":
                return freeList(base);
            case "GET v1/library/event":
                return ok(data.events().get("event"));
            case "GET v1/library/eventBanner":
                return ok(data.events().get("eventBanner"));
            case "GET v1/library/download/check":
            case "GET v1/library/sam/download/check":
                return downloadCheck(user, p, base);
            case "POST v1/library/download/result":
                return downloadMark(p, "completed");
            case "POST v1/library/download/cancel":
                return downloadMark(p, "canceled");
            case "GET v1/library/sam":
                return user == null ? noUser() : fail("3001", "이용 중인 SAM 이용권이 없습니다.");
            case "POST v1/library/sam/deduction":
                return user == null ? noUser() : fail("3001", "이용 중인 SAM 이용권이 없습니다.");
            case "GET v1/library/bookshelf":
                return user == null ? noUser() : ok(shelves(user));
            case "GET v1/library/bookshelf/ebooks":
            case "GET v1/library/bookshelf/ebooks/all":
                return user == null ? noUser() : ok(shelvesAndBooks(user, str(p, "bookshelfSeq")));
            case "POST v1/library/bookshelf":
            case "PUT v1/library/bookshelf":
            case "POST v1/library/bookshelf/manager":
            case "POST v1/library/sync":
                return sync(user, p, base);
            case "POST v1/library/bookshelf/move":
                return move(user, p);
            // ---- viewer
            case "GET v1/viewer/annotation":
                return annotationGet(user, p);
            case "POST v1/viewer/annotation":
                return annotationPost(user, p);
            // ---- billing: the stub confirms no purchase unless its data lists the token
            case "POST v1/ecash/api/inapp-charging-process":
                return charge(p);
            case "GET v1/oauth/inapp-charging-cancel":
                return keep(path, p, user);
            default:
                if (path.startsWith("v1/viewer/perfact/")) {
                    return ok(new JsonArray());
                }
                return StubData.Reply.json(404, envelope("4040", "없는 주소입니다: " + m + " " + path, JsonNull.INSTANCE));
        }
    }

    // ---- login

    private StubData.Reply einkLogin(JsonObject p, ApiStubServer.Received r) throws Exception {
        JsonObject user = null;
        for (JsonElement u : data.users()) {
            if (AppLink.sentAs(str(p, "userId"), str(u.getAsJsonObject(), "userId"))) {
                user = u.getAsJsonObject();
            }
        }
        if (user == null || !AppLink.sentAs(str(p, "password"), str(user, "password"))) {
            return fail("1001", "아이디 또는 비밀번호가 일치하지 않습니다.");
        }
        if ("Y".equals(str(user, "dormantYn"))) {
            return fail("1003", "휴면 계정입니다. 인터넷서점에서 해제 후 이용해 주세요.");
        }
        data.bindDevice(r.deviceId, str(user, "userId"));
        JsonObject tokens = new JsonObject();
        tokens.addProperty("accessToken", data.issueToken(user));
        tokens.addProperty("refreshToken", data.issueToken(user));
        return ok(tokens);
    }

    /** 0000 with the user; 1004 with a ticket when the device is new and the user's deviceLimit is reached. */
    private StubData.Reply nextLogin(JsonObject p, ApiStubServer.Received r) {
        JsonObject user = null;
        for (JsonElement u : data.users()) {
            if (AppLink.sentAs(str(p, "inkMembNo"), str(u.getAsJsonObject(), "inkMemNo"))) {
                user = u.getAsJsonObject();
            }
        }
        if (user == null || !AppLink.sentAs(str(p, "userId"), str(user, "userId"))) {
            return fail("1000", "회원 정보를 확인할 수 없습니다.");
        }
        data.bindDevice(r.deviceId, str(user, "userId"));
        JsonObject info = userInfo(user);
        info.addProperty("ticket", "T" + data.nextSeq());
        if (!data.registerDevice(user, r.deviceId)) {
            return StubData.Reply.json(200, envelope("1004", "등록 가능한 기기 수를 초과했습니다.", info));
        }
        return ok(info);
    }

    private static JsonObject userInfo(JsonObject user) {
        JsonObject info = new JsonObject();
        for (String key : new String[]{"userId", "inkMemNo", "userEmail", "userPhone", "birthDay", "myroomYn", "crttYn", "expiration", "antnSyncYn"}) {
            if (user.has(key)) {
                info.add(key, user.get(key));
            }
        }
        return info;
    }

    // ---- settings, push

    private static JsonObject settings(JsonObject user) {
        JsonObject s = new JsonObject();
        s.addProperty("antnSyncYn", str(user, "antnSyncYn"));
        s.addProperty("expiration", str(user, "expiration"));
        return s;
    }

    private StubData.Reply setting(JsonObject user, JsonObject p, String key) {
        if (user == null) {
            return noUser();
        }
        synchronized (data) {
            user.addProperty(key, str(p, key));
        }
        return ok(settings(user));
    }

    private static String pushKey(JsonObject user, ApiStubServer.Received r) {
        return user != null ? "user:" + str(user, "userId") : "device:" + r.deviceId;
    }

    private StubData.Reply savePush(JsonObject user, ApiStubServer.Received r, JsonObject p) {
        JsonArray list = data.push(pushKey(user, r));
        synchronized (data) {
            for (JsonElement e : p.getAsJsonArray("pushInfo")) {
                JsonObject item = e.getAsJsonObject();
                for (JsonElement have : list) {
                    if (str(have.getAsJsonObject(), "pushType").equals(str(item, "pushType"))) {
                        have.getAsJsonObject().addProperty("crttYn", str(item, "useYn"));
                    }
                }
            }
        }
        return ok(list);
    }

    // ---- library

    private StubData.Reply myroom(JsonObject user, JsonObject p, String base) {
        if (user == null) {
            return noUser();
        }
        String since = str(p, "serverChgeDttm");
        JsonArray out = new JsonArray();
        for (JsonObject book : data.books(user, false)) {
            if (since.length() <= 1 || str(book, "serverChgeDttm").compareTo(since) > 0) {
                out.add(data.forApp(book, base));
            }
        }
        return ok(out);
    }

    private StubData.Reply hide(JsonObject user, JsonObject p) {
        if (user == null) {
            return noUser();
        }
        int n = markHidden(user, p.getAsJsonArray("deleteBarcodeList"), "Y");
        return n > 0 ? ok(JsonNull.INSTANCE) : fail("2003", "숨길 도서가 없습니다.");
    }

    private int markHidden(JsonObject user, JsonArray list, String hiddenYn) {
        int n = 0;
        if (list == null) {
            return 0;
        }
        synchronized (data) {
            for (JsonElement e : list) {
                JsonObject item = e.getAsJsonObject();
                JsonObject book = data.find(data.library(), str(user, "userId"), str(item, "barcode"), str(item, "subBarcode"));
                if (book != null) {
                    book.addProperty("hiddenYn", hiddenYn);
                    book.addProperty("delDttm", "Y".equals(hiddenYn) ? StubData.now() : "");
                    book.addProperty("serverChgeDttm", StubData.now());
                    n++;
                }
            }
        }
        return n;
    }

    /** Hidden books of the user whose title holds reqKeyword, page itemPosition (from 1) of 20, newest first (orderSort 1: by title). */
    private StubData.Reply restoreList(JsonObject user, JsonObject p) {
        if (user == null) {
            return noUser();
        }
        String keyword = str(p, "reqKeyword");
        List<JsonObject> hidden = data.books(user, true);
        hidden.removeIf(b -> keyword.length() > 0 && !str(b, "title").contains(keyword));
        if ("1".equals(str(p, "orderSort"))) {
            hidden.sort((a, b) -> str(a, "title").compareTo(str(b, "title")));
        } else {
            hidden.sort((a, b) -> str(b, "delDttm").compareTo(str(a, "delDttm")));
        }
        int from = str(p, "itemPosition").matches("[1-9]\\d*") ? (Integer.parseInt(str(p, "itemPosition")) - 1) * 20 : 0;
        JsonArray page = new JsonArray();
        for (int i = from; i < hidden.size() && i < from + 20; i++) {
            JsonObject b = hidden.get(i);
            JsonObject item = new JsonObject();
            for (String key : new String[]{"barcode", "subBarcode", "title", "author", "expyDttm", "delDttm", "orderNo", "orderSeq", "serviceType"}) {
                item.addProperty(key, str(b, key));
            }
            page.add(item);
        }
        JsonObject result = new JsonObject();
        result.addProperty("totalCount", hidden.size());
        result.add("restoreResVO", page);
        return ok(result);
    }

    private StubData.Reply restore(JsonObject user, JsonObject p) {
        if (user == null) {
            return noUser();
        }
        int n = markHidden(user, p.getAsJsonArray("restorePutList"), "N");
        return n > 0 ? ok(JsonNull.INSTANCE) : fail("2004", "복원할 도서가 없습니다.");
    }

    private StubData.Reply fileInfo(JsonObject user, JsonObject p, String base) {
        JsonObject book = findForCaller(user, p);
        if (book == null) {
            return fail("2001", "구매 정보가 없는 도서입니다.");
        }
        JsonObject app = data.forApp(book, base);
        JsonObject file = app.getAsJsonArray("fileInfo").get(0).getAsJsonObject();
        file.addProperty("pageDirection", str(book, "pageDirection"));
        file.addProperty("pageScroll", str(book, "pageScroll"));
        return ok(file);
    }

    /** Title or author words over the whole catalogue (library and free books), once a barcode. */
    private StubData.Reply search(JsonObject p) {
        String word = str(p, "searchWord").trim();
        JsonArray out = new JsonArray();
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (JsonArray list : new JsonArray[]{data.library(), data.free()}) {
            for (JsonElement e : list) {
                JsonObject b = e.getAsJsonObject();
                if (word.length() > 0 && (str(b, "title").contains(word) || str(b, "author").contains(word)) && seen.add(str(b, "barcode"))) {
                    JsonObject item = new JsonObject();
                    for (String key : new String[]{"barcode", "subBarcode", "repBarcode", "title", "author", "coverUrl", "contentType", "freeYn"}) {
                        item.addProperty(key, str(b, key));
                    }
                    item.addProperty("category", str(b, "categoryName"));
                    item.addProperty("ebookType", str(b, "serviceType"));
                    out.add(item);
                }
            }
        }
        return out.size() > 0 ? ok(out) : fail("0001", "검색 결과가 없습니다.");
    }

    private StubData.Reply freeList(String base) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.free()) {
            out.add(data.forApp(e.getAsJsonObject(), base));
        }
        return out.size() > 0 ? ok(out) : fail("0001", "진행 중인 무료 도서가 없습니다.");
    }

    private JsonObject findForCaller(JsonObject user, JsonObject p) {
        JsonObject book = user == null ? null : data.find(data.library(), str(user, "userId"), str(p, "barcode"), str(p, "subBarcode"));
        return book != null ? book : data.find(data.free(), null, str(p, "barcode"), str(p, "subBarcode"));
    }

    /**
     * The caller's own (or a free) book: a new crttId, its expiry and its file url. A rental whose
     * expyDttm has passed is refused.
     */
    private StubData.Reply downloadCheck(JsonObject user, JsonObject p, String base) {
        JsonObject book = findForCaller(user, p);
        if (book == null) {
            return fail("2001", "구매 정보가 없는 도서입니다.");
        }
        String expiry = str(book, "expyDttm");
        if (expiry.matches("\\d{12,14}") && (expiry + "00").substring(0, 14).compareTo(StubData.now()) < 0) {
            return fail("2002", "대여 기간이 만료된 도서입니다.");
        }
        JsonObject app = data.forApp(book, base);
        JsonObject file = app.getAsJsonArray("fileInfo").get(0).getAsJsonObject();
        for (JsonElement f : app.getAsJsonArray("fileInfo")) {
            if (str(f.getAsJsonObject(), "fileType").equals(str(p, "fileType"))) {
                file = f.getAsJsonObject();
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("crttId", data.newDownload(user, book));
        result.addProperty("expireDate", expiry);
        result.addProperty("newContents", str(book, "rentDttm"));
        result.addProperty("dwldUrl", str(file, "dwldUrl"));
        return ok(result);
    }

    /** The crttId may come under any key (the app's own key name is blank in its source). */
    private StubData.Reply downloadMark(JsonObject p, String status) {
        for (String key : p.keySet()) {
            JsonObject d = data.download(str(p, key));
            if (d != null) {
                synchronized (data) {
                    d.addProperty("status", status);
                    if (p.has("cancelCode")) {
                        d.addProperty("cancelCode", str(p, "cancelCode"));
                    }
                }
                return ok(JsonNull.INSTANCE);
            }
        }
        return fail("2005", "다운로드 정보가 없습니다.");
    }

    // ---- shelves and sync

    private static JsonArray shelvesOf(JsonObject user) {
        if (!user.has("bookshelves")) {
            user.add("bookshelves", new JsonArray());
        }
        return user.getAsJsonArray("bookshelves");
    }

    private JsonArray shelves(JsonObject user) {
        synchronized (data) {
            return shelvesOf(user).deepCopy();
        }
    }

    private JsonObject shelvesAndBooks(JsonObject user, String onlyShelf) {
        JsonObject out = new JsonObject();
        out.add("bookshelfList", shelves(user));
        JsonArray ebooks = new JsonArray();
        for (JsonObject b : data.books(user, false)) {
            if (onlyShelf.length() == 0 || str(b, "bookshelfSeq").equals(onlyShelf)) {
                JsonObject e = new JsonObject();
                e.addProperty("bookshelfSeq", str(b, "bookshelfSeq").length() > 0 ? Long.parseLong(str(b, "bookshelfSeq")) : 0L);
                e.addProperty("repBarcode", str(b, "repBarcode"));
                e.addProperty("deviceChgeDttm", str(b, "deviceChgeDttm"));
                e.addProperty("serverChgeDttm", str(b, "serverChgeDttm"));
                e.addProperty("dltYn", "N");
                ebooks.add(e);
            }
        }
        out.add("ebookList", ebooks);
        return out;
    }

    /**
     * Applies the device's changes: deleteBarcodeList hides books; bookshelfList creates (C),
     * renames/reorders (U) or deletes (D) shelves, refusing more than bookshelfLimit shelves (5005)
     * and a name already used (5006); ebookList/ebooks move books between shelves. Answers the
     * books changed since serverChgeDttm with the shelves and the shelf contents.
     */
    private StubData.Reply sync(JsonObject user, JsonObject p, String base) {
        if (user == null) {
            return noUser();
        }
        String now = StubData.now();
        synchronized (data) {
            markHidden(user, p.getAsJsonArray("deleteBarcodeList"), "Y");
            JsonArray shelves = shelvesOf(user);
            JsonArray changes = p.has("bookshelfList") ? p.getAsJsonArray("bookshelfList") : new JsonArray();
            if (p.has("bookshelfName")) {
                changes = new JsonArray();
                changes.add(p);
            }
            int limit = user.has("bookshelfLimit") ? user.get("bookshelfLimit").getAsInt() : 30;
            for (JsonElement e : changes) {
                JsonObject c = e.getAsJsonObject();
                String action = str(c, "actionType");
                JsonObject shelf = null;
                for (JsonElement s : shelves) {
                    if (str(s.getAsJsonObject(), "bookshelfSeq").equals(str(c, "bookshelfSeq")) && !"C".equals(action)) {
                        shelf = s.getAsJsonObject();
                    }
                }
                for (JsonElement s : shelves) {
                    JsonObject other = s.getAsJsonObject();
                    if (other != shelf && !"Y".equals(str(other, "dltYn")) && !"D".equals(action)
                            && str(other, "bookshelfName").equals(str(c, "bookshelfName"))) {
                        return fail("5006", "같은 이름의 책장이 있습니다.");
                    }
                }
                if ("C".equals(action) || shelf == null) {
                    int live = 0;
                    for (JsonElement s : shelves) {
                        live += "Y".equals(str(s.getAsJsonObject(), "dltYn")) ? 0 : 1;
                    }
                    if (live >= limit) {
                        return fail("5005", "책장은 " + limit + "개까지 만들 수 있습니다.");
                    }
                    shelf = new JsonObject();
                    shelf.addProperty("bookshelfSeq", String.valueOf(data.nextSeq()));
                    shelves.add(shelf);
                }
                shelf.addProperty("bookshelfName", str(c, "bookshelfName"));
                shelf.addProperty("arngNo", str(c, "arngNo"));
                shelf.addProperty("dltYn", "D".equals(action) ? "Y" : "N");
                shelf.addProperty("deviceChgeDttm", str(c, "deviceChgeDttm"));
                shelf.addProperty("serverChgeDttm", now);
                if (c.has("deviceSeq")) {
                    shelf.addProperty("deviceSeq", str(c, "deviceSeq"));
                }
            }
            moveBooks(user, p.has("ebookList") ? p.getAsJsonArray("ebookList") : p.getAsJsonArray("ebooks"), now);
        }
        JsonObject result = shelvesAndBooks(user, "");
        JsonArray rooms = new JsonArray();
        String since = str(p, "serverChgeDttm");
        for (JsonObject book : data.books(user, false)) {
            if (since.length() <= 1 || str(book, "serverChgeDttm").compareTo(since) > 0) {
                rooms.add(data.forApp(book, base));
            }
        }
        result.add("myroomList", rooms);
        return ok(result);
    }

    private void moveBooks(JsonObject user, JsonArray list, String now) {
        if (list == null) {
            return;
        }
        for (JsonElement e : list) {
            JsonObject c = e.getAsJsonObject();
            for (JsonObject book : data.books(user, false)) {
                if (str(book, "repBarcode").equals(str(c, "repBarcode")) || str(book, "barcode").equals(str(c, "repBarcode"))) {
                    book.addProperty("bookshelfSeq", "D".equals(str(c, "actionType")) ? "" : str(c, "bookshelfSeq"));
                    book.addProperty("deviceChgeDttm", str(c, "deviceChgeDttm"));
                    book.addProperty("serverChgeDttm", now);
                }
            }
        }
    }

    private StubData.Reply move(JsonObject user, JsonObject p) {
        if (user == null) {
            return noUser();
        }
        synchronized (data) {
            moveBooks(user, p.getAsJsonArray("ebooks"), StubData.now());
        }
        return ok(shelvesAndBooks(user, "").get("ebookList"));
    }

    // ---- annotations

    private static String annotationKey(JsonObject user, JsonObject p, String commentType) {
        return str(user, "userId") + "/" + str(p, "barcode") + "/" + str(p, "subBarcode") + "/" + str(p, "fileType") + "/" + commentType;
    }

    private StubData.Reply annotationGet(JsonObject user, JsonObject p) {
        if (user == null) {
            return noUser();
        }
        JsonArray comments = new JsonArray();
        JsonObject last = null;
        // "A" (all) asks for the read position, bookmarks and highlights together
        String types = "A".equals(str(p, "commentType")) ? "P,B,M" : str(p, "commentType");
        for (String type : types.split(",")) {
            JsonObject a = data.annotation(annotationKey(user, p, type.trim()));
            if (a != null) {
                comments.addAll(a.getAsJsonArray("commentList"));
                last = a;
            }
        }
        if (last == null) {
            return fail("0001", "저장된 주석이 없습니다.");
        }
        JsonObject result = new JsonObject();
        result.addProperty("antnSyncYn", str(user, "antnSyncYn"));
        result.addProperty("rsgtDttm", str(last, "rsgtDttm"));
        result.addProperty("deviceTypeName", str(last, "deviceTypeName"));
        result.addProperty("deviceModel", str(last, "deviceModel"));
        result.add("commentList", comments);
        return ok(result);
    }

    private StubData.Reply annotationPost(JsonObject user, JsonObject p) {
        if (user == null) {
            return noUser();
        }
        JsonElement list = p.get("commentList");
        if (list != null && list.isJsonPrimitive()) {
            list = JsonParser.parseString(list.getAsString());
        }
        if (list == null || !list.isJsonArray()) {
            return fail("0002", "저장할 주석이 없습니다.");
        }
        java.util.Map<String, JsonArray> byType = new java.util.LinkedHashMap<>();
        for (JsonElement e : list.getAsJsonArray()) {
            byType.computeIfAbsent(str(e.getAsJsonObject(), "commentType"), k -> new JsonArray()).add(e);
        }
        for (java.util.Map.Entry<String, JsonArray> t : byType.entrySet()) {
            JsonObject a = new JsonObject();
            a.addProperty("rsgtDttm", StubData.now());
            a.addProperty("deviceTypeName", "Android");
            a.addProperty("deviceModel", "Android");
            a.add("commentList", t.getValue());
            data.putAnnotation(annotationKey(user, p, t.getKey()), a);
        }
        return ok(JsonNull.INSTANCE);
    }

    // ---- kept calls

    private StubData.Reply qna(JsonObject p, JsonObject user) {
        if (str(p, "title").trim().length() == 0 || str(p, "content").trim().length() == 0) {
            return fail("9002", "제목과 내용을 입력해 주세요.");
        }
        p.addProperty("userId", str(user, "userId"));
        p.addProperty("rgstDttm", StubData.now());
        data.addInquiry(p);
        return ok(JsonNull.INSTANCE);
    }

    private StubData.Reply keep(String path, JsonObject p, JsonObject user) {
        p.addProperty("path", path);
        p.addProperty("userId", str(user, "userId"));
        data.addInquiry(p);
        return ok(JsonNull.INSTANCE);
    }

    private StubData.Reply charge(JsonObject p) {
        JsonArray accepted = data.app().getAsJsonArray("acceptedPurchaseTokens");
        for (JsonElement token : accepted) {
            if (p.toString().contains(token.getAsString())) {
                return ok(JsonNull.INSTANCE);
            }
        }
        return fail("8001", "결제 정보를 확인할 수 없습니다.");
    }

    private StubData.Reply intro(JsonObject p) {
        JsonArray list = data.app().getAsJsonArray("intro");
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), "year").equals(str(p, "year")) && str(e.getAsJsonObject(), "month").equals(str(p, "month"))) {
                return ok(e);
            }
        }
        return fail("0001", "등록된 인트로 이미지가 없습니다.");
    }

    // ---- envelope

    private static JsonObject params(ApiStubServer.Received r) {
        JsonObject p = new JsonObject();
        if (r.query != null) {
            for (String pair : r.query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq >= 0) {
                    p.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        if (r.body != null && r.body.trim().startsWith("{")) {
            JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
            for (String key : body.keySet()) {
                p.add(key, body.get(key));
            }
        }
        return p;
    }

    static String envelope(String code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", code);
        o.addProperty("resultMsg", msg);
        o.add("resultData", data == null ? JsonNull.INSTANCE : data);
        return o.toString();
    }

    private static StubData.Reply ok(JsonElement data) {
        return StubData.Reply.json(200, envelope(OK, "성공", data));
    }

    private static StubData.Reply fail(String code, String msg) {
        return StubData.Reply.json(200, envelope(code, msg, JsonNull.INSTANCE));
    }

    private static StubData.Reply noUser() {
        return fail("1012", "로그인 후 이용해 주세요.");
    }
}
