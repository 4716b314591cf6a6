/*
 * Gives typed access to one server row's flag image and its name and info texts; inflate builds
 * the row with no parent, so the row it returns is not attached anywhere.
 */
package ua.valtavo.ip.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import ua.valtavo.ip.R

/** View binding of item_server.xml, written as AGP would generate it. */
class ItemServerBinding(
    private val rootView: View,
    val imvFlag: ImageView,
    val tvName: TextView,
    val tvInfo: TextView
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.item_server, null, false))

        @JvmStatic
        fun bind(v: View) = ItemServerBinding(
            v,
            v.findViewById(R.id.imvFlag),
            v.findViewById(R.id.tvName),
            v.findViewById(R.id.tvInfo)
        )
    }
}
