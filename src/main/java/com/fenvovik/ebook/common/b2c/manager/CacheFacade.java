package com.fenvovik.ebook.common.b2c.manager;

import imagecache.ImageCacheCleaner;

/**
 * Single entry point for clearing the image cache. It delegates to ImageCacheCleaner.
 */
public class CacheFacade {

    public static void clearCache() {
        ImageCacheCleaner.clear();
    }
}
