package com.fenvovik.ebook.common.b2c.manager;

/**
 * Single entry point for clearing the image cache. It delegates to CoverCacheUtil (the image cache clear).
 */
public class CacheFacade {

    public static void clearCache() {
        CoverCacheUtil.clear();
    }
}
