/*
 * Covers the paid side and the drawer: Security.verifyPurchase against a freshly made RSA key,
 * restoring purchases whenever home is built, the purchase screen, each drawer item's intent, and
 * the back button. Purchases come from BillingStandIn.purchases, which fresh empties, so each
 * home() call restores from the list as it stands at that moment. Started intents are taken with
 * nextStartedActivity, which removes them, so each check sees only the intent from the last click.
 */
package ua.valtavo.ip

import android.content.Intent
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.GravityCompat
import com.android.billingclient.api.BillingStandIn
import com.android.billingclient.api.Purchase
import java.io.IOException
import java.security.KeyPairGenerator
import java.security.Signature
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ua.valtavo.ip.activities.ExitActivity
import ua.valtavo.ip.activities.LanguageActivity
import ua.valtavo.ip.activities.PointsPurchaseActivity
import ua.valtavo.ip.activities.PrivacyPolicyActivity
import ua.valtavo.ip.extensions.baseConfig
import ua.valtavo.ip.extensions.getStoreUrl
import ua.valtavo.ip.helper.Security

@RunWith(RobolectricTestRunner::class)
class PremiumTest {
    @Test
    fun securityAcceptsOnlyTheKeysSignature() {
        // A new 1024-bit key pair; its public key and a SHA1withRSA signature of "data" are
        // Base64-encoded without line breaks.
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        val key = Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP)
        val signature = Signature.getInstance("SHA1withRSA").run {
            initSign(keys.private)
            update("data".toByteArray())
            Base64.encodeToString(sign(), Base64.NO_WRAP)
        }
        assertTrue(Security.verifyPurchase(key, "data", signature))
        // The same signature fails for other data, and an empty signature returns false.
        assertFalse(Security.verifyPurchase(key, "tampered", signature))
        assertFalse(Security.verifyPurchase(key, "data", ""))
        // A key string that does not parse as a public key makes the call throw IOException
        // instead of returning false.
        assertThrows(IOException::class.java) { Security.verifyPurchase("bm90IGEga2V5", "data", signature) }
    }

    /**
     * A monthly purchase in the given state, carrying a signature that verification does not
     * accept.
     */
    private fun purchase(state: Int) = Purchase("""{"productIds":["vpn_sub_monthly"],"purchaseState":$state,"purchaseToken":"t"}""", "c2lnbmVk")

    @Test
    fun restoringPurchasesGrantsNothingWithoutAValidSignature() {
        AppDriver.fresh()
        AppDriver.app.baseConfig.isSubscribed = true
        // With no purchases to restore, building home clears a stale subscription.
        AppDriver.home()
        assertFalse(AppDriver.app.baseConfig.isSubscribed)
        BillingStandIn.purchases += purchase(Purchase.PurchaseState.PENDING)
        // A pending purchase only shows its toast.
        AppDriver.home()
        assertEquals("Pro version is pending, it should be finished soon", ShadowToast.getTextOfLatestToast())
        BillingStandIn.purchases[0] = purchase(Purchase.PurchaseState.PURCHASED)
        // A purchased one with a bad signature is refused, and neither subscription flag is set.
        AppDriver.home()
        assertEquals("Error : Invalid Purchase", ShadowToast.getTextOfLatestToast())
        assertFalse(AppDriver.app.baseConfig.isSubscribed || AppDriver.app.baseConfig.isMonthlySubscribed)
    }

    @Test
    fun aPurchaseEndsUnpaid() {
        AppDriver.fresh()
        val premium = AppDriver.start(Intent(AppDriver.app, PointsPurchaseActivity::class.java))
        val plans = premium.findViewById<LinearLayout>(R.id.llPlans)
        // The screen lists three plans; the purchase for the first one ends with a failed status
        // and no subscription.
        assertEquals(3, plans.childCount)
        plans.getChildAt(0).performClick()
        AppDriver.runUntil(1000)
        assertTrue(premium.findViewById<TextView>(R.id.tvStatus).text.startsWith("Purchase failed"))
        assertFalse(premium.baseConfig.isSubscribed)
    }

    @Test
    fun eachDrawerItemOpensItsScreenOrIntent() {
        AppDriver.fresh()
        val home = AppDriver.home().get()
        // Clicks a drawer item and takes the intent it started.
        fun open(id: Int): Intent {
            home.findViewById<View>(id).performClick()
            return shadowOf(home).nextStartedActivity
        }
        assertEquals(PointsPurchaseActivity::class.java.name, open(R.id.goPremiumDrawerId).component?.className)
        assertEquals(PrivacyPolicyActivity::class.java.name, open(R.id.privacyPolicyDrawerId).component?.className)
        assertEquals(LanguageActivity::class.java.name, open(R.id.changeLanguageDrawerId).component?.className)
        assertEquals("market://details?id=ua.valtavo.ip", open(R.id.rateUsDrawerId).dataString)
        // The share item wraps its ACTION_SEND intent in a chooser, so the text is read from
        // EXTRA_INTENT.
        val share = open(R.id.shareAppDrawerId).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to home.getStoreUrl(), share.action to share.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(open(R.id.moreAppsDrawerId).dataString!!.endsWith("search?q=Fast+Unlimited+VPN+Proxy&c=apps"))
        assertEquals("https://play.google.com/store/account/subscriptions", open(R.id.manageSubscriptions).dataString)
        // Empty feedback shows a toast and sends nothing; once text is entered, the positive
        // button starts a mailto intent.
        home.findViewById<View>(R.id.feedbackDrawerId).performClick()
        val feedback = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        feedback.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(home.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast())
        feedback.findViewById<EditText>(android.R.id.edit)!!.setText("Faster please")
        feedback.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("mailto:support@valtavo.ua", shadowOf(home).nextStartedActivity.dataString)
    }

    @Test
    fun backClosesTheDrawerOrAsksOrShowsTheExitAd() {
        AppDriver.fresh("exit_interstitial" to "false")
        val home = AppDriver.home().get()
        // Opened without animation so the drawer's state changes at once.
        home.binding.darwerId.openDrawer(GravityCompat.START, false)
        assertTrue(home.binding.darwerId.isDrawerOpen(GravityCompat.START))
        // Back with the drawer open only closes the drawer, so no dialog appears.
        home.onBackPressed()
        assertEquals(null, ShadowDialog.getLatestDialog())
        home.binding.darwerId.closeDrawer(GravityCompat.START, false) // the animation, which Robolectric does not draw
        home.onBackPressed()
        // In the exit dialog, no keeps home open and yes finishes it.
        AppDriver.answer(false)
        assertFalse(home.isFinishing)
        home.onBackPressed()
        AppDriver.answer(true)
        assertTrue(home.isFinishing)
        // With the exit interstitial on, back starts ExitActivity instead of asking.
        AppDriver.fresh("exit_interstitial" to "true")
        val withAd = AppDriver.home().get()
        withAd.onBackPressed()
        AppDriver.runUntil { shadowOf(withAd).peekNextStartedActivity() != null }
        assertEquals(ExitActivity::class.java.name, shadowOf(withAd).nextStartedActivity.component?.className)
    }
}
