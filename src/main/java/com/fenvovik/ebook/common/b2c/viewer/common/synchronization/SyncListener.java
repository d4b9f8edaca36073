/*
 * Declares one callback that starts synchronization from a context, type, barcode, position
 * strings and auto flag.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.synchronization;

import android.content.Context;

public interface SyncListener {
    /**
     * 동기화 시작.
     */
    public void synchronize(Context context, int type, String initBarcode, String pos, String cfi, boolean isAuto);
}
