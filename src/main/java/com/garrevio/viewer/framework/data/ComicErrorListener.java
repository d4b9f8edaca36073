package com.garrevio.viewer.framework.data;

/**
 * Receives the errors found while a comic is opened (no pages, missing folders).
 */
public interface ComicErrorListener {
    void onError(ComicErrorType errorType);
}
