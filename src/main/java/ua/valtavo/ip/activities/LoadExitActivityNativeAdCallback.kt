/*
 * Forwards a native ad load result into ApplicationClass's nativeExitActivity holder: the ad when
 * it loaded, null when loading failed.
 */
package ua.valtavo.ip.activities

import android.util.Log
import com.google.android.gms.ads.nativead.NativeAd
import ua.valtavo.ip.ApplicationClass

internal object LoadExitActivityNativeAdCallback : (NativeAd?) -> Unit {
    override fun invoke(ad: NativeAd?) {
        if (ad != null) {
            // This log text matches LoadExitNativeAdCallback's, so logcat alone can't tell the two
            // exit holders apart.
            Log.d("NATIVE1=>>>", "nativeExit: loadExitNativeAd: onNativeAdLoaded")
            ApplicationClass.instance?.nativeExitActivity?.postValue(ad)
        } else {
            Log.d("NATIVE1=>>>", "nativeExit: loadExitNativeAd: onAdFailedToLoad")
            ApplicationClass.instance?.nativeExitActivity?.postValue(null)
        }
    }
}
