/*
 * Pairs a media file's absolute path with its list position; getFileName returns the text after
 * the last "/", e.g. "/r/media/a.mp3" gives "a.mp3".
 */
package com.garrevio.viewer.framework.comic.page;

/**
 * 媒体项
 * 
 */
public class MediaEntry
{
    // 媒体序号
    private int index = 0;
    // 媒体路径
    private String path;

    /**
     * 构造函数
     */
    public MediaEntry(int index, String path) {
        this.index = index;
        this.path = path;
    }

    /**
     * 获取媒体路径
     */
    public String getPath() {
        return path;
    }
    
    /**
     * 获取文件名
     */
    public String getFileName() {
        int filePos = path.lastIndexOf("/");
        return path.substring(filePos + 1);
    }
}
