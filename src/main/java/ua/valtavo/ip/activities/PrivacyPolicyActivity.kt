/*
 * Loads the privacy policy URL from string resources into the layout's WebView when the screen is
 * created.
 */
package ua.valtavo.ip.activities

import android.os.Bundle
import ua.valtavo.ip.R
import ua.valtavo.ip.databinding.ActivityPrivacyPolicyBinding

/** Shows the privacy policy page. */
class PrivacyPolicyActivity : BaseClass<ActivityPrivacyPolicyBinding>() {
    override fun getViewBinding() = ActivityPrivacyPolicyBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.webView.loadUrl(getString(R.string.privacy_policy_url))
    }
}
