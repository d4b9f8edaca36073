/*
 * Lists a comic's thumbnail images from the thumb subfolder of its root. loadThumbnails records
 * that folder for getThumbDir and sorts its files by name. It keeps the image files whose names
 * start with "thumb_" in any case and numbers only those from 0.
 */
package com.garrevio.viewer.framework.comic.page;

import com.garrevio.viewer.framework.data.ComicErrorListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 内部缩略图列表
 * 
 */
public class ThumbnailList
{
    // 缩略图列表
    private ArrayList<ThumbnailEntry> items = new ArrayList<ThumbnailEntry>();
    // 缩略图目录
    private final String thumbDir = "thumb";
    private final String thumbPrefix = "thumb_";
    private String currentThumbDir = "";
    // 错误监听器
    private ComicErrorListener listener;

    /**
     * 获取列表
     */
    public ArrayList<ThumbnailEntry> getItems() {
        return items;
    }

    /**
     * 设置错误监听器
     */
    public void setListener(ComicErrorListener listener) {
        this.listener = listener;
    }

    /**
     * 加载缩略图列表
     */
    public void loadThumbnails(String path) {
        // Set before the existence check, so getThumbDir returns the folder path even when the
        // folder is missing.
        currentThumbDir = path + "/" + thumbDir;
        ArrayList<File> pageList = new ArrayList<File>();

        // 缩略图目录
        File viewPath = new File(currentThumbDir);
        if (!viewPath.exists() || !viewPath.isDirectory()) {
            return;
        }

        // 迭代文件目录
        File[] files = viewPath.listFiles();
        // Name order is String.compareTo, case-sensitive and character by character, so
        // "thumb_10.png" comes before "thumb_2.png" and "THUMB_1.png" comes before both.
        files = sortFilesByName(files);
        for (File file : files) {
            // 获取页面文件名
            if (file.isFile() && (file.getName().toLowerCase().endsWith(
                    ".jpeg") || file.getName().toLowerCase().endsWith(
                    ".jpg") || file.getName().toLowerCase().endsWith(".png"))) {
                pageList.add(file);
            }
        }

        // 获取每一个指定约束文件
        int pageIndex = 0;
        for (File file : pageList) {
            // The prefix check lowercases the name, so "THUMB_1.png" passes; e.g. "a.png",
            // "thumb_1.png" and "thumb_2.jpg" give indexes 0 and 1 to the two thumb files.
            if (file.getName().toLowerCase().startsWith(thumbPrefix)) {
                String pagePath = file.getAbsolutePath();
                // Appended without clearing, so a second load adds the entries again.
                items.add(new ThumbnailEntry(pageIndex, pagePath));
                pageIndex++;
            }
        }
    }
    
    /**
     * 获取缩略图目录
     */
    public String getThumbDir() {
        return currentThumbDir;
    }

    /**
     * 文件排序
     */
    private File[] sortFilesByName(File[] src) {
        File[] ret = new File[src.length];
        // Arrays.sort reorders src in place, and ret then copies it.
        Arrays.sort(src, new Comparator() {
            public int compareByName(File o1, File o2) {
                return o1.getName().compareTo(o2.getName());
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareByName((File) o1, (File) o2);
            }
        });

        // 重新赋值排序
        int index = 0;
        for (File file : src) {
            ret[index] = file;
            index++;
        }
        return ret;
    }
}
