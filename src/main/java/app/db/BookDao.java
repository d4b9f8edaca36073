package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.model.AppSettings;
import com.fenvovik.ebook.common.b2c.model.BookInBookshelfInfo;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.BookshelfNewInfo;
import com.fenvovik.ebook.common.b2c.model.CategoryVO;
import com.fenvovik.ebook.common.b2c.model.EventBannerInfo;
import com.fenvovik.ebook.common.b2c.model.MessageInfo;
import com.fenvovik.ebook.common.b2c.model.NoticeInfo;
import com.fenvovik.ebook.common.b2c.model.SettingInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import logging.AppLog;

/**
 * The app's book database (sbooks.db). Each model class has one table named after the class whose
 * columns are the model's own fields (BookInfo: bookID is the row id), so a row reads back into the
 * same object. Every value goes in as a bound argument.
 */
public class BookDao {
    private static final String TAG = "BookDao";
    private static final String DB_NAME = "sbooks.db";
    private static final int DB_VERSION = 1;
    static final Class<?>[] TABLES = {BookInfo.class, SettingInfo.class, BookshelfNewInfo.class,
            CategoryVO.class, MessageInfo.class, NoticeInfo.class, EventBannerInfo.class, AppSettings.class};

    private static BookDao instance;
    private final SQLiteOpenHelper helper;

    private BookDao() {
        helper = new SQLiteOpenHelper(EBookCaseApplication.getInstance(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<?> type : TABLES) {
                    db.execSQL(createSql(type));
                }
                db.execSQL("CREATE TABLE sns_count(user_id TEXT, barcode TEXT, sub_barcode TEXT, service_type INTEGER, file_type TEXT, auto_yn TEXT, count INTEGER)");
                db.execSQL("CREATE TABLE read_time(book_id INTEGER PRIMARY KEY, read_time INTEGER, complete_time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized BookDao getInstance() {
        if (instance == null) {
            instance = new BookDao();
        }
        return instance;
    }

    // region table mapping

    static List<Field> columns(Class<?> type) {
        List<Field> list = new ArrayList<>();
        for (Field f : type.getDeclaredFields()) {
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod)) {
                continue;
            }
            Class<?> t = f.getType();
            if (t == String.class || t == Date.class || t.isPrimitive()) {
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    static String createSql(Class<?> type) {
        StringBuilder sb = new StringBuilder("CREATE TABLE ").append(type.getSimpleName()).append('(');
        String sep = "";
        for (Field f : columns(type)) {
            Class<?> t = f.getType();
            sb.append(sep).append(f.getName()).append(' ')
                    .append(t == String.class ? "TEXT" : (t == double.class || t == float.class) ? "REAL" : "INTEGER");
            if (type == BookInfo.class && f.getName().equals("bookID")) {
                sb.append(" PRIMARY KEY");
            }
            sep = ",";
        }
        return sb.append(')').toString();
    }

    static ContentValues toValues(Object item) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(item.getClass())) {
                Object v = f.get(item);
                if (v == null) {
                    values.putNull(f.getName());
                } else if (v instanceof Date) {
                    values.put(f.getName(), ((Date) v).getTime());
                } else if (v instanceof Boolean) {
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                } else if (v instanceof Double || v instanceof Float) {
                    values.put(f.getName(), ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    values.put(f.getName(), ((Number) v).longValue());
                } else {
                    values.put(f.getName(), v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            AppLog.errorWithTrace(TAG, e);
        }
        return values;
    }

    static <T> T fromCursor(Cursor c, Class<T> type) throws Exception {
        T item = type.getDeclaredConstructor().newInstance();
        for (Field f : columns(type)) {
            int i = c.getColumnIndex(f.getName());
            if (i < 0 || c.isNull(i)) {
                continue;
            }
            Class<?> t = f.getType();
            if (t == String.class) f.set(item, c.getString(i));
            else if (t == Date.class) f.set(item, new Date(c.getLong(i)));
            else if (t == long.class) f.setLong(item, c.getLong(i));
            else if (t == int.class) f.setInt(item, c.getInt(i));
            else if (t == double.class) f.setDouble(item, c.getDouble(i));
            else if (t == float.class) f.setFloat(item, c.getFloat(i));
            else if (t == boolean.class) f.setBoolean(item, c.getInt(i) != 0);
        }
        return item;
    }

    /** Rows of type's table matching where (null for all), in orderBy order. */
    public <T> ArrayList<T> query(Class<T> type, String where, String orderBy, Object... args) {
        ArrayList<T> list = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().query(type.getSimpleName(), null, where, strings(args), null, null, orderBy)) {
            while (c.moveToNext()) {
                list.add(fromCursor(c, type));
            }
        } catch (Exception e) {
            AppLog.errorWithTrace(TAG, e);
        }
        return list;
    }

    /** First matching row, or null. */
    public <T> T queryOne(Class<T> type, String where, Object... args) {
        ArrayList<T> list = query(type, where, null, args);
        return list.isEmpty() ? null : list.get(0);
    }

    public long insert(Object item) {
        return helper.getWritableDatabase().insert(item.getClass().getSimpleName(), null, toValues(item));
    }

    public int update(Class<?> type, ContentValues values, String where, Object... args) {
        return helper.getWritableDatabase().update(type.getSimpleName(), values, where, strings(args));
    }

    public int delete(Class<?> type, String where, Object... args) {
        return helper.getWritableDatabase().delete(type.getSimpleName(), where, strings(args));
    }

    public long count(Class<?> type, String where, Object... args) {
        try (Cursor c = helper.getReadableDatabase().query(type.getSimpleName(), new String[]{"COUNT(*)"}, where, strings(args), null, null, null)) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    static String[] strings(Object[] args) {
        if (args == null || args.length == 0) {
            return null;
        }
        String[] s = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            s[i] = args[i] == null ? "" : String.valueOf(args[i]);
        }
        return s;
    }

    static ContentValues values(Object... keyValues) {
        ContentValues v = new ContentValues();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            Object o = keyValues[i + 1];
            if (o == null) v.putNull((String) keyValues[i]);
            else if (o instanceof Integer || o instanceof Long) v.put((String) keyValues[i], ((Number) o).longValue());
            else if (o instanceof Double) v.put((String) keyValues[i], (Double) o);
            else v.put((String) keyValues[i], o.toString());
        }
        return v;
    }

    private static final String BOOK_KEY = "barCode=? AND subBarcode=?";

    // endregion

    // region settings

    public SettingInfo getSettingInfo() {
        return queryOne(SettingInfo.class, null);
    }

    public void insertUserSetting(SettingInfo setting) {
        helper.getWritableDatabase().delete("SettingInfo", null, null);
        insert(setting);
    }

    public void updateUserSetting(SettingInfo setting) {
        insertUserSetting(setting);
        SettingInfo.getInstance().setInfo(setting); // the shared settings, saved whole by the settings tab's switches, keep this row
    }

    public AppSettings selectUserSetting() {
        return queryOne(AppSettings.class, null);
    }

    public void insertUserSetting(AppSettings settings) {
        helper.getWritableDatabase().delete("AppSettings", null, null);
        insert(settings);
    }

    // endregion

    // region books

    private long lastBookOid; // an oid handed out before its row is stored (BookInfo.generateRootPath) is not given twice

    public synchronized long nextBookOid() {
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT IFNULL(MAX(bookID), 0) + 1 FROM BookInfo", null)) {
            lastBookOid = Math.max(lastBookOid + 1, c.moveToFirst() ? c.getLong(0) : 1);
            return lastBookOid;
        }
    }

    public long insertBookInfo(BookInfo book) {
        if (book.bookID <= 0) {
            book.bookID = nextBookOid();
        }
        return helper.getWritableDatabase().insertWithOnConflict("BookInfo", null, toValues(book), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void saveBook(BookInfo book) {
        update(BookInfo.class, toValues(book), "bookID=?", book.bookID);
    }

    public BookInfo selectBookInfoById(long bookId) {
        return queryOne(BookInfo.class, "bookID=?", bookId);
    }

    public BookInfo selectBookInfoByOid(long bookId, String userId) {
        return queryOne(BookInfo.class, "bookID=? AND userId=?", bookId, userId);
    }

    public HashMap<String, String> getBookIdentity(int bookId) {
        BookInfo book = selectBookInfoById(bookId);
        HashMap<String, String> map = new HashMap<>();
        if (book != null) {
            map.put("barcode", book.barCode);
            map.put("subBarcode", book.subBarcode);
            map.put("fileType", book.fileType);
            map.put("userId", book.userId);
        }
        return map;
    }

    public BookInfo getBookInfo(String barcode, String subBarcode, String fileType) {
        return queryOne(BookInfo.class, BOOK_KEY + " AND fileType=?", barcode, subBarcode, fileType);
    }

    public BookInfo selectBookInfo(String barcode, String subBarcode, String fileType) {
        return getBookInfo(barcode, subBarcode, fileType);
    }

    public BookInfo selectBookInfo(String barcode, String subBarcode, long serviceType, String orderNo) {
        return queryOne(BookInfo.class, BOOK_KEY + " AND service_type=? AND orderNo=?", barcode, subBarcode, serviceType, orderNo);
    }

    public BookInfo selectBookInfoByBarcode(String barcode, String subBarcode) {
        return queryOne(BookInfo.class, BOOK_KEY, barcode, subBarcode);
    }

    public BookInfo selectBookInfoByBarcode(String barcode, String subBarcode, String showTypeOrFileType) {
        return queryOne(BookInfo.class, BOOK_KEY + " AND (showType=? OR fileType=?)", barcode, subBarcode, showTypeOrFileType, showTypeOrFileType);
    }

    public BookInfo selectUserBookInfo(String barcode, String subBarcode, String fileType, String userId) {
        return queryOne(BookInfo.class, BOOK_KEY + " AND fileType=? AND userId=?", barcode, subBarcode, fileType, userId);
    }

    public BookInfo selectViewerBookInfo(String barcode, String subBarcode, String fileType, String showType, String userId) {
        return queryOne(BookInfo.class, BOOK_KEY + " AND fileType=? AND showType=? AND userId=?", barcode, subBarcode, fileType, showType, userId);
    }

    public ArrayList<BookInfo> selectBookInfoList() {
        return query(BookInfo.class, null, "bookID");
    }

    public BookInfo selectBookInfoNextBook(String barcode, String userId, String fileType, String repBarcode, String volume) {
        ArrayList<BookInfo> next = query(BookInfo.class, "rep_barcode=? AND userId=? AND fileType=? AND barCode<>? AND bookSeq>?", "bookSeq",
                repBarcode, userId, fileType, barcode, volume);
        return next.isEmpty() ? null : next.get(0);
    }

    public ArrayList<BookInfo> loadSeriesBooksByRepBarcode(String repBarcode, String userId) {
        return keepSeries(query(BookInfo.class, "rep_barcode=? AND userId=?", "bookSeq", repBarcode, userId));
    }

    public ArrayList<BookInfo> loadSeriesBooksByRepBarcode(String repBarcode, String repTitle, String userId) {
        return keepSeries(query(BookInfo.class, "rep_barcode=? AND repTitle=? AND userId=?", "bookSeq", repBarcode, repTitle, userId));
    }

    public void updateBookInfoStatus(String barcode, String subBarcode, long serviceType, String orderNo, String status) {
        update(BookInfo.class, values("status", status), BOOK_KEY + " AND service_type=? AND orderNo=?", barcode, subBarcode, serviceType, orderNo);
    }

    public void updateBookDownload(String barcode, String subBarcode, String fileType, long bookId, int progress, int status,
                                   String downUrl, String downSize, String crttId, String errorCode) {
        update(BookInfo.class, values("progress", progress, "fileDownStatus", status, "fileDownUrl", downUrl, "fileDownSize", downSize,
                "crttId", crttId, "fileDownErrorCode", errorCode), "bookID=?", bookId);
    }

    public void updateDownloadProgress(String barcode, String subBarcode, String fileType, int progress, int status,
                                       String downUrl, String downSize, String crttId) {
        update(BookInfo.class, values("progress", progress, "fileDownStatus", status, "fileDownUrl", downUrl, "fileDownSize", downSize,
                "crttId", crttId), BOOK_KEY + " AND fileType=?", barcode, subBarcode, fileType);
    }

    public void updateBookInfoCover(String barcode, String subBarcode, String coverUrl) {
        update(BookInfo.class, values("coverUrl", coverUrl), BOOK_KEY, barcode, subBarcode);
    }

    public void updateBookRootPath(String oldPath, String newPath) {
        helper.getWritableDatabase().execSQL("UPDATE BookInfo SET rootPath = REPLACE(rootPath, ?, ?)", new Object[]{oldPath, newPath});
    }

    public void updateRootPath(String rootPath, long bookId) {
        update(BookInfo.class, values("rootPath", rootPath), "bookID=?", bookId);
    }

    public void updateComicPath(String rootPath, long bookId) {
        updateRootPath(rootPath, bookId);
    }

    public void updateBookLockPw(long bookId, String barcode, String subBarcode, long serviceType, String orderNo, String lockPw) {
        update(BookInfo.class, values("lockpw", lockPw), "bookID=?", bookId);
    }

    public void updateBookPassword(long bookId, String barcode, String subBarcode, long serviceType, String orderNo, String lockPw) {
        updateBookLockPw(bookId, barcode, subBarcode, serviceType, orderNo, lockPw);
    }

    public void updateAudioBookInfoLockPw(String repBarcode, long serviceType, String orderNo, String lockPw) {
        update(BookInfo.class, values("lockpw", lockPw), "rep_barcode=? AND service_type=? AND orderNo=?", repBarcode, serviceType, orderNo);
    }

    public void updateNewBook(long bookId, String newBook) {
        update(BookInfo.class, values("newBook", newBook), "bookID=?", bookId);
    }

    public void updateBookInfoNewBook(long bookId) {
        updateNewBook(bookId, "");
    }

    public void markBookClosed(long bookId) {
        update(BookInfo.class, values("accessDate", System.currentTimeMillis()), "bookID=?", bookId);
    }

    public void updateReadingProgress(long bookId, double percent, long bookmarkCount, String lockPw, Date readCompleteDate) {
        update(BookInfo.class, values("readPercent", percent, "bookmarkCount", bookmarkCount, "lockpw", lockPw,
                "readCompleteTime", readCompleteDate == null ? null : readCompleteDate.getTime(), "accessDate", System.currentTimeMillis()), "bookID=?", bookId);
    }

    public void resetReadingProgress(String repBarcode, String barcode, long bookId) {
        update(BookInfo.class, values("readPercent", 0.0, "readPostion", 0.0), "bookID=?", bookId);
    }

    public void updateBookReadPosition(ArrayList<BookInfo> books) {
        for (BookInfo b : books) {
            update(BookInfo.class, values("readPostion", b.readPostion, "readPercent", b.readPercent), "bookID=?", b.bookID);
        }
    }

    public void updateServerReadPosition(ArrayList<BookInfo> books) {
        updateServerReadPosition(books, true);
    }

    public void updateServerReadPosition(ArrayList<BookInfo> books, boolean keepLocal) {
        for (BookInfo b : books) {
            update(BookInfo.class, values("serverReadPosition", b.serverReadPosition), BOOK_KEY, b.barCode, b.subBarcode);
        }
    }

    public void updateRecentReadBook(BookInfo book) {
        update(BookInfo.class, values("recentDate", String.valueOf(System.currentTimeMillis()), "accessDate", System.currentTimeMillis()), "bookID=?", book.bookID);
    }

    public void updateExpireDate(BookInfo book) {
        update(BookInfo.class, values("expireDate", book.expireDate), BOOK_KEY, book.barCode, book.subBarcode);
    }

    public void updateRentDate(String barcode, String subBarcode, String rentDate, String stp) {
        update(BookInfo.class, values("rent_date", rentDate, "stp", stp), BOOK_KEY, barcode, subBarcode);
    }

    public void updateAudioBookRentDate(String repBarcode, String rentDate, String sd) {
        update(BookInfo.class, values("rent_date", rentDate, "sd", sd), "rep_barcode=?", repBarcode);
    }

    public void updateAudioBookInfoDate(BookInfo book) {
        update(BookInfo.class, values("rent_date", book.rent_date, "expireDate", book.expireDate), "rep_barcode=?", book.rep_barcode);
    }

    public void updateShowTypeWithBarcode(BookInfo book) {
        update(BookInfo.class, values("showType", book.showType), BOOK_KEY, book.barCode, book.subBarcode);
    }

    public void updateContentsShowType(String showType, String userId, String barcode, String subBarcode) {
        update(BookInfo.class, values("showType", showType), BOOK_KEY + " AND userId=?", barcode, subBarcode, userId);
    }

    public void updateBooksDownloadStatus() {
        update(BookInfo.class, values("fileDownStatus", 0), "fileDownStatus<>0 AND progress<100");
    }

    // endregion

    // region free books

    /** The free-event list: the featured books (category "5") fill the first row (count), then the tab's books (null = all). */
    public ArrayList<BookInfo> selectFreeBookList(String category, int count) {
        ArrayList<BookInfo> books = query(BookInfo.class, FREE_LIST + " AND freeCategoryCd='5'", "bookID LIMIT " + count);
        books.addAll(category == null ? query(BookInfo.class, FREE_LIST + " AND freeCategoryCd NOT IN ('','5')", "bookID")
                : query(BookInfo.class, FREE_LIST + " AND freeCategoryCd=?", "bookID", category));
        return books;
    }

    public void insertMissingFreeBooks(ArrayList<BookInfo> books) {
        for (BookInfo b : books) {
            if (selectFreeBookInfo(b.barCode, b.subBarcode, b.fileType) == null) {
                insertBookInfo(b);
            }
        }
    }

    public void deleteFreeBookInfo(String barcode, String subBarcode) {
        delete(BookInfo.class, BOOK_KEY + " AND freeCategoryCd<>''", barcode, subBarcode);
    }

    public void deleteAllFreeBooks() {
        delete(BookInfo.class, "freeCategoryCd<>'' AND fileDownStatus=0");
    }

    // endregion

    // region shelves, categories, notices

    public ArrayList<BookshelfNewInfo> loadBookshelves() {
        return query(BookshelfNewInfo.class, null, "arngNo");
    }

    public ArrayList<CategoryVO> selectCategories() {
        return query(CategoryVO.class, null, null);
    }

    public ArrayList<MessageInfo> selectMessages() {
        return query(MessageInfo.class, null, "rgstDate DESC");
    }

    public void updateMessage(MessageInfo message) {
        delete(MessageInfo.class, "noticeId=?", message.getNoticeId());
        insert(message);
    }

    public ArrayList<NoticeInfo> selectNotices() {
        return query(NoticeInfo.class, null, "rgstDate DESC");
    }

    public void updateNotice(NoticeInfo notice) {
        delete(NoticeInfo.class, "regSeq=?", notice.getRegSeq());
        insert(notice);
    }

    public EventBannerInfo selectEventBanner() {
        return queryOne(EventBannerInfo.class, null);
    }

    // endregion

    // region library: shelf lists, series and search. The shelf screens read the results from
    // the shared holders (CacheHolder.entries, SharedList.items, BookInfoList.bookList,
    // NewBookshelfList.newItems), so each method fills its holder before it returns.

    private static final String SERIES_SD = "sd IN ('S','D','G','A')";

    /** Filter keys of the shelf menu; any other key lists the user's own files. */
    static String filterWhere(String filterBy) {
        switch (filterBy == null ? "all_book" : filterBy) {
            case "all_book": return null;
            case "filter_sam": return "samYn='Y'";
            case "filter_sam_unlimited": return "samUnlimitedYn='Y'";
            case "filter_rent": return "stp='010'";
            case "own_book": return "IFNULL(stp,'')<>'010' AND IFNULL(samYn,'')<>'Y' AND IFNULL(isFreeBookYn,'')<>'Y' AND IFNULL(category,'')<>'mybook'";
            case "audio_book": return "audioYn='Y'";
            case "download_book": return "fileDownStatus=7";
            case "free_book": return "isFreeBookYn='Y'";
            default: return "category='mybook'";
        }
    }

    /** Sort keys of the shelf and series menus; access_date (and any unknown key) lists the latest read first. */
    static String sortOrder(String sortBy) {
        switch (sortBy == null ? "" : sortBy) {
            case "title": return "title COLLATE NOCASE, bookSeq";
            case "title_inverse": return "title COLLATE NOCASE DESC, bookSeq DESC";
            case "author": return "author COLLATE NOCASE, title COLLATE NOCASE";
            case "remain_date": return "IFNULL(expireDate,'')='', expireDate, title COLLATE NOCASE";
            case "buy_date": return "rent_date DESC, bookSeq";
            case "first_episode":
            case "set": return "bookSeq, title COLLATE NOCASE";
            case "end_episode": return "bookSeq DESC, title COLLATE NOCASE DESC";
            default: return "accessDate DESC, importDate DESC";
        }
    }

    /**
     * Books of one shelf for the current user (and books without a user, such as imported files).
     * The default shelf (oid 1) holds every book; the category only narrows that shelf.
     * Books in status '2' (taken off the list, hidden) are not listed.
     */
    ArrayList<BookInfo> shelfBooks(CategoryVO category, String sortBy, String filterBy, BookshelfNewInfo shelf) {
        StringBuilder where = new StringBuilder("(userId=? OR IFNULL(userId,'')='') AND IFNULL(status,'')<>'2'");
        ArrayList<Object> args = new ArrayList<>();
        args.add(com.fenvovik.ebook.common.b2c.util.AppPreferences.getDecryptedDieffect());
        if (shelf != null && shelf.oid != 1) {
            where.append(" AND bookshelfOid=?");
            args.add(shelf.oid);
        } else if (category != null) {
            if (CategoryVO.AUDIO_BOOK.equals(category.mainCategory)) {
                where.append(" AND audioYn='Y'");
            } else if (CategoryVO.E_BOOK.equals(category.mainCategory)) {
                where.append(" AND IFNULL(audioYn,'')<>'Y'");
            }
            if (category.category != null && category.category.length() > 0) {
                where.append(" AND category=?");
                args.add(category.category);
            }
        }
        String filter = filterWhere(filterBy);
        if (filter != null) {
            where.append(" AND ").append(filter);
        }
        return groupSeries(query(BookInfo.class, where.toString(), sortOrder(sortBy), args.toArray()));
    }

    /**
     * Volumes of a series (sd S, D, G or A with a rep barcode) collapse into their first row in
     * sort order, which carries the number of volumes in seriesCnt.
     */
    static ArrayList<BookInfo> groupSeries(ArrayList<BookInfo> books) {
        ArrayList<BookInfo> out = new ArrayList<>();
        HashMap<String, BookInfo> heads = new HashMap<>();
        for (BookInfo book : books) {
            boolean series = book.rep_barcode != null && book.rep_barcode.length() > 0
                    && ("S".equals(book.sd) || "D".equals(book.sd) || "G".equals(book.sd) || "A".equals(book.sd));
            if (!series) {
                out.add(book);
                continue;
            }
            BookInfo head = heads.get(book.rep_barcode);
            if (head == null) {
                book.seriesCnt = 1;
                heads.put(book.rep_barcode, book);
                out.add(book);
            } else {
                head.seriesCnt++;
            }
        }
        return out;
    }

    static void fill(java.util.Vector target, List<?> items, int offset) {
        target.clear();
        for (int i = Math.max(offset, 0); i < items.size(); i++) {
            target.add(items.get(i));
        }
    }

    public void loadSortedBooks(CategoryVO category, String sortBy, String filterBy, BookshelfNewInfo shelf) {
        fill(com.fenvovik.ebook.common.b2c.model.CacheHolder.entries, shelfBooks(category, sortBy, filterBy, shelf), 0);
    }

    /** The page that starts at offset (the rows the caller already shows); the rest of the shelf comes in one page. */
    public void bookSortByPaging(CategoryVO category, String sortBy, String filterBy, BookshelfNewInfo shelf, int offset) {
        fill(com.fenvovik.ebook.common.b2c.model.CacheHolder.entries, shelfBooks(category, sortBy, filterBy, shelf), offset);
    }


    public void selectBookInfoAllByUserId(String userId) {
        fill(com.fenvovik.ebook.common.b2c.model.CacheHolder.entries, query(BookInfo.class, "userId=?", "bookID", userId), 0);
    }

    /** Every volume of the series of the user, by volume number. */
    public void getSeriesBookOrderByRepBarcode(String repBarcode, String userId) {
        com.fenvovik.ebook.common.b2c.model.SharedList.items = new java.util.Vector(
                query(BookInfo.class, "rep_barcode=? AND (userId=? OR IFNULL(userId,'')='')", "bookSeq", repBarcode, userId));
    }

    public void getBookListByRepBarcode(String repBarcode, String title, String userId) {
        getSeriesBookOrderByRepBarcode(repBarcode, userId);
    }

    /** The volumes of a series for the series list, in the series sort order and the shelf filter. */
    public void getSeriesBookAllDown(String sortBy, String filterBy, String repBarcode) {
        String filter = filterWhere(filterBy);
        com.fenvovik.ebook.common.b2c.model.SharedList.items = new java.util.Vector(query(BookInfo.class,
                "rep_barcode=? AND (userId=? OR IFNULL(userId,'')='')" + (filter == null ? "" : " AND " + filter), sortOrder(sortBy),
                repBarcode, com.fenvovik.ebook.common.b2c.util.AppPreferences.getDecryptedDieffect()));
    }

    /** Reloads the series after a change and gives the number of volumes left. */
    public long searchSeriesBooks(String sortBy, String repBarcode) {
        getSeriesBookAllDown(sortBy, "all_book", repBarcode);
        return com.fenvovik.ebook.common.b2c.model.SharedList.items.size();
    }

    /** Books of the user whose title or author holds the keyword, series grouped, in sort order. */
    public void searchAndSortBooks(String keyword, String sortBy) {
        String like = "%" + keyword + "%";
        fill(com.fenvovik.ebook.common.b2c.model.CacheHolder.entries, groupSeries(query(BookInfo.class,
                "(userId=? OR IFNULL(userId,'')='') AND IFNULL(status,'')<>'2' AND (title LIKE ? OR repTitle LIKE ? OR author LIKE ?)", sortOrder(sortBy),
                com.fenvovik.ebook.common.b2c.util.AppPreferences.getDecryptedDieffect(), like, like, like)), 0);
    }

    public BookInfo findBookByOid(long bookId) {
        return selectBookInfoById(bookId);
    }

    public long getBookCount() {
        return count(BookInfo.class, "userId=? OR IFNULL(userId,'')=''", com.fenvovik.ebook.common.b2c.util.AppPreferences.getDecryptedDieffect());
    }

    public void deleteBookInfo(long bookId) {
        delete(BookInfo.class, "bookID=?", bookId);
    }

    public void deleteBookInfo(String barcode, String subBarcode, String fileType) {
        delete(BookInfo.class, BOOK_KEY + " AND fileType=?", barcode, subBarcode, fileType);
    }

    /** Moves the book to the shelf with the given oid. */
    public void updateBookShelfOid(BookInfo book, long bookshelfOid) {
        book.bookshelfOid = bookshelfOid;
        update(BookInfo.class, values("bookshelfOid", bookshelfOid), "bookID=?", book.bookID);
    }

    public void findBooksByPage(CategoryVO category, String sortBy, String filterBy, BookshelfNewInfo shelf, int offset) {
        fill(com.fenvovik.ebook.common.b2c.model.BookInfoList.bookList, shelfBooks(category, sortBy, filterBy, shelf), offset);
    }

    /** The user's shelves, default shelf first; the default shelf (oid 1) is made when missing. */
    public void loadBookshelfNewList() {
        ensureDefaultBookshelf();
        fill(com.fenvovik.ebook.common.b2c.model.NewBookshelfList.newItems, query(BookshelfNewInfo.class, "IFNULL(dltYn,'')<>'Y'", "oid<>1, CAST(arngNo AS INTEGER), oid"), 0);
    }

    /** Like loadBookshelfNewList, including the shelves marked deleted (for the sync merge). */
    public void loadAllBookshelfNewList() {
        ensureDefaultBookshelf();
        fill(com.fenvovik.ebook.common.b2c.model.NewBookshelfList.newItems, query(BookshelfNewInfo.class, null, "oid<>1, CAST(arngNo AS INTEGER), oid"), 0);
    }

    void ensureDefaultBookshelf() {
        if (count(BookshelfNewInfo.class, "oid=1") == 0) {
            insert(new BookshelfNewInfo(1, "", "1", "기본책장", "0", "N", "", ""));
        }
    }

    public ArrayList<BookshelfNewInfo> selectBookshelfNewInfoByOid(long oid) {
        if (oid == 1) {
            ensureDefaultBookshelf();
        }
        return query(BookshelfNewInfo.class, "oid=?", null, oid);
    }

    /** A new shelf gets the next oid, and its seq and order number from it when it has none. */
    public synchronized void insertBookshelfNew(BookshelfNewInfo shelf) {
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT IFNULL(MAX(oid), 1) + 1 FROM BookshelfNewInfo", null)) {
            shelf.oid = c.moveToFirst() ? c.getInt(0) : 2;
        }
        if (shelf.bookshelfSeq == null || shelf.bookshelfSeq.length() == 0) {
            shelf.bookshelfSeq = String.valueOf(shelf.oid);
        }
        if (shelf.arngNo == null || shelf.arngNo.length() == 0) {
            shelf.arngNo = String.valueOf(shelf.oid);
        }
        insert(shelf);
    }

    public void updateBookshelfNewInfo(BookshelfNewInfo shelf) {
        update(BookshelfNewInfo.class, toValues(shelf), "oid=?", shelf.oid);
    }

    /** Removes the shelf; its books go back to the default shelf. */
    public void deleteBookshelfNewInfo(long bookshelfSeq) {
        BookshelfNewInfo shelf = queryOne(BookshelfNewInfo.class, "bookshelfSeq=?", bookshelfSeq);
        if (shelf != null && shelf.oid != 1) {
            update(BookInfo.class, values("bookshelfOid", 1), "bookshelfOid=?", shelf.oid);
            delete(BookshelfNewInfo.class, "oid=?", shelf.oid);
        }
    }

    /** Marks the book, and every volume of its series, as read now (the access_date sort order). */
    public void updateAccessDateByRepBarcode(String repBarcode, String barcode, long bookId) {
        long now = System.currentTimeMillis();
        update(BookInfo.class, values("accessDate", now), "bookID=?", bookId);
        if (repBarcode != null && repBarcode.length() > 0) {
            update(BookInfo.class, values("accessDate", now), "rep_barcode=?", repBarcode);
        }
    }

    public void deleteBookInfoByBarcode(String barcode, String subBarcode) {
        delete(BookInfo.class, BOOK_KEY, barcode, subBarcode);
    }

    /** The user's own imported files (category mybook). */
    public ArrayList<BookInfo> selectMyBookList() {
        return query(BookInfo.class, "category='mybook'", "bookID");
    }

    public long countBookshelfTitle(String name) {
        return count(BookshelfNewInfo.class, "bookshelfName=? AND IFNULL(dltYn,'')<>'Y'", name);
    }

    // endregion

    // region main screen: downloads and free books as MainActivity calls them. Free-event rows are
    // isFreeBookYn 'Y', a saved (downloaded) free book is a copy with isFreeBookYn 'N'; values are bound args.
    private static final String FREE_LIST = "isFreeBookYn='Y'";
    private static final String NOT_FREE_LIST = "IFNULL(isFreeBookYn,'')<>'Y'";

    public ArrayList<BookInfo> selectSavedFreeBooks(String barcode, String subBarcode, String orderNo) {
        return query(BookInfo.class, BOOK_KEY + " AND orderNo=? AND isFreeBookYn='N'", "bookID", barcode, subBarcode, orderNo);
    }

    public ArrayList<BookInfo> selectFreeBookInfoList(BookInfo book) {
        return query(BookInfo.class, BOOK_KEY + " AND " + FREE_LIST, "bookID", book.barCode, book.subBarcode);
    }

    public BookInfo selectFreeBookInfo(String barcode, String subBarcode, String fileType) {
        return queryOne(BookInfo.class, BOOK_KEY + " AND fileType=? AND " + FREE_LIST, barcode, subBarcode, fileType);
    }

    public ArrayList<BookInfo> selectFreeBooks(BookInfo book) {
        return selectFreeBookInfoList(book);
    }

    /** Stores the book as a new row of the user's books (new bookID). */
    public long insertMyBook(BookInfo book) {
        book.bookID = 0;
        return insertBookInfo(book);
    }

    public BookInfo selectMyBookInfo(String barcode, String subBarcode, String fileType, String userId) {
        return queryOne(BookInfo.class, BOOK_KEY + " AND fileType=? AND userId=? AND " + NOT_FREE_LIST, barcode, subBarcode, fileType, userId);
    }

    public BookInfo selectBookInfo(String barcode, String subBarcode, String fileType, String userId) {
        return selectUserBookInfo(barcode, subBarcode, fileType, userId);
    }

    public ArrayList<BookInfo> selectBooksByOrder(String barcode, String subBarcode, String orderNo, String userId) {
        return query(BookInfo.class, BOOK_KEY + " AND orderNo=? AND userId=? AND " + NOT_FREE_LIST, "bookID", barcode, subBarcode, orderNo, userId);
    }

    public void updateShowType(BookInfo book) {
        update(BookInfo.class, values("showType", book.showType, "progress", book.progress, "fileDownStatus", book.fileDownStatus), "bookID=?", book.bookID);
    }

    /** Status 7 with progress 101 is the finished-download marker. */
    public void updateDownloadComplete(String repBarcode, String barcode, long bookId) {
        update(BookInfo.class, values("fileDownStatus", 7, "progress", 101), "bookID=?", bookId);
    }

    public void updateFreeBookDownloaded(String barcode, String subBarcode, String fileType, String status) {
        update(BookInfo.class, values("status", status), BOOK_KEY + " AND fileType=? AND " + FREE_LIST, barcode, subBarcode, fileType);
    }

    public void updateFreeBookShowType(BookInfo book) {
        update(BookInfo.class, values("showType", book.showType), BOOK_KEY + " AND IFNULL(freeCategoryCd,'')<>''", book.barCode, book.subBarcode);
    }

    public void updateFreeBookState(BookInfo book, long status) {
        update(BookInfo.class, values("status", String.valueOf(status)), BOOK_KEY + " AND " + FREE_LIST, book.barCode, book.subBarcode);
    }

    public void updateFreeDownloadStatus(String barcode, String subBarcode, String fileType, int progress, int status,
                                         String downUrl, String downSize, String crttId) {
        update(BookInfo.class, values("progress", progress, "fileDownStatus", status, "fileDownUrl", downUrl, "fileDownSize", downSize,
                "crttId", crttId), BOOK_KEY + " AND fileType=? AND IFNULL(freeCategoryCd,'')<>''", barcode, subBarcode, fileType);
    }

    public void updateFreeDownloadComplete(String barcode, String subBarcode, String fileType, int progress, int status,
                                           String downUrl, String downSize, String crttId, String errorCode) {
        update(BookInfo.class, values("progress", progress, "fileDownStatus", status, "fileDownUrl", downUrl, "fileDownSize", downSize,
                "crttId", crttId, "fileDownErrorCode", errorCode), BOOK_KEY + " AND fileType=? AND IFNULL(freeCategoryCd,'')<>''", barcode, subBarcode, fileType);
    }

    public void updateDownloadStatus(String barcode, String subBarcode, String fileType, long bookId, int progress, int status,
                                     String downUrl, String downSize, String crttId, String errorCode) {
        updateBookDownload(barcode, subBarcode, fileType, bookId, progress, status, downUrl, downSize, crttId, errorCode);
    }

    public void updateDownloadStatusList(List<BookInfo> books, int status, String errorCode) {
        for (BookInfo b : books) {
            update(BookInfo.class, values("fileDownStatus", status, "fileDownErrorCode", errorCode), "bookID=?", b.bookID);
        }
    }

    public void deleteSeries(String repBarcode, String orderNo) {
        delete(BookInfo.class, "rep_barcode=? AND orderNo=?", repBarcode, orderNo);
    }

    public void deleteMyBook(String barcode, String fileType) {
        delete(BookInfo.class, "barCode=? AND fileType=? AND category='mybook'", barcode, fileType);
    }

    /** Rows of the order for the book detail (CacheHolder.entries); gives their number. */
    public int selectBookInfosByOrderNo(String barcode, String subBarcode, String orderNo, String orderSeq, String userId) {
        fill(com.fenvovik.ebook.common.b2c.model.CacheHolder.entries, query(BookInfo.class,
                BOOK_KEY + " AND orderNo=? AND orderSeq=? AND userId=?", "bookID", barcode, subBarcode, orderNo, orderSeq, userId), 0);
        return com.fenvovik.ebook.common.b2c.model.CacheHolder.entries.size();
    }

    /** Latest server change time of the books (of one shelf when bookshelfOid is given), "" when none. */
    public String getBookLastServerChgeDttm(String bookshelfOid) {
        String sql = "SELECT IFNULL(MAX(serverChgeDttm), '') FROM BookInfo" + (bookshelfOid == null ? "" : " WHERE bookshelfOid=?");
        try (Cursor c = helper.getReadableDatabase().rawQuery(sql, bookshelfOid == null ? null : new String[]{bookshelfOid})) {
            return c.moveToFirst() ? c.getString(0) : "";
        }
    }

    public void updateBookshelfSeq(long bookshelfOid, String barcode, String subBarcode, String orderNo) {
        update(BookInfo.class, values("bookshelfOid", bookshelfOid), BOOK_KEY + " AND orderNo=?", barcode, subBarcode, orderNo);
    }

    /** Updates the stored row of the book (same barcode, sub barcode and file type) in place; its bookID stays. */
    public void updateBookInfo(BookInfo book) {
        ContentValues v = toValues(book);
        v.remove("bookID");
        update(BookInfo.class, v, BOOK_KEY + " AND fileType=?", book.barCode, book.subBarcode, book.fileType);
    }

    /** New end of a SAM rental (the expiry check reads expireDate). */
    public void updateBookDate(String barcode, String subBarcode, String endDate, String samUnlimitedYn, String stp,
                               com.fenvovik.ebook.common.b2c.model.SamInfo samInfo) {
        update(BookInfo.class, values("expireDate", endDate, "samUnlimitedYn", samUnlimitedYn, "stp", stp), BOOK_KEY, barcode, subBarcode);
    }

    public void updateExpireDate(String barcode, String subBarcode, String fileType, String expireDate) {
        if (fileType == null) update(BookInfo.class, values("expireDate", expireDate), BOOK_KEY, barcode, subBarcode);
        else update(BookInfo.class, values("expireDate", expireDate), BOOK_KEY + " AND fileType=?", barcode, subBarcode, fileType);
    }

    // endregion

    // region shelf sync: the book-in-shelf links and change times ViewBookshelfMain/ActivitySearch sync with
    // the server. A link's bookshelfSeq names a shelf (BookshelfNewInfo.bookshelfSeq); books keep that shelf's oid.

    long shelfOidOf(long bookshelfSeq) {
        BookshelfNewInfo shelf = queryOne(BookshelfNewInfo.class, "bookshelfSeq=?", bookshelfSeq);
        return shelf != null ? shelf.oid : bookshelfSeq;
    }

    String maxText(String table, String column) {
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT IFNULL(MAX(" + column + "), '') FROM " + table, null)) {
            return c.moveToFirst() ? c.getString(0) : "";
        }
    }

    /** Books whose category is still a one-letter local code (the server has not classified them yet). */
    public long countCategoryLengthOne() {
        return count(BookInfo.class, "LENGTH(category)=1");
    }

    public long getBookCountByBookshelf(String bookshelfSeq, String userId) {
        return count(BookInfo.class, "bookshelfOid IN (SELECT oid FROM BookshelfNewInfo WHERE bookshelfSeq=?) AND userId=?", bookshelfSeq, userId);
    }

    /** Writes the server's shelf link onto the book (by its bookID). */
    public void updateBookshelfOid(BookInBookshelfInfo link, BookInfo book, String deleteYn, String actionType, String userId) {
        book.bookshelfOid = shelfOidOf(link.getBookshelfSeq());
        update(BookInfo.class, linkValues(link, book.bookshelfOid, deleteYn), "bookID=? AND userId=?", book.bookID, userId);
    }

    /** Every volume of the series (rep_barcode) goes to the shelf with the given oid. */
    public void updateBookshelfOid(long bookshelfOid, String repBarcode) {
        update(BookInfo.class, values("bookshelfOid", bookshelfOid), "rep_barcode=?", repBarcode);
    }

    /** A move made offline: the new shelf and the device change time, sent at the next sync. */
    public void updateBookshelfOidOffline(BookInfo book) {
        update(BookInfo.class, values("bookshelfOid", book.bookshelfOid, "bookshelfDeviceChgeDttm", book.deviceChgeDttm), "bookID=?", book.bookID);
    }

    ContentValues linkValues(BookInBookshelfInfo link, long bookshelfOid, String deleteYn) {
        return values("bookshelfOid", bookshelfOid, "bookshelfDltYn", deleteYn, "bookshelfDeviceChgeDttm", link.getDeviceChgeDttm(),
                "bookshelfServerChgeDttm", link.getServerChgeDttm());
    }

    /** The server's shelf links, one transaction; a link names the series (rep_barcode) or a single book (barCode). */
    public void insertBookInfoTransaction(List<BookInBookshelfInfo> links, String deleteYn, String actionType, String userId) {
        updateBookshelfInfo(links, deleteYn, null, userId);
    }

    /** Like insertBookInfoTransaction; removes[i] (when given) is the bookshelfRemove mark kept for links[i]. */
    public void updateBookshelfInfo(List<BookInBookshelfInfo> links, String deleteYn, List<String> removes, String userId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < links.size(); i++) {
                BookInBookshelfInfo link = links.get(i);
                ContentValues v = linkValues(link, shelfOidOf(link.getBookshelfSeq()), deleteYn);
                if (removes != null && i < removes.size()) {
                    v.put("bookshelfRemove", removes.get(i));
                }
                update(BookInfo.class, v, "(rep_barcode=? OR barCode=?) AND userId=?", link.getRepBarcode(), link.getRepBarcode(), userId);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** New books from the server, one transaction. */
    public void insertBookInfoTransaction(List<BookInfo> books) {
        for (BookInfo book : books) {
            if (book.bookID <= 0) {
                book.bookID = nextBookOid();
            }
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (BookInfo book : books) {
                insertBookInfo(book);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Books on a shelf that no longer exists (or none) go back to the default shelf. */
    public void updateMigrationBookshelfOid() {
        update(BookInfo.class, values("bookshelfOid", 1), "bookshelfOid NOT IN (SELECT oid FROM BookshelfNewInfo)");
    }

    /** After the sync: shelves marked deleted are removed; their books go back to the default shelf. */
    public void deleteBookshelfNewDeleteList() {
        update(BookInfo.class, values("bookshelfOid", 1), "bookshelfOid IN (SELECT oid FROM BookshelfNewInfo WHERE dltYn='Y' AND oid<>1)");
        delete(BookshelfNewInfo.class, "dltYn='Y' AND oid<>1");
    }

    /** The server's shelves, one transaction. */
    public synchronized void insertBookshelfNewTransaction(List<BookshelfNewInfo> shelves) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (BookshelfNewInfo shelf : shelves) {
                insertBookshelfNew(shelf);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The server's copy of a shelf the device has (same bookshelfSeq); the local oid stays. */
    public void updateBookshelfNewInfo2(BookshelfNewInfo shelf) {
        ContentValues v = toValues(shelf);
        v.remove("oid");
        update(BookshelfNewInfo.class, v, "bookshelfSeq=?", shelf.bookshelfSeq);
    }

    /** Books in status '2' (hidden on the device), read from CacheHolder.entries for the delete sync. */
    public void selectBookInfoByDeletedStatus() {
        fill(com.fenvovik.ebook.common.b2c.model.CacheHolder.entries, query(BookInfo.class, "status='2'", "bookID"), 0);
    }

    public ArrayList<BookInfo> findBookInfo(String barcode, String subBarcode, String userId) {
        return query(BookInfo.class, BOOK_KEY + " AND userId=?", "bookID", barcode, subBarcode, userId);
    }

    /** The series title (repTitle) of the user's volumes, where none is stored yet. */
    public void saveGroupTitle(String repBarcode, String title, String userId) {
        update(BookInfo.class, values("repTitle", title), "rep_barcode=? AND userId=? AND IFNULL(repTitle,'')=''", repBarcode, userId);
    }

    /** Status of every volume of the series (rep_barcode), and of the book itself. */
    public void updateBookInfoStatusByRepBarcode(String repBarcode, String barcode, String subBarcode, String status) {
        update(BookInfo.class, values("status", status), "(rep_barcode=? AND IFNULL(rep_barcode,'')<>'') OR (" + BOOK_KEY + ")", repBarcode, barcode, subBarcode);
    }

    /** The books of the shelf not yet downloaded (fileDownStatus other than 7), in the shelf's sort and filter, into CacheHolder.entries. */
    public void loadDownBooksByBookshelf(String bookshelfSeq, CategoryVO category, String sortBy, String filterBy) {
        ArrayList<BookInfo> books = new ArrayList<>();
        for (BookInfo book : shelfBooks(category, sortBy, filterBy, queryOne(BookshelfNewInfo.class, "bookshelfSeq=?", bookshelfSeq))) {
            if (book.fileDownStatus != 7) {
                books.add(book);
            }
        }
        fill(com.fenvovik.ebook.common.b2c.model.CacheHolder.entries, books, 0);
    }

    /** The server's row over the user's stored one (same barcode, sub barcode and order; fileType may change); bookID stays. */
    public void updateBookInfo2(BookInfo book) {
        ContentValues v = toValues(book);
        v.remove("bookID");
        update(BookInfo.class, v, BOOK_KEY + " AND orderNo=? AND userId=?", book.barCode, book.subBarcode, book.orderNo, book.userId);
    }

    /** The downloaded (fileDownStatus 7) saved copies of free books (isFreeBookYn 'N', as in the main screen region). */
    public ArrayList<BookInfo> selectDownloadedFreeBookList() {
        return query(BookInfo.class, "isFreeBookYn='N' AND fileDownStatus=7", "bookID");
    }

    /** Time of the last sync with the server (0: never synced). */
    public long getLastSyncTime() {
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT IFNULL(MAX(CAST(serverChgeDttm AS INTEGER)), 0) FROM BookInfo", null)) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    /** Latest server change of the book-in-shelf links. */
    public String getServerChangeDttm(String bookshelfOid) {
        return maxText("BookInfo", "bookshelfServerChgeDttm");
    }

    public String getBookshelfServerChangeDttm() {
        return maxText("BookshelfNewInfo", "serverChgeDttm");
    }

    public String getBookshelfLastServerChgeDttm() {
        return getBookshelfServerChangeDttm();
    }

    public String getEbookServerChangeDttm(String bookshelfOid) {
        return getServerChangeDttm(bookshelfOid);
    }

    public String getLastServerChgeDttm(String bookshelfOid) {
        return getBookLastServerChgeDttm(bookshelfOid);
    }

    // endregion

    /** The viewer read time (seconds) kept for the book in read_time; 0 when none is kept. */
    public long getReadCompleteTime(int bookId) {
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT read_time FROM read_time WHERE book_id=?",
                new String[]{String.valueOf(bookId)})) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    /** Keeps the book's viewer read time (seconds) in read_time. */
    public void updateViewerReadTime(int bookId, int readTime) {
        ContentValues v = new ContentValues();
        v.put("read_time", readTime);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.update("read_time", v, "book_id=?", new String[]{String.valueOf(bookId)}) == 0) {
            v.put("book_id", bookId);
            db.insert("read_time", null, v);
        }
    }

    /** The series screens (audio player and list, free shelf, sync) read the loaded series from SeriesBookInfoList. */
    @SuppressWarnings("unchecked")
    private static ArrayList<BookInfo> keepSeries(ArrayList<BookInfo> books) {
        com.fenvovik.ebook.common.b2c.model.SeriesBookInfoList.seriesBookList.clear();
        com.fenvovik.ebook.common.b2c.model.SeriesBookInfoList.seriesBookList.addAll(books);
        return books;
    }

    private static final String SNS_KEY = "user_id=? AND barcode=? AND sub_barcode=? AND service_type=? AND file_type=? AND auto_yn=?";

    private int countSnsRows(String userId, String barcode, String subBarcode, int serviceType, String fileType, String autoYn) {
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM sns_count WHERE " + SNS_KEY,
                new String[]{userId, barcode, subBarcode, String.valueOf(serviceType), fileType, autoYn})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    private void insertSnsRow(String userId, String barcode, String subBarcode, int serviceType, String fileType, String autoYn, int count) {
        ContentValues v = new ContentValues();
        v.put("user_id", userId);
        v.put("barcode", barcode);
        v.put("sub_barcode", subBarcode);
        v.put("service_type", serviceType);
        v.put("file_type", fileType);
        v.put("auto_yn", autoYn);
        v.put("count", count);
        helper.getWritableDatabase().insert("sns_count", null, v);
    }

    /** Number of SNS upload counter rows (auto_yn 'N') kept for the user's book. */
    public int countSnsCount(String userId, String barcode, String subBarcode, int serviceType, String fileType) {
        return countSnsRows(userId, barcode, subBarcode, serviceType, fileType, "N");
    }

    /** Number of automatic SNS upload counter rows (auto_yn 'Y') kept for the user's book. */
    public int checkAutoSnsCountExist(String userId, String barcode, String subBarcode, int serviceType, String fileType) {
        return countSnsRows(userId, barcode, subBarcode, serviceType, fileType, "Y");
    }

    public void insertSnsUploadCount(String userId, String barcode, String subBarcode, int serviceType, int count, String fileType) {
        insertSnsRow(userId, barcode, subBarcode, serviceType, fileType, "N", count);
    }

    public void insertAutoSnsUploadCount(String userId, String barcode, String subBarcode, int serviceType, String fileType) {
        insertSnsRow(userId, barcode, subBarcode, serviceType, fileType, "Y", 0);
    }

    /** Deletes every book row (TemporaryActivity: after the content folders without a row are removed). */
    public void deleteAllBooks() {
        delete(BookInfo.class, null);
    }

    /**
     * A book folder ContentMigrator moved into content/barcode_subBarcode/ holds the downloaded file: the row of
     * that type (old type folder epub/pdf/zip/eduPdf, as the migrator maps them) is marked finished.
     */
    public void updateBookInfoDownload(String barcode, String subBarcode, String typeDir) {
        String fileType = typeDir.equals("epub") ? "5" : typeDir.equals("pdf") ? "1" : typeDir.equals("zip") ? "8" : typeDir.equals("eduPdf") ? "7" : "9";
        update(BookInfo.class, values("fileDownStatus", 7, "progress", 101), BOOK_KEY + " AND fileType=?", barcode, subBarcode, fileType);
    }

    /** After the migration: imported books (category mybook) whose folder went with the old user folders are removed. */
    public void migrateMyBookInfo() {
        for (BookInfo book : selectMyBookList()) {
            if (book.rootPath == null || !new java.io.File(book.rootPath).exists()) {
                deleteBookInfo(book.bookID);
            }
        }
    }

    private void overwriteLocalRow(BookInfo serverBook, String where, Object... args) {
        ContentValues v = toValues(serverBook);
        v.remove("bookID");
        update(BookInfo.class, v, where, args);
    }

    /**
     * The server record over the user's local row(s) that still carry a one-letter local category (sync migration);
     * anyFileType also matches the row kept under the other file type (epub 5/9, pdf 1/7).
     */
    public void updateBookInfoCategory(BookInfo serverBook, boolean anyFileType) {
        if (anyFileType) {
            overwriteLocalRow(serverBook, BOOK_KEY + " AND userId=? AND LENGTH(category)<=1", serverBook.barCode, serverBook.subBarcode, serverBook.userId);
        } else {
            overwriteLocalRow(serverBook, BOOK_KEY + " AND fileType=? AND userId=? AND LENGTH(category)<=1", serverBook.barCode, serverBook.subBarcode, serverBook.fileType, serverBook.userId);
        }
    }

    /** The newer server record of a free book over the user's local row that has no server change time yet. */
    public void updateFreeBookInfo(BookInfo serverBook) {
        overwriteLocalRow(serverBook, BOOK_KEY + " AND fileType=? AND userId=? AND IFNULL(serverChgeDttm,'') IN ('','0')",
                serverBook.barCode, serverBook.subBarcode, serverBook.fileType, serverBook.userId);
    }

    /** The server record over the user's non-free local row of the same order that has no server change time yet. */
    public void updateBookInfoNotFree(BookInfo serverBook) {
        overwriteLocalRow(serverBook, BOOK_KEY + " AND orderNo=? AND orderSeq=? AND userId=? AND IFNULL(freeYn,'')<>'Y' AND IFNULL(serverChgeDttm,'') IN ('','0')",
                serverBook.barCode, serverBook.subBarcode, serverBook.orderNo, serverBook.orderSeq, serverBook.userId);
    }

    /** After the sync: books placed on a shelf of another user go back to the default shelf. */
    public void updateBookshelfOidForUser() {
        update(BookInfo.class, values("bookshelfOid", 1), "bookshelfOid<>1 AND EXISTS (SELECT 1 FROM BookshelfNewInfo s WHERE s.oid=BookInfo.bookshelfOid"
                + " AND IFNULL(s.user_id,'')<>'' AND s.user_id<>BookInfo.userId)");
    }

    /** Books marked removed from their shelf (bookshelfRemove '10'), sent to the server as action "D". */
    public ArrayList<BookInfo> selectRemoveDefaultBooks() {
        return query(BookInfo.class, "bookshelfRemove='10'", "bookID");
    }

    /** Downloaded free-event rows (isFreeBookYn 'Y', fileDownStatus 7) that are copied to the user at login. */
    public ArrayList<BookInfo> getSeoulDownloadedFreeBookList() {
        return query(BookInfo.class, FREE_LIST + " AND fileDownStatus=7", "bookID");
    }

    /** The user's saved copy (isFreeBookYn 'N') of a free book. */
    public BookInfo selectSeoulBookInfo(String barcode, String subBarcode, String fileType, String userId) {
        return queryOne(BookInfo.class, BOOK_KEY + " AND fileType=? AND userId=? AND isFreeBookYn='N'", barcode, subBarcode, fileType, userId);
    }

    /** The rows of a book without order (no orderNo/orderSeq: free books). */
    public void deleteSeoulBookInfo(String barcode, String subBarcode) {
        delete(BookInfo.class, BOOK_KEY + " AND IFNULL(orderNo,'')='' AND IFNULL(orderSeq,'')=''", barcode, subBarcode);
    }
}
