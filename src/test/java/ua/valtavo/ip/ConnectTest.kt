/*
 * Drives the home screen's connect flow through AppDriver and checks the VPN service state, the
 * labels and the activities that home starts. Each test begins with AppDriver.fresh, which resets
 * the static flags and the ad and billing lists that outlive a test. The connect helper is the
 * shared path: it sets the free time and chosen server in baseConfig, builds home with the server
 * list, waits for the service binding and the certificate, taps the country row, and waits until
 * the state leaves CONNECTING. The last two tests check DataService's per-second traffic counts
 * and home's speed labels through StoredData's shared fields.
 */
package ua.valtavo.ip

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowTrafficStats
import org.strongswan.android.logic.VpnStateService.State
import ua.valtavo.ip.activities.HomeActivity
import ua.valtavo.ip.activities.SuccessActivity
import ua.valtavo.ip.extensions.baseConfig
import ua.valtavo.ip.internetSpeed.DataService
import ua.valtavo.ip.internetSpeed.StoredData
import ua.valtavo.ip.vpn.Constant

@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    /**
     * Kept as a field so a test can drive the same controller through pause, stop and destroy
     * after connect returns.
     */
    private lateinit var controller: ActivityController<HomeActivity>

    private fun HomeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Home with [timeLeft] ms of free time and the server [id] chosen, after a tap on the big button. */
    private fun connect(timeLeft: Long = 600_000, id: String = "de1", gateway: String? = null): HomeActivity {
        // Both overrides go into the remote config file that fresh writes, on top of the stubs'
        // values.
        AppDriver.fresh("main_native" to "false", "main_banner" to "false")
        // vpnConnectionStartTime holds the remaining free time in ms, so the default 600_000 is
        // ten minutes.
        AppDriver.app.baseConfig.vpnConnectionStartTime = timeLeft
        AppDriver.app.baseConfig.selectedServerCountry = id
        val servers = AppDriver.servers()
        // Rewrites the chosen free server's address; first throws if no free server has this id.
        gateway?.let { servers.freeServers!!.first { it.id == id }.serverIP = gateway }
        controller = AppDriver.home(servers)
        val home = controller.get()
        // The field is private, so it is read by reflection; the wait below needs it to be
        // non-null.
        val certificate = HomeActivity::class.java.getDeclaredField("trustedCertificateEntry").apply { isAccessible = true }
        // Runs up to 3 s of app time, then keeps idling for up to 20 s of real time, until the
        // service is bound and the certificate entry is loaded, so the tap finds both.
        AppDriver.runUntil(3000) { home.mService != null && certificate.get(home) != null }
        home.findViewById<View>(R.id.selectedCountryLyt).performClick()
        // Waits until the state is no longer CONNECTING: the tests below expect CONNECTED on
        // success and DISABLED when the server is down or the gateway fails.
        AppDriver.runUntil { home.mService?.state != State.CONNECTING }
        return home
    }

    @Test
    fun connectingOpensTheSuccessScreenAndCountsDown() {
        val home = connect()
        assertEquals(State.CONNECTED, home.mService?.state)
        val success = shadowOf(home).nextStartedActivity
        assertEquals(SuccessActivity::class.java.name, success.component?.className)
        assertEquals("Germany", success.getStringExtra("ServerName"))
        assertEquals("Connected", home.text(R.id.tvConnectionStatus))
        assertEquals("Tap to disconnect", home.text(R.id.tvTapToConnect))
        // 600_000 ms starts the clock at 10:00, so after 5 more seconds of app time it must read
        // 09 minutes and some seconds.
        AppDriver.runUntil(5000)
        assertTrue(home.text(R.id.tvTime).matches(Regex("09:[0-5]\\d")))
    }

    @Test
    fun disconnectingAsksThenComesBackToNotConnected() {
        val home = connect()
        // The first tap while connected asks for confirmation, and answering no keeps the
        // connection.
        home.findViewById<View>(R.id.selectedCountryLyt).performClick()
        AppDriver.answer(false)
        assertEquals(State.CONNECTED, home.mService?.state)
        home.findViewById<View>(R.id.selectedCountryLyt).performClick()
        AppDriver.answer(true)
        assertEquals(State.DISABLED, home.mService?.state)
        // The unused time is saved on disconnect: above zero, and below the 600_000 ms given
        // because some of it has elapsed.
        assertTrue(home.baseConfig.vpnConnectionStartTime in 1..599_999)
        assertEquals(listOf("Not connected", "Tap to connect", "00:00:00", "0"),
            listOf(R.id.tvConnectionStatus, R.id.tvTapToConnect, R.id.tvTime, R.id.tvDownloadSpeed).map { home.text(it) })
    }

    @Test
    fun closingHomeWhileConnectedEndsItsSpeedThreadAndUnbindsTheVpnService() {
        val home = connect()
        // dataUpdate is the speed thread, which must end once home is destroyed.
        val speed = home.dataUpdate!!
        AppDriver.app.serverResponseModel.value = AppDriver.servers()
        controller.pause().stop().destroy()
        // Waits up to 3 s of real time for the thread to end.
        speed.join(3000)
        assertFalse(speed.isAlive)
        // An empty list means that home's binding to the VPN service was released on destroy.
        assertEquals(emptyList<Any>(), shadowOf(AppDriver.app).boundServiceConnections)
    }

    @Test
    fun aGatewayThatDoesNotResolveReportsTheErrorAndDisconnects() {
        // The .invalid top-level domain is reserved never to resolve, so the lookup fails.
        val home = connect(gateway = "unknown.invalid")
        AppDriver.runUntil(3000)
        assertTrue(ShadowToast.showedToast(home.getString(R.string.error_lookup_failed)))
        assertEquals(State.DISABLED, home.mService?.state)
        assertEquals("Not connected", home.text(R.id.tvConnectionStatus))
    }

    @Test
    fun theTimerDisconnectsAtZero() {
        // With only 3000 ms of free time, the countdown reaches zero well within the 10 s given
        // below, and the stored time ends at 0.
        val home = connect(timeLeft = 3000)
        assertEquals(SuccessActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
        AppDriver.runUntil(10_000) { home.mService?.state == State.DISABLED }
        assertEquals(0L, home.baseConfig.vpnConnectionStartTime)
        assertEquals("Not connected", home.text(R.id.tvConnectionStatus))
    }

    @Test
    fun autoPicksAFreeServerAndDownRefuses() {
        // fr1 is refused with the server_down toast and stays DISABLED.
        val down = connect(id = "fr1")
        assertTrue(ShadowToast.showedToast(down.getString(R.string.server_down)))
        assertEquals(State.DISABLED, down.mService?.state)
        // With "auto", vpnIsRandom is set and the connection goes to one of the two addresses the
        // test accepts for the free servers.
        val auto = connect(id = "auto")
        assertTrue(auto.baseConfig.vpnIsRandom)
        assertEquals(State.CONNECTED, auto.mService?.state)
        assertTrue(auto.server?.serverIP in listOf("127.0.0.2", "127.0.0.3"))
    }

    @Test
    fun dataServiceMeasuresTheTrafficOfEachSecondWhileConnected() {
        AppDriver.fresh()
        // Set by hand because the service is expected to measure traffic only while this flag is
        // true.
        Constant.isVpnConnected = true
        // These are the totals before the start. The totals set after it differ by 3000 − 1000 =
        // 2000 up and 9000 − 5000 = 4000 down, which are the speeds expected after one second.
        ShadowTrafficStats.setTotalTxBytes(1000)
        ShadowTrafficStats.setTotalRxBytes(5000)
        val service = Robolectric.buildService(DataService::class.java).create().startCommand(0, 1)
        ShadowTrafficStats.setTotalTxBytes(3000)
        ShadowTrafficStats.setTotalRxBytes(9000)
        AppDriver.runUntil(1000)
        assertEquals(2000L to 4000L, StoredData.uploadSpeed to StoredData.downloadSpeed)
        // Cleared again because the flag is static and shared with home.
        Constant.isVpnConnected = false
        service.destroy()
    }

    @Test
    fun speedsShowInTheirUnits() {
        AppDriver.fresh()
        val home = AppDriver.home().get()
        // 500 bytes stay in B/s, while 3 × 1048576 = 3145728 bytes read as 3 MB/s, so a MB here is
        // 1048576 bytes.
        StoredData.uploadSpeed = 500
        StoredData.downloadSpeed = 3 * 1048576
        home.setSpeed()
        assertEquals(listOf("500", " B/s", "3", " MB/s"),
            listOf(R.id.tvUploadSpeed, R.id.tvUploadSpeed1, R.id.tvDownloadSpeed, R.id.tvDownloadSpeed1).map { home.text(it) })
        // 2048 bytes read as 2 KB/s, so a KB here is 1024 bytes; the number and the unit sit in
        // two separate views.
        StoredData.uploadSpeed = 2048
        home.setSpeed()
        assertEquals("2 KB/s", home.text(R.id.tvUploadSpeed) + home.text(R.id.tvUploadSpeed1))
    }
}
