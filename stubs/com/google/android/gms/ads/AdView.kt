// Stand-in for Google Mobile Ads' banner view: on fill it shows a plain "Ad" label.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

enum class AdSize { BANNER }

class AdView(context: Context) : FrameLayout(context) {
    var adUnitId = ""
    var adListener: AdListener? = null
    private var adSize: AdSize? = null

    fun setAdSize(size: AdSize) { adSize = size }

    /**
     * The request and the size from setAdSize are ignored; a fill shows a 150-pixel-high label,
     * not a served creative.
     */
    fun loadAd(request: AdRequest) = AdsStandIn.load(adUnitId, {
        removeAllViews()
        addView(TextView(context).apply {
            text = "Ad · $adUnitId"
            gravity = Gravity.CENTER
            setBackgroundColor(Color.rgb(0xFF, 0xF4, 0xCC))
            setTextColor(Color.BLACK)
        }, LayoutParams(LayoutParams.MATCH_PARENT, 150))
        adListener?.onAdLoaded()
    }, { adListener?.onAdFailedToLoad(it) })
}

class AdLoader private constructor(private val builder: Builder) {
    fun loadAd(request: AdRequest) = AdsStandIn.load(builder.adUnitId, {
        builder.onLoaded?.onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd(builder.adUnitId))
    }, { builder.listener?.onAdFailedToLoad(it) })

    class Builder(context: Context, internal val adUnitId: String) {
        internal var onLoaded: com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener? = null
        internal var listener: AdListener? = null
        fun forNativeAd(l: com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener) = apply { onLoaded = l }
        fun withAdListener(l: AdListener) = apply { listener = l }
        fun build() = AdLoader(this)
    }
}
