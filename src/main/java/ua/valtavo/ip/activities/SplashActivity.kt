/*
 * Shows the launch screen, fetches Firebase Remote Config once, and uses its flags to decide which
 * ads to preload and whether a splash interstitial runs before the user is routed to the next
 * screen. When the fetch completes in onResume, it passes the servers base URL to ApplicationClass
 * and calls startSplash. startSplash splits on network availability and subscription: the ad path
 * preloads native ads and posts each result into an ApplicationClass field for later screens,
 * while the other path posts nulls. Both paths ask for notification permission and then reach
 * startMain, either through a delayed handler step or through the interstitial's completion
 * callback. startMain reads the langDone, welcomeDone and introDone flags in baseConfig to choose
 * the next activity, then finishes the splash.
 */
package ua.valtavo.ip.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.firebase.remoteconfig.ktx.get
import ua.valtavo.ip.ApplicationClass
import ua.valtavo.ip.R
import ua.valtavo.ip.ads.ApInterstitialAd
import ua.valtavo.ip.ads.BannerState
import ua.valtavo.ip.ads.OpenApp
import ua.valtavo.ip.ads.showBannerAdmob
import ua.valtavo.ip.ads.checkInterSplashPriorityFail
import ua.valtavo.ip.ads.loadInterSplashPriority
import ua.valtavo.ip.ads.showInterSplashPriorityAd
import ua.valtavo.ip.ads.loadAndReturnAd
import ua.valtavo.ip.ads.loadHighOrLowNativeAd
import ua.valtavo.ip.databinding.ActivitySplashBinding
import ua.valtavo.ip.extensions.beGone
import ua.valtavo.ip.extensions.beVisible
import ua.valtavo.ip.extensions.baseConfig
import ua.valtavo.ip.extensions.getServerImageFromAssets
import ua.valtavo.ip.extensions.isNetworkAvailable
import ua.valtavo.ip.extensions.setCurrentLocale
import ua.valtavo.ip.extensions.toast
import ua.valtavo.ip.model.MainServerModel
import ua.valtavo.ip.serverSide.RemoteDatabase

class SplashActivity : BaseClass<ActivitySplashBinding>() {
    /**
     * Set by the loadInterSplashPriority callback and read in onResume, so an ad that loaded while
     * the app was not in the foreground can still be handed to checkInterSplashPriorityFail on a
     * later resume; it stays null until a load succeeds.
     */
    var interSplashAd: ApInterstitialAd? = null
    /**
     * Set to true only inside the fetch completion listener, whether the fetch succeeded or
     * failed; from then on, later resumes neither fetch again nor rerun startSplash.
     */
    private var isRemoteConfigFetched = false
    override val TAG = "splashTag"
    /**
     * All feature flags and the servers URL below are read from this through get(key), so they
     * reflect whatever values were last activated.
     */
    private val remoteConfig = getRemoteConfig()
    // Runs the delayed steps; what it still holds is dropped when the splash is left
    private val handler = Handler(Looper.getMainLooper())

    override fun getViewBinding() = ActivitySplashBinding.inflate(layoutInflater)

    override fun onStart() {
        super.onStart()
        setCurrentLocale()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token matches every pending callback, so any pending 3000 or 3500 ms step cannot
        // call startMain on a destroyed activity.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The logo is set in a callback rather than directly, so the image appears once
        // getServerImageFromAssets delivers the drawable.
        getServerImageFromAssets("ua.png") { imageDrawable ->
            binding.imageViewLogo.setImageDrawable(imageDrawable)
        }
    }

    private fun loadNativeTutorialAd() {
        // A value is posted whether or not the load succeeds, so whatever observes
        // nativeOnBoarding1 gets null on failure instead of waiting with no value.
        loadAndReturnAd(context = this, getString(R.string.Native_Onboarding_new)) { nativeAd ->
            if (nativeAd != null) {
                Log.d("NATIVE1=>>>", "boardingFrag1: loadFullScreenNativeAd: onNativeAdLoaded")
                ApplicationClass.instance?.nativeOnBoarding1?.postValue(nativeAd)
            } else {
                Log.d("NATIVE1=>>>", "boardingFrag1: loadFullScreenNativeAd: onAdFailedToLoad")
                ApplicationClass.instance?.nativeOnBoarding1?.postValue(null)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        if (!isRemoteConfigFetched) {
            // Passing the activity scopes the listener to it, so Play services removes the
            // listener when the activity stops.
            remoteConfig.fetchAndActivate().addOnCompleteListener(this) { task ->
                isRemoteConfigFetched = true

                if (task.isSuccessful) {
                    Log.d("splashConfiguration", "Config.Fetch isSuccessful")
                } else Log.d("splashConfiguration", "Config.Fetch !isSuccessful")

                // This is read even when the fetch failed, in which case Remote Config returns the
                // previously activated value or the default.
                val baseUrl = remoteConfig.get("servers_base_url").asString()
                Log.d("splashConfiguration", "baseUrl= $baseUrl")
                ApplicationClass.instance?.getServers(baseUrl)

                // startSplash runs only after the config is settled, because every flag it reads
                // comes from remoteConfig.
                startSplash()
            }
        }

        // Runs on every resume, including the first one, when interSplashAd is still null; if the
        // helper calls back, the user is routed on through startMain.
        checkInterSplashPriorityFail(this, interSplashAd) {
            Log.e(TAG, "checkInterSplashPriorityFail successfully showed ")
            startMain()
        }
    }

    private fun startSplash() {
        // Ads are loaded only when both conditions hold; otherwise the else branch skips every ad
        // and posts null ad values so later screens do not wait for one.
        if (isNetworkAvailable() && !baseConfig.isSubscribed) {
            Log.d("chksplashdeb", "startSplash 1 ")
            val appOpenEnabled = remoteConfig.get("app_open").asBoolean()
            Log.d("splashConfiguration", "appOpenEnabled :  $appOpenEnabled")
            if (appOpenEnabled) {
                ApplicationClass.instance?.let { OpenApp.initialize(it) }
            }
            val isSplashBannerEnabled = remoteConfig.get("splash_banner").asBoolean()
            if (isSplashBannerEnabled) {
                showBannerAdmob(
                    binding.bannerAdView.bannerContainer,
                    this, getString(R.string.banner_ad_id)
                ) { state ->
                    if (state == BannerState.LOADED) {
                        Log.d("chksplashdeb", "startSplash 2 ")
                        binding.lineView.beVisible()
                        binding.bannerAdViewLyt.beVisible()
                        binding.bannerAdView.flShimemr.beGone()
                        binding.bannerAdView.bannerContainer.beVisible()
                    } else {
                        Log.d("chksplashdeb", "startSplash 3 ")
                        binding.bannerAdViewLyt.beGone()
                        binding.lineView.beGone()
                    }
                }
            } else {
                Log.d("chksplashdeb", "startSplash 4 ")
                binding.bannerAdViewLyt.beGone()
                binding.lineView.beGone()
            }
            // Each native ad is preloaded only for a screen the user has not finished yet, and
            // only when its own remote flag is on.
            if (!baseConfig.langDone) {
                Log.d("chksplashdeb", "startSplash 5 ")
                val isLanguageNativeEnabled =
                    remoteConfig.get("language_native").asBoolean()
                if (isLanguageNativeEnabled) {
                    Log.d("chksplashdeb", "startSplash 6 ")
                    loadLanguageNativeAd()
                }
            }
            if (!baseConfig.welcomeDone) {
                val isWelcomeNativeEnabled =
                    remoteConfig.get("welcome_native").asBoolean()
                if (isWelcomeNativeEnabled) {
                    loadWelcomeNativeAd()
                }
            }

            if (!baseConfig.introDone) {
                val isNativeOnboarding1Enabled =
                    remoteConfig.get("onboarding_native_1").asBoolean()
                if (isNativeOnboarding1Enabled) {
                    Log.d("chksplashdeb", "startSplash 8 ")
                    loadNativeTutorialAd()
                }
            }

            val isMainNativeEnabled = remoteConfig.get("main_native").asBoolean()
            // Read before the permission request, so the choice is fixed before the asynchronous
            // callback uses it.
            val isSplashInterstitialEnabled =
                remoteConfig.get("splash_interstitial").asBoolean()

            if (isMainNativeEnabled) {
                Log.d("chksplashdeb", "startSplash 9 ")
                loadMainNativeAd()
            }

            // The next screen is reached even when permission is denied; the denial only produces
            // a toast.
            handleNotificationPermission { granted ->
                if (!granted) {
                    Log.d("chksplashdeb", "startSplash 11 ")
                    toast(
                        getString(R.string.post_notification_permission_required)
                    )
                }

                Log.d("chksplashdeb", "startSplash 12 ")
                if (isSplashInterstitialEnabled)
                {
                    Log.d("chksplashdeb", "startSplash 13 ")
                    // Loading starts 3500 ms after the permission result, giving the splash time
                    // on screen before the high and low unit ids are tried.
                    handler.postDelayed({
                        Log.d("chksplashdeb", "startSplash 14 ")
                        val hInter = getString(R.string.inter_splash_high)
                        val lInter = getString(R.string.inter_splash_low)
                        loadInterSplashPriority(
                            this, hInter, lInter
                        ) { interSplashAd ->
                            this.interSplashAd = interSplashAd
                            Log.w(TAG, "loadAdmobInterstitialPriority successful")
                            // Checks the whole app's foreground state, not only this activity;
                            // when the app is not resumed, the ad is only kept in interSplashAd,
                            // and the next onResume passes it on.
                            if (ProcessLifecycleOwner.get().lifecycle.currentState
                                    .isAtLeast(Lifecycle.State.RESUMED)
                            ) {
                                showInterSplashPriorityAd(
                                    this,
                                    interSplashAd,
                                    {
                                        // Only this first callback moves on to the next screen;
                                        // the second one only logs.
                                        startMain()
                                    }, {
                                        Log.w(TAG, "showInterSplashPriorityAd fail listener invoked")
                                    }
                                )
                            } else {
                                Log.w(TAG, "!!Lifecycle.State.RESUMED")
                            }

                        }
                    }, 3500)
                } else {
                    Log.d("chksplashdeb", "startSplash 15 ")
                    // Without the interstitial, the user always moves on after a fixed 3000 ms.
                    handler.postDelayed({
                        startMain()
                    }, 3000)

                }
            }

        } else {
            Log.d("chksplashdeb", "startSplash 16 ")
            binding.bannerAdViewLyt.beGone()

            // When the intro is not done, the onboarding flow will read these fields, so null is
            // posted to tell it that no native ad is coming.
            if (!baseConfig.introDone) {
                Log.d("chksplashdeb", "startSplash 17 ")
                ApplicationClass.instance?.nativeLanguage?.postValue(null)
                ApplicationClass.instance?.nativeLanguageDup?.postValue(null)
                ApplicationClass.instance?.nativeOnBoarding1?.postValue(null)
            }
            Log.d("chksplashdeb", "startSplash 18 ")
            // nativeMain gets null on this path whatever the flags say, because no main native ad
            // is loaded here.
            ApplicationClass.instance?.nativeMain?.postValue(null)

            handleNotificationPermission { isGranted ->
                if (!isGranted) {
                    Log.d("chksplashdeb", "startSplash 19 ")
                    toast(getString(R.string.post_notification_permission_required))
                }

                handler.postDelayed({
                    Log.d("chksplashdeb", "startSplash 20 ")
                    startMain()
                }, 3000)
            }
        }
    }


    /**
     * Checks the flags in a fixed order, and the first unfinished step wins. Example: with
     * langDone true, welcomeDone false, welcome_screen "0" and introDone true, it opens
     * HomeActivity. Every branch finishes the splash, so Back does not return to it.
     */
    fun startMain() {
        Log.d("chksplashdeb", "startSplash 21 ")
        if (!baseConfig.langDone) {
            Log.d("chksplashdeb", "startSplash 22 ")
            startActivity(Intent(this, LanguageActivity::class.java))
            finish()
        } else if (!baseConfig.welcomeDone) {
            val isWelcomeScreenShowValue = remoteConfig.get("welcome_screen").asString()
            // Only the exact string "0" skips the welcome screen; any other value, including an
            // empty or missing one, opens WelcomeActivity.
            if (isWelcomeScreenShowValue == "0") {
                if (!baseConfig.introDone) {
                    startActivity(Intent(this, OnBoardingActivity::class.java))
                } else startActivity(Intent(this, HomeActivity::class.java))
            } else startActivity(Intent(this, WelcomeActivity::class.java))
            finish()
        } else if (!baseConfig.introDone) {
            Log.d("chksplashdeb", "startSplash 23 ")
            startActivity(Intent(this, OnBoardingActivity::class.java))
            finish()
        } else {
            Log.d("chksplashdeb", "startSplash 24 ")
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        }
    }

    private fun loadWelcomeNativeAd() {
        val hWelcomeNative = getString(R.string.native_welcome_high)
        val lWelcomeNative = getString(R.string.native_welcome_low)
        // The high and low unit ids are both handed to loadHighOrLowNativeAd; adType is only
        // logged, and the ad or null is posted to nativeWelcome.
        loadHighOrLowNativeAd(
            context = this,
            hAdUnitId = hWelcomeNative,
            lAdUnitId = lWelcomeNative,
            onAdLoad = { nativeAd, adType ->
                Log.d("nativeAdFlow", "WelcomeLoaded: nativeAd:$nativeAd  adType:$adType")
                if (nativeAd != null) {
                    ApplicationClass.instance?.nativeWelcome?.postValue(nativeAd)
                } else {
                    ApplicationClass.instance?.nativeWelcome?.postValue(null)
                }
            })
    }

    private fun loadLanguageNativeAd() {
        val hLanguageNative = getString(R.string.native_language_high)
        val lLanguageNative = getString(R.string.native_language_low)
        // Same pattern as the welcome ad: the ad or null goes to nativeLanguage, so the language
        // screen receives a value either way.
        loadHighOrLowNativeAd(
            context = this,
            hAdUnitId = hLanguageNative,
            lAdUnitId = lLanguageNative,
            onAdLoad = { nativeAd, adType ->
                Log.d("nativeAdFlow", "LanguageLoaded: nativeAd:$nativeAd  adType:$adType")
                if (nativeAd != null) {
                    ApplicationClass.instance?.nativeLanguage?.postValue(nativeAd)
                } else {
                    ApplicationClass.instance?.nativeLanguage?.postValue(null)
                }
            })
    }


    private fun loadMainNativeAd() {
        val hMainNative = getString(R.string.native_Home_high)
        val lMainNative = getString(R.string.native_Home_low)
        // The ad or null is posted to nativeMain, the same field the no-ads path fills with null.
        loadHighOrLowNativeAd(
            context = this,
            hAdUnitId = hMainNative,
            lAdUnitId = lMainNative,
            onAdLoad = { nativeAd, adType ->
                Log.d("nativeAdFlow", "MainLoaded: nativeAd:$nativeAd  adType:$adType")
                if (nativeAd != null) {
                    ApplicationClass.instance?.nativeMain?.postValue(nativeAd)
                } else {
                    ApplicationClass.instance?.nativeMain?.postValue(null)
                }
            })
    }

    /**
     * Passes through the result of RemoteDatabase.getAllServers; a null result reaches the
     * callback as null.
     */
    private fun getServersList(callback: (MainServerModel?) -> Unit) {
        RemoteDatabase.getAllServers(this) {
            Log.d("hdydhdddd", "RemoteDatabase getAllServers: $it ")
            if (it != null) {
                callback(it)
            } else callback(null)
        }
    }
}
