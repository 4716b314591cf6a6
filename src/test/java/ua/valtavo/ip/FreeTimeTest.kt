/*
 * Tests the rewarded-ad paths that add free time, which baseConfig stores in ms as
 * vpnConnectionStartTime. The tap helper clicks a row and answers the dialog it opens, with yes
 * meaning watch the ad. adsShown tells whether home's banner layout is visible again afterwards.
 * The rewarded ad fills unless its unit id is in AdsStandIn.noFill, which fresh clears.
 */
package ua.valtavo.ip

import android.content.ContextWrapper
import android.view.View
import com.google.android.gms.ads.AdsStandIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.strongswan.android.logic.VpnStateService.State
import ua.valtavo.ip.activities.HomeActivity
import ua.valtavo.ip.activities.PrivacyPolicyActivity
import ua.valtavo.ip.activities.SuccessActivity
import ua.valtavo.ip.ads.RewardedAdClass
import ua.valtavo.ip.dialogs.NoTimeDialog
import ua.valtavo.ip.extensions.baseConfig

@RunWith(RobolectricTestRunner::class)
class FreeTimeTest {
    private fun HomeActivity.tap(id: Int, watch: Boolean) {
        findViewById<View>(id).performClick()
        AppDriver.answer(watch)
    }

    private fun HomeActivity.adsShown() = findViewById<View>(R.id.bannerAdViewLyt).visibility == View.VISIBLE

    @Test
    fun eachRowAddsItsMinutesThroughARewardedAd() {
        AppDriver.fresh()
        val home = AppDriver.home().get()
        home.tap(R.id.plusTwentyLyt, true)
        // 20 minutes is 1_200_000 ms; the hour then adds 3_600_000 for a total of 4_800_000, which
        // is 80 minutes.
        assertEquals(20 * 60_000L, home.baseConfig.vpnConnectionStartTime)
        home.tap(R.id.plusHourLyt, true)
        assertEquals(80 * 60_000L, home.baseConfig.vpnConnectionStartTime)
        assertEquals(true, home.adsShown())
    }

    @Test
    fun noFillOrNoAddsNothingAndTheAdsComeBack() {
        AppDriver.fresh()
        val home = AppDriver.home().get()
        // Listing the rewarded unit id makes its loads return no fill, so no reward comes and no
        // time is added.
        AdsStandIn.noFill += home.getString(R.string.REWARDED_AD_UNIT_ID)
        home.tap(R.id.plusTwentyLyt, true)
        assertEquals(0L, home.baseConfig.vpnConnectionStartTime)
        assertEquals(true, home.adsShown())
        // Answering no skips the ad, so again no time is added.
        home.tap(R.id.plusHourLyt, false)
        assertEquals(0L, home.baseConfig.vpnConnectionStartTime)
        assertEquals(true, home.adsShown())
    }

    @Test
    fun theNoTimeDialogAddsTwentyMinutesOnlyForTheRewardThenConnectsToTheChosenServer() {
        AppDriver.fresh()
        AppDriver.app.baseConfig.selectedServerCountry = "de1"
        val home = AppDriver.home().get()
        val certificates = HomeActivity::class.java.getDeclaredField("certificateManager").apply { isAccessible = true }
        AppDriver.runUntil(3000) { home.mService != null && certificates.get(home) != null }
        // With no free time stored, the tap opens the no-time dialog; yes earns the reward, adds
        // 20 minutes and then connects to de1.
        home.findViewById<View>(R.id.selectedCountryLyt).performClick()
        AppDriver.answer(true)
        assertEquals(20 * 60_000L, home.baseConfig.vpnConnectionStartTime)
        AppDriver.runUntil { home.mService?.state == State.CONNECTED }
        assertEquals(SuccessActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
        var answer: Boolean? = null
        // The dialog shows on construction; answering no only passes false to the callback and
        // leaves the time as it was.
        NoTimeDialog(home) { answer = it }
        AppDriver.answer(false)
        assertEquals(false, answer)
        assertEquals(20 * 60_000L, home.baseConfig.vpnConnectionStartTime)
    }

    @Test
    fun aLoadedRewardedAdShowsItsCoverOverTheActivityThatShowsIt() {
        AppDriver.fresh()
        val rewarded = AppDriver.app.rewardItem!!
        // Runs twice with a new activity each round: the ad's cover dialog must sit on the screen
        // that shows the ad, not on the one destroyed in the first round.
        repeat(2) {
            val screen = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup()
            var state: RewardedAdClass.Companion.STATES? = null
            // Loads on the screen and then shows the loaded ad there; the callback's state ends
            // the wait.
            rewarded.loadAndReturnRewardAd(screen.get(), "unit") { ad -> rewarded.showLoadedRewardAd(screen.get(), ad!!) { state = it } }
            AppDriver.runUntil { state != null }
            assertEquals(RewardedAdClass.Companion.STATES.EARNED, state)
            assertEquals(screen.get(), (ShadowDialog.getLatestDialog().context as ContextWrapper).baseContext)
            screen.pause().stop().destroy()
        }
    }
}
