/*
 * Shows a welcome screen where the user must pick one of two option cards before Continue works,
 * with native ads in a shared ad frame. When the device is online and the user isn't subscribed,
 * it observes an app-wide holder for the first welcome ad. Each non-null ad it receives is drawn
 * and may start loading a second "dup" ad into another app-wide holder. That holder is only
 * observed once a card is tapped. Continue then may mark the welcome as done, depending on remote
 * config, and routes to onboarding or home before finishing this screen.
 */
package ua.valtavo.ip.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Observer
import com.google.android.gms.ads.nativead.NativeAd
import com.google.firebase.remoteconfig.ktx.get
import ua.valtavo.ip.ApplicationClass
import ua.valtavo.ip.R
import ua.valtavo.ip.ads.loadHighOrLowNativeAd
import ua.valtavo.ip.ads.showLoadedNativeAd
import ua.valtavo.ip.databinding.ActivityWelcomeBinding
import ua.valtavo.ip.extensions.baseConfig
import ua.valtavo.ip.extensions.beGone
import ua.valtavo.ip.extensions.beInvisible
import ua.valtavo.ip.extensions.isNetworkAvailable

class WelcomeActivity : BaseClass<ActivityWelcomeBinding>() {
    private val remoteConfig = getRemoteConfig()
    /**
     * Set by either card's click, and never reset; Continue does nothing while it is false.
     */
    private var isItemSelectionChanged = false
    /**
     * Set once a dup ad has been drawn, so later card taps stop adding observers to the dup
     * holder.
     */
    private var isNativeDupLoaded = false

    override fun getViewBinding(): ActivityWelcomeBinding {
        return ActivityWelcomeBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Ads are considered only when online and not subscribed; in every other case the ad frame
        // is hidden.
        if (isNetworkAvailable() && !baseConfig.isSubscribed) {
            val isWelcomeNative = remoteConfig["welcome_native"].asBoolean()
            val isWelcomeNativeDup = remoteConfig["welcome_native_dup"].asBoolean()
            if (isWelcomeNative){
                // The observer is bound to this activity's lifecycle. A null value hides the
                // frame. The dup load starts on each non-null emission when the flag allows it.
                ApplicationClass.instance?.nativeWelcome?.observe(this, Observer {
                    if (it != null) {
                        showWelcomeNativeAd(it)
                        if (isWelcomeNativeDup){
                            loadWelcomeNativeDupAd()
                        }
                    } else
                        binding.flAdNative.beInvisible()
                })
            }

        } else binding.flAdNative.beInvisible()


        binding.cvSurfAnonymously.setOnClickListener {
            binding.cvSurfAnonymously.setCardBackgroundColor(resources.getColor(R.color.transparent_appcolor))
            binding.imvCheck1.setImageResource(R.drawable.ic_check_done)
            binding.cvProtectYourData.setCardBackgroundColor(resources.getColor(R.color.white))
            binding.imvCheck2.setImageResource(R.drawable.ic_check_empty)
            // Every tap made before a dup ad is drawn registers one more observer on the dup
            // holder.
            if (!isNativeDupLoaded)
                showWelcomeNativeDupAd()
            isItemSelectionChanged = true
            binding.cvContinue.alpha = 1f
        }
        binding.cvProtectYourData.setOnClickListener {
            binding.cvProtectYourData.setCardBackgroundColor(resources.getColor(R.color.transparent_appcolor))
            binding.imvCheck2.setImageResource(R.drawable.ic_check_done)
            binding.cvSurfAnonymously.setCardBackgroundColor(resources.getColor(R.color.white))
            binding.imvCheck1.setImageResource(R.drawable.ic_check_empty)
            if (!isNativeDupLoaded)
                showWelcomeNativeDupAd()
            isItemSelectionChanged = true
            binding.cvContinue.alpha = 1f
        }

        // Half alpha marks Continue as not yet usable; a card tap raises it to 1.
        binding.cvContinue.alpha = 0.5f
        binding.cvContinue.setOnClickListener {
            if (!isItemSelectionChanged) {
                return@setOnClickListener
            }

            // Only the exact string "1" sets welcomeDone; any other value leaves it unchanged.
            val welcomeScreen = remoteConfig["welcome_screen"].asString()
            if (welcomeScreen == "1") {
                baseConfig.welcomeDone = true
            }

            // If introDone is false the user goes to onboarding, otherwise to home. finish() drops
            // this screen from the back stack.
            if (!baseConfig.introDone)
                startActivity(Intent(this, OnBoardingActivity::class.java))
            else
                startActivity(Intent(this, HomeActivity::class.java))
            finish()
        }
    }

    private fun showWelcomeNativeAd(nativeAd: NativeAd) {
        Log.e("WelcomeTAG", "showWelcomeNativeAd 1" )
        binding.flAdNative.background = null
        showLoadedNativeAd(
            this,
            binding.flAdNative,
            R.layout.layout_native_large_new,
            nativeAd
        )
    }

    private fun loadWelcomeNativeDupAd(){
        // Both ad unit strings are handed to the loader. The callback posts the result to the
        // app-wide dup holder, null included, so observers can react to a failed load.
        loadHighOrLowNativeAd(
            this,
            getString(R.string.native_welcome_dup_high),
            getString(R.string.native_welcome_dup_low)
        ) { nativeAd, adType ->
            Log.d("nativeAdFlow", "WelcomeDupLoaded: nativeAd:$nativeAd  adType:$adType")
            if(nativeAd!=null) {
                ApplicationClass.instance?.nativeWelcomeDup?.postValue(nativeAd)
            }else{
                ApplicationClass.instance?.nativeWelcomeDup?.postValue(null)

            }
        }
    }
    private fun showWelcomeNativeDupAd(){
        // The dup ad is drawn into the same frame as the first ad and replaces it. A null value
        // hides the frame instead.
        ApplicationClass.instance?.nativeWelcomeDup?.observe(this, Observer{
            if (it != null) {
                binding.flAdNative.background = null
                showLoadedNativeAd(
                    this,
                    binding.flAdNative,
                    R.layout.layout_native_large_new,
                    it
                )
                isNativeDupLoaded = true
            } else {
                binding.flAdNative.beGone()
            }
        })

    }

}
