/*
 * Gives typed access to the home screen's main layout: inflate builds it with no parent, and bind
 * looks up every view by id, binding the included banner as a nested LayoutBannerBinding whose
 * root is the view with id bannerAdView. Fields typed as plain View accept any view class, while
 * the typed ones must match their layout classes or construction fails.
 */
package ua.valtavo.ip.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.skyfishjy.library.RippleBackground
import androidx.viewbinding.ViewBinding
import ua.valtavo.ip.R

/** View binding of layout_home_main.xml, written as AGP would generate it. */
class LayoutHomeMainBinding(
    private val rootView: View,
    val bannerAdViewLyt: View,
    val lineView: View,
    val bannerAdView: LayoutBannerBinding,
    val flAdNative: FrameLayout,
    val selectedCountryLyt: View,
    val selectCountryLyt: View,
    val selectCountry: ImageView,
    val tvServerName: TextView,
    val tvServerPing: TextView,
    val imvServerPing: ImageView,
    val tvServersLocations: TextView,
    val content: RippleBackground,
    val tvConnectionStatus: TextView,
    val imvSafelyConnected: ImageView,
    val tvTapToConnect: TextView,
    val tvTime: TextView,
    val imvOuterCircle: ImageView,
    val imvConnectedFlag: ImageView,
    val connectionAnimationView: LottieAnimationView,
    val tvUploadSpeed: TextView,
    val tvUploadSpeed1: TextView,
    val tvDownloadSpeed: TextView,
    val tvDownloadSpeed1: TextView,
    val addTimeLytGroup: View,
    val plusTwentyLyt: View,
    val plusHourLyt: View,
    val goPremiumlyt: View,
    val drawerBtn: View
) : ViewBinding {
    /**
     * Returns the view passed to bind, which is the layout's root when the binding comes from
     * inflate.
     */
    override fun getRoot(): View = rootView

    companion object {
        /**
         * With a null parent the inflater creates no layout parameters for the root, so the root's
         * layout_ attributes in the XML are dropped.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.layout_home_main, null, false))

        /**
         * Arguments follow the constructor's order; most are View or TextView, so swapping two of
         * the same type would still compile and bind the wrong views.
         */
        @JvmStatic
        fun bind(v: View) = LayoutHomeMainBinding(
            v,
            v.findViewById(R.id.bannerAdViewLyt),
            v.findViewById(R.id.lineView),
            LayoutBannerBinding.bind(v.findViewById(R.id.bannerAdView)),
            v.findViewById(R.id.flAdNative),
            v.findViewById(R.id.selectedCountryLyt),
            v.findViewById(R.id.selectCountryLyt),
            v.findViewById(R.id.selectCountry),
            v.findViewById(R.id.tvServerName),
            v.findViewById(R.id.tvServerPing),
            v.findViewById(R.id.imvServerPing),
            v.findViewById(R.id.tvServersLocations),
            v.findViewById(R.id.content),
            v.findViewById(R.id.tvConnectionStatus),
            v.findViewById(R.id.imvSafelyConnected),
            v.findViewById(R.id.tvTapToConnect),
            v.findViewById(R.id.tvTime),
            v.findViewById(R.id.imvOuterCircle),
            v.findViewById(R.id.imvConnectedFlag),
            v.findViewById(R.id.connectionAnimationView),
            v.findViewById(R.id.tvUploadSpeed),
            v.findViewById(R.id.tvUploadSpeed1),
            v.findViewById(R.id.tvDownloadSpeed),
            v.findViewById(R.id.tvDownloadSpeed1),
            v.findViewById(R.id.addTimeLytGroup),
            v.findViewById(R.id.plusTwentyLyt),
            v.findViewById(R.id.plusHourLyt),
            v.findViewById(R.id.goPremiumlyt),
            v.findViewById(R.id.drawerBtn)
        )
    }
}
