/*
 * Prepares a book for the reader and releases views afterwards. initializeData takes the launch
 * Intent and fills the shared ReaderInfo with the sequence index, title, root, cache and work
 * paths. It then rebuilds the per-book lists in CurrentReaderInfo from the table of contents
 * parsed by TocInfo: file names, chapter titles, titled TOC entries, file sizes and cumulative
 * size percentages. initializeReaderData has to run before those lists are filled, because the
 * loops only append to them. The remaining helpers clear WebView and View caches and check that a
 * file exists and has content.
 */
package com.fenvovik.ebook.common.b2c.reader;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.fenvovik.ebook.common.b2c.common.ParsingInfo;
import com.fenvovik.ebook.common.b2c.common.TocInfo;

import java.io.File;
import java.util.ArrayList;

public class ReaderUtil {

    public static boolean initializeData(CurrentReaderInfo mCurrentReaderInfo,Intent intent, ReaderInfo readerInfo)
    {
        ReaderCommon.debug("WebViewer.initializeData()");

        readerInfo.setBookSeqIndex(intent.getLongExtra("bookID", -1));

        // A missing "bookID" extra gives -1 on the line above, and any negative value is replaced
        // with 1.
        if (readerInfo.getBookSeqIndex() < 0)
            readerInfo.setBookSeqIndex(1);

        //기존 데이터 초기화
        initializeReaderData(mCurrentReaderInfo);

        // 도서명, 루트패스 (폴더) 설정
        readerInfo.setBookTitle(intent.getStringExtra("bookTitle"));
        readerInfo.setRootPath(intent.getStringExtra("rootPath"));
        readerInfo.setCachePath(intent.getStringExtra("cachePath"));

        // toc.info 파싱 및 정보 담기( Manifest파싱정보를 담기)
        TocInfo mClass_TocInfo = new TocInfo(readerInfo.getRootPath());

        // The work directory is the cache path plus the folder name from the toc info, e.g.
        // "/cache" and "OPS" give "/cache/OPS"; file sizes below are read from this same folder.
        String mStr_WorkDir = readerInfo.getCachePath() + "/" + mClass_TocInfo.GetOpsName();

        readerInfo.setWorkPath( mStr_WorkDir );

        ArrayList<Object> tocInfo = mClass_TocInfo.GetTocInfo();

        setRealWorkPath(mStr_WorkDir, tocInfo, readerInfo);

        // array copy
        mCurrentReaderInfo.setChapterTitleList(new String[tocInfo.size()]);
        int tocIndex = 0;
        // The first pass keeps every entry at the same index in the file name and chapter title
        // lists. It also counts titles other than "Unknown" to size the TOC array, e.g. titles
        // "Unknown", "Ch 1" and "Ch 2" give a TOC array of length 2.
        for (int i = 0; i < tocInfo.size(); i++)
        {
            ParsingInfo _pinfo = (ParsingInfo) tocInfo.get(i);
            if(!_pinfo.getChapTitle().equals("Unknown")){
                tocIndex++;
            }
            mCurrentReaderInfo.getFileNameList().add(_pinfo.getFileName());
            mCurrentReaderInfo.getChapterTitleList()[i] = _pinfo.getChapTitle();
        }

        //목차 오브젝트
        mCurrentReaderInfo.setTocTitleList(new String[tocIndex]);
        tocIndex = 0;
        // The second pass copies only the counted titles, in their original order, so the TOC
        // array has no gaps.
        for (int i = 0; i < tocInfo.size(); i++)
        {
            ParsingInfo _pinfo = (ParsingInfo) tocInfo.get(i);
            if(!_pinfo.getChapTitle().equals("Unknown")){
                mCurrentReaderInfo.getTocTitleList()[tocIndex] = _pinfo.getChapTitle();
                tocIndex++;
            }
        }

        //전체 파일 사이즈를 구한다.
        mCurrentReaderInfo.setBookFileTotalSize(0.0);

        //html size set
        for (int i = 0; i < mCurrentReaderInfo.getFileNameList().size(); i++)
        {
            double fileSize = readerInfo.getHtmlFileSize(readerInfo.getCachePath() + "/" + mClass_TocInfo.GetOpsName(), mCurrentReaderInfo.getFileNameList().get(i));

            fileSize = ReaderCommon.getDoubleValue(fileSize);

            // Missing or empty files (size 0) are skipped, so getArrayFileOriSize can be shorter
            // than the file name list, and its indexes then no longer match file indexes.
            if (fileSize > 0)
            {
                mCurrentReaderInfo.getArrayFileOriSize().add(fileSize);
                mCurrentReaderInfo.addBookFileTotalSize(fileSize);
            }
        }

        mCurrentReaderInfo.setBookFileTotalSize(ReaderCommon.getDoubleValue(mCurrentReaderInfo.getBookFileTotalSize()));

        double _tempTotalValue = 0;
        //전체 페이지중 현재 파일이 몇 퍼센트 차지하는지 구한다.
        for (int n = 0; n < mCurrentReaderInfo.getArrayFileOriSize().size(); n++)
        {
            // Keeps a running total of each file's share of the whole book, so each entry is the
            // percentage reached at the end of that file: sizes 100 and 300 give a total of 400
            // and entries 25.0 and 100.0.
            _tempTotalValue = _tempTotalValue + mCurrentReaderInfo.getArrayFileOriSize().get(n) / mCurrentReaderInfo.getBookFileTotalSize() * 100;

            mCurrentReaderInfo.getArrayFilePerSize().add(ReaderCommon.getDoubleValue(_tempTotalValue));
        }


        return true;
    }

    /**
     * WebView Cache 제거
     */
    public static void clearDrawCache(WebView webView)
    {
        if (webView != null)
        {
            // clearCache(true) also removes files cached on disk; after destroy the WebView must
            // not be used again, so callers should drop their reference to it.
            webView.clearCache(true);
            webView.destroy();
        }
    }

    /**
     * View Cache 제거
     * @param firstView
     * @param secondView
     * @param thirdView
     */
    public static void clearDrawCache(View firstView, View secondView, View thirdView)
    {
        // Each view is optional, and null views are skipped.
        if (firstView != null)
        {
            firstView.clearAnimation();
            firstView.destroyDrawingCache();
        }
        if (secondView != null)
        {
            secondView.clearAnimation();
            secondView.destroyDrawingCache();
        }
        if (thirdView != null)
        {
            thirdView.clearAnimation();
            thirdView.destroyDrawingCache();
        }
    }

    /**
     * 경로와 파일명을 이용하여 실제 파일이 존재하는 지 체크한다.
     * @param _rootPath 		경로( 리소스 루트 경로와 같다 )
     * @param _htmlName 		파일명
     * @return
     */
    public static boolean checkFile(String _rootPath , String _htmlName)
    {
        boolean result = false;

        try
        {
            File tempFile = new File(_rootPath, _htmlName);
            // A file counts only when it exists and is non-empty, so a zero-byte file gives false.
            if (tempFile.exists() && tempFile.length()>0)
            {
                result = true;
            }
        }
        catch (Exception e)
        {
            // Any exception, such as a null file name rejected by the File constructor, is logged
            // and leaves the result false.
            ReaderCommon.error(e.toString());
        }

        return result;
    }

    public static void setRealWorkPath(String mStr_WorkDir, ArrayList<Object> tocInfo, ReaderInfo readerInfo)
    {
        ReaderCommon.debug("tocInfo.size() : " + (tocInfo != null ? tocInfo.size() : 0));

        // With a null or empty toc, the real work path keeps whatever value it had before.
        if (tocInfo != null && tocInfo.size() > 0)
            readerInfo.setRealWorkPath(mStr_WorkDir);
    }

    /**
     * Synchronized on ReaderUtil.class, and a null argument does nothing. The two lists are
     * replaced with new empty ones, while the two title arrays become null until initializeData
     * creates them again.
     */
    public static synchronized void initializeReaderData(CurrentReaderInfo data)
    {
        if (data != null)
        {
            data.setFileNameList(new ArrayList<String>());
            data.setChapterTitleList(null);
            data.setArrayFileOriSize(new ArrayList<Double>());
            data.setArrayFilePerSize(new ArrayList<Double>());
            data.setTocTitleList(null);
        }
    }
}
