/*
 * Gives typed access to the points purchase screen: inflate builds the layout with no parent and
 * passes the root to bind, which finds the plans container and the status text by id; a missing or
 * mistyped view fails as the binding is built.
 */
package ua.valtavo.ip.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import ua.valtavo.ip.R

/** View binding of activity_points_purchase.xml, written as AGP would generate it. */
class ActivityPointsPurchaseBinding(
    private val rootView: View,
    val llPlans: LinearLayout,
    val tvStatus: TextView
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.activity_points_purchase, null, false))

        @JvmStatic
        fun bind(v: View) = ActivityPointsPurchaseBinding(
            v,
            v.findViewById(R.id.llPlans),
            v.findViewById(R.id.tvStatus)
        )
    }
}
