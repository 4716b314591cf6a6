/*
 * Intro pager on the shared message layout. The index page walks the three string resources, and
 * showPage redraws the text and button label for it. The native ad appears only on the first page.
 * The last press sets introDone and replaces this screen with Home.
 */
package ua.valtavo.ip.activities

import android.content.Intent
import android.os.Bundle
import com.google.firebase.remoteconfig.ktx.get
import ua.valtavo.ip.ApplicationClass
import ua.valtavo.ip.R
import ua.valtavo.ip.ads.showNativeSlot
import ua.valtavo.ip.databinding.ActivityMessageBinding
import ua.valtavo.ip.extensions.baseConfig
import ua.valtavo.ip.extensions.beGone

/** A few intro pages; the last one marks the intro done and opens Home. */
class OnBoardingActivity : BaseClass<ActivityMessageBinding>() {
    /**
     * Three pages, so page runs from 0 to 2 and lastIndex is 2.
     */
    private val pages = intArrayOf(R.string.intro_1, R.string.intro_2, R.string.intro_3)
    private var page = 0

    override fun getViewBinding() = ActivityMessageBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getRemoteConfig()["onboarding_native_1"].asBoolean()) {
            showNativeSlot(this, this, ApplicationClass.instance?.nativeOnBoarding1, binding.flAdNative, R.layout.layout_native_large_new)
        } else binding.flAdNative.beGone()
        showPage()
        binding.btnPrimary.setOnClickListener {
            // On pages 0 and 1 the button advances the page. On page 2 it finishes the intro.
            if (page < pages.lastIndex) {
                page++
                binding.flAdNative.beGone()
                showPage()
            } else {
                baseConfig.introDone = true
                startActivity(Intent(this, HomeActivity::class.java))
                finish()
            }
        }
    }

    private fun showPage() {
        binding.tvMessage.setText(pages[page])
        // Example: pages 0 and 1 label the button next, and page 2 labels it get_started.
        binding.btnPrimary.setText(if (page < pages.lastIndex) R.string.next else R.string.get_started)
    }
}
