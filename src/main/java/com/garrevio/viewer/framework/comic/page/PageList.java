/*
 * Builds a comic's ordered page list from the image files directly in its root folder. loadPages
 * sorts the folder listing by the number in each file name, keeps .jpeg, .jpg and .png files and
 * numbers them from 0. When none are found it reports ContentInvalidate to the listener, so
 * setListener must come first, and it returns false.
 */
package com.garrevio.viewer.framework.comic.page;

import com.garrevio.viewer.framework.data.ComicErrorListener;
import com.garrevio.viewer.framework.data.ComicErrorType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 内部页面列表
 * 
 */
public class PageList
{
    // 页面列表
    private ArrayList<PageItem> pages = new ArrayList<PageItem>();
    // 错误监听器
    private ComicErrorListener listener;
    
    /**
     * 获取页面列表
     */
    public ArrayList<PageItem> getPages() {
        return pages;
    }
    
    /**
     * 设置错误监听器
     */
    public void setListener(ComicErrorListener listener) {
        this.listener = listener;
    }
    
    /**
     * 加载章节页面列表
     */
    public boolean loadPages(String path) {
        ArrayList<File> pageList = new ArrayList<File>();

        // 迭代文件目录
        File viewPath = new File(path);
        File[] files = viewPath.listFiles();
        // Sorting happens before filtering, so page indexes follow the numeric order.
        files = sortFilesByNumber(files);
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
            String pagePath = file.getAbsolutePath();
            // Pages are appended without clearing, so a second load adds them again.
            pages.add(new PageItem(pageIndex, pagePath));
            pageIndex++;
        }

        // 检测文件是否有效
        if (pages.isEmpty()) {
            // 上报错误
            if (listener != null) {
                listener.onError(ComicErrorType.ContentInvalidate);
            }

            return false;
        }
        return true;
    }

    /**
     * 文件排序
     */
    public File[] sortFilesByNumber(File[] src) {
        File[] ret = new File[src.length];
        // Arrays.sort reorders src itself and is stable, so names with equal numbers keep their
        // listing order.
        Arrays.sort(src, new Comparator() {
            public int compareByNumber(File o1, File o2) {
                // Ordering is by parsed number, e.g. "p_2.jpg" (2) comes before "p_10.jpg" (10).
                return (parseNumber(o1.getName()) - parseNumber(o2.getName()));
            }

            private int parseNumber(String fileName) {
                int num = 0;
                try {
                    // The number is the text between the first '_' and the last '.': "12.jpg"
                    // gives 12, while "cover.jpg", "a_b_3.png" or a name with no '.' fails to
                    // parse and counts as 0.
                    num = Integer.parseInt(fileName.substring(fileName
                            .indexOf('_') + 1, fileName.lastIndexOf('.')));
                } catch (Exception ex) {
                    num = 0;
                }
                return num;
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareByNumber((File) o1, (File) o2);
            }
        });

        // 重新赋值排序
        int index = 0;
        // ret becomes a copy of the already sorted src.
        for (File file : src) {
            ret[index] = file;
            index++;
        }
        return ret;
    }

    /**
     * 获取总页面数
     */
    public int getPageCount() {
        return pages.size();
    }
}
