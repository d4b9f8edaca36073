package com.fenvovik.ebook.common.b2c.store;

/**
 * 파일의 종류를 정의
 * 
 */
public class FileType {
    /**
     * This is the file-type value stored in the comment info for EPUB books.
     */
    public static final String EPUB = "epub";
}
