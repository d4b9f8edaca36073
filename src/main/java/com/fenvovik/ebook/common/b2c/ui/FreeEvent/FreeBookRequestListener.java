package com.fenvovik.ebook.common.b2c.ui.FreeEvent;

import endpoints.ApiCallback;
import endpoints.ApiResponse;

import com.fenvovik.ebook.common.b2c.thread.UiDispatchThread;

/**
 * Carries the fragment and the silent flag to the handler. The reply is processed on a
 * UiDispatchThread, not in this callback.
 */
class FreeBookRequestListener implements ApiCallback {
    final FreeBookFragment fragment;
    final boolean silent;

    FreeBookRequestListener(FreeBookFragment fragment, boolean silent) {
        this.fragment = fragment;
        this.silent = silent;
    }

    @Override
    public void onResponse(ApiResponse response) {
        (new UiDispatchThread(fragment.getActivity(), response, new FreeBookResponseHandler(this))).start();
    }
}
