/*
 * Collects the .mp3 and .mp4 files found directly in the media subfolder of a comic's root and
 * numbers them from 0.
 */
package com.garrevio.viewer.framework.comic.page;

import com.garrevio.viewer.framework.data.ComicErrorListener;

import java.io.File;
import java.util.ArrayList;

/**
 * 内部媒体列表
 * 
 */
public class MediaList
{
    // 媒体列表
    private ArrayList<MediaEntry> items = new ArrayList<MediaEntry>();
    // 媒体文件目录
    private final String mediaDir = "media";
    // 错误监听器
    private ComicErrorListener listener;

    /**
     * 获取列表
     */
    public ArrayList<MediaEntry> getItems() {
        return items;
    }

    /**
     * 设置错误监听器
     */
    public void setListener(ComicErrorListener listener) {
        this.listener = listener;
    }

    /**
     * 加载媒体列表
     */
    public void loadMedia(String path) {
        // For example, root "/books/a" is searched at "/books/a/media"; a missing folder leaves
        // items as they were.
        String mediaPath = path + "/" + mediaDir;
        ArrayList<File> mediaList = new ArrayList<File>();

        // 媒体目录
        File viewPath = new File(mediaPath);
        if (!viewPath.exists() || !viewPath.isDirectory()) {
            return;
        }

        File[] files = viewPath.listFiles();
        // Files keep the order that listFiles gives, which is unsorted; the suffix test ignores
        // case, so "A.MP3" counts.
        for (File file : files) {
            // 获取媒体文件名
            if (file.isFile() && (file.getName().toLowerCase().endsWith(
                    ".mp3") || file.getName().toLowerCase().endsWith(".mp4"))) {
                mediaList.add(file);
            }
        }

        // 获取每一个指定约束文件
        int mediaIndex = 0;
        for (File file : mediaList) {
            String filePath = file.getAbsolutePath();
            // Entries are appended and never cleared, so loading twice lists each file twice.
            items.add(new MediaEntry(mediaIndex, filePath));
            mediaIndex++;
        }
    }
}
