/*
 * Holds one book's catalog, download, shelf and reading state as public mutable fields, plus the
 * rules for deriving storage paths and keys. Instances are filled from a ViewerBookInfo, from a
 * viewer-side BookInfo2, or field by field, and newMyBookInfo turns a user-imported file into a
 * service type 3 entry. generateRootPath picks a directory layout from service_type and may draw a
 * new id from BookDao. It writes the absolute rootPath back into the object and returns the
 * relative part. Equality and hashing use only barCode and subBarcode, and getCacheFileName builds
 * the cache key from the user, the codes and the file type.
 */
package com.fenvovik.ebook.common.b2c.model;

import app.db.BookDao;
import app.prefs.AppPreferences;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.common.AppConfig;
import com.fenvovik.ebook.common.b2c.util.BookInstaller;
import com.fenvovik.ebook.common.b2c.util.InstallException;
import com.fenvovik.ebook.common.b2c.util.TimeUtil;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

import viewer.ViewerBookInfo;

public class BookInfo implements Serializable, Cloneable {
    
    public long bookshelfOid;
    public String barCode = "";
    public String title = "";
    public String author = "";
    public String publisher = "";
    public String genre = "";
    public long totalPage;
    public String category = "";
    public Date importDate;
    public String rootPath = "";
    public String subBarcode = "";
    public String userId = "";
    public long bookmarkCount;
    public String expireDate = "";
    public double readPercent;
    public String lockpw = "";
    public long drmType;
    /**
     * Selects the directory layout in generateRootPath: 1 and 2 go under content, 9 under free, 4
     * under builtin and 3 under mybook. Any other value makes it throw. The default is 1.
     */
    public long service_type = 1;
    public String orderNo = "";
    /**
     * generateRootPath overwrites bookID with a positive argument. For service types 3, 4 and 9 it
     * draws a fresh id from BookDao when bookID is zero or less.
     */
    public long bookID;
    public String orderSeq = "";
    /**
     * Defaults to "5". It is the last path segment for service types 1, 2 and 9 and the last part
     * of the cache file name.
     */
    public String fileType = "5";
    public String showType = "";
    public String purchaseType = "";
    public Date accessDate;
    public String stp = "";
    public String sd = "";
    public String rep_barcode = "";
    public String rent_date = "";
    public String ssum = "";
    public String repTitle = "";
    public String tts = "";
    public int bookSeq;
    public String fileSize = "";
    public String fileChgeDttm = "";
    public String fileChgeYn = "";       //파일 변경 유무
    public String multiYn = "";
    public String coverUrl = "";
    public String nsfuYn = "";
    public String downloadUrl = "";
    public String scholarlyCode = "";
    public String freeYn = "";
    public String status = "";
    public int arngNo;
    public String hdYn = "";
    public String repCoverUrl = "";
    public String deviceChgeDttm = "";
    public String serverChgeDttm = "";
    public long mysort;
    public String freeCategoryCd = "";  //전체공개 도서 카테고리 코드
    public String nochType = "";
    public String isFreeBookYn = "";
    public String recentDate = "";

    /**
     * progress and fileDownStatus start at 0; newMyBookInfo sets them to 101 and 7 for locally
     * imported files.
     */
    public int progress = 0;
    public int fileDownStatus = 0;
    public String fileDownUrl = "";
    public String fileDownSize = "";
    public String crttId = "";
    public String fileDownErrorCode = "";
    public String fileDownError = "";
    public String bookshelfDltYn = "";
    public String bookshelfDeviceChgeDttm = "";
    public String bookshelfServerChgeDttm = "";
    public String newBook = "";
    public String isDeviceBookshelfSeq = "";
    public boolean isChecked = false;
    public boolean isDownloading = false;
    public int seriesCnt = 0;
    public String bookshelfRemove = "";

    public int readCompleteReadTime;
    public Date readCompleteTime;

    public double readPostion;
    public String pageDirection = "";
    public String pageScroll = "";
    public String samUnlimitedYn = "";
    public String dwldExcpYn = "";
    public String dwldUrl = "";
    public String samYn = "";
    public String audioYn = "";         //audio 컨텐츠 여부 (Y,N)
    public int totPlayTime= 0;           //오디오북 총 재생시간
    public int playTime = 0;  //오디오북 재생시간
    public String voiceActorNm = "";    //오디오북 성우 이름
    /**
     * The BookInfo2 constructor fills this from getProgressRate; newMyBookInfo resets it to 0.
     */
    public double serverReadPosition = 0;
    public String epubChngYn = "";
    public String pdfChngYn = "";
    public String zipChngYn = "";

    public String bookshelfName = "";
    /**
     * Kept as a string, unlike arngNo, which is an int.
     */
    public String bookshelfArngNo = "0";

    /**
     * Leaves the field defaults: Strings empty (except fileType "5" and bookshelfArngNo "0"),
     * service_type 1, numbers 0 and dates null.
     */
    public BookInfo() {
    }

    public BookInfo(String userId) {
        this.userId = userId;
    }


    /**
     * Stamps importDate with the current time. subBarcode stays empty, so for service types 1, 2
     * and 9 generateRootPath later copies barCode into it.
     */
    public BookInfo(String barCode, String title, String author, String rootPath) {
        this.barCode = barCode;
        this.title = title;
        this.author = author;
        this.rootPath = rootPath;
        this.importDate = new Date(System.currentTimeMillis());
    }

    /**
     * Copies the viewer's book description field by field; fields not assigned here keep their
     * defaults.
     */
    public BookInfo(ViewerBookInfo vbi) {
        this.barCode = vbi.getBarcode();
        this.title = vbi.getTitle();
        this.author = vbi.getAuthor();
        this.publisher = vbi.getPublisher();
        this.genre = vbi.getGenre();
        this.totalPage = vbi.getTotalPage();
        this.category = vbi.getCategory();
        this.rootPath = vbi.getRootPath();
        this.subBarcode = vbi.getSubBarcode();
        this.userId = vbi.getUserId();
        this.drmType = vbi.getDrmType();
        this.service_type = vbi.getServiceType();
        this.orderNo = vbi.getOrderNo();
        this.bookID = vbi.getBookId();
        this.orderSeq = vbi.getOrderNo();
        this.fileType = vbi.getFileType();
        this.stp = vbi.getStp();
        this.sd = vbi.getSd();
        this.rep_barcode = vbi.getRepBarcode();
        this.repTitle = vbi.getRepTitle();
        this.tts = vbi.getTts();
        this.bookSeq = vbi.getBookSeq();
        this.fileSize = vbi.getFileType();
        this.coverUrl = vbi.getCoverUrl();
        this.freeYn = vbi.getFreeYn();
        this.freeCategoryCd = vbi.getFreeCategoryCd();
        this.isFreeBookYn = vbi.getFreeYn();
        this.pageDirection = vbi.getPageDirection();
        this.pageScroll = vbi.getPageScroll();

    }

    /**
     * Sums the two code hashes so that it agrees with equals, which compares the same two fields.
     * Both fields must be non-null here.
     */
    public int hashCode() {
        return barCode.hashCode() + subBarcode.hashCode();
    }

    /**
     * Two books are equal when barCode and subBarcode match, whatever their userId, title or
     * paths. Anything that is not a BookInfo, including null, is unequal.
     */
    public boolean equals(Object o) {
        boolean ret = false;
        if (o instanceof BookInfo) {
            BookInfo book = (BookInfo) o;

            if (this.barCode.equals(book.barCode)
                    && this.subBarcode.equals(book.subBarcode)) {
                ret = true;
            }

        }
        return ret;
    }

    /**
     * Joins most fields with ", " for logging and ends with a trailing separator; a null field
     * appears as "null".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(barCode);
        sb.append(", ").append(title);
        sb.append(", ").append(author);
        sb.append(", ").append(publisher);
        sb.append(", ").append(genre);
        sb.append(", ").append(totalPage);
        sb.append(", ").append(category);
        sb.append(", ").append(importDate);
        sb.append(", ").append(rootPath);
        sb.append(", ").append(subBarcode);
        sb.append(", ").append(userId);
        sb.append(", ").append(bookmarkCount);
        sb.append(", ").append(expireDate);
        sb.append(", ").append(bookshelfOid);
        sb.append(", ").append(lockpw);
        sb.append(", ").append(drmType);
        sb.append(", ").append(service_type);
        sb.append(", ").append(orderNo);
        sb.append(", ").append(bookID);
        sb.append(", ").append(orderSeq);
        sb.append(", ").append(fileType);
        sb.append(", ").append(showType);
        sb.append(", ").append(purchaseType);
        sb.append(", ").append(accessDate);
        sb.append(", ").append(stp);
        sb.append(", ").append(sd);
        sb.append(", ").append(rep_barcode);
        sb.append(", ").append(rent_date);
        sb.append(", ").append(ssum);
        sb.append(", ").append(repTitle);
        sb.append(", ").append(tts);
        sb.append(", ").append(bookSeq);
        sb.append(", ").append(fileSize);
        sb.append(", ").append(fileChgeDttm);
        sb.append(", ").append(multiYn);
        sb.append(", ").append(coverUrl);
        sb.append(", ").append(nsfuYn);
        sb.append(", ").append(downloadUrl);
        sb.append(", ").append(scholarlyCode);
        sb.append(", ").append(freeYn);
        sb.append(", ").append(status);
        sb.append(", ").append(arngNo);
        sb.append(", ").append(hdYn);
        sb.append(", ").append(repCoverUrl);
        sb.append(", ").append(deviceChgeDttm);
        sb.append(", ").append(serverChgeDttm);
        sb.append(", ").append(freeCategoryCd);
        sb.append(", ").append(nochType);
        sb.append(", ").append(isFreeBookYn);
        sb.append(", ").append(recentDate);
        sb.append(", ").append(pageDirection);
        sb.append(", ").append(pageScroll);
        sb.append(", ").append(samUnlimitedYn);
        sb.append(", ").append(dwldExcpYn);
        sb.append(", ").append(dwldUrl);
        sb.append(", ").append(samYn);
        sb.append(", ").append(audioYn);
        sb.append(", ").append(totPlayTime);
        sb.append(", ").append(playTime);
        sb.append(", ").append(voiceActorNm);
        sb.append(", ").append(serverReadPosition);
        sb.append(", ");
        return sb.toString();
    }

    /**
     * Delegates with book id -1, so the current bookID is kept.
     */
    public String generateRootPath(String baseDir) throws InstallException {
        return generateRootPath(-1L, baseDir);
    }

    public String generateRootPath(long book_id, String baseDir) throws InstallException {
        String relDir = null;

        // Only a positive id replaces bookID; 0 or -1 leaves it unchanged.
        if(book_id > 0L){
            bookID = book_id;
        }
        // service_type is a long, so it is narrowed to int for the switch.
        switch ((int) service_type) {
            case 1:
            case 2: {
                // A blank or missing subBarcode is filled with barCode, changing this object, so
                // the folder name and later cache keys repeat the code. Example: barCode "B1",
                // subBarcode "", fileType "5" gives content/B1_B1/5.
                if (subBarcode == null || subBarcode.trim().length() == 0) {
                    subBarcode = barCode;
                }
                relDir = "content" + File.separator
                        + barCode + "_" + subBarcode + File.separator + fileType;
            }
            break;
            case 9: {
                // Assigns an id from BookDao when none is set, although the free path is built
                // from the codes, not from the id.
                if (this.bookID <= 0) {
                    this.bookID = BookDao.getInstance().nextBookOid();
                }
                if (subBarcode == null || subBarcode.trim().length() == 0) {
                    subBarcode = barCode;
                }
                relDir = "free" + File.separator
                        + barCode + "_" + subBarcode + File.separator + fileType;
            }
            break;
            case 4: {    // 내장형
                if (this.bookID <= 0) {
                    this.bookID = BookDao.getInstance().nextBookOid();
                }

                // Built-in and personal books are stored by id as formatted by
                // BookInstaller.formatPosition, so a valid bookID must be assigned first.
                relDir = "builtin" + File.separator + BookInstaller.formatPosition(bookID);
            }
            break;
            case 3: {
                if (this.bookID <= 0) {
                    this.bookID = BookDao.getInstance().nextBookOid();
                }
                relDir = "mybook" + File.separator + BookInstaller.formatPosition(bookID);
            }
            break;
            default: {
                // Unknown service types abort with error code 2. rootPath is left unchanged,
                // though bookID may already have been replaced by a positive argument.
                throw new InstallException("Install getInstallPosition Exception", 2);
            }
        }

        // An empty baseDir means the application's SD card path. baseDir must not be null, since
        // equals is called on it.
        String bd = baseDir.equals("") ? EBookCaseApplication.getInstance().getSdCardPath() : baseDir;
        // Stores the absolute path on the object but returns only the part from
        // downloadBookDirectory down.
        rootPath = bd + AppConfig.downloadBookDirectory + File.separator + relDir;
        return AppConfig.downloadBookDirectory + File.separator + relDir;
    }

    /**
     * Resets a book, or a new one when null is given, into a service type 3 personal-file entry.
     * It keeps repTitle, tts, rent_date, ssum and a positive bookSeq from the given object,
     * turning null values into empty strings, and overwrites the other fields it sets.
     */
    public static BookInfo newMyBookInfo(BookInfo book, String fileName, String fileType, String userId, String downloadUrl) throws InstallException {

        if (null == book) {
            book = new BookInfo();
        }
        book.stp = downloadUrl;
        book.fileType = fileType;
        // fileName must contain a ".". The title is everything before the last one, so
        // "my.novel.epub" gives "my.novel"; a name with no dot makes substring throw.
        book.title = fileName.substring(0, fileName.lastIndexOf("."));
        book.repTitle = book.repTitle == null ? "" : book.repTitle;
        book.author = "";
        book.publisher = "";
        book.genre = "mybook";
        book.totalPage = 0;
        book.category = "mybook";
        book.importDate = new Date(System.currentTimeMillis());
        book.recentDate = TimeUtil.formatTime(System.currentTimeMillis(), "");
        book.userId = userId;
        book.bookmarkCount = 0;
        book.expireDate = "";
        book.tts = book.tts == null || book.tts.equals("") ? "" : book.tts;

        // Negative sequence numbers are clamped to 0; positive ones are kept.
        if (book.bookSeq < 1) {
            book.bookSeq = 0;
        }

        book.bookshelfOid = 1;
        book.lockpw = "";

        book.drmType = 0;
        book.service_type = 3;

        book.orderNo = "";
        book.orderSeq = "";
        book.isFreeBookYn = "";

        book.rent_date = book.rent_date == null ? "" : book.rent_date;
        book.ssum = book.ssum == null ? "" : book.ssum;

        book.sd = "";

        book.fileDownStatus = 7;
        book.progress = 101;
        book.status = "1";

        // Reading direction and scroll style come from the user's current preferences, not from
        // the file.
        book.pageScroll = AppPreferences.Companion.getInstance().getComicFormatType();
        book.pageDirection = AppPreferences.Companion.getInstance().getPageReadType();
        // service_type must already be 3, so the path becomes mybook/<formatted id>. The freshly
        // drawn id becomes bookID, and rootPath is placed under the SD card path.
        book.generateRootPath(BookDao.getInstance().nextBookOid(), "");
        // This must follow generateRootPath because it uses the bookID that call assigned, so the
        // barcode and the folder share the same formatted id.
        book.barCode = "mybook" + BookInstaller.formatPosition(book.bookID);
        book.showType = fileType;

        book.purchaseType = "0";
        book.samUnlimitedYn = "";
        book.dwldExcpYn = "";
        book.dwldUrl = "";
        book.samYn = "";
        book.audioYn = "";       //audio 컨텐츠 여부 (Y,N)
        book.totPlayTime= 0;     //오디오북 총 재생시간
        book.playTime = 0;        //오디오북 재생시간
        book.voiceActorNm = "";  //오디오북 성우 이름
        book.serverReadPosition = 0;

        book.epubChngYn = "";
        book.pdfChngYn = "";
        book.zipChngYn = "";

        return book;
    }

    /**
     * Object.clone makes a shallow copy, so the two Date fields are shared with the original.
     */
    public BookInfo clone() throws CloneNotSupportedException {
        return (BookInfo) super.clone();
    }

    /**
     * Builds the key userId_barCode_subBarcode_fileType. For example, user "u1", barCode "B1",
     * subBarcode "B1" and fileType "5" give "u1_B1_B1_5". A null book gives null, and a null field
     * is written as "null".
     */
    public static String getCacheFileName(BookInfo book) {
        if (null == book) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(book.userId).append("_")
                .append(book.barCode).append("_")
                .append(book.subBarcode).append("_")
                .append(book.fileType).append("");

        return sb.toString();
    }

    /**
     * The book back from the viewers' BookInfo2, whose fields hold what ViewerBridge.setBookInfo
     * put there (getFilePath = barCode, getCategory = title, getLastReadTime = service_type, ...).
     */
    public BookInfo(com.fenvovik.ebook.common.b2c.viewer.common.data.BookInfo2 info) {
        this.bookID = info.getBookStatus();
        this.barCode = info.getFilePath();
        this.subBarcode = info.getBookTitle();
        this.userId = info.getBookId();
        this.orderNo = info.getCoverUrl();
        this.fileType = info.getPubDate();
        this.title = info.getCategory();
        this.author = info.getTocPath();
        this.service_type = info.getLastReadTime();
        this.genre = info.getSourceUrl();
        this.publisher = info.getFontName();
        this.rootPath = info.getDownloadUrl();
        this.drmType = info.getFileSize();
        this.totalPage = info.getUpdateTime();
        this.stp = info.getUrl();
        this.tts = info.getOwnerId();
        this.category = info.getSubtitle();
        this.repTitle = info.getLanguage();
        this.sd = info.getMemo();
        this.bookSeq = info.getBookType();
        this.freeCategoryCd = info.getVersion();
        this.freeYn = info.getIsFree();
        this.rep_barcode = info.getCoverPath();
        this.coverUrl = info.getBookUrl();
        this.pageDirection = info.getStartDate();
        this.pageScroll = info.getEndDate();
        this.newBook = info.getSdCardPath();
        this.serverReadPosition = info.getProgressRate();
    }
}
