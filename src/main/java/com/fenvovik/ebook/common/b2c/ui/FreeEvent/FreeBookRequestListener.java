package com.fenvovik.ebook.common.b2c.ui.FreeEvent;

import endpoints.ApiCallback;
import endpoints.ApiResponse;

import network.ResponseWorker;

/**
 * Carries the fragment and the silent flag to the handler. The reply is processed on a
 * ResponseWorker, not in this callback.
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
        (new ResponseWorker(fragment.getActivity(), response, new FreeBookResponseHandler(this))).start();
    }
}
