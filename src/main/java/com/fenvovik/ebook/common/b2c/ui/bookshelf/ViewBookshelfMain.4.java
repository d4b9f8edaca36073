package com.fenvovik.ebook.common.b2c.ui.bookshelf;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.common.AudioFileType;
import com.fenvovik.ebook.common.b2c.common.ContentPaths;
import com.fenvovik.ebook.common.b2c.common.ElectronicFileType;
import com.fenvovik.ebook.common.b2c.database.BookDao;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.BookshelfInfo;
import com.fenvovik.ebook.common.b2c.model.BookshelfNewInfo;
import com.fenvovik.ebook.common.b2c.model.CacheHolder;
import com.fenvovik.ebook.common.b2c.model.SchemeData;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.util.DateUtils;
import com.fenvovik.ebook.common.b2c.util.FileUtil;
import com.fenvovik.ebook.common.b2c.util.InstallException;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.module.util.AppLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Bookshelf screen that also receives viewer results, close data and sync data through the
 * ViewerBridge listeners. The book lists below are filled by the isNeeded* checks and read
 * afterwards.
 */
public class ViewBookshelfMain extends FrameLayout implements View.OnClickListener, ViewerBridge.ResultListener,
        ViewerBridge.CloseDataListener, ViewerBridge.SyncDataListener {

    /**
     * Static, so the flag is shared by every instance. When it is true, a book added from a scheme
     * whose sd is not "E" also becomes selectedBook.
     */
    public static boolean bypassSeriesCheck;
    private BookInfo schemeBook = null;
    private ArrayList<BookInfo> selectedBooks = null;
	private ArrayList<BookInfo> deleteAutoSyncItems = null;
    private ArrayList<BookInfo> allBookItems;
    private ArrayList<BookInfo> filteredBooks = null;
    private LinearLayout leftLayout;
    public BookInfo selectedBook = null;
    public SchemeData schemeData = null;

    public interface BookOpenListener {
        void onBookAction(BookInfo book, boolean isLibraryRead, boolean isPreview);
    }


    public interface OnBookSelectedListener {
        void onBookSelected(BookInfo bookInfo);
    }

    /**
     * Reloads allBookItems and collects every book whose remaining days are -30 or less into
     * deleteAutoSyncItems. The list is rebuilt only when there are books, so with no books it
     * keeps its earlier contents.
     */
    private boolean isNeededDeleteAutoSync() {
        getAllBookItems();

        boolean result = false;
        if(allBookItems != null && allBookItems.size() > 0) {
			 deleteAutoSyncItems = new ArrayList<BookInfo>();
             for(int i=0;i<allBookItems.size();i++) {
                 BookInfo bookInfo = allBookItems.get(i);
                 // The value is a double: -29.5 is not collected, while -30.0 and anything lower
                 // are.
                 double remainDays = DateUtils.getRemainDays(bookInfo);
                 // books that expired 30 or more days ago
                 if(remainDays <= -30) {
                     result = true;
					  deleteAutoSyncItems.add(allBookItems.get(i));
                 }
             }
        }
        AppLog.error5("isNeededDeleteAutoSync : " + result);

        return result;
    }

    /**
     * A book is valid only with a non-empty barcode, subBarcode and fileType and a service_type of
     * at least 1. orderNo is logged but never checked. Any exception gives false.
     */
    private boolean isValidBookInfo(BookInfo bookInfo) {
        if(bookInfo == null) return false;

        try {
            AppLog.errorIfEnabled("ViewBookshelfMain", "barcode : " + bookInfo.barCode + ", subBarcode : " + bookInfo.subBarcode + ", fileType : " + bookInfo.fileType + ", orderNo : " + bookInfo.orderNo + ", svc_type : " + bookInfo.service_type);
            String barcode = bookInfo.barCode;
            String subBarcode = bookInfo.subBarcode;
            String fileType = bookInfo.fileType;
            String orderNo = bookInfo.orderNo;
            long svcType = bookInfo.service_type;
            if(barcode == null || barcode.length() <= 0) return false;
            if(subBarcode == null || subBarcode.length() <= 0) return false;
            if(fileType == null || fileType.length() <= 0) return false;
            if(svcType < 1) return false;

            return true;
        }
        catch(NullPointerException e){
        	AppLog.error2(null, e);
        	return false;
        }
        catch(Exception e){
        	AppLog.error2(null, e);
        	return false;
        }
    }

    private boolean isNeededDeleteItemSync() {

        boolean result = false;
        try {
            // The return value is not used; the rows are read from CacheHolder.entries after this
            // query.
            BookDao.getInstance().selectBookInfoByDeletedStatus();

            if(CacheHolder.entries != null && CacheHolder.entries.size() > 0) {

                // The list is reused and cleared, so books from an earlier call are never carried
                // over.
                if (selectedBooks != null) {
                    selectedBooks.clear();
                } else {
                    selectedBooks = new ArrayList<>();
                }
                for (int i = 0; i < CacheHolder.entries.size(); i++) {
                    BookInfo bookInfo = CacheHolder.entries.get(i);

                    // free books and audio books are skipped
                    if (bookInfo.freeCategoryCd.length() <= 0 && !isAudioBook(bookInfo)) {
                        // A book is picked when its status is "2", both timestamps are longer than
                        // two characters, and the device time is later than the server time.
                        if(bookInfo.status.equals("2") && (bookInfo.serverChgeDttm != null && bookInfo.serverChgeDttm.length() > 2)) {
                            if(bookInfo.deviceChgeDttm != null && bookInfo.deviceChgeDttm.length() > 2) {
                                // The times are compared as numbers, not text: "999" vs "1000"
                                // compares as 999 < 1000, while as strings "999" would sort
                                // higher.
                                Long lServerChgeDttm = Long.valueOf(bookInfo.serverChgeDttm);
                                Long lDeviceChgeDttm = Long.valueOf(bookInfo.deviceChgeDttm);
                                if(lDeviceChgeDttm > lServerChgeDttm) {
                                    AppLog.debug2("ViewBookshelfMain", "isNeededDeleteItemSync bookInfo : " + bookInfo);
                                    selectedBooks.add(bookInfo);
                                    result = true;
                                }
                            }
                        }
                    }
                }
            }
        } catch(Exception e) {
            AppLog.error5("isNeededDeleteItemSync : " +e.toString());

            // On any failure the shelf is reloaded, and the method returns the result reached so
            // far. selectedBooks may then hold only part of the matches.
            loadBookshelf(true);
        }

        AppLog.error5("isNeededDeleteItemSync : " + result);
        return result;
    }

    /**
     * Returns true whenever the query returns a list, even an empty one. On failure filteredBooks
     * keeps its previous value.
     */
    private boolean isNeededRemoveDefaultBook() {

        boolean result = false;
        try {
            filteredBooks = BookDao.getInstance().selectRemoveDefaultBooks();
            if(filteredBooks != null) {
                result = true;
            }
        } catch(Exception e) {
            AppLog.error5("isNeededRemoveDefaultBook : " +e.toString());

            result = false;
            AppLog.error5("isNeededRemoveDefaultBook : " + result );
        }

        return result;
    }

    /**
     * Copies the shelf fields into a new object. user_id is set from newBookshelfName only when
     * that name is not empty.
     */
    private BookshelfNewInfo createBookshelfNewInfo(BookshelfInfo bookshelfInfo, String newBookshelfName){
        BookshelfNewInfo bookshelfNewInfo = new BookshelfNewInfo();
        if (!newBookshelfName.equals("")) {
            bookshelfNewInfo.user_id = newBookshelfName;
        }
        bookshelfNewInfo.setBookshelfSeq(bookshelfInfo.getBookshelfSeq());
        bookshelfNewInfo.setBookshelfName(bookshelfInfo.getBookshelfName());
        bookshelfNewInfo.setArngNo(bookshelfInfo.getArngNo());
        bookshelfNewInfo.setDltYn(bookshelfInfo.getDltYn());
        bookshelfNewInfo.setDeviceChgeDttm(bookshelfInfo.getDeviceChgeDttm());
        bookshelfNewInfo.setServerChgeDttm(bookshelfInfo.getServerChgeDttm());
        return bookshelfNewInfo;
    }

    /**
     * Builds a book from schemeData, keeps it in schemeBook and inserts it. schemeData must be set
     * before the call.
     */
    private void addBookFromScheme(String userID) throws InstallException {
        final BookInfo newBook = new BookInfo();

        newBook.orderNo          = schemeData.getOrderNo();
        newBook.orderSeq         =  schemeData.getOrderSeq();
        newBook.barCode          =  schemeData.getBarCode();
        newBook.subBarcode       =  schemeData.getSubBarcode();
        newBook.category         =  schemeData.getClassCode();
        newBook.genre            =  schemeData.getClassName();
        newBook.title            =  schemeData.getTitle();
        newBook.author           =  schemeData.getAuthor();
        newBook.dwldExcpYn       =  schemeData.getDwldExcpYn();
        newBook.dwldUrl          =  schemeData.getDwldUrl();
        newBook.samYn            =  schemeData.getSamYn();
        newBook.audioYn          = schemeData.getAudioYn();
        newBook.totPlayTime      = schemeData.getTotPlayTime();
        newBook.playTime         = schemeData.getPlayTime();
        newBook.voiceActorNm     = schemeData.getVoiceActorNm();
        // A missing or empty page count gives 0. Non-numeric text throws NumberFormatException.
        if(schemeData.getPageCount() != null && !schemeData.getPageCount().equals("")) {
            newBook.totalPage       =  Long.valueOf(schemeData.getPageCount());
        } else {
            newBook.totalPage = 0l;
        }
        newBook.coverUrl         =  schemeData.getCoverUrl();
        // The literal text "null" is treated the same as a missing value.
        if(schemeData.getDownEndDate() != null && schemeData.getDownEndDate().length() > 0 && !schemeData.getDownEndDate().equals("null")) {
            newBook.expireDate	=  schemeData.getDownEndDate();
        } else {
            newBook.expireDate	= "299912312359";
        }

        if(schemeData.getDownStartDate() != null && schemeData.getDownStartDate().length() > 0 && !schemeData.getDownStartDate().equals("null")) {
            newBook.recentDate	=  schemeData.getDownStartDate();
        } else {
            newBook.recentDate	= "299912312359";
        }
        newBook.userId           = userID;

        newBook.generateRootPath("");

        // A, B and C map to stp codes. Any other letter leaves stp at the BookInfo default.
        if(schemeData.getStp() == null) {
            newBook.stp              = "001";
        } else {
            switch (schemeData.getStp()) {
                case "A":
                    newBook.stp              = "001";
                    break;
                case "B":
                    newBook.stp              = "010";
                    break;
                case "C":
                    newBook.stp              = "006";
                    break;
                default:
                    break;
            }
        }

        // An audioYn of "Y" overrides the stp chosen above with "002".
        boolean isAudio = newBook.audioYn.equals("Y");
        boolean isAudioBook = newBook.audioYn.equals("Y");
        if (isAudio)
            newBook.stp = "002";
        else if (isAudioBook) {
            newBook.stp = "008";
        }

        newBook.sd = schemeData.getSd();
        newBook.rep_barcode = schemeData.getRepbarcode();
        newBook.repTitle	= schemeData.getRepTitle();
        if(schemeData.getTtsYn() != null) {
            newBook.tts = schemeData.getTtsYn();
        }
        newBook.bookSeq = schemeData.getBookSeq();

        // 1. 이폽, 2. ZIP, 3. EDU PDF, 4. 일반 PDF
        if ((newBook.stp.equals("001")) || (newBook.stp.equals("008"))) {
        	
            // Precedence: an exact ePUB type-2 match first, then the first "Y" among ZIP, ePUB,
            // EDU PDF and PDF. If none matches, fileType stays unset.
            if (schemeData.getFileType() != null && schemeData.getFileType().equals(ElectronicFileType.ePUB.getTypeNumber2())) {
                newBook.fileType    = ElectronicFileType.ePUB.getTypeNumber2();
            } else if(schemeData.getZipFileYn().equals("Y")) {
                newBook.fileType    = ElectronicFileType.ZIP.getTypeNumber1();
                newBook.fileSize      = schemeData.getZipFileSize();
            	newBook.pageDirection = schemeData.getPageDirection();
        		newBook.pageScroll = schemeData.getPageScroll();                
            } else if(schemeData.getEpubFileYn().equals("Y")) {
                newBook.fileType    = ElectronicFileType.ePUB.getTypeNumber1();
                newBook.fileSize      = schemeData.getEpubFileSize();
            } else if(schemeData.getEduPdfFileYn().equals("Y")) {
                newBook.fileType    = ElectronicFileType.PDF.getTypeNumber1();
                newBook.fileSize      = schemeData.getEduPdfFileSize();
            } else if(schemeData.getPdfFileYn().equals("Y")) {
                newBook.fileType    = ElectronicFileType.PDF.getTypeNumber2();
                newBook.fileSize      = schemeData.getPdfFileSize();
            }
        } else if (newBook.stp.equals("002")) { // audio
            newBook.fileType    = AudioFileType.MP3.getTypeNumber1();
            newBook.fileSize      = schemeData.getDownFileSize();
        }

        // drmType is 2 only when a file type was chosen above, otherwise 0.
        if(newBook.fileType != null) {
            newBook.drmType       = 2;
        } else {
            newBook.drmType       = 0;
        }
        
        newBook.showType    = newBook.fileType;

        // modifyMyBookInfoByUserId also writes download status 7 with progress 101; keep the two
        // places matching.
        newBook.bookshelfOid  = 1;
        newBook.status        = "1";
        newBook.isFreeBookYn   = "N";
        newBook.fileDownStatus  = 7;
        newBook.progress        = 101;

        schemeBook = newBook;
        
        // Otherwise selectedBook is left as it was.
        if (!(newBook.sd.equals("E"))) {
        	if (bypassSeriesCheck) {
        		selectedBook = newBook;
        	} 
        }
        
        // schemeBook is already assigned, so it stays set even if the insert throws.
        BookDao.getInstance().insertBookInfo(schemeBook);
    }

    private void copyContentFile(String subPath, BookInfo newBook) {
        // moves the given folder into the book's content folder
        final String downFolder = EBookCaseApplication.getInstance().getSDCardPath()
                + File.separator + ContentPaths.downloadBookDirectory
                + File.separator +"content"
                + File.separator + newBook.barCode
                + "_" + newBook.subBarcode
                + File.separator + newBook.fileType;

        File checkFile = new File(subPath);
        // A missing source folder is skipped silently, and a failed rename is only printed.
        if(checkFile.exists()){
            try {
                FileUtil.renameDirectory(subPath, downFolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies each of my books to the current user when no row with the same barcode, subBarcode
     * and fileType exists for that user. The first exception ends the loop, and rows inserted
     * before it remain.
     */
    public static void modifyMyBookInfoByUserId() {
        try {
            ArrayList<BookInfo> myBookInfos = BookDao.getInstance().selectMyBookList();
            if(myBookInfos != null && myBookInfos.size() > 0) {
                String userID = AppPreferences.getDecryptedDieffect();
                for(int i=0;i<myBookInfos.size();i++) {
                    BookInfo myBookInfo = myBookInfos.get(i);
                    BookInfo checkBookInfo = BookDao.getInstance().selectBookInfoByBarcodeAndUser(myBookInfo.barCode, myBookInfo.subBarcode, myBookInfo.fileType, userID);
                    // Query the database to see if it already exists.
                    if (checkBookInfo == null) {
                        myBookInfo.userId = userID;
                        BookDao.getInstance().insertBookInfo(myBookInfo);

                        // The row is read back after the insert so that the update uses the values
                        // as stored, such as bookID and crttId.
                        BookInfo bookInfo = BookDao.getInstance().selectBookInfoByBarcodeAndUser(myBookInfo.barCode, myBookInfo.subBarcode, myBookInfo.fileType, userID);
                        if(bookInfo != null) {
                            bookInfo.fileDownStatus        = 7;
                            bookInfo.progress              = 101;
                            BookDao.getInstance().updateBookInfoDownload
                                    (bookInfo.barCode, bookInfo.subBarcode, bookInfo.fileType, bookInfo.bookID, bookInfo.progress, bookInfo.fileDownStatus, bookInfo.fileDownUrl, bookInfo.fileDownSize, bookInfo.crttId, "");
                        }
                    }
                }
            }
        } catch(Exception e) {
            AppLog.error5("modifyMyBookInfoByUserId : " +e.toString());

        }
    }

}
