/*
 * Runs as a WorkManager coroutine job that verifies an in-app purchase with the server and asks
 * the server to cancel it when verification does not return "0000". doWork reads the token, member
 * number and code from inputData, builds a BillingVerifyReqModel and sends it through a service
 * from BillingServiceBuilder to the chargingProcess endpoint URL. Both paths end in
 * Result.success, so callers tell the outcomes apart only through the output keys key_result,
 * key_message and key_api, which is "billing" or "cancelBilling".
 */
package com.fenvovik.ebook.common.b2c.manager

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import app.billing.BillingServiceBuilder
import com.fenvovik.ebook.common.b2c.model.BillingVerifyReqModel
import com.fenvovik.ebook.common.b2c.model.BillingVerifyResModel
import endpoints.Endpoint
import endpoints.ApiRequest
import retrofit2.Response

class BillingWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {
    /**
     * Builds the cancel path's output: key_result comes from the cancel response, while
     * key_message comes from the original verify response passed in.
     */
    private suspend fun cancelBilling(
        token: String?,
        code: String?,
        response: Response<BillingVerifyResModel>
    ): Data {
        val service = BillingServiceBuilder().build()

        val cancelEP = Endpoint.ChargingEndpoints.chargingCancel
        val cancelURL = ApiRequest(cancelEP).url
        // A missing token or code is sent as the text "null", because toString on a null String?
        // returns that.
        val cancelResponse = service.cancelPurchase(
            cancelURL,
            code.toString(),
            token.toString(),
            applicationContext.packageName
        )

        val resModel = cancelResponse.body()
        val model = response.body()
        return Data.Builder().putAll(
            mapOf(
                "key_result" to resModel?.resultCode,
                "key_message" to model?.resultMsg,
                "key_api"     to "cancelBilling"
            )
        ).build()
    }

    // Verifies the purchase with the server and cancels it when verification does not succeed.
    override suspend fun doWork(): Result {
        val token = inputData.getString("key_response_token")
        val inkmemNo = inputData.getString("key_inkmem_no")
        val code = inputData.getString("key_code")
        val stlmInfm = inputData.getString("stlmInfm")

        val billingVerifyReqModel = BillingVerifyReqModel(
            mmbrNum = inkmemNo,
            afcnCmdtid = code,
            packageName = applicationContext.packageName,
            ecsStlmMthdCode = "502",
            iapTknWrth = token,
            stlmInfm = stlmInfm,
            rgsrRmrk = "rgsrRmrk"
        )

        val service = BillingServiceBuilder().build()

        val serviceApi = Endpoint.ChargingEndpoints.chargingProcess
        val url = ApiRequest(serviceApi).url
        val res = service.verifyPurchase(url, billingVerifyReqModel)

        val model = res.body()
        // A null body, whether from an HTTP error or an empty response, and any code other than
        // "0000" both lead to the cancel request.
        if (model?.resultCode == "0000") {

            return Result.success(
                Data.Builder().putAll(
                    mapOf(
                        "key_result" to model.resultCode,
                        "key_message" to model.resultMsg,
                        "key_api"     to "billing"
                    )
                ).build()
            )
        }

        // The job still succeeds here, so WorkManager will not retry a failed verification.
        return Result.success(cancelBilling(token, code, res))

    }

    companion object
}
