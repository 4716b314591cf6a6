/*
 * Re-shows HomeActivity's ads each time it is invoked, and calls finishAffinity only when
 * finishApp is true.
 */
package ua.valtavo.ip.activities

internal class BackPressedDialogCallback(private val activity: HomeActivity) : (Boolean) -> Unit {
    override fun invoke(finishApp: Boolean) {
        activity.updateAdsVisibility(true)
        if (finishApp) {
            activity.finishAffinity()
        }
    }
}
