/*
 * Copies the job's input values into the shared BookInfo2 instance and starts SyncService with it
 * as the "viewerBookInfoVO" extra. The job reports success right after startService, without
 * waiting for the service to do its work.
 */
package com.fenvovik.ebook.common.b2c.manager

import android.content.Context
import android.content.Intent
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.fenvovik.ebook.common.b2c.service.SyncService
import com.fenvovik.ebook.common.b2c.viewer.common.data.BookInfo2

class SyncWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    lateinit var viewerBookInfo: BookInfo2

    override fun doWork(): Result {
        val syncServiceIntent = Intent(applicationContext, SyncService::class.java)

        viewerBookInfo = BookInfo2.getInstance()

        viewerBookInfo.setFilePath(inputData.getString("barCode"))
        viewerBookInfo.setBookTitle(inputData.getString("subBarCode"))
        viewerBookInfo.setCoverPath(inputData.getString("repBarCode"))
        viewerBookInfo.setMemo(inputData.getString("sd"))
        viewerBookInfo.setPubDate(inputData.getString("fileType"))
        // A missing "serviceType" value defaults to 0.
        viewerBookInfo.setLastReadTime(inputData.getLong("serviceType", 0))
        viewerBookInfo.setVersion(inputData.getString("freeCategoryCd"))

        syncServiceIntent.putExtra("viewerBookInfoVO", viewerBookInfo)

        // Each run overwrites the fields of the same shared BookInfo2 object before starting the
        // service.
        applicationContext.startService(syncServiceIntent)

        return Result.success()
    }

    companion object
}
