/*
 * Callback that receives a ready cache file's name, its path and an OPF filename.
 */
package com.fenvovik.ebook.common.b2c.manager;

public interface FileCallback {

    void onFileReady(String cacheFileName, String cachePath, String opfFilename);

}
