/*
 * Follows the first-run chain that the launcher's splash starts: language, welcome, onboarding and
 * home. Each screen is reached with AppDriver.next once the previous screen starts it. The splash
 * chooses its target from baseConfig's langDone, welcomeDone and introDone flags and the
 * welcome_screen remote value. fresh rewrites the remote config but leaves these flags alone, so
 * one test can change them between launches. The other tests cover a refused notification
 * permission and a language change from home's drawer.
 */
package ua.valtavo.ip

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.widget.RadioButton
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ua.valtavo.ip.activities.HomeActivity
import ua.valtavo.ip.activities.LanguageActivity
import ua.valtavo.ip.activities.OnBoardingActivity
import ua.valtavo.ip.activities.WelcomeActivity
import ua.valtavo.ip.databinding.ActivityLanguageBinding
import ua.valtavo.ip.databinding.ActivityMessageBinding
import ua.valtavo.ip.databinding.ActivityWelcomeBinding
import ua.valtavo.ip.extensions.baseConfig

@RunWith(RobolectricTestRunner::class)
class FirstRunTest {
    /**
     * Granting the notification permission first lets the splash go on without asking for it.
     */
    private fun launchPastSplash(): Activity? {
        shadowOf(AppDriver.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        return AppDriver.next(AppDriver.launch())
    }

    @Suppress("UNCHECKED_CAST")
    private fun <B> Activity.binding() = (this as ua.valtavo.ip.activities.BaseClass<*>).binding as B

    @Test
    fun firstRunGoesLanguageWelcomeOnboardingHomeThenStraightHome() {
        AppDriver.fresh()
        val language = launchPastSplash()!!
        assertEquals(LanguageActivity::class.java, language.javaClass)
        language.binding<ActivityLanguageBinding>().btnDone.performClick()
        val welcome = AppDriver.next(language)!!
        assertEquals(WelcomeActivity::class.java, welcome.javaClass)
        val cards = welcome.binding<ActivityWelcomeBinding>()
        cards.cvContinue.performClick()
        // Continue without a chosen card starts nothing, while choosing a card first lets it move
        // on.
        assertEquals(null, shadowOf(welcome).peekNextStartedActivity())
        cards.cvSurfAnonymously.performClick()
        cards.cvContinue.performClick()
        var intro = AppDriver.next(welcome)!!
        assertEquals(OnBoardingActivity::class.java, intro.javaClass)
        // Three presses of the primary button get through onboarding to home.
        repeat(3) { intro.binding<ActivityMessageBinding>().btnPrimary.performClick() }
        assertEquals(HomeActivity::class.java, AppDriver.next(intro)?.javaClass)
        // The flags set during this run send a new launch straight to home.
        assertEquals(HomeActivity::class.java, launchPastSplash()?.javaClass)
    }

    @Test
    fun splashFollowsTheFirstRunFlags() {
        // With welcome_screen 0 and only the language done, the splash skips welcome and opens
        // onboarding.
        AppDriver.fresh("welcome_screen" to "0", "splash_interstitial" to "false")
        val config = AppDriver.app.baseConfig
        config.langDone = true
        assertEquals(OnBoardingActivity::class.java, launchPastSplash()?.javaClass)
        config.introDone = true
        assertEquals(HomeActivity::class.java, launchPastSplash()?.javaClass)
        AppDriver.fresh("welcome_screen" to "1", "splash_interstitial" to "false")
        // With welcome_screen 1, the flags left from above (language and intro done, welcome not)
        // bring welcome back.
        assertEquals(WelcomeActivity::class.java, launchPastSplash()?.javaClass)
        config.welcomeDone = true
        config.introDone = false
        assertEquals(OnBoardingActivity::class.java, launchPastSplash()?.javaClass)
    }

    @Test
    fun refusedNotificationsToastAndTheSplashGoesOn() {
        AppDriver.fresh()
        val splash = AppDriver.launch()
        AppDriver.runUntil { shadowOf(splash).lastRequestedPermission != null }
        // Takes Android's permission dialog off the started list so that next() finds the splash's
        // own next screen.
        shadowOf(splash).nextStartedActivity // Android's permission dialog
        splash.onRequestPermissionsResult(1001, arrayOf(Manifest.permission.POST_NOTIFICATIONS), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(splash.getString(R.string.post_notification_permission_required), ShadowToast.getTextOfLatestToast())
        // After the refusal, the first-run chain goes on to language.
        assertEquals(LanguageActivity::class.java, AppDriver.next(splash)?.javaClass)
    }

    @Test
    fun languageFromTheDrawerReopensHomeTranslated() {
        AppDriver.fresh()
        val home = AppDriver.home().get()
        home.binding.navLytId.changeLanguageDrawerId.performClick()
        val language = AppDriver.next(home)!!
        language.findViewById<RadioButton>(R.id.rbUkrainian).isChecked = true
        language.binding<ActivityLanguageBinding>().btnDone.performClick()
        // Done finishes the language screen, and home starts again to show the new language.
        assertEquals(true, language.isFinishing)
        val reopened = AppDriver.next(home) as HomeActivity
        assertEquals("Не підключено", reopened.findViewById<TextView>(R.id.tvConnectionStatus).text.toString())
    }
}
