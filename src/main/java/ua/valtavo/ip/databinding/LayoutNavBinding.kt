/*
 * Gives access to the navigation drawer's eight entries, from go-premium to manage subscriptions,
 * all typed as plain View. bind therefore accepts any view class under each id, and callers can
 * set click listeners or visibility without casting; a missing id still fails when the binding is
 * built.
 */
package ua.valtavo.ip.databinding

import android.view.LayoutInflater
import android.view.View

import androidx.viewbinding.ViewBinding
import ua.valtavo.ip.R

/** View binding of layout_nav.xml, written as AGP would generate it. */
class LayoutNavBinding(
    private val rootView: View,
    val goPremiumDrawerId: View,
    val privacyPolicyDrawerId: View,
    val changeLanguageDrawerId: View,
    val rateUsDrawerId: View,
    val shareAppDrawerId: View,
    val moreAppsDrawerId: View,
    val feedbackDrawerId: View,
    val manageSubscriptions: View
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.layout_nav, null, false))

        /**
         * Each lookup is scoped to v, so v must be the drawer layout's root or an ancestor that
         * holds these ids.
         */
        @JvmStatic
        fun bind(v: View) = LayoutNavBinding(
            v,
            v.findViewById(R.id.goPremiumDrawerId),
            v.findViewById(R.id.privacyPolicyDrawerId),
            v.findViewById(R.id.changeLanguageDrawerId),
            v.findViewById(R.id.rateUsDrawerId),
            v.findViewById(R.id.shareAppDrawerId),
            v.findViewById(R.id.moreAppsDrawerId),
            v.findViewById(R.id.feedbackDrawerId),
            v.findViewById(R.id.manageSubscriptions)
        )
    }
}
