/*
 * Server picker. It watches the server list that ApplicationClass posts and rebuilds the rows on
 * every new value. Free servers are selected directly. A VIP country opens its locations for
 * subscribers and the purchase screen for everyone else. The companion's addRow and selectServer
 * are shared with VipServerListsActivity, so rows and selection behave the same on both screens.
 */
package ua.valtavo.ip.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.firebase.remoteconfig.ktx.get
import ua.valtavo.ip.ApplicationClass
import ua.valtavo.ip.R
import ua.valtavo.ip.ads.showNativeSlot
import ua.valtavo.ip.databinding.ActivityServerListsBinding
import ua.valtavo.ip.databinding.ItemServerBinding
import ua.valtavo.ip.extensions.baseConfig
import ua.valtavo.ip.extensions.beGone
import ua.valtavo.ip.extensions.beVisible
import ua.valtavo.ip.extensions.getServerImageFromAssets
import ua.valtavo.ip.model.MainServerModel
import ua.valtavo.ip.vpn.Server

/** The free servers and the VIP countries; VIP countries are for subscribers. */
class ServerListsActivity : BaseClass<ActivityServerListsBinding>() {
    override fun getViewBinding() = ActivityServerListsBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getRemoteConfig()["free_fragment_native"].asBoolean()) {
            showNativeSlot(this, this, ApplicationClass.instance?.nativeFreeFragment, binding.flAdNative)
        } else binding.flAdNative.beGone()
        // observe returns Unit, so the elvis branch runs only when there is no ApplicationClass
        // instance; the screen then shows the empty text. LiveData delivers its latest value once
        // the activity starts.
        ApplicationClass.instance?.serverResponseModel?.observe(this) { showServers(it) }
            ?: showServers(null)
    }

    private fun showServers(model: MainServerModel?) {
        // Cleared on each delivery, so a second posting does not duplicate the rows.
        binding.llServers.removeAllViews()
        // Empty when the model is null or both lists are null or empty. A model with only paid
        // servers still shows both headers, with no rows under the free one.
        if (model?.freeServers.isNullOrEmpty() && model?.paidServers.isNullOrEmpty()) {
            binding.tvEmpty.beVisible()
            return
        }
        binding.tvEmpty.beGone()
        addHeader(R.string.free_servers)
        model?.freeServers?.forEach { server ->
            addRow(this, binding.llServers, server.flag, server.serverName, getString(R.string.server_ping, server.serverPing.toString())) {
                selectServer(this, server)
            }
        }
        addHeader(R.string.vip_servers)
        model?.paidServers?.forEach { country ->
            addRow(this, binding.llServers, country.title, country.title, getString(R.string.locations, country.data?.size.toString())) {
                if (baseConfig.isSubscribed) {
                    startActivity(Intent(this, VipServerListsActivity::class.java).putExtra(VipServerListsActivity.EXTRA_COUNTRY, country))
                } else {
                    startActivity(Intent(this, PointsPurchaseActivity::class.java))
                }
            }
        }
    }

    private fun addHeader(title: Int) {
        // R.style.Title is passed as the default style resource, so the header takes its text
        // appearance from it.
        binding.llServers.addView(TextView(this, null, 0, R.style.Title).apply { setText(title) })
    }

    companion object {
        /** A row with the flag, the name and [info]. */
        fun addRow(activity: Activity, list: LinearLayout, flag: String?, name: String?, info: String, onClick: () -> Unit) {
            // Inflated without a parent. The layout params are given when the row is added.
            val row = ItemServerBinding.inflate(activity.layoutInflater)
            // Falls back to ic_select_country whenever the lookup hands back null.
            activity.getServerImageFromAssets(flag) { row.imvFlag.setImageDrawable(it ?: ContextCompat.getDrawable(activity, R.drawable.ic_select_country)) }
            row.tvName.text = name
            row.tvInfo.text = info
            row.root.setOnClickListener { onClick() }
            list.addView(row.root, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        }

        /** Stores the choice and goes back to Home, which shows it when it resumes. */
        fun selectServer(activity: Activity, server: Server) {
            // Only the server id is stored. Home reads the choice from baseConfig.
            activity.baseConfig.selectedServerCountry = server.id
            HomeActivity.isServerChanged = true
            // With CLEAR_TOP and SINGLE_TOP, an existing Home in the task is brought forward and
            // the activities above it are closed. Home gets the intent through onNewIntent rather
            // than being created again.
            activity.startActivity(
                Intent(activity, HomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            )
            activity.finish()
        }
    }
}
