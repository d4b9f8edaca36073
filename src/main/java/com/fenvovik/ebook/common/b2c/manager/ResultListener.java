/*
 * Callback that hands one ApiResponse to its implementer.
 */
package com.fenvovik.ebook.common.b2c.manager;

import endpoints.ApiResponse;

public interface ResultListener {
    void onResult(ApiResponse result);
}
