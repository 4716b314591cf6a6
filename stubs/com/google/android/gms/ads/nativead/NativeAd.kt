// Stand-in for Google Mobile Ads' native ad and its view.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class NativeAd(val adUnitId: String) {
    /**
     * Fixed texts for every ad, whatever unit was loaded.
     */
    val headline = "Stand-in ad"
    val body = "Native ad of unit $adUnitId"
    val callToAction = "Open"

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(ad: NativeAd)
    }
}

class NativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var nativeAd: NativeAd? = null
}
