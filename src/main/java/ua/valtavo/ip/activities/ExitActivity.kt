/*
 * Exit confirmation on the shared message layout. It shows the exit question and the
 * nativeExitActivity ad. Exit calls finishAffinity, which closes this task's activities. Stay
 * starts a new Home and finishes this screen.
 */
package ua.valtavo.ip.activities

import android.content.Intent
import android.os.Bundle
import ua.valtavo.ip.ApplicationClass
import ua.valtavo.ip.R
import ua.valtavo.ip.ads.showNativeSlot
import ua.valtavo.ip.databinding.ActivityMessageBinding
import ua.valtavo.ip.extensions.beVisible

/** Shown after the exit interstitial: exit leaves the app, stay goes back to Home. */
class ExitActivity : BaseClass<ActivityMessageBinding>() {
    override fun getViewBinding() = ActivityMessageBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.tvMessage.setText(R.string.exit_question)
        // When no ApplicationClass instance exists the slot is null, and showNativeSlot hides the
        // frame.
        showNativeSlot(this, this, ApplicationClass.instance?.nativeExitActivity, binding.flAdNative, R.layout.layout_native_large_new)
        binding.btnPrimary.setText(R.string.exit)
        binding.btnPrimary.setOnClickListener { finishAffinity() }
        binding.btnSecondary.beVisible()
        binding.btnSecondary.setText(R.string.stay)
        binding.btnSecondary.setOnClickListener {
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        }
    }
}
