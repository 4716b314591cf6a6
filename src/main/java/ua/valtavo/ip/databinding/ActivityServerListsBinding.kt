/*
 * Gives typed access to the server list screen: inflate builds the layout with no parent, and bind
 * finds the server container, the empty-state view and the native-ad frame by id.
 */
package ua.valtavo.ip.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import ua.valtavo.ip.R

/** View binding of activity_server_lists.xml, written as AGP would generate it. */
class ActivityServerListsBinding(
    private val rootView: View,
    val llServers: LinearLayout,
    val tvEmpty: View,
    val flAdNative: FrameLayout
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.activity_server_lists, null, false))

        /**
         * tvEmpty is typed as plain View, so any view class under that id binds without a cast
         * error.
         */
        @JvmStatic
        fun bind(v: View) = ActivityServerListsBinding(
            v,
            v.findViewById(R.id.llServers),
            v.findViewById(R.id.tvEmpty),
            v.findViewById(R.id.flAdNative)
        )
    }
}
