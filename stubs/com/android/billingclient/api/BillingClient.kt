// Stand-in for Google Play Billing (not served here): a store with no payment method. Every
// purchase flow ends unpaid (BILLING_UNAVAILABLE); queries answer only the purchases that a test's
// own call put in BillingStandIn.purchases.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

object BillingStandIn {
    /** Purchases the store knows of; only tests add to it. */
    @JvmStatic val purchases = mutableListOf<Purchase>()
    internal val main = Handler(Looper.getMainLooper())
}

class BillingResult(val responseCode: Int, val debugMessage: String = "")

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

/** A purchase as the store signs it: [originalJson] holds productIds, purchaseState, purchaseToken, acknowledged. */
class Purchase(val originalJson: String, val signature: String) {
    private val json = JSONObject(originalJson)
    val products: List<String> = json.getJSONArray("productIds").let { a -> (0 until a.length()).map { a.getString(it) } }
    val purchaseState = json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE)
    val purchaseToken: String = json.optString("purchaseToken")
    var isAcknowledged = json.optBoolean("acknowledged")
        internal set

    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }
}

class QueryPurchasesParams private constructor(val productType: String) {
    class Builder {
        private var type = BillingClient.ProductType.SUBS
        fun setProductType(type: String) = apply { this.type = type }
        fun build() = QueryPurchasesParams(type)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder {
        private var token = ""
        fun setPurchaseToken(token: String) = apply { this.token = token }
        fun build() = AcknowledgePurchaseParams(token)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val productId: String) {
    class Builder {
        private var id = ""
        fun setProductId(id: String) = apply { this.id = id }
        fun build() = BillingFlowParams(id)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {
    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val BILLING_UNAVAILABLE = 3
        const val ERROR = 6
    }

    object ProductType {
        const val SUBS = "subs"
    }

    /**
     * Setup always reports OK in this stub, and onBillingServiceDisconnected is never called; the
     * real client can fail to connect.
     */
    fun startConnection(listener: BillingClientStateListener) =
        BillingStandIn.main.post { listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }

    /**
     * The product type is ignored here: every purchase in BillingStandIn.purchases is answered,
     * unlike Play Billing, which filters by type.
     */
    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) =
        BillingStandIn.main.post { listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), BillingStandIn.purchases.toList()) }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) =
        BillingStandIn.main.post {
            val purchase = BillingStandIn.purchases.firstOrNull { it.purchaseToken == params.purchaseToken }
            purchase?.isAcknowledged = true
            listener.onAcknowledgePurchaseResponse(BillingResult(if (purchase != null) BillingResponseCode.OK else BillingResponseCode.ERROR))
        }

    /** No payment can be made here: the flow ends unpaid. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val result = BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "No payment method on this device")
        // The listener gets BILLING_UNAVAILABLE with null purchases; the real client opens Google
        // Play's purchase screen instead.
        BillingStandIn.main.post { listener?.onPurchasesUpdated(result, null) }
        return result
    }

    class Builder(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        fun enablePendingPurchases() = this
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        /**
         * Builds with no listener and no enablePendingPurchases call, where Play Billing's builder
         * throws.
         */
        fun build() = BillingClient(listener)
    }

    companion object {
        @JvmStatic fun newBuilder(context: Context) = Builder(context)
    }
}
