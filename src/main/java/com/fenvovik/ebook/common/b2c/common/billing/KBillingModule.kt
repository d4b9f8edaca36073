/*
 * Wraps the Play Billing client for a single purchase transaction, reporting its steps to one
 * listener as BillingResultModel values tagged with a BillingState. A caller sets the member
 * number, order id, product type and listener through chained setters, connects, queries a product
 * and launches the purchase flow. Purchase updates arrive in purchasesUpdatedListener, which hands
 * each successful purchase to handlePurchase. handlePurchase consumes "inapp" purchases and
 * acknowledges the rest, and endTransaction then closes the client and clears the member and order
 * fields. queryPurchase sends purchases already held by the store through the same handlePurchase
 * path.
 */
package com.fenvovik.ebook.common.b2c.common.billing

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.fenvovik.ebook.common.b2c.model.BillingResultModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.AppLog

/**
 * Holds at most one BillingClient at a time. It is built lazily in startConnection and dropped in
 * endTransaction.
 */
class KBillingModule(private val context: Context) {
    /**
     * Null before startConnection and after endTransaction. Every call goes through ?., so
     * launching, querying or consuming on a null client silently does nothing.
     */
    private var billingClient: BillingClient? = null

    private var inkMemNo = ""
    /**
     * Read by the purchase update callback to pick consume or acknowledge. resetState does not
     * clear it, so it carries over into the next transaction.
     */
    private var type = ""
    /**
     * Copied into each result model's code field and cleared by resetState.
     */
    private var orderId = ""
    /**
     * When null, the purchase loop skips handlePurchase and the consume and acknowledge callbacks
     * return before endTransaction, so the client stays connected.
     */
    private var listener : ((BillingResultModel)->Unit)? = null

    /**
     * The BillingClient calls this for every purchase update. It first reports REQ_PURCHASE on the
     * calling thread, then branches on the response code inside an IO coroutine.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        listener?.invoke(buildResultModel(
            "onPurchasesUpdated",
            billingResult = billingResult,
            productDetails = null,
            purchase = null,
            state = BillingState.REQ_PURCHASE
        ))
        CoroutineScope(Dispatchers.IO).launch {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                // Each purchase gets its own PURCHASED report followed by handlePurchase.
                for (purchase in purchases) {
                    AppLog.logDebug("", "purchase : $purchase")
                    // 리스너가 없으면 구매 처리를 건너뜀
                    listener?.invoke(buildResultModel(
                        "onPurchasesUpdated",
                        billingResult = billingResult,
                        productDetails = null,
                        purchase = purchase,
                        state = BillingState.PURCHASED
                    )) ?: continue
                    // The type comes from setType, not from the purchase. If the type is not
                    // "inapp", a consumable is acknowledged instead of consumed.
                    handlePurchase(type, purchase)
                }
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                // 결재 취소
                AppLog.logDebug("", "cancel billing(user cancel)")
                listener?.invoke(buildResultModel(
                    "onPurchasesUpdated",
                    billingResult = billingResult,
                    productDetails = null,
                    purchase = null,
                    state = BillingState.ERROR_CANCEL
                ))
                // Cancelling closes the client. The ITEM_ALREADY_OWNED branch below reports
                // without closing, so the connection stays usable, for example for queryPurchase.
                endTransaction()
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // 미완료건 결재
                listener?.invoke(buildResultModel(
                    "onPurchasesUpdated",
                    billingResult = billingResult,
                    productDetails = null,
                    purchase = null,
                    state = BillingState.ERROR_ALREADY_OWNED
                ))
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                // 결재 사용 불가능
                listener?.invoke(buildResultModel(
                    "onPurchasesUpdated",
                    billingResult = billingResult,
                    productDetails = null,
                    purchase = null,
                    state = BillingState.ERROR_BILLING_AVAILABLE
                ))
                endTransaction()
            } else {
                // Any other code, such as SERVICE_UNAVAILABLE or DEVELOPER_ERROR, is logged with
                // its debug message, reported as ERROR and ends the transaction.
                AppLog.logDebug("", "[billing error] code : ${billingResult.responseCode}, message : ${billingResult.debugMessage}")
                listener?.invoke(buildResultModel(
                    "onPurchasesUpdated",
                    billingResult = billingResult,
                    productDetails = null,
                    purchase = null,
                    state = BillingState.ERROR
                ))
                endTransaction()
            }
        }
    }

    /**
     * All four setters return this so they can be chained, e.g.
     * KBillingModule(ctx).setInkMemNo(no).setType("inapp").setListener { }.startConnection(). They
     * must run before the flow, because callbacks read the fields only when they fire.
     */
    fun setInkMemNo(inkMemNo: String) : KBillingModule {
        this.inkMemNo = inkMemNo
        return this
    }

    fun setOrderId(id: String) : KBillingModule {
        this.orderId = id
        return this
    }

    fun setType(type : String) : KBillingModule {
        this.type = type
        return this
    }

    fun setListener(listener: ((BillingResultModel)->Unit)) : KBillingModule {
        this.listener = listener
        return this
    }

    /**
     * onFinished receives true only for an OK setup result. Any other code passes false after the
     * DISCONNECTED report.
     */
    fun startConnection(onFinished: ((Boolean) -> Unit)? = null) {
        // A new client is built only when none exists. After endTransaction has nulled it, the
        // next call builds a fresh client with the same purchase listener.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build()
        }

        // startConnection is issued even when the client already existed, so a reconnect reuses
        // the same instance.
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
                    AppLog.logDebug("", "billing client setup ok")
                    listener?.invoke(buildResultModel(
                        "onBillingSetupFinished",
                        billingResult = billingResult,
                        productDetails = null,
                        purchase = null,
                        state = BillingState.CONNECTED
                    ))
                } else {
                    AppLog.logDebug("", "billing client setup fail : ${billingResult.debugMessage}")
                    listener?.invoke(buildResultModel(
                        "onBillingSetupFinished",
                        billingResult = billingResult,
                        productDetails = null,
                        purchase = null,
                        state = BillingState.DISCONNECTED
                    ))
                }
                onFinished?.invoke(billingResult.responseCode == BillingClient.BillingResponseCode.OK)
            }

            // The client is neither nulled nor reconnected here. The report has an empty
            // responseCode because no BillingResult exists.
            override fun onBillingServiceDisconnected() {
                AppLog.logDebug("", "billing service disconnected")
                listener?.invoke(buildResultModel(
                    "onBillingServiceDisconnected",
                    billingResult = null,
                    productDetails = null,
                    purchase = null,
                    state = BillingState.DISCONNECTED
                ))
            }
        })
    }

    /**
     * productDetails is expected to be the detail delivered with a QUERY report from queryProduct.
     * The returned code is only logged, and the actual outcome arrives later through
     * purchasesUpdatedListener.
     */
    fun launchBillingFlow(activity: Activity, productDetails: ProductDetails) {
        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build()
        )
        // inkMemNo is attached at this point, so setInkMemNo must run before this call or the
        // account id is empty.
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .setObfuscatedAccountId(inkMemNo)
            .build()

        // A null client yields a null responseCode and no purchase flow.
        val responseCode = billingClient?.launchBillingFlow(activity, billingFlowParams)?.responseCode
        AppLog.logDebug("", "billing response code : $responseCode")
    }

    /**
     * When the client is not ready, nothing is queried and onResult is never called.
     */
    fun queryPurchase(product: String, type: String, onResult: ((Boolean) -> Unit)) {
        if (billingClient?.isReady == true) {
            billingClient?.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                    .setProductType(type)
                    .build()
            ) { billingResult, purchases ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // An empty or null list gives a single false.
                    if (purchases.isNullOrEmpty()) {
                        onResult.invoke(false)
                        return@queryPurchasesAsync
                    }
                    // onResult is called once per product of every purchase, not once overall.
                    // With purchases holding [a] and [b] and product b, it receives false and then
                    // true, and only the purchase holding b goes to handlePurchase.
                    for (it in purchases) {
                        for (d in it.products) {
                            if (d == product) {
                                handlePurchase(type, it)
                                onResult.invoke(true)
                            } else {
                                onResult.invoke(false)
                            }
                        }
                    }
                } else {
                    onResult.invoke(false)
                }
            }
        }
    }

    /**
     * The work runs on the main dispatcher after 100 ms. It ends the connection, nulls the client
     * so startConnection must build a new one, and clears the member and order fields.
     */
    private fun endTransaction() {
        CoroutineScope(Dispatchers.Main).launch {
            delay(100L)
            AppLog.logDebug("", "billing endTransaction")
            billingClient?.endConnection()
            billingClient = null
            resetState()
        }
    }

    /**
     * type and listener are kept, so a reused module still reports to the same listener.
     */
    private fun resetState() {
        orderId = ""
        inkMemNo = ""
    }

    private fun buildResultModel(
        listenerName: String,
        billingResult: BillingResult?,
        productDetails: ProductDetails?,
        purchase: com.android.billingclient.api.Purchase?,
        state: BillingState
    ) : BillingResultModel {
        // responseMsg is the debug message when it is non-empty, otherwise the state's own
        // message. For example, a disconnect with no BillingResult gives responseCode "" and
        // responseMsg "구글 연결 실패".
        return BillingResultModel(
            listenerName = listenerName,
            responseCode = billingResult?.responseCode?.toString() ?: "",
            responseMsg = if (billingResult?.debugMessage.isNullOrEmpty()) {
                state.message
            } else {
                billingResult?.debugMessage ?: BillingState.ERROR.message
            },
            responseToken = purchase?.purchaseToken ?: "",
            inkMemNo = this.inkMemNo,
            packageName = context.packageName,
            code = this.orderId,
            state = state,
            productDetails = productDetails,
            purchase = purchase
        )
    }

    /**
     * Fixed order: index 0 is listenerName, then responseCode, responseMsg, responseToken,
     * inkMemNo, packageName, and index 6 is code.
     */
    fun toStringArray(model: BillingResultModel) : Array<String> {
        AppLog.logDebug("", "billing string : $model")
        return arrayOf(
            model.listenerName,
            model.responseCode,
            model.responseMsg,
            model.responseToken,
            model.inkMemNo,
            model.packageName,
            model.code
        )
    }

    /**
     * A null purchase ends the transaction without any report.
     */
    fun handlePurchase(type: String, purchase: com.android.billingclient.api.Purchase?) {
        if (purchase == null) {
            // 결재 정보가 없는 경우
            endTransaction()
            return
        }
        // "inapp" equals BillingClient.ProductType.INAPP. Any other type string, such as "subs",
        // takes the acknowledge branch.
        if (type == "inapp") {
            // 일반 소모성 결재
            val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            // Consuming removes ownership, so the same product can be bought again. The result is
            // reported as COMPLETED or ERROR.
            billingClient?.consumeAsync(consumeParams) { billingResult, _ ->
                AppLog.logDebug("", "$billingResult")
                // 리스너가 없으면 트랜잭션을 종료하지 않고 반환
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    AppLog.logDebug("", "billingResult success : $purchase")
                    listener?.invoke(buildResultModel(
                        "onConsumeResponse",
                        billingResult = billingResult,
                        productDetails = null,
                        purchase = purchase,
                        state = BillingState.COMPLETED
                    )) ?: return@consumeAsync
                } else {
                    AppLog.logDebug("", "billingResult fail : $purchase")
                    // A purchase still pending cannot be consumed. It is reported as PENDING on
                    // the main thread and returns before endTransaction, leaving the client open.
                    if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                        CoroutineScope(Dispatchers.Main).launch {
                            listener?.invoke(buildResultModel(
                                "onConsumeResponse",
                                billingResult = billingResult,
                                productDetails = null,
                                purchase = null,
                                state = BillingState.PENDING
                            ))
                        }
                        return@consumeAsync
                    } else {
                        listener?.invoke(buildResultModel(
                            "onConsumeResponse",
                            billingResult = billingResult,
                            productDetails = null,
                            purchase = null,
                            state = BillingState.ERROR
                        )) ?: return@consumeAsync
                    }
                }
                // Reached only after a COMPLETED or ERROR report was delivered to a listener.
                endTransaction()
            }
        } else {
            // 구독 결재
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && purchase.isAcknowledged == false) {
                // 특정 사용자에게 구매 후 아직 인증 되지 않은 구매를 인증해 주는 작업
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                // Reached only for a PURCHASED subscription not yet acknowledged. A pending or
                // already acknowledged one falls through with no report, and the client stays
                // open.
                billingClient?.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                    // 리스너가 없으면 트랜잭션을 종료하지 않고 반환
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        AppLog.logDebug("", "success acknowledge")
                        listener?.invoke(buildResultModel(
                            "onAcknowledgePurchaseResponse",
                            billingResult = billingResult,
                            productDetails = null,
                            purchase = purchase,
                            state = BillingState.COMPLETED
                        )) ?: return@acknowledgePurchase
                    } else {
                        AppLog.logDebug("", "fail acknowledge")
                        listener?.invoke(buildResultModel(
                            "onAcknowledgePurchaseResponse",
                            billingResult = billingResult,
                            productDetails = null,
                            purchase = null,
                            state = BillingState.ERROR_COMPLETED
                        )) ?: return@acknowledgePurchase
                    }
                    // As in the consume path, the transaction ends only if the listener received
                    // the report.
                    endTransaction()
                }
            }
        }
    }

    /**
     * The result arrives only through the listener: QUERY carrying the ProductDetails, or ERROR.
     * With a null client nothing is reported.
     */
    fun queryProduct(type: String, product: String) {
        queryProductDetails(type, product)
    }

    private fun queryProductDetails(type: String, product: String) {
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(
                    listOf(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(product)
                            .setProductType(type)
                            .build()
                    )
                )
                .build()

        billingClient?.queryProductDetailsAsync(
            queryProductDetailsParams
        ) { billingResult, productDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) { // list로 넣었지만 1개만 있음.
                AppLog.logDebug("", "success get product details = $productDetailsList")
                // The list is matched on productId rather than taken by position. An OK result
                // with no matching entry is reported as ERROR.
                val detail = productDetailsList.firstOrNull { it.productId == product }
                if (detail != null) {
                    listener?.invoke(buildResultModel(
                        "onProductDetailsResponse",
                        billingResult,
                        productDetails = detail,
                        purchase = null,
                        state = BillingState.QUERY
                    ))
                } else {
                    AppLog.logDebug("", "fail get product details : empty data")
                    listener?.invoke(buildResultModel(
                        "onProductDetailsResponse",
                        billingResult,
                        productDetails = null,
                        purchase = null,
                        state = BillingState.ERROR
                    ))
                }
            } else {
                listener?.invoke(buildResultModel(
                    "onProductDetailsResponse",
                    billingResult,
                    productDetails = null,
                    purchase = null,
                    state = BillingState.ERROR
                ))
            }
        }
    }

    companion object {}

    /**
     * message serves as responseMsg whenever the BillingResult has no debug message.
     */
    enum class BillingState(val message: String) {
        CONNECTED("구글 연결 성공"),
        DISCONNECTED("구글 연결 실패"),
        QUERY("Google 제품 연동 (제품 정보 가져오기)"),
        REQ_PURCHASE("구매 요청"),
        PURCHASED("구매 성공"),
        COMPLETED("결제 인증 및 결제 성공"),
        ACKNOWLEDGED("미완료건 조회"),
        ERROR("에러 발생"),
        ERROR_COMPLETED("완료(소비) 처리 실패"),
        ERROR_CANCEL("사용자 취소"),
        ERROR_ALREADY_OWNED("소비되지 않은 결제 존재"),
        ERROR_BILLING_AVAILABLE("결제 요청 중 에러"),
        PENDING("결제 요청 중"),
        EMPTY_PURCHASED("미완료 결제 없음")
    }
}
