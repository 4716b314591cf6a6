/*
 * View binding for activity_home_layout. bind looks up the drawer and the two included layouts by
 * ID and wraps the included ones in their own bindings. Screens reach the home content through
 * mainLyt and the drawer menu through navLytId.
 */
package ua.valtavo.ip.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewbinding.ViewBinding
import ua.valtavo.ip.R

/** View binding of activity_home_layout.xml, written as AGP would generate it. */
class ActivityHomeLayoutBinding(
    private val rootView: View,
    val darwerId: DrawerLayout,
    val mainLyt: LayoutHomeMainBinding,
    val navLytId: LayoutNavBinding
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.activity_home_layout, null, false))

        @JvmStatic
        fun bind(v: View) = ActivityHomeLayoutBinding(
            v,
            v.findViewById(R.id.darwerId),
            LayoutHomeMainBinding.bind(v.findViewById(R.id.mainLyt)),
            LayoutNavBinding.bind(v.findViewById(R.id.navLytId))
        )
    }
}
