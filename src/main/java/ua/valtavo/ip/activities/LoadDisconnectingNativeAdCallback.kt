/*
 * Forwards a native ad load result to the shared nativeDisonnectingDialog holder on
 * ApplicationClass, posting the ad when it loaded and null when it did not.
 */
package ua.valtavo.ip.activities

import android.util.Log
import com.google.android.gms.ads.nativead.NativeAd
import ua.valtavo.ip.ApplicationClass

internal object LoadDisconnectingNativeAdCallback : (NativeAd?) -> Unit {
    override fun invoke(ad: NativeAd?) {
        if (ad != null) {
            Log.d("NATIVE1=>>>", "nativeDisonnecting: loadDisconnectingNativeAd: onNativeAdLoaded")
            // Nothing is posted if ApplicationClass.instance or the holder is null.
            ApplicationClass.instance?.nativeDisonnectingDialog?.postValue(ad)
        } else {
            Log.d("NATIVE1=>>>", "nativeDisonnecting: loadDisconnectingNativeAd: onAdFailedToLoad")
            ApplicationClass.instance?.nativeDisonnectingDialog?.postValue(null)
        }
    }
}
