package ua.valtavo.ip

import android.Manifest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ua.valtavo.ip.activities.LanguageActivity

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun freshInstallGoesFromTheSplashToTheLanguageScreen() {
        AppDriver.fresh()
        shadowOf(AppDriver.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val splash = AppDriver.launch()
        val next = AppDriver.next(splash)
        assertEquals(LanguageActivity::class.java, next?.javaClass)
    }
}
