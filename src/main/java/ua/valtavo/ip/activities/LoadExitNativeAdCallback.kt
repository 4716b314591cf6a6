/*
 * Forwards a native ad load result into ApplicationClass's nativeExit holder, which is separate
 * from nativeExitActivity even though both are logged the same way.
 */
package ua.valtavo.ip.activities

import android.util.Log
import com.google.android.gms.ads.nativead.NativeAd
import ua.valtavo.ip.ApplicationClass

internal object LoadExitNativeAdCallback : (NativeAd?) -> Unit {
    override fun invoke(ad: NativeAd?) {
        if (ad != null) {
            Log.d("NATIVE1=>>>", "nativeExit: loadExitNativeAd: onNativeAdLoaded")
            ApplicationClass.instance?.nativeExit?.postValue(ad)
        } else {
            Log.d("NATIVE1=>>>", "nativeExit: loadExitNativeAd: onAdFailedToLoad")
            // Null is posted so observers still get a value when loading fails.
            ApplicationClass.instance?.nativeExit?.postValue(null)
        }
    }
}
