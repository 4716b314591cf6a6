/*
 * Language picker. The saved code comes from baseConfig.language and checks the radio button whose
 * tag matches it. Done stores the checked button's tag and reapplies the locale. From there the
 * flow splits on langDone. If it is already set, Home is told by an EventBus event to reload its
 * strings. On the first run, the next screen is picked from the welcome and intro flags.
 */
package ua.valtavo.ip.activities

import android.content.Intent
import android.os.Bundle
import android.widget.RadioButton
import com.google.firebase.remoteconfig.ktx.get
import org.greenrobot.eventbus.EventBus
import ua.valtavo.ip.ApplicationClass
import ua.valtavo.ip.R
import ua.valtavo.ip.ads.showNativeSlot
import ua.valtavo.ip.databinding.ActivityLanguageBinding
import ua.valtavo.ip.extensions.baseConfig
import ua.valtavo.ip.extensions.beGone
import ua.valtavo.ip.extensions.setCurrentLocale
import ua.valtavo.ip.helper.Events

/**
 * Chooses the app language. On the first run it goes on to the next first-run screen; opened again
 * from Home's drawer, it tells Home to reload its strings and closes.
 */
class LanguageActivity : BaseClass<ActivityLanguageBinding>() {
    /**
     * Taken when the activity is constructed. getRemoteConfig only returns the Firebase singleton,
     * so it needs no state from onCreate.
     */
    private val remoteConfig = getRemoteConfig()

    override fun getViewBinding() = ActivityLanguageBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (remoteConfig["language_native"].asBoolean()) {
            showNativeSlot(this, this, ApplicationClass.instance?.nativeLanguage, binding.flAdNative, R.layout.layout_native_large_new)
        } else binding.flAdNative.beGone()

        // Defaults to "en" when nothing is saved. Buttons are matched by tag, so a code that no
        // tag carries leaves none checked.
        val current = baseConfig.language ?: "en"
        binding.rgLanguage.findViewWithTag<RadioButton>(current)?.isChecked = true
        binding.btnDone.setOnClickListener {
            val checked = binding.rgLanguage.findViewById<RadioButton>(binding.rgLanguage.checkedRadioButtonId)
            // Each button's tag is its language code, and that string is what gets stored.
            baseConfig.language = checked.tag as String
            setCurrentLocale()
            // langDone is false only on the first pass through this screen, which is why it is set
            // just below before moving on.
            if (baseConfig.langDone) {
                EventBus.getDefault().post(Events.RefreshLanguageStrings())
            } else {
                baseConfig.langDone = true
                // Example: on the first run with welcomeDone false and welcome_screen "1", Welcome
                // opens. With welcome_screen "0", Onboarding opens if the intro is not done, and
                // Home opens otherwise.
                val next = when {
                    !baseConfig.welcomeDone && remoteConfig["welcome_screen"].asString() != "0" -> WelcomeActivity::class.java
                    !baseConfig.introDone -> OnBoardingActivity::class.java
                    else -> HomeActivity::class.java
                }
                startActivity(Intent(this, next))
            }
            finish()
        }
    }
}
