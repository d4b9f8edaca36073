/*
 * Keeps each book's user data as JSON files in a per-barcode folder under the external storage
 * root: the bookmark list, a bookmark history and the read position. The bookmark list, the
 * history and the cached read position live in static fields of UserData, so every instance reads
 * and changes the same data. Bookmark edits update both the list and the history.
 * mergeBookmarkFile uses that history to combine a server bookmark file with the local one, after
 * backing up the local files so revertBookmarkFile can restore them. The load, save and
 * read-position methods build paths from userDataPath without setting it, so a method that calls
 * setUserDataPath must run first.
 */
package com.fenvovik.ebook.common.b2c.reader.epub.manager;

import android.os.Environment;

import com.fenvovik.ebook.common.b2c.reader.common.ReaderDebug;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderFileUtil;
import com.fenvovik.ebook.common.b2c.reader.epub.BookMarkDataConverter;
import com.fenvovik.ebook.common.b2c.reader.epub.PercentageCtrl;
import com.fenvovik.ebook.common.b2c.reader.epub.data.BookmarkData;
import com.fenvovik.ebook.common.b2c.reader.epub.data.ChapterData;
import com.fenvovik.ebook.common.b2c.reader.epub.data.CurrentBookData;
import com.fenvovik.ebook.common.b2c.reader.epub.data.UserData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDataManager
{

    /**
     * Static, so one root path is shared by every instance. It ends with a slash, so a barcode can
     * be appended directly to form the book's folder.
     */
    public static String userDataPath = "";
    /**
     * Read once per instance when it is constructed, and used only to build userDataPath.
     */
    public String         sdcard         = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Does every file read and the list-to-JSON conversion for bookmarks. It is created in the
     * constructor, so it is never null in the other methods.
     */
    private BookMarkDataConverter bookmarkConverter;

    public UserDataManager()
    {
        initBookmark();
    }

    private void initBookmark()
    {
        bookmarkConverter = new BookMarkDataConverter();
    }

    public void setUserDataPath()
    {
        // Rebuilt from sdcard on each call. Calling it more than once gives the same result and is
        // harmless.
        userDataPath = sdcard + "/" + "B2CPhoneUserData" + "/";
    }

    /**
     * Creates the root folder first and then the barcode folder inside it, because File.mkdir
     * makes only one level. The mkdir results are ignored, and any exception is logged rather than
     * thrown.
     */
    public void createUserDataDir(String _epubPath, String _barcode)
    {

        try {
            setUserDataPath();
            File UserDataDir = new File(userDataPath);
            if (!UserDataDir.exists())
                UserDataDir.mkdir();

            File file = new File(userDataPath + _barcode);
            if (!file.exists())
            {
                file.mkdir();
            }
        } catch (Exception e) {
            ReaderDebug.Error("READER_ERROR", e.getMessage());
        }

    }

    /**
     * Removes the whole barcode folder through ReaderFileUtil.deleteDir. Its result is only
     * logged, and nothing happens if the root or the barcode folder is missing.
     */
    public void deleteUserDataFile(String _epubPath, String _barcode)
    {
        try {
            boolean result;

            ReaderDebug.Debug("READER_DEBUG", "deleteUserDataFile() start");
            setUserDataPath();
            File UserDataDir = new File(userDataPath);
            if (UserDataDir.exists()) {
                File file = new File(userDataPath + _barcode);
                if (file.exists()) {
                    result = ReaderFileUtil.deleteDir(file);
                    ReaderDebug.Debug("READER_DEBUG", "deleteUserDataFile() file delete result : " + result);
                }
            }
        } catch (Exception e) {
            ReaderDebug.Error("READER_ERROR", e.getMessage());
        }

    }

    /**
     * @method come : getNowPageBookmarkData
     * @param chapterTitle
     *            챕터타이틀
     * @param nowChapterIndex
     *            현재 챕터 인덱스(북마크저장용 0베이스)
     * @param nowPageIndex
     *            현재 페이지
     * @param nowChapterTotalPage
     *            현재 챕터 총 페이지
     */
    private BookmarkData getNowPageBookmarkData(String chapterTitle,
            int nowChapterIndex,
            int nowPageIndex,
            int nowChapterTotalPage)
    {

        // One timestamp feeds both the ID and the display time, so the two always agree.
        Date nowTime = new Date(System.currentTimeMillis());
        // With pattern letter kk the hour runs 1 to 24. An hour of 0 therefore shows as 24 in the
        // ID, but as 00 in the HH-based time string set later.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddkkmmss", Locale.KOREA);
        // Only element 0 is used, and it is stored as the bookmark's percentage within its
        // chapter.
        double[] percentage = PercentageCtrl.getPercentageForBookmark(nowChapterTotalPage, nowPageIndex);
        // 현재 읽는 청크의 퍼센테이지

        BookmarkData tempData = new BookmarkData(
                PercentageCtrl.getPercentageInTotal(CurrentBookData.getInstance(),
                        nowChapterTotalPage),
                chapterTitle,
                percentage[0],
                nowChapterIndex);

        // The ID is the 14-digit time stamp, so two bookmarks made in the same second get the same
        // ID.
        tempData.setBookmarkId(formatter.format(nowTime));
        // The formatter is reused with a dash-separated pattern for the readable bookmark time.
        formatter.applyPattern("yyyy-MM-dd-HH-mm-ss");
        tempData.setBookmarkTime(formatter.format(nowTime));
        // Every bookmark made here gets the same fixed colour string.
        tempData.setBookmarkColor("#80ffff00");

        return tempData;

    }

    /**
     * 
     * @param _barCode
     *            책 키 (사용자 데이터 폴더 이름)
     */
    public void loadBookmarkFile(String _barCode)
    {

        // Replaces the shared UserData.bookmarkList with what is read from the barcode folder,
        // dropping any list held before.
        UserData.bookmarkList = bookmarkConverter.getBookmarkDataFromFile(userDataPath + _barCode + "/"
                + "bookmark.ebf");
        // A bookmark file that can't be read gives null; the book then starts with no bookmarks,
        // so that a bookmark can still be added and the bookmark list shown.
        if (UserData.bookmarkList == null)
            UserData.bookmarkList = new ArrayList<BookmarkData>();
        UserData.historyJson = bookmarkConverter.getJSONObjectFromFile(userDataPath + _barCode + "/"
                + "bookmarkhistory.ebf");
        try
        {

            // Supplies an empty "Historys" object, so addHistoryObject and saveBookmarkFile find
            // the structure they expect.
            if (UserData.historyJson == null)
            {
                UserData.historyJson = new JSONObject();
                JSONObject historyList = new JSONObject();
                UserData.historyJson.put("Historys", historyList);
            }

        } catch (JSONException e)
        {
            ReaderDebug.Debug("READER_ERROR", e.getMessage());
        }
    }

    /**
     * Writes the list first and the history second. If the converter returns null, neither file is
     * written. An IOException on the bookmark file skips the history file as well.
     */
    public void saveBookmarkFile(String _barCode)
    {
        try
        {
            JSONObject jsonObject = bookmarkConverter.convertBookmarkDataListToJSONObject(UserData.bookmarkList);
            // bookmark.ebf

            if (jsonObject != null) {
                File bookmarkDataFile = new File(userDataPath + _barCode + "/" + "bookmark.ebf");
                if (!bookmarkDataFile.exists())
                    bookmarkDataFile.createNewFile();

                // The stream is flushed and closed here.
                FileOutputStream fout = new FileOutputStream(bookmarkDataFile);
                // The JSON text uses an indent of one space per level.
                String sample = jsonObject.toString(1);
                fout.write(sample.getBytes());

                ReaderDebug.Debug("READER_DEBUG", "sample : " + sample);
                fout.flush();
                fout.close();

                // The history is saved only after a successful bookmark write, so the two files
                // are written together.
                if (UserData.historyJson != null) {
                    File historyDataFile = new File(userDataPath + _barCode + "/" + "bookmarkhistory.ebf");
                    if (!historyDataFile.exists())
                        historyDataFile.createNewFile();

                    FileOutputStream foutHistory = new FileOutputStream(historyDataFile);
                    sample = UserData.historyJson.toString(1);
                    foutHistory.write(sample.getBytes());
                    foutHistory.close();

                    ReaderDebug.Debug("READER_DEBUG", "sample : " + sample);
                }

            }
        } catch (IOException e)
        {
            ReaderDebug.Error("READER_ERROR", e.getMessage());
        } catch (JSONException e)
        {
            ReaderDebug.Error("READER_ERROR", e.getMessage());
        }
    }

    /**
     * 현재 페이지에 북마크가 있으면 true를 리턴한다. 그렇지 않으면 false를 리턴한다.
     * 
     * @method come : checkNowPageisBookMark
     * @param bookData
     *            현재 책 정보
     * @return true : 북마크 있음, false : 북마크 없음
     */
    public boolean checkNowPageisBookMark(CurrentBookData bookData)
    {
        // With no loaded list, the page counts as having no bookmark.
        if (UserData.bookmarkList == null)
            return false;

        // The page covers the half-open range [startPer, endPer) of the chapter. A bookmark whose
        // in-chapter percent falls inside it belongs to this page.
        double startPer = PercentageCtrl.getPercentageNowPageOnlyStart(bookData.getNowChapterTotalPageCount(),
                bookData.getNowPageIndex());
        double endPer = PercentageCtrl.getPercentageNowPageOnlyEnd(bookData.getNowChapterTotalPageCount(),
                bookData.getNowPageIndex());

        BookmarkData tempData = null;

        for (int i = 0; i < UserData.bookmarkList.size(); i++)
        {
            tempData = UserData.bookmarkList.get(i);

            // The chapter must match before the range is checked, since in-chapter percents repeat
            // across chapters. The first hit returns at once.
            if (tempData.getBookmarkChapterIndex() == bookData.getNowChapterIndex())
            {
                if (tempData.getBookmarkPerInChapter() >= startPer
                        && tempData.getBookmarkPerInChapter() < endPer)
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Stores the given bookmark as is, and records status 1 in the history under its total
     * percent.
     */
    public void addBookmarkObject(BookmarkData bookmarkData)
    {
        UserData.bookmarkList.add(bookmarkData);
        addHistoryObject(bookmarkData.getBookmarkTotalPer(), 1);
    }

    public void addBookmarkObject(CurrentBookData bookData)
    {

        // The title comes from the chapter at the current index, so that index must be valid for
        // getChapterDataList. The new bookmark gets a time-based ID and time.
        BookmarkData temp = getNowPageBookmarkData(((ChapterData) bookData.getChapterDataList().get(bookData.getNowChapterIndex())).getTitle(),
                bookData.getNowChapterIndex(),
                bookData.getNowPageIndex(),
                bookData.getNowChapterTotalPageCount());

        UserData.bookmarkList.add(temp);
        addHistoryObject(temp.getBookmarkTotalPer(), 1);
    }

    /**
     * Matches on exact double equality of the total percent and removes only the first match. The
     * break is needed because listLength was read before the loop and the list shrinks on remove.
     */
    public void removeBookmarkObject(BookmarkData inputData)
    {
        BookmarkData tempData = null;
        int listLength = UserData.bookmarkList.size();

        for (int i = 0; i < listLength; i++)
        {
            tempData = UserData.bookmarkList.get(i);

            if (tempData.getBookmarkTotalPer() == inputData.getBookmarkTotalPer())
            {
                // Records status 0 for the removed percent before the entry leaves the list.
                addHistoryObject(UserData.bookmarkList.get(i).getBookmarkTotalPer(), 0);
                UserData.bookmarkList.remove(i);
                break;
            }
        }
    }

    public void removeBookmarkObject(CurrentBookData bookData)
    {
        // Takes the page count from the chapter's getHavePage. checkNowPageisBookMark takes it
        // from getNowChapterTotalPageCount instead.
        double startPer = PercentageCtrl.getPercentageNowPageOnlyStart(((ChapterData) bookData.getChapterDataList()
                .get(bookData.getNowChapterIndex()))
                .getHavePage(),
                bookData.getNowPageIndex());
        double endPer = PercentageCtrl.getPercentageNowPageOnlyEnd(((ChapterData) bookData.getChapterDataList()
                .get(bookData.getNowChapterIndex()))
                .getHavePage(),
                bookData.getNowPageIndex());
        BookmarkData tempData = null;

        for (int i = 0; i < UserData.bookmarkList.size(); i++)
        {
            tempData = UserData.bookmarkList.get(i);

            if (bookData.getNowChapterIndex() == tempData.getBookmarkChapterIndex())
            {
                if (tempData.getBookmarkPerInChapter() >= startPer
                        && tempData.getBookmarkPerInChapter() < endPer)
                {

                    addHistoryObject(UserData.bookmarkList.get(i).getBookmarkTotalPer(), 0);
                    UserData.bookmarkList.remove(i);
                    // After remove, the next element shifts into slot i. Stepping back keeps the
                    // loop from skipping it, so every bookmark on the page is removed.
                    i--;

                }
            }
        }
    }

    /**
     * 현재 페이지에 북마크가 있을경우 있던 북마크를 지워버리고 true를 리턴, 없을경우 북마크를 추가하고 false를 리턴. bookmarkList를 관리함
     * 
     * @method come : manageBookmark
     * @param bookData
     *            현재 책 정보
     * @return 북마크를 지웠으면 true, 추가했으면 false
     */
    public boolean manageBookmark(CurrentBookData bookData)
    {

        // 현재 청크내의 북마크가 있는지 확인
        boolean isBookmark = checkNowPageisBookMark(bookData);
        // Acts as a toggle: pressing on a bookmarked page removes its bookmarks, and pressing
        // elsewhere adds one.
        if (isBookmark)
        { // 있다면 지운후 리턴
            removeBookmarkObject(bookData);
            return true;
        } else
        { // 없을시 해당 북마크를 추가한다.
            addBookmarkObject(bookData);
            return false;
        }

    }

    // 히스토리 상태값 : 1 = 북마크 추가, 0 = 북마크 삭제
    private void addHistoryObject(double _percent, int _status)
    {
        try
        {
            if (UserData.historyJson == null)
            {
                UserData.historyJson = new JSONObject();
                JSONObject historyList = new JSONObject();
                UserData.historyJson.put("Historys", historyList);
            }

            // A history without a "Historys" object throws JSONException here. It is caught below
            // and the history is left unchanged.
            JSONObject list = UserData.historyJson.getJSONObject("Historys");

            if (list.length() > 0 && list.has(String.valueOf(_percent)))
            {
                list.remove(String.valueOf(_percent));
                if (_status == 1)
                {
                    list.put(String.valueOf(_percent), _status);
                }
            } else
            {
                list.put(String.valueOf(_percent), _status);
            }

            ReaderDebug.debug("READER_DEBUG", "history : " + UserData.historyJson.toString());

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the local bookmark file path, which may not exist in the no-merge branch, or null if
     * any exception is thrown.
     */
    public String mergeBookmarkFile(String _serverDataPath, String _barcode)
    {

        try
        {
            setUserDataPath();

            File serverFile = new File(_serverDataPath);
            // ServerData

            File localFile = new File(userDataPath + _barcode + "/"
                    + "bookmark.ebf");

            File historylocalFile = new File(userDataPath + _barcode + "/" + "bookmarkhistory.ebf");

            // A merge is attempted only when both local files exist. Otherwise the server file, if
            // it parses, is copied in as the local bookmarks.
            if (localFile.exists() && historylocalFile.exists())
            {
                if (serverFile.exists())
                {
                    JSONObject serverJson = bookmarkConverter.getJSONObjectFromFile(_serverDataPath);
                    if (serverJson != null)
                    {

                        // The backups are written before the local files change, so
                        // revertBookmarkFile can restore them after a failed sync.
                        File backUpFile = new File(userDataPath + _barcode + "/" + "/"
                                + "bak_bookmark.ebf");
                        if (!backUpFile.exists())
                            backUpFile.createNewFile();

                        File backUphistoryLocalFile = new File(userDataPath + _barcode + "/" + "/"
                                + "bak_bookmarkhistory.ebf");

                        if (!backUphistoryLocalFile.exists())
                            backUphistoryLocalFile.createNewFile();

                        ReaderFileUtil.fileCopy(localFile, backUpFile);

                        ReaderFileUtil.fileCopy(historylocalFile, backUphistoryLocalFile);

                        // The empty arrays and objects built in these steps are replaced at once
                        // by the parsed values. Missing keys throw JSONException, which the outer
                        // catch logs before returning null.
                        JSONArray _serverJsonObject = new JSONArray();
                        _serverJsonObject = serverJson.getJSONObject("CustomAnnotation")
                                .getJSONArray("BookMark");

                        JSONArray _localJsonObject = new JSONArray();
                        JSONObject localObject = new JSONObject();
                        localObject = bookmarkConverter.getJSONObjectFromFile(localFile.getPath());
                        _localJsonObject = localObject.getJSONObject("CustomAnnotation")
                                .getJSONArray("BookMark");

                        JSONArray mergeObj = new JSONArray();

                        JSONObject historyList = new JSONObject();
                        historyList = bookmarkConverter.getJSONObjectFromFile(historylocalFile.getPath());
                        historyList = historyList.getJSONObject("Historys");

                        // 로컬 히스토리에 없는 서버 북마크는 유지
                        for (int i = 0; i < _serverJsonObject.length(); i++)
                        {
                            if (!historyList.has(String.valueOf(_serverJsonObject.getJSONObject(i)
                                    .getDouble("PercentIndex"))))
                            {
                                mergeObj.put(_serverJsonObject.get(i));
                            }
                        }

                        // 로컬에서 추가된 북마크만 반영
                        for (int i = 0; i < _localJsonObject.length(); i++)
                        {
                            if (historyList.has(String.valueOf(_localJsonObject.getJSONObject(i)
                                    .getDouble("PercentIndex")))
                                    && (historyList.getInt(String.valueOf(_localJsonObject
                                            .getJSONObject(i)
                                            .getDouble("PercentIndex"))) == 1))
                            {
                                mergeObj.put(_localJsonObject.get(i));
                            }
                        }

                        // Only the BookMark array is replaced. Other keys under CustomAnnotation
                        // in the local file are kept.
                        localObject.getJSONObject("CustomAnnotation").remove("BookMark");
                        localObject.getJSONObject("CustomAnnotation").put("BookMark", mergeObj);
                        localFile.delete();
                        localFile.createNewFile();

                        FileOutputStream fout = new FileOutputStream(localFile);

                        String sample = localObject.toString(0);
                        fout.write(sample.getBytes());
                        fout.flush();
                        fout.close();

                        ReaderDebug.Debug("READER_DEBUG", "sample : " + sample);

                        // After a merge, the history is cleared and the server file deleted, so
                        // the next merge starts with no pending local changes.
                        historylocalFile.delete();
                        serverFile.delete();

                    } else
                    {
                        // When the server file cannot be parsed, only the history is dropped and
                        // the local bookmarks stay as they are.
                        historylocalFile.delete();
                    }
                } else
                {
                    historylocalFile.delete();
                }

                return localFile.getPath();
            } else
            {
                if (serverFile.exists())
                {
                    JSONObject serverJson = bookmarkConverter.getJSONObjectFromFile(_serverDataPath);
                    if (serverJson != null)
                    {
                        // This branch never deletes the server file. It only creates the local
                        // file when the server JSON parses.
                        localFile.createNewFile();
                        ReaderFileUtil.fileCopy(serverFile, localFile);
                    }
                }

                return localFile.getPath();
            }

        } catch (Exception e)
        {
            ReaderDebug.Error("READER_ERROR", e.getMessage());
        }

        return null;
    }

    /**
     * Copies the local bookmark file over the server file, and only when both already exist. A
     * missing server file is not created.
     */
    public void tempServerSync(String _serverFileName, String _barCode)
    {

        try
        {
            File serverFile = new File(_serverFileName);

            File localFile = new File(userDataPath + _barCode + "/"
                    + "bookmark.ebf");

            if (!serverFile.exists() || !localFile.exists())
                return;

            ReaderFileUtil.fileCopy(localFile, serverFile);

        } catch (IOException e)
        {
            ReaderDebug.Error("READER_ERROR", e.getMessage());
        }

    }

    /**
     * Needs both backup files from mergeBookmarkFile and returns silently if either is missing.
     * Otherwise it creates the live files as needed and copies the backups over them.
     */
    public void revertBookmarkFile(String _barCode)
    {

        try
        {
            File oldMark = new File(userDataPath + _barCode + "/"
                    + "bak_bookmark.ebf");

            if (!oldMark.exists())
                return;

            File hisoldMark = new File(userDataPath + _barCode + "/"
                    + "bak_bookmarkhistory.ebf");

            if (!hisoldMark.exists())
                return;

            File localFile = new File(userDataPath + _barCode + "/"
                    + "bookmark.ebf");

            if (!localFile.exists())
                localFile.createNewFile();

            File hisLocalFile = new File(userDataPath + _barCode + "/"
                    + "bookmarkhistory.ebf");

            if (!hisLocalFile.exists())
                hisLocalFile.createNewFile();

            ReaderFileUtil.fileCopy(oldMark, localFile);
            ReaderFileUtil.fileCopy(hisoldMark, hisLocalFile);

        } catch (Exception e)
        {
            ReaderDebug.Error("READER_ERROR", e.getMessage());
        }
    }

    /**
     * Returns true only when the file was read and all three fields were set. A missing or
     * unreadable file sets chapter 0 and percent 0 and returns false. The parsed JSON is cached in
     * UserData.myReadPositionJson for saveReadPositionFile.
     */
    public boolean setReadPositionFromFile(CurrentBookData bookData)
    {
        boolean fileExist = false;
        try
        {
            File Rp = new File(userDataPath
                    + bookData.getBookBarCode() + "/"
                    + "readposition.ebf");
            if (!Rp.exists())
            {
                bookData.setPercentInChapter(0);
                bookData.setNowBookStartPer(0);
                bookData.setNowChapterIndex(0);
            } else
            {
                UserData.myReadPositionJson = bookmarkConverter.getJSONObjectFromFile(Rp.getPath());
                if (UserData.myReadPositionJson == null)
                {
                    bookData.setPercentInChapter(0);
                    bookData.setNowBookStartPer(0);
                    bookData.setNowChapterIndex(0);
                    return fileExist;
                }

                // A missing key throws JSONException here, before any setter runs. bookData then
                // keeps its earlier values and false is returned.
                JSONObject readPosition = UserData.myReadPositionJson.getJSONObject("ReadPosition");

                double startPer = readPosition.getDouble("PercentInChapter");

                int chapterIndex = readPosition.getInt("ChapterIndex");
                bookData.setPercentInChapter(startPer);
                // The saved in-chapter percent is used both as the chapter percent and as the
                // start percent. ReadPercent is not read here.
                bookData.setNowBookStartPer(startPer);
                bookData.setNowChapterIndex(chapterIndex);
                fileExist = true;
            }

        } catch (JSONException e)
        {

            ReaderDebug.Error("READER_ERROR", e.getMessage());

        }

        return fileExist;
    }

    /**
     * Reads the file each time and does not touch the cached UserData.myReadPositionJson.
     */
    public double getPercentInTotal(String _barcode)
    {
        double per = 0.0;
        try
        {
            File Rp = new File(userDataPath
                    + _barcode + "/"
                    + "readposition.ebf");
            if (Rp.exists())
            {
                JSONObject obj = bookmarkConverter.getJSONObjectFromFile(Rp.getPath());

                // This returns 0.0 when the file is missing, empty or the key cannot be read.
                if (obj != null)
                    per = obj.getJSONObject("ReadPosition").getDouble("ReadPercent");
            }

        } catch (JSONException e)
        {
            ReaderDebug.Error("READER_ERROR", e.getMessage());
        }

        return per;
    }

    /**
     * Builds the JSON fresh when nothing is cached. Otherwise it overwrites the three keys inside
     * the cached ReadPosition object, keeping any others. The result is cached again and written
     * with a one-space indent, so the cache and the file stay the same.
     */
    public void saveReadPositionFile(String _barCode,
            double _percentInTotal,
            double _percentInChapter,
            int _chapterIndex)
    {

        try
        {
            JSONObject myReadPositionJson = new JSONObject();
            JSONObject readPosition = new JSONObject();

            if (UserData.myReadPositionJson == null || UserData.myReadPositionJson.length() <= 0)
            {
                readPosition.put("ReadPercent", _percentInTotal);
                readPosition.put("PercentInChapter", _percentInChapter);
                readPosition.put("ChapterIndex", _chapterIndex);
            } else
            {
                myReadPositionJson = UserData.myReadPositionJson;
                // A cached object without "ReadPosition" throws JSONException here, so nothing is
                // written.
                readPosition = myReadPositionJson.getJSONObject("ReadPosition");

                readPosition.remove("ReadPercent");
                readPosition.put("ReadPercent", _percentInTotal);

                readPosition.remove("PercentInChapter");
                readPosition.put("PercentInChapter", _percentInChapter);

                readPosition.remove("ChapterIndex");
                readPosition.put("ChapterIndex", _chapterIndex);
            }

            myReadPositionJson.put("ReadPosition", readPosition);
            UserData.myReadPositionJson = myReadPositionJson;

            File Rp = new File(userDataPath
                    + _barCode + "/"
                    + "readposition.ebf");

            // createNewFile throws IOException when the barcode folder does not exist. That
            // exception is logged below.
            if (!Rp.exists())
                Rp.createNewFile();

            FileOutputStream fout = new FileOutputStream(Rp);
            String sample = myReadPositionJson.toString(1);
            fout.write(sample.getBytes());
            fout.close();

            ReaderDebug.Debug("READER_DEBUG", "sample : " + sample);
        } catch (JSONException e)
        {
            ReaderDebug.Error("READER_ERROR", e.getMessage());
        } catch (FileNotFoundException e)
        {
            ReaderDebug.Error("READER_ERROR", e.getMessage());
        } catch (IOException e)
        {
            ReaderDebug.Error("READER_ERROR", e.getMessage());
        }

    }

    public void setPercentInChapterFromPercentInTotal(CurrentBookData bookData, double percentIndex)
    {

        // Skipped while the first chapter's getHavePage returns -1. An empty chapter list throws
        // here.
        if (((ChapterData) bookData.getChapterDataList().get(0)).getHavePage() != -1)
        {
            // The chapter index must be set first, because the next call reads getNowChapterIndex
            // to convert the total percent into an in-chapter percent.
            bookData.setNowChapterIndex(PercentageCtrl.getChapterIndex4StartPer(bookData, percentIndex));

            bookData.setNowBookStartPer(PercentageCtrl.getPerInChapterFromPerInTotal(
                    bookData,
                    percentIndex,
                    bookData.getNowChapterIndex()));
            bookData.setPercentInChapter(bookData.getNowBookStartPer());
        }
    }

    public void setBookmarkDataFromServerData(CurrentBookData bookData)
    {

        if (UserData.bookmarkList != null)
        {

            for (int i = 0; i < UserData.bookmarkList.size(); i++)
            {
                // Only bookmarks whose in-chapter percent is -1 are filled in, from their total
                // percent. The chapter index is set before the in-chapter percent because the
                // second call reads it.
                if (UserData.bookmarkList.get(i).getBookmarkPerInChapter() == -1)
                {
                    UserData.bookmarkList.get(i).setBookmarkChapterIndex(PercentageCtrl.getChapterIndex4StartPer(
                            bookData,
                            UserData.bookmarkList.get(i).getBookmarkTotalPer()));

                    UserData.bookmarkList.get(i).setBookmarkPerInChapter(PercentageCtrl.getPerInChapterFromPerInTotal(
                            bookData,
                            UserData.bookmarkList.get(i).getBookmarkTotalPer(),
                            UserData.bookmarkList.get(i).getBookmarkChapterIndex()));
                }
            }
        }
    }
}
