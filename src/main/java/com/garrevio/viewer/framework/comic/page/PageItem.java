/*
 * Pairs a page image's absolute path with its index; getFileName returns the part after the last
 * "/", or the whole path when it has none.
 */
package com.garrevio.viewer.framework.comic.page;

/**
 * 内部页面项
 * 
 */
public class PageItem
{
    // 页面序号
    private int index = 0;
    // 页面路径
    private String path;

    /**
     * 构造函数
     */
    public PageItem(int index, String path) {
        this.index = index;
        this.path = path;
    }

    /**
     * 获取页面路径
     */
    public String getPath()
    {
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
