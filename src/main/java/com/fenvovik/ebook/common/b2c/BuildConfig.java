package com.fenvovik.ebook.common.b2c;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
