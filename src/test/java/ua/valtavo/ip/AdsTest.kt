/*
 * Robolectric tests of the ad flows. Each scenario resets the app through AppDriver and steers ad
 * loads through AdsStandIn: noFill holds units whose loads fail, showFails makes shows fail, and
 * requests records each requested unit id. The tests then check what the screens start, show or
 * request.
 */
package ua.valtavo.ip

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.AdsStandIn
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ua.valtavo.ip.activities.LoadSuccessNativeAdCallback
import ua.valtavo.ip.activities.ServerListsActivity
import ua.valtavo.ip.activities.SplashActivity
import ua.valtavo.ip.activities.SuccessActivity
import ua.valtavo.ip.ads.OpenApp
import ua.valtavo.ip.ads.loadAndReturnAd
import ua.valtavo.ip.ads.loadHighOrLowNativeAd
import ua.valtavo.ip.ads.setInterstitialAdOnScreen
import ua.valtavo.ip.extensions.baseConfig

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    @Test
    fun nativeAdsFallBackFromTheHighUnitToTheLowOne() {
        AppDriver.fresh()
        var result: Pair<String?, String>? = null
        // Resets result first, so runUntil waits for this call's own callback rather than the
        // previous one.
        val load = {
            result = null
            loadHighOrLowNativeAd(AppDriver.app, "high", "low") { ad, type -> result = ad?.adUnitId to type }
            AppDriver.runUntil { result != null }
        }
        load()
        assertEquals("high" to "high", result)
        // With the high unit failing, the loader falls back to low; with both failing, it answers
        // a null ad and type "none".
        AdsStandIn.noFill += "high"
        load()
        assertEquals("low" to "low", result)
        AdsStandIn.noFill += "low"
        load()
        assertEquals(null to "none", result)
    }

    @Test
    fun aNativeSlotShowsItsAdAndHidesOnNoFill() {
        AppDriver.fresh()
        val success = AppDriver.start(Intent(AppDriver.app, SuccessActivity::class.java).putExtra("ServerName", "Germany"))
        val frame = success.findViewById<FrameLayout>(R.id.flAdNative)
        val unit = success.getString(R.string.native_success_and_congratulation)
        // The first load fills and puts a NativeAdView for this unit as the frame's first child;
        // the second, with the unit failing, leaves the frame GONE.
        loadAndReturnAd(success, unit, LoadSuccessNativeAdCallback)
        AppDriver.runUntil(1000)
        assertEquals(unit, (frame.getChildAt(0) as NativeAdView).nativeAd?.adUnitId)
        AdsStandIn.noFill += unit
        loadAndReturnAd(success, unit, LoadSuccessNativeAdCallback)
        AppDriver.runUntil(1000)
        assertEquals(View.GONE, frame.visibility)
    }

    @Test
    fun theAppOpenAdShowsOnReturnButNotOverAnInterstitialNorToASubscriber() {
        AppDriver.fresh()
        val home = AppDriver.home()
        OpenApp.initialize(AppDriver.app)
        val unit = AppDriver.app.getString(R.string.APP_OPEN_AD_UNIT_ID)
        // requests counts every load of the app-open unit since the test began, so an unchanged
        // count means nothing was loaded on that return.
        fun loadsAfterReturn(): Int {
            home.pause().stop()
            AppDriver.runUntil(2000)
            home.start().resume()
            AppDriver.runUntil(1000)
            return AdsStandIn.requests.count { it == unit }
        }
        // Lets the first app-open load finish before the app is first left.
        AppDriver.runUntil(1000)
        assertEquals(2, loadsAfterReturn()) // shown, then the next one loaded
        setInterstitialAdOnScreen(true)
        assertEquals(2, loadsAfterReturn())
        setInterstitialAdOnScreen(false)
        AppDriver.app.baseConfig.isSubscribed = true
        assertEquals(2, loadsAfterReturn())
    }

    @Test
    fun aDoubleTapOnTheListButtonLeavesNoLoadingCoverBehind() {
        AppDriver.fresh()
        val home = AppDriver.home().get()
        // Two clicks are queued before any pending work runs; the list screen must still open, and
        // no dialog from either click may stay showing.
        repeat(2) { home.findViewById<View>(R.id.selectCountryLyt).performClick() }
        AppDriver.runUntil(3000)
        assertEquals(ServerListsActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
        assertEquals(emptyList<Dialog>(), ShadowDialog.getShownDialogs().filter { it.isShowing })
    }

    /** Launches the splash; [held] pauses it until the interstitial has loaded. Returns how many screens it opened. */
    private fun splashStarts(held: Boolean = false): Int {
        // Granted before launch, so the splash finds the permission already held.
        shadowOf(AppDriver.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val intent = AppDriver.app.packageManager.getLaunchIntentForPackage(AppDriver.app.packageName)
        val controller = Robolectric.buildActivity(SplashActivity::class.java, intent).setup()
        // Held paused through runUntil(8000): nothing may start while paused, and the start must
        // come only after resume.
        if (held) {
            controller.pause()
            AppDriver.runUntil(8000)
            assertEquals(null, shadowOf(controller.get()).peekNextStartedActivity())
            controller.resume()
        }
        // Waits for the first start, then runs 5000 more so that a late second start would be
        // counted too.
        AppDriver.runUntil { shadowOf(controller.get()).peekNextStartedActivity() != null }
        AppDriver.runUntil(5000)
        controller.pause().stop().destroy()
        // Drains the started-activity queue; the sequence ends at the first null.
        return generateSequence { shadowOf(controller.get()).nextStartedActivity }.count()
    }

    @Test
    fun theSplashMovesOnOnceWhateverTheInterstitialDoes() {
        AppDriver.fresh()
        // Covers a normal run, an interstitial whose show fails, both splash units failing to fill
        // and a held splash; each must open exactly one screen.
        assertEquals(1, splashStarts())
        assertTrue(AdsStandIn.requests.contains(AppDriver.app.getString(R.string.inter_splash_high)))
        AppDriver.fresh()
        AdsStandIn.showFails = true
        assertEquals(1, splashStarts())
        AppDriver.fresh()
        AdsStandIn.noFill += listOf(R.string.inter_splash_high, R.string.inter_splash_low).map { AppDriver.app.getString(it) }
        assertEquals(1, splashStarts())
        AppDriver.fresh()
        assertEquals(1, splashStarts(held = true))
    }

    @Test
    fun noAdIsRequestedOfflineOrForASubscriber() {
        // No ad unit is requested offline or for a subscriber, through the splash and, for the
        // subscriber, also the home screen.
        AppDriver.fresh(online = false)
        assertEquals(1, splashStarts())
        assertEquals(emptyList<String>(), AdsStandIn.requests)
        AppDriver.fresh()
        AppDriver.app.baseConfig.isSubscribed = true
        assertEquals(1, splashStarts())
        AppDriver.home()
        assertEquals(emptyList<String>(), AdsStandIn.requests)
    }
}
