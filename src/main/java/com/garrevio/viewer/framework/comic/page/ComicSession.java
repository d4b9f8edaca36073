/*
 * Ties one comic's folder to the lists and stores the viewer needs. The constructor only joins the
 * three data file names onto the root folder. open then builds the annotation and position stores,
 * loads pages, thumbnails and media from the root and reads its metadata, and the getters hand
 * these objects out. The store and list getters return null until open has run. The stores start
 * empty, because open loads no bookmarks, read status or positions; callers pass the stored paths
 * to those load methods.
 */
package com.garrevio.viewer.framework.comic.page;

import com.garrevio.viewer.framework.comic.annotation.AnnotationStore;
import com.garrevio.viewer.framework.comic.annotation.ReadPositionStore;
import com.garrevio.viewer.framework.data.ComicErrorListener;
import com.garrevio.viewer.framework.data.ComicServiceFormatType;
import com.garrevio.viewer.framework.data.PageReadDirectionType;

import java.util.ArrayList;

/**
 * 内部观看会话
 * 
 */
public class ComicSession
{
    // 根路径
    private String rootPath;
    // 阅读方向
    private PageReadDirectionType readDirection;
    // 显示格式
    private ComicServiceFormatType formatType;
    // 页面列表
    private PageList pageList;
    // 注记库
    private AnnotationStore annotationStore;
    // 阅读位置库
    private ReadPositionStore readPositionStore;
    // 元数据读取
    private MetadataReader metadata;
    // 缩略图目录
    private ThumbnailList thumbnailList;
    // 媒体列表
    private MediaList mediaList;
    // 书签文件路径
    private String bookmarkPath;
    // 注记文件路径
    private String annotationPath;
    // 阅读位置文件路径
    private String readPositionPath;
    // 错误监听器
    private ComicErrorListener listener;

    /**
     * 构造函数
     */
    public ComicSession(String rootPath, String annotationPath,
            String bookmarkPath, String readPositionPath,
            PageReadDirectionType readDirection,
            ComicServiceFormatType formatType, ComicErrorListener listener)
    {
        this.rootPath = rootPath;
        // Each name is joined with "/", e.g. root "/books/a" and "mark.json" give
        // "/books/a/mark.json"; a name that is already absolute is still prefixed.
        this.annotationPath = rootPath + "/" + annotationPath;
        this.bookmarkPath = rootPath + "/" + bookmarkPath;
        this.readPositionPath = rootPath + "/" + readPositionPath;

        this.readDirection = readDirection;
        this.formatType = formatType;
        // The listener is kept here and handed to the page, thumbnail and media lists in open.
        this.listener = listener;
    }

    /**
     * 开启会话
     */
    public boolean open()
    {
        // 初始化注记库
        annotationStore = new AnnotationStore();
        // 初始化阅读位置库
        readPositionStore = new ReadPositionStore();

        // 初始化页面列表
        pageList = new PageList();
        pageList.setListener(listener);
        // Pages are the only required part: with no image pages, open returns false at once,
        // leaving thumbnails, media and metadata null while both stores already exist.
        if (pageList.loadPages(rootPath) == false)
            return false;
        
        // 初始化缩略图目录
        thumbnailList = new ThumbnailList();
        thumbnailList.setListener(listener);
        // A missing thumb or media folder does not stop open; that list just stays empty.
        thumbnailList.loadThumbnails(rootPath);
        
        // 初始化媒体列表
        mediaList = new MediaList();
        mediaList.setListener(listener);
        mediaList.loadMedia(rootPath);
        
        // 初始化元数据
        metadata = new MetadataReader(rootPath);
        
        // True means at least one page image was found.
        return true;
    }
    
    /**
     * 获取阅读方向
     */
    public PageReadDirectionType getReadDirection() {
        return readDirection;
    }
    
    /**
     * 获取显示格式
     */
    public ComicServiceFormatType getFormatType() {
        return formatType;
    }
    
    /**
     * 获取根路径
     */
    public String getRootPath() {
        return rootPath;
    }
    
    /**
     * 获取注记库路径
     */
    public String getAnnotationPath() {
        return annotationPath;
    }
    
    /**
     * 获取书签库路径
     */
    public String getBookmarkPath() {
        return bookmarkPath;
    }
    
    /**
     * 获取阅读位置库路径
     */
    public String getReadPositionPath() {
        return readPositionPath;
    }
    
    /**
     * 获取页面列表
     */
    public ArrayList<PageItem> getPages() {
        // Needs open to have run; before that pageList is null.
        return pageList.getPages();
    }
    
    /**
     * 获取页面数目
     */
    public int getPageCount() {
        return pageList.getPageCount();
    }
    
    /**
     * 获取页面列表管理
     */
    public PageList getPageList() {
        return pageList;
    }
    
    /**
     * 获取注记库
     */
    public AnnotationStore getAnnotationStore() {
        return annotationStore;
    }
    
    /**
     * 获取阅读位置库
     */
    public ReadPositionStore getReadPositionStore() {
        return readPositionStore;
    }
    
    /**
     * 获取缩略图管理
     */
    public ThumbnailList getThumbnailList() {
        return thumbnailList;
    }
    
    /**
     * 获取媒体列表
     */
    public MediaList getMediaList() {
        return mediaList;
    }
    
    /**
     * 获取元数据列表
     */
    public MetadataReader getMetadata() {
        return metadata;
    }
}
