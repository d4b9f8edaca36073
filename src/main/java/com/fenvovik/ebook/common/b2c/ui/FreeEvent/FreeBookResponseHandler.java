/*
 * Applies the reply of the free-book list request to local storage and to the fragment's list.
 * Only the ebookCheckListOrFree endpoint is handled. Refresh spinners are stopped unless the
 * request was silent, the stored free books are cleared or replaced depending on resultCode, and
 * the fragment then redraws its list for the selected category.
 */
package com.fenvovik.ebook.common.b2c.ui.FreeEvent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.model.FreeBookInfo;

import app.db.BookDao;

import endpoints.ApiResponse;
import endpoints.Endpoint;

import logging.AppLog;

import com.fenvovik.ebook.common.b2c.thread.UiDispatchThread;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;

class FreeBookResponseHandler implements UiDispatchThread.ResultCallback {
    final FreeBookRequestListener requestListener;

    FreeBookResponseHandler(FreeBookRequestListener requestListener) {
        this.requestListener = requestListener;
    }

    @Override
    public void onResult(ApiResponse response) {
        // Any exception, such as a body that is not JSON, is logged.
        try
        {
            if (response.getEndpoint() == Endpoint.LibraryEndpoints.ebookCheckListOrFree)
            {
                if (!this.requestListener.silent) {
                    this.requestListener.fragment.swipeRefreshLayout.setRefreshing(false);
                    this.requestListener.fragment.emptySwipeRefreshLayout.setRefreshing(false);
                }

                Gson gson = new GsonBuilder().create();
                // optString gives an empty string for a missing key, so a body without resultCode
                // matches neither code below, yet the list is still redrawn.
                String resultCode = new JSONObject(response.getBody()).optString("resultCode");
                // Code 0001 clears the stored free books without inserting any.
                if ((resultCode != null) && (resultCode.equals("0001"))) {
                    BookDao.getInstance().deleteAllFreeBooks();
                }

                if ((resultCode != null) && (resultCode.equals("0000")))
                {
                    Type freeListType = new FreeBookListTypeToken(this).getType();

                    ArrayList freeItems = gson.fromJson(new JSONObject(response.getBody()).optString("resultData"), freeListType);
                    AppLog.logError("FreeFragment", "freeItems size : " + freeItems.size());
                    // The stored set is cleared before inserting, so the result replaces what was
                    // stored rather than merging with it, even when the list is empty.
                    BookDao.getInstance().deleteAllFreeBooks();

                    if (freeItems.size() > 0)
                    {
                        ArrayList bookInfoArrayList = new ArrayList();
                        String sdCardPath = EBookCaseApplication.getInstance().getSdCardPath();
                        FreeBookInfo freeItem;

                        // Each file of an item becomes its own BookInfo: with two items, the first
                        // holding three files and the second a null fileInfo, three rows are
                        // inserted.
                        for (int i = 0; i < freeItems.size(); i++)
                        {
                            freeItem = (FreeBookInfo) freeItems.get(i);

                            if (freeItem.getFileInfo() == null) {
                                continue;
                            }

                            if (freeItem.getFileInfo().size() > 0)
                            {
                                int count = freeItem.getFileInfo().size();

                                for (int j = 0; j < count; j++) {
                                    bookInfoArrayList.add(this.requestListener.fragment.convertFreeBookInfo(freeItem, j, sdCardPath));
                                }
                            }
                        }

                        BookDao.getInstance().insertMissingFreeBooks(bookInfoArrayList);
                    }
                }

                // Runs for every handled reply, but is skipped when an earlier step throws.
                requestListener.fragment.setBookListByCategory(requestListener.fragment.selectedCategoryCode);
            }
        }
        catch (Exception e) {
            AppLog.logError("FreeFragment", "free book response failed : " + e);
        }
    }
}
