/*
 * Gives typed access to the privacy policy screen's web view: inflate builds the layout with no
 * parent, and bind finds the WebView under the given root by id, failing at once if it is absent.
 */
package ua.valtavo.ip.databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import androidx.viewbinding.ViewBinding
import ua.valtavo.ip.R

/** View binding of activity_privacy_policy.xml, written as AGP would generate it. */
class ActivityPrivacyPolicyBinding(
    private val rootView: View,
    val webView: WebView
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.activity_privacy_policy, null, false))

        @JvmStatic
        fun bind(v: View) = ActivityPrivacyPolicyBinding(
            v,
            v.findViewById(R.id.webView)
        )
    }
}
