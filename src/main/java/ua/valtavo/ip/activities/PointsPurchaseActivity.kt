/*
 * Subscription screen. It builds one button per product ID, and a tap starts the billing flow for
 * that product. Every purchase update from the billing client goes to onPurchasesUpdated. Each
 * purchased item then passes through grant, which checks the signature, acknowledges the purchase
 * if needed, and sets the subscription flags in baseConfig.
 */
package ua.valtavo.ip.activities

import android.os.Bundle
import android.widget.Button
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import java.io.IOException
import ua.valtavo.ip.R
import ua.valtavo.ip.databinding.ActivityPointsPurchaseBinding
import ua.valtavo.ip.extensions.baseConfig
import ua.valtavo.ip.helper.Security

/** The three subscriptions; a purchase unlocks premium only when its signature checks out. */
class PointsPurchaseActivity : BaseClass<ActivityPointsPurchaseBinding>() {
    // The same products as HomeActivity's productIds
    private val productIds = arrayListOf("vpn_sub_monthly", "vpn_sub_6months", "vpn_sub_yearly")
    /**
     * Matches productIds by index: monthly, six months, yearly.
     */
    private val productNames = intArrayOf(R.string.monthly, R.string.six_months, R.string.yearly)
    private lateinit var billingClient: BillingClient

    override fun getViewBinding() = ActivityPointsPurchaseBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener set here receives every purchase update for this client.
        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener { billingResult, purchases -> onPurchasesUpdated(billingResult, purchases) }
            .build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {}
            override fun onBillingServiceDisconnected() {}
        })
        productIds.forEachIndexed { i, productId ->
            binding.llPlans.addView(Button(this).apply {
                // The label is the plan name, then " · ", then the buy string.
                text = getString(productNames[i]) + " · " + getString(R.string.buy)
                setOnClickListener {
                    billingClient.launchBillingFlow(this@PointsPurchaseActivity, BillingFlowParams.newBuilder().setProductId(productId).build())
                }
            })
        }
    }

    private fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        when (billingResult.responseCode) {
            // OK with a null list does nothing. Each purchase in a non-null list is checked on its
            // own.
            BillingClient.BillingResponseCode.OK -> purchases?.forEach { grant(it) }
            BillingClient.BillingResponseCode.USER_CANCELED -> binding.tvStatus.setText(R.string.purchase_cancelled)
            else -> binding.tvStatus.text = getString(R.string.purchase_failed, billingResult.debugMessage)
        }
    }

    private fun grant(purchase: Purchase) {
        // Only PURCHASED grants anything. Purchases in any other state, such as pending, return
        // without changes.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return
        // An IOException from the check counts as an invalid purchase.
        val valid = try {
            Security.verifyPurchase("YOUR_BASE64_ENCODED_PUBLIC_KEY", purchase.originalJson, purchase.signature)
        } catch (e: IOException) {
            false
        }
        if (!valid) {
            binding.tvStatus.text = "Error : Invalid Purchase"
            return
        }
        // Acknowledged only once. The callback ignores the result.
        if (!purchase.isAcknowledged) {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) {}
        }
        // Each plan flag is OR-ed, so a flag already true stays true. Example: a purchase whose
        // products hold only "vpn_sub_yearly" sets isYearlySubscribed and leaves the monthly and
        // six-month flags as they were.
        baseConfig.isSubscribed = true
        baseConfig.isMonthlySubscribed = baseConfig.isMonthlySubscribed || productIds[0] in purchase.products
        baseConfig.isSixMonthSubscribed = baseConfig.isSixMonthSubscribed || productIds[1] in purchase.products
        baseConfig.isYearlySubscribed = baseConfig.isYearlySubscribed || productIds[2] in purchase.products
        binding.tvStatus.setText(R.string.purchase_done)
    }
}
