/*
 * Forwards a native ad load result into ApplicationClass's nativeFreeFragment holder, posting the
 * ad when it loaded and null when it failed.
 */
package ua.valtavo.ip.activities

import android.util.Log
import com.google.android.gms.ads.nativead.NativeAd
import ua.valtavo.ip.ApplicationClass

internal object LoadFreeFragmentNativeAdCallback : (NativeAd?) -> Unit {
    override fun invoke(ad: NativeAd?) {
        if (ad != null) {
            Log.d("NATIVE1=>>>", "nativeFreeFragment: loadFreeFragmentNativeAd: onNativeAdLoaded")
            // If ApplicationClass.instance is null, the ad is dropped without error.
            ApplicationClass.instance?.nativeFreeFragment?.postValue(ad)
        } else {
            Log.d("NATIVE1=>>>", "nativeFreeFragment: loadFreeFragmentNativeAd: onAdFailedToLoad")
            ApplicationClass.instance?.nativeFreeFragment?.postValue(null)
        }
    }
}
