package com.fenvovik.ebook.common.b2c.ui.FreeEvent;

import com.fenvovik.ebook.common.b2c.model.FreeBookInfo;

import reflection.TypeCapture;

import java.util.Collection;

/**
 * Subclassing keeps Collection<FreeBookInfo> in the class signature, where erasure would otherwise
 * drop the type argument.
 */
class FreeBookListTypeToken extends TypeCapture<Collection<FreeBookInfo>> {
    final FreeBookResponseHandler responseHandler;

    FreeBookListTypeToken(FreeBookResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }
}
