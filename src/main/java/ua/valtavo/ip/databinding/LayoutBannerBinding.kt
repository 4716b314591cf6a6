/*
 * Gives typed access to the banner layout's container frame and its flShimemr view; the splash and
 * home bindings also call bind on their included banner, with that included view as the root.
 */
package ua.valtavo.ip.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import ua.valtavo.ip.R

/** View binding of layout_banner.xml, written as AGP would generate it. */
class LayoutBannerBinding(
    private val rootView: View,
    val bannerContainer: FrameLayout,
    val flShimemr: View
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.layout_banner, null, false))

        @JvmStatic
        fun bind(v: View) = LayoutBannerBinding(
            v,
            v.findViewById(R.id.bannerContainer),
            v.findViewById(R.id.flShimemr)
        )
    }
}
