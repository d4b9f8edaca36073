package com.fenvovik.ebook.common.b2c.reader;

import java.io.File;

public class ReaderInfo {

    /**
     * html 파일 : 반드시 해당 책갈피 위치로 이동 여부
     */
	private boolean isBookmarkMustMove = false;

    /**
     * html 파일 : 책갈피 위치로 이동 (페이지 index)
     */
	private int bookmarkMustMovePageIndex = -1;

    /**
     * html 파일 : 반드시 마지막 페이지로 이동 여부
     */
	private boolean isLastPageMustMove = false;

    /**
     * html 파일 : 현재 바코드
     */
	private long bookSeqIndex = 1;

    /**
     * 백그라운드 색상 index
     */
	private int backgroundColorIndex = 0;

    /**
     * 글자 크기 index
     */
	private int fontSizeIndex = 1;

    /**
     * 저작자 정보
     */
	private String bookAuthor = "";

    /**
     * html - 전체 문서 : 현재 전체 문서에서 위치
     */
	private double nowBookStartPer = 0;

    /**
     * DB 업데이트 여부
     */
	private boolean isUpdateReadPosition = false;

    /**
     * 진도율
     */
    private double mDouble_ReadPositoin = 0;

    /**
     * 전체 페이지 수(세로)
     */
    private int mInt_TotalPageCountPortrait = -1;

    /**
     * 전체 페이지 수(가로)
     */
    private int mInt_TotalPageCountLandscape = -1;

    private long bookID = -1;
    private int bookChapterIndex = -1;
    private String bookChapterName;

    private String mStr_RootPath = "";
    private String mStr_CachePath = "";
    private String mStr_BookTitle = "";
    private String mStr_workPath = "";
    private String mStr_RealWorkPath = "";

	/** 싱글턴 */
    private static ReaderInfo instance;

    /**
     * html 파일 : 반드시 해당 책갈피 위치로 이동 여부
     */
	public boolean isBookmarkMustMove() {
		return this.isBookmarkMustMove;
	}

	/**
	 * html 파일 : 반드시 해당 책갈피 위치로 이동 여부 설정
	 * @param data
	 */
	public void setBookmarkMustMove(boolean data) {
		this.isBookmarkMustMove = data;
	}

    /**
     * html 파일 : 책갈피 위치로 이동 (페이지 index)
     */
	public int getBookmarkMustMovePageIndex() {
		return this.bookmarkMustMovePageIndex;
	}

	/**
	 * html 파일 : 책갈피 위치로 이동 (페이지 index) 설정
	 * @param data
	 */
	public void setBookmarkMustMovePageIndex(int data) {
		this.bookmarkMustMovePageIndex = data;
	}

	public String getBookAuthor() {
		return bookAuthor;
	}

	public void setBookAuthor(String data) {
		this.bookAuthor = data;
	}

	public long getBookSeqIndex() {
		return bookSeqIndex;
	}

	public void setBookSeqIndex(long data) {
		this.bookSeqIndex = data;
	}

	public double getNowBookStartPer() {
		return this.nowBookStartPer;
	}

	public void setNowBookStartPer(double data) {
		this.nowBookStartPer = data;
	}

	public int getFontSizeIndex() {
		return this.fontSizeIndex;
	}

	public void setFontSizeIndex(int data) {
		this.fontSizeIndex = data;
	}

	public int getBackgroundColorIndex() {
		return this.backgroundColorIndex;
	}

	public void setBackgroundColorIndex(int data) {
		this.backgroundColorIndex = data;
	}

	public boolean isLastPageMustMove() {
		return this.isLastPageMustMove;
	}
	public void setLastPageMustMove(boolean data) {
		this.isLastPageMustMove = data;
	}

	public boolean isUpdateReadPosition() {
		return this.isUpdateReadPosition;
	}

	public void setUpdateReadPosition(boolean data) {
		this.isUpdateReadPosition = data;
	}

	/**
	 * Returns 0 when the file does not exist, so a missing chapter file contributes nothing to
	 * size totals.
	 */
	public double getHtmlFileSize(String rootName, String _fileName) {
    	File file = new File(rootName, _fileName);
    	double _size = 0;

    	if (file.exists()) {
    		_size = file.length();
    	}

		return _size;
    }

	/**
	 * 북아이디와 진도율 셋팅
	 * @param _bookid
	 * @param _readPosition
	 */
	public void setBookInfoDataInit(int _bookid ,double _readPosition)
    {
        setBookID(_bookid);
        setReadPosition(_readPosition);
    }

    /**
     * 진도율 설정
     * @param _value
     */
	public void setReadPosition(double _value) {
	    mDouble_ReadPositoin = _value;
	}

    /**
     * 진도율 반환
     * @return
     */
	public double getReadPosition()
	{
	    return mDouble_ReadPositoin;
	}

	/**
	 * 세로 페이지 수 설정
	 * @param _count
	 */
	public void setPageCountPortrait(int _count)
	{
	    mInt_TotalPageCountPortrait = _count;
	}

	/**
	 * 세로 페이지 수 반환
	 */
	public int getPageCountPortrait()
	{
	    return mInt_TotalPageCountPortrait;
	}

    /**
     * 가로 페이지 수 설정
     * @param _count
     */
    public void setPageCountLandscape(int _count)
    {
        mInt_TotalPageCountLandscape = _count;
    }

    /**
     * 가로 페이지 수 반환
     */
    public int getPageCountLandscape()
    {
        return mInt_TotalPageCountLandscape;
    }

    /**
     * 책ID 설정
     * @param _bookID
     */
    public void setBookID(long _bookID)
    {
        bookID = _bookID;
        if(_bookID<0)
        {
            setPageCountPortrait(-1);
            setPageCountLandscape(-1);
            initializeData();
        }
    }

    /**
     * 책ID 반환
     */
    public long getBookID()
    {
        return bookID;
    }

    /**
     * 현제 읽어 들이는 책의 챕터 이름 설정
     * @param _name
     */
    public void setChapterName(String _name)
    {
        bookChapterName = _name;
    }

    /**
     * 현제 읽어 들이는 책의 챕터 이름 반환
     */
    public String getChapterName()
    {
        return bookChapterName!=null?bookChapterName:"";
    }

    /**
     * 현재 읽어 들이는 파일의 인덱스 설정
     * @param _index
     */
    public void setChapterIndex(int _index)
    {
        bookChapterIndex = _index;
    }

    /**
     * 현재 읽어 들이는 파일의 인덱스 반환
     */
    public int getChapterIndex()
    {
        return bookChapterIndex;
    }

    /**
     * 책 아이디와 챕터 이름 비교
     * @param _bookID
     * @param _name
     * @return
     */
    public boolean isLoadPage(long _bookID,String _name)
    {
        return  getBookID() == _bookID && _name != null && _name.length()>0 &&getChapterName().equals(_name);
    }

    /**
     * 책 아이디와 챕터 인덱스 비교
     * @param _bookID
     * @param _index
     * @return
     */
    public boolean isLoadPage(long _bookID,int _index)
    {
        return  getBookID() == _bookID && getChapterIndex() == _index;
    }

    /**
     * 고정 적인 루트경로 설정
     * @param _path
     */
    public void setRootPath(String _path)
    {
        this.mStr_RootPath = _path;
    }

    /**
     * 고정 적인 루트경로 반환
     * @return
     */
    public String getRootPath()
    {
        return this.mStr_RootPath;
    }

    /**
     * 캐쉬 루트 경로 설정
     * @param _path
     */
    public void setCachePath(String _path)
    {
        this.mStr_CachePath = _path;
    }
    /**
     * 캐쉬 루트 경로
     */
    public String getCachePath()
    {
        return this.mStr_CachePath;
    }

    public void setBookTitle(String _path)
    {
        this.mStr_BookTitle = _path;
    }

    public String getBookTitle()
    {
        return this.mStr_BookTitle;
    }

    /**
     * 내 책의 실제 작업 경로
     * @param _path
     */
    public void setWorkPath(String _path)
    {
        this.mStr_workPath = _path;
    }

    /**
     * 내 책의 실제 작업 경로
     * @return
     */
    public String getWorkPath()
    {
        return this.mStr_workPath;
    }

    public void setRealWorkPath(String _path)
    {
        this.mStr_RealWorkPath = _path;
    }

    public String getRealWorkPath()
    {
        return this.mStr_RealWorkPath;
    }

    /**
     * 책 관련 설정 데이터 초기화 (책ID가 음수로 설정될 때 사용)
     */
    private void initializeData()
    {
        isBookmarkMustMove = false;
        bookmarkMustMovePageIndex = -1;
        isLastPageMustMove = false;
        bookSeqIndex = 1;
        backgroundColorIndex = 0;
        fontSizeIndex = 1;
        bookAuthor = "";
        nowBookStartPer = 0;
    }


    /**
	 * 싱글턴 인스턴스 반환 (없으면 생성)
	 */
    public static synchronized ReaderInfo getInstance()
    {
        if (instance == null)
        {
            synchronized (ReaderInfo.class)
            {
            	instance = new ReaderInfo();
            }
        }

        return instance;
    }

    /**
	 * 싱글턴 인스턴스를 새로 생성
	 */
    public static synchronized ReaderInfo newInstance()
    {
        synchronized (ReaderInfo.class)
        {
        	instance = new ReaderInfo();
        }

        return instance;
    }
}
