/*
 * Defines the shared names the reader uses for its data: XML keys for bookdata.xml, the user-data
 * directory, the .ebf file names for read position, bookmarks and bookmark history with their
 * backups, and the element keys inside those files.
 */
package com.fenvovik.ebook.common.b2c.reader.epub;

/**
 * 뷰어에서 사용하는 define String 들을 모은 class
 *
 */
public final class ViewerDefineString {

	
	/** keys for bookdata.xml */
	public static final String BOOKDATA_DOC_INFO_KEY = "doc_info";
	/**
	 * "version" is also the value of BOOKMARK_KEY_VERSION, and the two constants are independent,
	 * so changing one does not change the other.
	 */
	public static final String BOOKDATA_VERSION_KEY = "version";
	public static final String BOOKDATA_FONT_KEY = "font";
	/**
	 * Goes with doc_info by position only, since the nesting itself is decided by the code that
	 * writes and parses bookdata.xml.
	 */
	public static final String BOOKDATA_TOTAL_PAGE_KEY = "total_page";
	
	public static final String BOOKDATA_BOOK_INFO_KEY = "book_info";
	public static final String BOOKDATA_TITLE_KEY = "title";
	public static final String BOOKDATA_AUTHOR_KEY = "author";
	public static final String BOOKDATA_BARCODE_KEY = "barcode";
	public static final String BOOKDATA_PUBLISHER_KEY = "publisher";
	public static final String BOOKDATA_GENRE_KEY = "genre";
	public static final String BOOKDATA_PAPERPAGE_KEY = "paperpage";
	public static final String BOOKDATA_DRMTYPE_KEY = "drmtype";
	public static final String BOOKDATA_MYBOOK_KEY = "mybook";
	public static final String BOOKDATA_READPOSITION_KEY = "readposition";
	public static final String BOOKDATA_DUMMY_KEY = "dummy";
	
	
	public static final String BOOKDATA_PAGE_INFOS_KEY = "page_infos";
	public static final String BOOKDATA_PAGE_INFO_KEY = "page_info";
	public static final String BOOKDATA_CHAPTER_KEY = "chapter";
	public static final String BOOKDATA_INDEX_KEY = "index";
	/**
	 * The constant's name and its string differ in spelling, and code refers to the constant name
	 * while the file holds the string value.
	 */
	public static final String BOOKDATA_START_PERCENKEYE_KEY = "start_percentage";
	
	public static final String BOOKDATA_BOOK_DATA_KEY = "book_data";
	public static final String BOOKDATA_PAGE_KEY = "page";
	
	public static final String BOOKDATA_DISPLAY_INFO_KEY = "display_info";
	public static final String BOOKDATA_DISPLAY_MODE_KEY = "display_mode";
	
	/**
	 * The directory name under which per-book user data is kept.
	 */
	public static final String USERDATA_DIRECTORY_NAME = "B2CPhoneUserData";	
	public static final String EPUB_READ_POSITION_FILE_NAME = "readposition.ebf";
	public static final String EPUB_READ_PERCENT = "ReadPercent";
	/**
	 * "ChapterIndex" and "PercentInChapter" are repeated as the bookmark key values below, as
	 * separate constants.
	 */
	public static final String EPUB_READ_CHAPTER_INDEX = "ChapterIndex";
	public static final String EPUB_READ_POSITION = "ReadPosition";
	public static final String EPUB_READ_PERCENT_IN_CHAPTER = "PercentInChapter";
	
	
	/**
	 * BOOKMARK_HISTORY_ADD and BOOKMARK_HISTORY_REMOVE are the only int constants here: 1 marks an
	 * added entry and 0 a removed one.
	 */
	public static final int BOOKMARK_HISTORY_ADD = 0x01;
	public static final int BOOKMARK_HISTORY_REMOVE = 0x00;
	
	/** Bookmark관련 Key변수 */
	public static final String BOOKMARK_KEY_FILE_NAME		= "bookmark.ebf";
	/**
	 * Each data file has a bak_-prefixed companion name: bookmark.ebf pairs with bak_bookmark.ebf,
	 * and bookmarkhistory.ebf with bak_bookmarkhistory.ebf.
	 */
	public static final String BOOKMARK_KEY_BAK_FILE_NAME 	= "bak_bookmark.ebf";
	public static final String BOOKMARK_KEY_VERSION			= "version";
	public static final String BOOKMARK_KEY_BOOKMARKS		= "BookMark";
	public static final String BOOKMARK_KEY_ID				= "ID";
	public static final String BOOKMARK_KEY_CHAPTERINDEX	= "ChapterIndex";
	/**
	 * Has the same "PercentIndex" value as BOOKMARK_HISTORY_PERCNETINDEX.
	 */
	public static final String BOOKMARK_KEY_PERCENTINDEX	= "PercentIndex";
	public static final String BOOKMARK_KEY_PERCETNINCHAPTER= "PercentInChapter";
	public static final String BOOKMARK_KEY_COLOR			= "Color";
	public static final String BOOKMARK_KEY_CONTENT			= "Content";
	/**
	 * "#cdata-section" is the node name the W3C DOM gives a CDATA section, so bookmark content is
	 * read from a CDATA child of the Content element.
	 */
	public static final String BOOKMARK_KEY_CONTENT_DATA	= "#cdata-section";
	public static final String BOOKMARK_KEY_DUMMY			= "Dummy";
	public static final String BOOKMARK_KEY_BARCODE			= "Barcode";
	public static final String BOOKMARK_KEY_CREATETIME		= "CreateTime";
	/**
	 * The string is in #AARRGGBB form: alpha 0x80 (128 of 255, about half opaque) over red ff,
	 * green ff and blue 00.
	 */
	public static final String BOOKMARK_KEY_COLOR_DEFAULT	= "#80ffff00";	// 기본값 노랑색(투명색포함).
	
	
	/** BookmarkHistory 관려 Key 변수 */
	public static final String BOOKMARK_HISTORY_FILE_NAME		= "bookmarkhistory.ebf";
	/**
	 * The backup file name for the bookmark history, paired with bookmarkhistory.ebf.
	 */
	public static final String BOOKMARK_HISTORY_BAK_FILE_NAME	= "bak_bookmarkhistory.ebf";
	public static final String BOOKMARK_HISTORY_ITEMS			= "Historys";
	/**
	 * Keys for entries in the history file, whose modify flag takes BOOKMARK_HISTORY_ADD or
	 * BOOKMARK_HISTORY_REMOVE.
	 */
	public static final String BOOKMARK_HISTORY_MODIFY			= "Modify";
	public static final String BOOKMARK_HISTORY_PERCNETINDEX	= "PercentIndex";
	
	/** Annotation 관려 Key 변수 */
	public static final String ANNOTATION_KEY				= "CustomAnnotation";
}
