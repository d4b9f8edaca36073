/*
 * Serializable description of a book category: a top-level category code, a genre, a category, a
 * content count kept as a string, and a click flag. Three static codes name the top-level kinds.
 * Most setters return the same object so a value can be built in one chained expression.
 */
package com.fenvovik.ebook.common.b2c.model;

import java.io.Serializable;

public class CategoryVO implements Serializable {
    // 대분류 카테고리
    public static final String E_BOOK = "001";
    public static final String AUDIO_BOOK = "002";
    /**
     * mainCategory is a plain string, so nothing in this class restricts it to these three codes
     * or treats ALL specially.
     */
    public static final String ALL = "000";
    
    public String mainCategory;  // 대분류 카테고리
    public String genre;         // 장르
    public String category;      // 카테고리
    public String contentCnt;    // 도서 수
    public boolean clickFlag;    // 클릭 여부

    public CategoryVO() {
    }

    /**
     * Copies all five values as given, with no checks. A null count or genre stays null.
     */
    public CategoryVO(String mainCategory, String genre, String category, String contentCnt, boolean clickFlag) {
        this.mainCategory = mainCategory;
        this.genre = genre;
        this.category = category;
        this.contentCnt = contentCnt;
        this.clickFlag = clickFlag;
    }

    public String getCategory() {
        return category;
    }

    public String getContentCnt() {
        return contentCnt;
    }

    public String getGenre() {
        return genre;
    }

    public String getMainCategory() {
        return mainCategory;
    }

    /**
     * The getter for clickFlag goes by a different name, so a search for the field name alone
     * misses this reader.
     */
    public boolean isFlag() {
        return clickFlag;
    }

    /**
     * Returns this so calls can chain, e.g. new
     * CategoryVO().setMainCategory(CategoryVO.E_BOOK).setGenre(g). setClickFlag returns void, so
     * it has to come last in such a chain or be a separate statement.
     */
    public CategoryVO setCategory(String category) {
        this.category = category;
        return this;
    }

    public void setClickFlag(boolean flag) {
        this.clickFlag = flag;
    }

    public CategoryVO setContentCnt(String contentCnt) {
        this.contentCnt = contentCnt;
        return this;
    }

    public CategoryVO setGenre(String genre) {
        this.genre = genre;
        return this;
    }

    public CategoryVO setMainCategory(String mainCategory) {
        this.mainCategory = mainCategory;
        return this;
    }

    /**
     * mainCategory is left out of this text, so two entries that differ only in top-level category
     * print the same.
     */
    @Override
    public String toString() {
        return "genre = " + genre + "     category = " + category + "     contentCnt = " + contentCnt + "     clickFlag = " + clickFlag;
    }
}
