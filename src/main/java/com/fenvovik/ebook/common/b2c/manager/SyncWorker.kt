package com.fenvovik.ebook.common.b2c.manager

import android.content.Context
import android.content.Intent
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.fenvovik.ebook.common.b2c.service.SyncService
import viewer.ViewerBookInfo

class SyncWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    lateinit var viewerBookInfo: ViewerBookInfo

    override fun doWork(): Result {
        val syncServiceIntent = Intent(applicationContext, SyncService::class.java)

        // The instance returned by getInstance is filled with this job's input data before it is
        // attached to the intent.
        viewerBookInfo = ViewerBookInfo.getInstance()

        viewerBookInfo.setBarCode(inputData.getString("barCode"))
        viewerBookInfo.setSubBarCode(inputData.getString("subBarCode"))
        viewerBookInfo.setRepBarCode(inputData.getString("repBarCode"))
        viewerBookInfo.setSd(inputData.getString("sd"))
        viewerBookInfo.setFileType(inputData.getString("fileType"))
        // A missing "serviceType" falls back to 0.
        viewerBookInfo.setServiceType(inputData.getLong("serviceType", 0))
        viewerBookInfo.setFreeCategoryCd(inputData.getString("freeCategoryCd"))

        syncServiceIntent.putExtra("viewerBookInfoVO", viewerBookInfo)

        // Success is returned as soon as the service is started. The sync itself runs in
        // SyncService, not in this worker.
        applicationContext.startService(syncServiceIntent)

        return Result.success()
    }

    companion object
}
