/*
 * Confirmation shown after connecting. It formats connected_to with the "ServerName" extra the
 * caller sets, shows the nativeSuccess ad slot, and closes on OK.
 */
package ua.valtavo.ip.activities

import android.os.Bundle
import ua.valtavo.ip.ApplicationClass
import ua.valtavo.ip.R
import ua.valtavo.ip.ads.showNativeSlot
import ua.valtavo.ip.databinding.ActivityMessageBinding

/** Tells which server the VPN connected to ("ServerName" extra), over the nativeSuccess ad. */
class SuccessActivity : BaseClass<ActivityMessageBinding>() {
    override fun getViewBinding() = ActivityMessageBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.tvMessage.text = getString(R.string.connected_to, intent.getStringExtra("ServerName"))
        showNativeSlot(this, this, ApplicationClass.instance?.nativeSuccess, binding.flAdNative, R.layout.layout_native_large_new)
        binding.btnPrimary.setText(R.string.ok)
        binding.btnPrimary.setOnClickListener { finish() }
    }
}
