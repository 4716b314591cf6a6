/*
 * Fills HomeActivity's native ad container with a loaded ad, using a layout picked by nativeType,
 * or hands the container to beGone when no ad arrived.
 */
package ua.valtavo.ip.activities

import com.google.android.gms.ads.nativead.NativeAd
import ua.valtavo.ip.R
import ua.valtavo.ip.ads.showLoadedNativeAd
import ua.valtavo.ip.extensions.beGone

internal class ShowNativeAdCallback(private val nativeType: String, private val activity: HomeActivity) : (NativeAd?) -> Unit {
    override fun invoke(ad: NativeAd?) {
        if (ad != null) {
            // Only "medium" selects layout_native_main; "large" and any other string, such as
            // "small", get layout_native_main_large.
            val layoutId = when (nativeType) {
                "medium" -> R.layout.layout_native_main
                "large" -> R.layout.layout_native_main_large
                else -> R.layout.layout_native_main_large
            }
            activity.binding.mainLyt.flAdNative.background = null
            showLoadedNativeAd(activity, activity.binding.mainLyt.flAdNative, layoutId, ad)
        } else {
            activity.binding.mainLyt.flAdNative.beGone()
        }
    }
}
