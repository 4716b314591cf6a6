/*
 * Forwards a native ad load result into ApplicationClass's nativeSuccess holder, posting the ad
 * when it loaded and null on failure, so observers hear of either outcome.
 */
package ua.valtavo.ip.activities

import android.util.Log
import com.google.android.gms.ads.nativead.NativeAd
import ua.valtavo.ip.ApplicationClass

internal object LoadSuccessNativeAdCallback : (NativeAd?) -> Unit {
    override fun invoke(ad: NativeAd?) {
        if (ad != null) {
            Log.d("NATIVE1=>>>", "nativeSuccess: loadSuccessNativeAd: onNativeAdLoaded")
            ApplicationClass.instance?.nativeSuccess?.postValue(ad)
        } else {
            Log.d("NATIVE1=>>>", "nativeSuccess: loadSuccessNativeAd: onAdFailedToLoad")
            ApplicationClass.instance?.nativeSuccess?.postValue(null)
        }
    }
}
