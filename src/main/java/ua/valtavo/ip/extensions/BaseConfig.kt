package ua.valtavo.ip.extensions

import android.content.Context

/** The app's settings, kept in SharedPreferences. */
class BaseConfig(context: Context) {
    private val prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)

    var isSubscribed: Boolean
        get() = prefs.getBoolean("isSubscribed", false)
        set(v) = prefs.edit().putBoolean("isSubscribed", v).apply()
    var isMonthlySubscribed: Boolean
        get() = prefs.getBoolean("isMonthlySubscribed", false)
        set(v) = prefs.edit().putBoolean("isMonthlySubscribed", v).apply()
    var isSixMonthSubscribed: Boolean
        get() = prefs.getBoolean("isSixMonthSubscribed", false)
        set(v) = prefs.edit().putBoolean("isSixMonthSubscribed", v).apply()
    var isYearlySubscribed: Boolean
        get() = prefs.getBoolean("isYearlySubscribed", false)
        set(v) = prefs.edit().putBoolean("isYearlySubscribed", v).apply()
    var langDone: Boolean
        get() = prefs.getBoolean("langDone", false)
        set(v) = prefs.edit().putBoolean("langDone", v).apply()
    var welcomeDone: Boolean
        get() = prefs.getBoolean("welcomeDone", false)
        set(v) = prefs.edit().putBoolean("welcomeDone", v).apply()
    var introDone: Boolean
        get() = prefs.getBoolean("introDone", false)
        set(v) = prefs.edit().putBoolean("introDone", v).apply()
    var language: String?
        get() = prefs.getString("language", null)
        set(v) = prefs.edit().putString("language", v).apply()
    var selectedServerCountry: String?
        get() = prefs.getString("selectedServerCountry", null)
        set(v) = prefs.edit().putString("selectedServerCountry", v).apply()
    var selectedServer: String?
        get() = prefs.getString("selectedServer", null)
        set(v) = prefs.edit().putString("selectedServer", v).apply()

    /** Free time left, in ms. */
    var vpnConnectionStartTime: Long
        get() = prefs.getLong("vpnConnectionStartTime", 0)
        set(v) = prefs.edit().putLong("vpnConnectionStartTime", v).apply()
    var vpnRemainingTime: Long
        get() = prefs.getLong("vpnRemainingTime", 0)
        set(v) = prefs.edit().putLong("vpnRemainingTime", v).apply()
    var vpnIsTimerRunning: Boolean
        get() = prefs.getBoolean("vpnIsTimerRunning", false)
        set(v) = prefs.edit().putBoolean("vpnIsTimerRunning", v).apply()
    var vpnConnectionEndTime: Long
        get() = prefs.getLong("vpnConnectionEndTime", 0)
        set(v) = prefs.edit().putLong("vpnConnectionEndTime", v).apply()
    var vpnIsRandom: Boolean
        get() = prefs.getBoolean("vpnIsRandom", false)
        set(v) = prefs.edit().putBoolean("vpnIsRandom", v).apply()
    var isFirstConnection: Boolean
        get() = prefs.getBoolean("isFirstConnection", true)
        set(v) = prefs.edit().putBoolean("isFirstConnection", v).apply()
}
