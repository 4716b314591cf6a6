/*
 * Robolectric tests of loading the server list and of picking a server on the list screens. The
 * fetch test starts a Python backend on port 8091 and reads through RemoteDatabase with fetch. It
 * expects parsed lists for /servers, but null for an unknown path and for a stopped server. The
 * screen tests tap rows by name with pick and read Home's labels after a pause and resume. The VIP
 * test taps the same row before and after setting isSubscribed, so that order matters.
 */
package ua.valtavo.ip

import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import java.net.Socket
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ua.valtavo.ip.activities.HomeActivity
import ua.valtavo.ip.activities.PointsPurchaseActivity
import ua.valtavo.ip.activities.ServerListsActivity
import ua.valtavo.ip.activities.VipServerListsActivity
import ua.valtavo.ip.extensions.baseConfig
import ua.valtavo.ip.model.MainServerModel
import ua.valtavo.ip.serverSide.RemoteDatabase

@RunWith(RobolectricTestRunner::class)
class ServerListTest {
    /**
     * Waits on AppDriver.runUntil until the callback sets done; result starts non-null, so a null
     * return can only come from the callback.
     */
    private fun fetch(url: String): MainServerModel? {
        RemoteDatabase.baseUrl = url
        var result: MainServerModel? = MainServerModel()
        var done = false
        RemoteDatabase.getAllServers(AppDriver.app) { result = it; done = true }
        AppDriver.runUntil { done }
        return result
    }

    @Test
    fun fetchesAndParsesTheBackendsListAndNullOnFailure() {
        AppDriver.fresh()
        val backend = ProcessBuilder("python3", "stubs/backend/server.py", "8091").start()
        try {
            // Retries every 50 ms for as long as the port refuses, so no fetch is sent before the
            // backend listens.
            while (runCatching { Socket("localhost", 8091).close() }.isFailure) Thread.sleep(50)
            val model = fetch("http://localhost:8091/servers")!!
            // Only the auto and down addresses are kept, so other free servers do not matter:
            // [de1, auto, down] becomes [auto, down].
            assertEquals(listOf("auto", "down"), model.freeServers!!.map { it.serverIP }.filter { it == "auto" || it == "down" })
            assertEquals(listOf("USA" to 2, "UK" to 2), model.paidServers!!.map { it.title to it.data!!.size })
            assertEquals(null, fetch("http://localhost:8091/missing"))
        } finally {
            backend.destroy()
        }
        assertEquals(null, fetch("http://localhost:8091/servers"))
    }

    /** Taps the row named [name] in the list screen. */
    private fun pick(list: android.app.Activity, name: String) {
        // Only direct children of llServers are scanned; rows without a tvName are skipped, and
        // first throws when no row carries the name.
        val rows = list.findViewById<LinearLayout>(R.id.llServers)
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvName)?.text == name }.performClick()
    }

    private fun HomeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun choosingAFreeServerShowsItOnHome() {
        AppDriver.fresh("countries_list_interstitial" to "false")
        val controller = AppDriver.home()
        val home = controller.get()
        home.findViewById<android.view.View>(R.id.selectCountryLyt).performClick()
        val list = AppDriver.next(home)!!
        pick(list, "Germany")
        assertEquals("de1", home.baseConfig.selectedServerCountry)
        controller.pause().resume()
        assertEquals("Germany", home.text(R.id.tvServerName))
        assertEquals("45 ms", home.text(R.id.tvServerPing))
    }

    @Test
    fun aSubscriberChoosesAVipLocationAndOthersGetThePremiumScreen() {
        AppDriver.fresh("countries_list_interstitial" to "false")
        val controller = AppDriver.home()
        val home = controller.get()
        val list = AppDriver.start(Intent(home, ServerListsActivity::class.java))
        pick(list, "USA")
        // nextStartedActivity takes the purchase screen's intent off Robolectric's queue of
        // started activities before the second tap.
        assertEquals(PointsPurchaseActivity::class.java.name, shadowOf(list).nextStartedActivity.component?.className)
        home.baseConfig.isSubscribed = true
        pick(list, "USA")
        val vip = AppDriver.next(list)!!
        assertEquals(VipServerListsActivity::class.java, vip.javaClass)
        pick(vip, "USA - Dallas")
        controller.pause().resume()
        assertEquals("USA - Dallas", home.text(R.id.tvServerName))
        assertEquals("2 locations", home.text(R.id.tvServersLocations))
    }
}
