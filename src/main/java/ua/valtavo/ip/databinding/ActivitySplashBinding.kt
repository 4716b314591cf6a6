/*
 * Gives typed access to the splash screen: bind finds the logo, the banner wrapper and the line
 * view by id, and binds the included banner layout as a nested LayoutBannerBinding.
 */
package ua.valtavo.ip.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.viewbinding.ViewBinding
import ua.valtavo.ip.R

/** View binding of activity_splash.xml, written as AGP would generate it. */
class ActivitySplashBinding(
    private val rootView: View,
    val imageViewLogo: ImageView,
    val bannerAdViewLyt: View,
    val lineView: View,
    val bannerAdView: LayoutBannerBinding
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.activity_splash, null, false))

        /**
         * The view found under bannerAdView becomes the nested binding's root, so bannerContainer
         * and flShimemr are looked up only inside it.
         */
        @JvmStatic
        fun bind(v: View) = ActivitySplashBinding(
            v,
            v.findViewById(R.id.imageViewLogo),
            v.findViewById(R.id.bannerAdViewLyt),
            v.findViewById(R.id.lineView),
            LayoutBannerBinding.bind(v.findViewById(R.id.bannerAdView))
        )
    }
}
