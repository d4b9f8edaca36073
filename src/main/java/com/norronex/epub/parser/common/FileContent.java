/*
 * Pairs a string with a long size in public, mutable fields; directory lookups in FileResolver put
 * a path in content.
 */
package com.norronex.epub.parser.common;

public class FileContent {
    public String
            content;
    public long

            //檔案內容的長度
            size;

    public FileContent(String content, long size) {
        this.content = content;
        this.size = size;
    }
}
