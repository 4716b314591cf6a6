/*
 * Exposes each setting as a property whose getter reads the private "prefs" file and whose setter
 * writes it, keyed by the property's own name. Nothing is cached, so every instance sees the same
 * stored values.
 */
package ua.valtavo.ip.extensions

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** The app's settings, kept in SharedPreferences under their property names. */
class BaseConfig(context: Context) {
    private val prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)

    /**
     * Builds a delegate from a default and a typed getter/putter pair. Renaming a property changes
     * its key, so a value stored under the old name is no longer read.
     */
    private fun <T> pref(
        default: T,
        get: SharedPreferences.(String, T) -> T,
        put: SharedPreferences.Editor.(String, T) -> SharedPreferences.Editor
    ) = object : ReadWriteProperty<Any?, T> {
        override fun getValue(thisRef: Any?, property: KProperty<*>) = prefs.get(property.name, default)
        // apply updates the in-memory values at once and writes to disk in the background.
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = prefs.edit().put(property.name, value).apply()
    }

    private fun boolean(default: Boolean = false) = pref(default, SharedPreferences::getBoolean, SharedPreferences.Editor::putBoolean)
    private fun long() = pref(0L, SharedPreferences::getLong, SharedPreferences.Editor::putLong)
    /**
     * Strings default to null, so an unset language or server reads as null.
     */
    private fun string() = pref<String?>(null, SharedPreferences::getString, SharedPreferences.Editor::putString)

    var isSubscribed by boolean()
    var isMonthlySubscribed by boolean()
    var isSixMonthSubscribed by boolean()
    var isYearlySubscribed by boolean()
    var langDone by boolean()
    var welcomeDone by boolean()
    var introDone by boolean()
    var language by string()
    var selectedServerCountry by string()
    var selectedServer by string()

    /** Free time left, in ms. */
    var vpnConnectionStartTime by long()
    var vpnRemainingTime by long()
    var vpnIsTimerRunning by boolean()
    var vpnConnectionEndTime by long()
    var vpnIsRandom by boolean()
    /**
     * This is the only setting that defaults to true.
     */
    var isFirstConnection by boolean(true)
}
