/*
 * Lists the locations of one VIP country, passed as a serialized ServerModel under EXTRA_COUNTRY.
 * It reuses the rows and selection logic from ServerListsActivity. After a selection it also
 * notifies the one listener registered in the companion.
 */
package ua.valtavo.ip.activities

import android.os.Bundle
import ua.valtavo.ip.R
import ua.valtavo.ip.databinding.ActivityServerListsBinding
import ua.valtavo.ip.extensions.beGone
import ua.valtavo.ip.vpn.Server
import ua.valtavo.ip.vpn.ServerModel

/** One VIP country's locations. */
class VipServerListsActivity : BaseClass<ActivityServerListsBinding>() {
    /**
     * Lets an outside object learn which location was chosen here.
     */
    interface OnServerSelectedListener {
        fun onServerSelected(server: Server)
    }

    override fun getViewBinding() = ActivityServerListsBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.flAdNative.beGone()
        // A missing extra gives null, and the list stays empty.
        val country = intent.getSerializableExtra(EXTRA_COUNTRY) as ServerModel?
        country?.data?.forEach { server ->
            ServerListsActivity.addRow(this, binding.llServers, server.flag, server.serverName, getString(R.string.server_ping, server.serverPing.toString())) {
                ServerListsActivity.selectServer(this, server)
                // Runs after selectServer has started Home and called finish, so the listener
                // hears about a selection that is already stored.
                listener?.onServerSelected(server)
            }
        }
    }

    companion object {
        const val EXTRA_COUNTRY = "country"
        /**
         * One listener for the whole process, kept in the companion. Each registration replaces
         * the previous one.
         */
        private var listener: OnServerSelectedListener? = null

        fun registerOnServerSelectedListener(listener: OnServerSelectedListener) {
            this.listener = listener
        }
    }
}
