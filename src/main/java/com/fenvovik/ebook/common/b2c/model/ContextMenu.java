package com.fenvovik.ebook.common.b2c.model;

/**
 * 컨텍스트 메뉴 항목
 */
public class ContextMenu {
    public String name;
    /**
     * Passed through unchecked together with name. Nothing here validates either value.
     */
    public int resId;       // 리소스 ID

    public ContextMenu(String name, int resId) {
        this.name = name;
        this.resId = resId;
    }
}
