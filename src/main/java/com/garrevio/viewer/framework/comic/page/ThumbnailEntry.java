/*
 * Pairs a thumbnail's absolute path with its index among the thumbnails.
 */
package com.garrevio.viewer.framework.comic.page;

/**
 * 缩略图项
 *
 */
public class ThumbnailEntry {
    // 页面序号
    private int index = 0;
    // 页面路径
    private String path;

    /**
     * 构造函数
     */
    public ThumbnailEntry(int index, String path) {
        this.index = index;
        this.path = path;
    }

    /**
     * 获取页面路径
     */
    public String getPath() {
        return path;
    }
}
