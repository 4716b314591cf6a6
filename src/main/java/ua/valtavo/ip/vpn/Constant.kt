package ua.valtavo.ip.vpn

/** The connection and timer state that Home keeps while it is stopped and started again. */
object Constant {
    var mConnectionStartTimeinMillis: Long = 0
    var mConnectionTimeLeftInMillis: Long = 0
    var mConnectionTimerRunning = false
    var mConnectionEndTime: Long = 0
    /**
     * DataService checks this every second to decide whether to keep sampling.
     */
    var isVpnConnected = false
    var reportedError = false
}
