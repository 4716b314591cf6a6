package ua.valtavo.ip

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.ads.nativead.NativeAd
import org.strongswan.android.security.LocalCertificateKeyStoreProvider
import ua.valtavo.ip.ads.RewardedAdClass
import ua.valtavo.ip.model.MainServerModel
import ua.valtavo.ip.serverSide.RemoteDatabase

/**
 * Holds what the screens share: the native ad slots that one screen fills and another shows, and the
 * server list fetched at the splash.
 */
class ApplicationClass : Application() {
    /**
     * Each slot is a LiveData, so a screen that observes it gets an ad posted before or after that
     * screen started. Null means no ad, and observers hide their frame.
     */
    val nativeMain = MutableLiveData<NativeAd?>()
    val nativeWelcome = MutableLiveData<NativeAd?>()
    val nativeWelcomeDup = MutableLiveData<NativeAd?>()
    val nativeLanguage = MutableLiveData<NativeAd?>()
    val nativeLanguageDup = MutableLiveData<NativeAd?>()
    val nativeOnBoarding1 = MutableLiveData<NativeAd?>()
    val nativeExit = MutableLiveData<NativeAd?>()
    val nativeExitActivity = MutableLiveData<NativeAd?>()
    val nativeFreeFragment = MutableLiveData<NativeAd?>()
    val nativeSuccess = MutableLiveData<NativeAd?>()
    val nativeDisonnectingDialog = MutableLiveData<NativeAd?>()
    val serverResponseModel = MutableLiveData<MainServerModel?>()

    /** What Home hands to loadRewardedAd for its "+20" and "+1h" rows. */
    var rewardItem: RewardedAdClass? = null

    companion object {
        /**
         * Set in onCreate and null before that, so callers reach it through "?.".
         */
        var instance: ApplicationClass? = null
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        rewardItem = RewardedAdClass.getInstance()
        // strongSwan's apps register the "LocalCertificateStore" KeyStore the same way
        java.security.Security.addProvider(LocalCertificateKeyStoreProvider())
    }

    /** Fetches the server list from the backend and posts it, or null on failure. */
    fun getServers(baseUrl: String) {
        RemoteDatabase.baseUrl = baseUrl
        // postValue may be called from any thread. Several posts before the main thread runs
        // deliver only the last one.
        RemoteDatabase.getAllServers(this) { serverResponseModel.postValue(it) }
    }
}
