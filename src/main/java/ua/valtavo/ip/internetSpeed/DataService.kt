/*
 * Each second, a main-thread runnable subtracts the previous TrafficStats totals from the current
 * ones and stores the differences as upload and download rates. This goes on until
 * Constant.isVpnConnected turns false and the service stops itself. The companion flag keeps a
 * second start from scheduling a second loop, and onDestroy clears both the loop and the flag.
 */
package ua.valtavo.ip.internetSpeed

import android.app.Service
import android.content.Intent
import android.net.TrafficStats
import android.os.Handler
import android.os.Looper
import ua.valtavo.ip.vpn.Constant

/** Samples the device's traffic each second into StoredData while the VPN is connected. */
class DataService : Service() {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The baseline is taken when the service is created, so the first sample covers the time up to
     * its first run.
     */
    private var lastTx = TrafficStats.getTotalTxBytes()
    private var lastRx = TrafficStats.getTotalRxBytes()

    companion object {
        var service_status = false
    }

    private val sample = object : Runnable {
        override fun run() {
            if (!Constant.isVpnConnected) {
                stopSelf()
                return
            }
            val tx = TrafficStats.getTotalTxBytes()
            val rx = TrafficStats.getTotalRxBytes()
            // A counter that falls, for example after a reset, gives 0 instead of a negative rate.
            StoredData.uploadSpeed = (tx - lastTx).coerceAtLeast(0)
            StoredData.downloadSpeed = (rx - lastRx).coerceAtLeast(0)
            StoredData.isSetData = true
            lastTx = tx
            lastRx = rx
            handler.postDelayed(this, 1000)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!service_status) {
            service_status = true
            handler.postDelayed(sample, 1000)
        }
        // The system won't restart the service after killing it.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacks(sample)
        service_status = false
        super.onDestroy()
    }

    override fun onBind(intent: Intent?) = null
}
