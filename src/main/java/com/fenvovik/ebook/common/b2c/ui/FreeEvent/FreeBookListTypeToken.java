/*
 * Gson type token whose getType yields a Collection of FreeBookInfo, which the response handler
 * uses to parse the free-book list.
 */
package com.fenvovik.ebook.common.b2c.ui.FreeEvent;

import com.fenvovik.ebook.common.b2c.model.FreeBookInfo;

import com.google.gson.reflect.TypeToken;

import java.util.Collection;

class FreeBookListTypeToken extends TypeToken<Collection<FreeBookInfo>> {
    final FreeBookResponseHandler responseHandler;

    FreeBookListTypeToken(FreeBookResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }
}
