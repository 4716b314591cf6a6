/*
 * Accepts an isNetworkAvailable flag as a (Boolean) -> Unit callback and returns without using it.
 */
package ua.valtavo.ip.activities

internal object VpnProfileSelectedCallback : (Boolean) -> Unit {
    override fun invoke(isNetworkAvailable: Boolean) {
    }
}
