/*
 * Runs the VPN home screen: it watches the shared server list, finds the saved country's server,
 * binds to VpnStateService and loads a CA certificate before a tap can build an IKEv2 EAP profile,
 * get VPN permission and connect. The state listener then switches the screen between the
 * disconnected, connecting and connected views, and maps the service's gateway back to a Server.
 * For users without a subscription, a countdown spends a stored time budget. The budget is copied
 * between Constant and baseConfig in onStop and onStart, so it survives leaving the screen. Ads
 * depend on remote config flags and on the subscription state restored through the billing client.
 * The order matters: initViews triggers getServersList, its callback runs initVpnSetup, and only
 * after the certificate load finishes can a tap start a connection.
 */
package ua.valtavo.ip.activities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.drawable.Drawable
import android.hardware.ConsumerIrManager
import android.net.VpnService
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import androidx.core.view.GravityCompat
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import com.google.android.gms.ads.nativead.NativeAd
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.get
import com.google.firebase.remoteconfig.ktx.remoteConfig
import java.io.FileNotFoundException
import java.io.IOException
import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.text.DecimalFormat
import java.util.Locale
import java.util.UUID
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.strongswan.android.data.VpnProfile
import org.strongswan.android.data.VpnProfileDataSource
import org.strongswan.android.data.VpnProfileSource
import org.strongswan.android.data.VpnType
import org.strongswan.android.logic.TrustedCertificateManager
import org.strongswan.android.logic.VpnStateService
import org.strongswan.android.logic.VpnStateService.ErrorState
import org.strongswan.android.logic.VpnStateService.LocalBinder
import org.strongswan.android.logic.VpnStateService.State
import org.strongswan.android.logic.VpnStateService.VpnStateListener
import org.strongswan.android.logic.imc.ImcState
import org.strongswan.android.security.TrustedCertificateEntry
import ua.valtavo.ip.ApplicationClass
import ua.valtavo.ip.R
import ua.valtavo.ip.ads.*
import ua.valtavo.ip.databinding.ActivityHomeLayoutBinding
import ua.valtavo.ip.dialogs.*
import ua.valtavo.ip.extensions.*
import ua.valtavo.ip.helper.*
import ua.valtavo.ip.helper.Events
import ua.valtavo.ip.internetSpeed.DataService
import ua.valtavo.ip.internetSpeed.StoredData
import ua.valtavo.ip.model.MainServerModel
import ua.valtavo.ip.serverSide.RemoteDatabase
import ua.valtavo.ip.vpn.Constant
import ua.valtavo.ip.vpn.Server
import ua.valtavo.ip.vpn.ServerModel
import ua.valtavo.ip.vpn.VpnProfileControlActivity

/**
 * Registered as a VpnStateListener only between onStart (or onServiceConnected while visible) and
 * onStop, so stateChanged never runs while the screen is hidden.
 */
class HomeActivity : BaseClass<ActivityHomeLayoutBinding>(), VpnStateListener,
    VipServerListsActivity.OnServerSelectedListener {

    /**
     * Filled by mServiceConnection once the bind finishes and cleared on unexpected disconnect;
     * until then every caller must tolerate null.
     */
    var mService: VpnStateService? = null
    /**
     * True between onStart and onStop; onServiceConnected reads it to decide whether to register
     * the listener immediately.
     */
    private var mVisible = false
    /**
     * Set by reportError to the newest connection ID that carried an error; initVpnSetup either
     * zeroes it or restores it from saved state.
     */
    private var mErrorConnectionID: Long = 0
    /**
     * Errors from connections whose ID is not greater than this value are treated as NO_ERROR by
     * reportError; in this class it is only zeroed or restored from saved state.
     */
    private var mDismissedConnectionID: Long = 0
    /**
     * Also acts as the "setup done" marker: initVpnSetup returns early once it is set, and
     * onDestroy unbinds the service only when it is set.
     */
    private var dataSource: VpnProfileDataSource? = null
    /**
     * Either the profile setupProfile just built or the one the service reports in stateChanged;
     * disconnectVpn deletes whatever is held here from the profile store.
     */
    var profile: VpnProfile? = null
    /**
     * Bundle kept between prepareVpnService and onActivityResult request 0, because the permission
     * screen may sit in between.
     */
    private var mProfileInfo: Bundle? = null
    /**
     * Latest non-null emission of the shared server list; used to turn a connected gateway back
     * into a Server.
     */
    private var serverResponseModel: MainServerModel? = null
    /**
     * First local CA certificate. It is written from an IO coroutine in loadCACertificates, and
     * while it is null a connect tap only shows a "getting ready" toast.
     */
    private var trustedCertificateEntry: TrustedCertificateEntry? = null
    /**
     * Current server. It is set from the saved country, from a gateway match, from a random "auto"
     * pick or from request 123's result, and all the header views read it.
     */
    var server: Server? = null
    /**
     * Paid server groups; a group whose title equals a server's flag (ignoring case) supplies the
     * locations count shown in the header.
     */
    var vipServersList = ArrayList<ServerModel>()
    /**
     * Free servers; this is the pool that the "auto" choice draws from.
     */
    private var serverArrayList = ArrayList<Server>()
    /**
     * Set only after loadCACertificates hands its manager back on the main thread; the no-time
     * dialog path connects only when it is non-null.
     */
    private var certificateManager: TrustedCertificateManager? = null
    /**
     * Created at the end of initViews; connectingUI shows it, and both the connected path and the
     * error path run their follow-up work inside its dismiss callback.
     */
    var dialogConnection: ConnectingDialog? = null
    /**
     * Makes the disconnecting native ad load at most once per activity instance, however many
     * times connectedUI runs.
     */
    private var isCalledConnectedAdLoad = false

    private lateinit var billingClient: BillingClient

    /**
     * Values are read with the get operator at the moment they are needed, so a fetched config
     * change takes effect on the next check.
     */
    private val remoteConfig: FirebaseRemoteConfig = Firebase.remoteConfig

    /**
     * Position matters: queryPurchasesAsyncResult treats index 0 as monthly, 1 as six months and 2
     * as yearly.
     */
    private val productIds = arrayListOf("vpn_sub_monthly", "vpn_sub_6months", "vpn_sub_yearly")


    override fun getViewBinding(): ActivityHomeLayoutBinding {
        return ActivityHomeLayoutBinding.inflate(layoutInflater)
    }


    /**
     * Up to two decimals with no trailing zeros, e.g. 1.5 rather than 1.50.
     */
    private val decimalFormat = DecimalFormat("#.##")

    /**
     * Companion fields outlive a single activity instance: connectionCountDownTimer can still be
     * cancelled after the screen is recreated, and isServerChanged is consumed in onResume.
     */
    companion object {
        const val USE_BYOD = true
        // Bundle keys read by the VPN connect path; the two key_… strings below name entries read
        // back in initVpnSetup.
        private const val PROFILE_NAME = "org.strongswan.android.MainActivity.PROFILE_NAME"
        var isServerChanged: Boolean = false
        private const val PROFILE_RECONNECT = "org.strongswan.android.MainActivity.RECONNECT"
        private const val PROFILE_REQUIRES_PASSWORD =
            "org.strongswan.android.MainActivity.REQUIRES_PASSWORD"
        private const val KEY_ERROR_CONNECTION_ID = "error_connection_id"
        private const val KEY_DISMISSED_CONNECTION_ID = "dismissed_connection_id"
        var connectionCountDownTimer: CountDownTimer? = null
    }

    /**
     * A null service makes every comparison false, so this returns false before binding;
     * CONNECTING counts as connected as long as no error is set.
     */
    private fun isConnected(): Boolean {
        return mService?.errorState == ErrorState.NO_ERROR && (mService?.state == State.CONNECTED || mService?.state == State.CONNECTING)
    }


    /**
     * Delivered on the main thread; it restarts the screen by finishing and relaunching the same
     * intent. initViews registers it with the event bus and onDestroy unregisters it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshLanguageStrings(event: Events.RefreshLanguageStrings) {
        Log.d("refreshLanguageStrings", "RefreshLanguageStrings implemented ")
        finish()
        startActivity(intent)

    }

    /**
     * Ad containers are set up first, then initViews and handleClicks, then interstitials and
     * native ads are preloaded. With no network or with a subscription, all ad rows are hidden and
     * nothing is loaded.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isNetworkAvailable() && !baseConfig.isSubscribed) {
            val showBanner = remoteConfig["main_banner"].asBoolean()
            val showNative = remoteConfig["main_native"].asBoolean()
            val nativeType = remoteConfig["main_native_type"].asString()

            if (showBanner) {
                // On LOADED the shimmer gives way to the real banner. Any other state removes the
                // whole banner row and its divider.
                showBannerAdmob(binding.mainLyt.bannerAdView.bannerContainer, this, getString(R.string.banner_ad_id)) { state ->
                    if (state == BannerState.LOADED) {
                        binding.mainLyt.lineView.beVisible()
                        binding.mainLyt.bannerAdViewLyt.beVisible()
                        binding.mainLyt.bannerAdView.flShimemr.beGone()
                        binding.mainLyt.bannerAdView.bannerContainer.beVisible()
                    } else {
                        binding.mainLyt.bannerAdViewLyt.beGone()
                        binding.mainLyt.lineView.beGone()
                    }
                }
            }else {
                binding.mainLyt.bannerAdViewLyt.beGone()
                binding.mainLyt.lineView.beGone()
            }

            if(showNative){
                // The native slot is fed by app-wide LiveData bound to this lifecycle, so updates
                // stop once the activity is destroyed.
                binding.mainLyt.flAdNative.background = null
                val showNativeAdCallback = ShowNativeAdCallback(nativeType, this)
                ApplicationClass.instance?.nativeMain?.observe(this, ObserverFunctionAdapter { showNativeAdCallback(it as NativeAd?) })
            }else {
                binding.mainLyt.flAdNative.beGone()
            }

        }else {
            binding.mainLyt.bannerAdViewLyt.beGone()
            binding.mainLyt.lineView.beGone()
            binding.mainLyt.flAdNative.beGone()
        }

        initViews(savedInstanceState)
        handleClicks()

        if (isNetworkAvailable() && !baseConfig.isSubscribed) {
            val showExitInterstitial = remoteConfig["exit_interstitial"].asBoolean()
            val showListInterstitial = remoteConfig["countries_list_interstitial"].asBoolean()
            val showNativeExit = remoteConfig["native_exit"].asBoolean()
            val showFreeFragmentNative = remoteConfig["free_fragment_native"].asBoolean()


            if (showExitInterstitial){
                loadAdmobInterstitial(this, getString(R.string.interstitial_back))
            }

            if (showListInterstitial) {
                loadAdmobInterstitial(this, getString(R.string.interstitial_server_list))
            }


            // Posting null tells observers of the shared LiveData that no exit native ad will
            // arrive.
            if(showNativeExit){
                loadExitNativeAd()
            }else {
                ApplicationClass.instance?.nativeExit?.postValue(null)
            }

            if (showFreeFragmentNative){
                loadFreeFragmentNativeAd()
            }else {
                ApplicationClass.instance?.nativeFreeFragment?.postValue(null)
            }
        }
    }


    /**
     * Rescans both lists for the saved country ID (ignoring case) without stopping at the first
     * hit. The last match wins, so a paid match overrides a free one. With no match, server keeps
     * its old value and the header is refreshed from it.
     */
    private fun onServerChanged() {
        Log.d("hdydhdddd", "start selectedserver fetching")
        serverResponseModel?.freeServers?.forEach { s: Server ->
            if (baseConfig.selectedServerCountry.equals(
                    s.id,
                    true
                )
            ) {
                server = s
                Log.d("hdydhdddd", "found in free")
            }
        }
        Log.d("hdydhdddd", "checking in paid servers")
        serverResponseModel?.paidServers?.forEach { p: ServerModel ->
            p.data?.forEach { s: Server ->
                if (baseConfig.selectedServerCountry.equals(
                        s.id,
                        true
                    )
                ) {
                    server = s
                    Log.d("hdydhdddd", "found in paid")
                }
            }
        }

        server?.let {
            getServerImageFromAssets(it.flag) {
                binding.mainLyt.selectCountry.setImageDrawable(it)
            }
            binding.mainLyt.tvServerName.text = it.serverName.toString()
            binding.mainLyt.tvServerPing.text =
                getString(R.string.server_ping).format(it.serverPing.toString())
            // The ping icon gets a random value in 1..serverPing; e.g. serverPing 80 gives 1 to
            // 80. serverPing must be positive, since nextInt throws for zero or less.
            binding.mainLyt.imvServerPing.setImageResource(
                getPingImage(
                    Random.nextInt(it.serverPing) + 1
                )
            )
            // The locations text comes from the size of the paid group whose title equals the
            // server flag.
            vipServersList.forEach { servers: ServerModel ->
                if (it.flag.equals(servers.title, true)) {
                    binding.mainLyt.tvServersLocations.text =
                        getString(R.string.locations).format(servers.data?.size.toString())
                }
            }
            // Writes the same values that connectedUI writes; disconnectedUI and the DISABLED
            // state set connected back to 0.
            baseConfig.selectedServer = server?.serverName
            server?.connected = 2
        }

    }


    /**
     * The observer stays attached for the activity's lifetime, so the callback runs on every
     * emission; that is why initVpnSetup guards itself. The callback gets true for any non-null
     * model, even when no server matches, and false only for a null emission.
     */
    private fun getServersList(callback: (Boolean) -> Unit) {
        ApplicationClass.instance?.serverResponseModel?.observe(this) { serverResponseModel ->
            if (serverResponseModel != null) {
                this.serverResponseModel = serverResponseModel
                // The lists are replaced only when the new ones are non-empty, so an empty
                // emission keeps the previous lists.
                if (!serverResponseModel.paidServers.isNullOrEmpty()) {
                    serverResponseModel.paidServers?.let { vipServersList = it }
                    Log.d("hdydhdddd", "vip server list: $vipServersList ")
                }
                if (!serverResponseModel.freeServers.isNullOrEmpty()) {
                    serverResponseModel.freeServers?.let {
                        serverArrayList = it
                        Log.d("hdydhdddd", "free server list: $serverArrayList ")
                    }
                }
                Log.d("hdydhdddd", "serverResponseModel: $serverResponseModel ")
                Log.d("hdydhdddd", "start selectedserver fetching")
                // Free servers are checked before paid ones, and return@observe stops at the first
                // match; this is the opposite priority from onServerChanged.
                serverResponseModel.freeServers?.forEach {
                    if (baseConfig.selectedServerCountry.equals(
                            it.id, true

                        )
                    ) {
                        server = it
                        Log.d("hdydhdddd", "found in free")
                        callback(true)
                        return@observe
                    }
                }
                Log.d("hdydhdddd", "checking in paid servers")
                serverResponseModel.paidServers?.forEach{ p: ServerModel ->
                    p.data?.forEach { s: Server ->
                        if (baseConfig.selectedServerCountry.equals(
                                s.id, true
                            )
                        ) {
                            server = s
                            Log.d("hdydhdddd", "found in paid")
                            callback(true)
                            return@observe
                        }
                    }
                }
                Log.d("hdydhdddd", "server not Found")
                callback(true)
            } else {
                callback(false)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before use, so one change leads to exactly one refresh.
        if (isServerChanged) {
            isServerChanged = false
            onServerChanged()
        }
        // Clears the flag that the drawer actions and the reward flow set to true before leaving
        // the screen.
        setInterstitialAdOnScreen(false)
    }

    override fun onStop() {
        super.onStop()
        mVisible = false

        // Stops stateChanged callbacks while hidden; onStart re-registers the listener and calls
        // checkConnectionDetails to catch up.
        mService?.unregisterListener(this@HomeActivity)

        // Saves the countdown from the shared Constant fields to baseConfig so it survives process
        // death; onStart reads the values back.
        baseConfig.vpnConnectionStartTime = Constant.mConnectionStartTimeinMillis
        baseConfig.vpnRemainingTime = Constant.mConnectionTimeLeftInMillis
        baseConfig.vpnIsTimerRunning = Constant.mConnectionTimerRunning
        baseConfig.vpnConnectionEndTime = Constant.mConnectionEndTime

    }

    override fun onStart() {
        super.onStart()
        mVisible = true
        // On the very first start the bind usually has not finished yet; in that case
        // onServiceConnected does the registering.
        if (mService != null) {
            Log.w("tryeeeehh", "onStart...checkConnectionDetails")
            mService?.registerListener(this@HomeActivity)
            checkConnectionDetails()
        }

        // The end time is restored only below, and only when the timer was running; the other
        // three values are always restored.
        Constant.mConnectionStartTimeinMillis = baseConfig.vpnConnectionStartTime
        Constant.mConnectionTimeLeftInMillis = baseConfig.vpnRemainingTime
        Constant.mConnectionTimerRunning = baseConfig.vpnIsTimerRunning
        Log.d(
            "timeLogss",
            "onStart: start:" + Constant.mConnectionStartTimeinMillis + " left:" + Constant.mConnectionTimeLeftInMillis + " runing:" + Constant.mConnectionTimerRunning
        )

        if (Constant.mConnectionTimerRunning) {

            Constant.mConnectionEndTime = baseConfig.vpnConnectionEndTime
            // Remaining time is recomputed from the absolute end time, so time passed off-screen
            // still counts. Example: end at T+600000 ms, reopened at T+240000 ms, leaves 360000
            // ms.
            Constant.mConnectionTimeLeftInMillis =
                Constant.mConnectionEndTime - System.currentTimeMillis()
            if (Constant.mConnectionTimeLeftInMillis < 0) {
                // An end time already in the past clamps the remaining time to 0 and marks the
                // timer as stopped instead of starting a negative countdown.
                Constant.mConnectionTimeLeftInMillis = 0
                Constant.mConnectionTimerRunning = false
            } else {
                Log.d(
                    "timeLogss",
                    "onStart: remaining time to run for :" + getTimeInMinutes(Constant.mConnectionTimeLeftInMillis)
                )
                // The old timer is cancelled and the running flag cleared so startConnectionTimer
                // can set a fresh end time and raise the flag again.
                connectionCountDownTimer?.cancel()
                Constant.mConnectionTimerRunning = false
                startConnectionTimer()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Renaming the current speed thread to "stopped" ends its loop on the next pass, so it
        // stops posting to this screen's views.
        EventBus.getDefault().unregister(this)
        dataUpdate?.name = "stopped"
        // A non-null dataSource means initVpnSetup bound the service, so unbinding is paired with
        // that bind.
        if (dataSource != null) {
            applicationContext.unbindService(mServiceConnection)
            dataSource?.close()
        }
        // Only the live timer is cancelled here; the budget itself was already saved to baseConfig
        // in onStop.
        if (Constant.mConnectionTimerRunning) {
            connectionCountDownTimer?.cancel()
            Constant.mConnectionTimerRunning = false
        }
    }

    /**
     * Called by VpnStateService while this screen is registered, so mService is expected to be
     * set; it takes one snapshot of ID, state, error and IMC state. On CONNECTED it first matches
     * the gateway against serverIP (substring match, free servers before paid), and the e@ label
     * lets a single return leave both nested loops.
     */
    override fun stateChanged() {
        if (!isFinishing) {

            val connectionid = mService!!.connectionID
            profile = mService?.profile
            val state: State? = mService?.state
            val error: ErrorState? = mService?.errorState
            val imcState: ImcState? = mService?.imcState
            val name = profile?.name
            val gateway = profile?.gateway

            Log.d("tryeeeehh", "stateChanged: state=" + state)


            if (profile != null) {
                if (state == State.CONNECTED) {
                    serverResponseModel?.let { responseModel ->
                        run e@{
                            responseModel.freeServers?.forEach { server ->
                                if (server.serverIP!!.contains(gateway!!)) {
                                    this.server = server
                                    Log.d(
                                        TAG,
                                        "stateChanged: state=" + state + " server contains gateway:" + this.server
                                    )
                                    return@e
                                }
                            }

                            Log.d(TAG, "checking in paid servers")
                            responseModel.paidServers?.forEach { p: ServerModel ->
                                p.data?.forEach { s: Server ->
                                    if (s.serverIP!!.contains(gateway!!)) {
                                        this.server = s
                                        Log.d(
                                            TAG,
                                            "stateChanged: state=" + state + " server contains gateway:" + this.server
                                        )
                                        return@e
                                    }
                                }
                            }
                        }
                    }

                }
            }

            // error and imcState are forced non-null. A true result sends the method to the error
            // branch and skips the state UI entirely.
            val errorReported = reportError(connectionid, error!!, imcState!!)
            if (!errorReported) {
                when (state) {
                    State.DISABLED -> {
                        // Example: a 30-minute budget with 12 minutes left on disconnect stores
                        // 720000 ms as the new start value, so the next connection counts down
                        // from 12 minutes.
                        if (Constant.mConnectionTimerRunning) {
                            // The free time that is left carries over to the next connection
                            connectionCountDownTimer?.cancel()
                            Constant.mConnectionTimerRunning = false
                            Constant.mConnectionStartTimeinMillis = Constant.mConnectionTimeLeftInMillis
                            baseConfig.vpnConnectionStartTime = Constant.mConnectionStartTimeinMillis
                        }
                        disconnectedUI()
                        server?.connected = 0
                    }
                    State.CONNECTING -> {
                        connectingUI()
                    }
                    State.CONNECTED -> {
                        // The success screen, ad restore, connected view and timer all wait until
                        // the connecting dialog has finished dismissing. The success screen opens
                        // only when a server is known.
                        dialogConnection?.dismissDialog {
                            server?.let { _sv ->
                                Log.d("TEASTERQ", "onAnimationEnd: ${_sv.serverName}")
                                startActivity(
                                    Intent(this, SuccessActivity::class.java).putExtra(
                                        "ServerName",
                                        _sv.serverName.toString()
                                    )
                                )
                            }
                            updateAdsVisibility(true)
                            connectedUI()
                            // Subscribers get no countdown; handleConnectionTimer does nothing
                            // unless isConnected() holds.
                            if (!baseConfig.isSubscribed) {
                                handleConnectionTimer()
                            }
                        }
                    }
                    else -> {}
                }
            } else {
                // The flag is raised before the disconnect so it is already set when the resulting
                // DISABLED state arrives.
                Constant.reportedError = true
                disconnectVpn()
                toast(getString(R.string.network_error_try_again))
                dialogConnection?.dismissDialog {
                    updateAdsVisibility(true)
                }
            }
        }
    }

    /**
     * Sets isVpnConnected to false, which the click handlers use to decide between connecting and
     * disconnecting. It then shows either the last server or a "select country" placeholder and
     * resets the speed readouts.
     */
    private fun disconnectedUI() {
        Log.e("tryeeeehh", "disconnectedUI()...")
        Constant.isVpnConnected = false
        if (server != null) {
            getServerImageFromAssets(server!!.flag) {
                binding.mainLyt.selectCountry.setImageDrawable(it)
            }
            binding.mainLyt.tvServerName.text = server?.serverName.toString()
            binding.mainLyt.tvServersLocations.text =
                getString(R.string.locations).format("")
            binding.mainLyt.tvServerPing.text =
                getString(R.string.server_ping).format((server!!.serverPing).toString())
            // The same random ping icon as onServerChanged, with the same rule that serverPing
            // must be positive.
            binding.mainLyt.imvServerPing.setImageResource(
                getPingImage(
                    Random.nextInt(
                        server!!.serverPing
                    ) + 1
                )
            )
            server!!.connected = 0
        } else {
            binding.mainLyt.tvServerName.text = getString(R.string.select_country)
            binding.mainLyt.selectCountry.setImageResource(R.drawable.ic_select_country)
            binding.mainLyt.tvServersLocations.text = getString(R.string.locations).format("")
            binding.mainLyt.tvServerPing.text = getString(R.string.server_ping).format("0")
            binding.mainLyt.imvServerPing.setImageResource(R.drawable.ic_ping)
        }

        binding.mainLyt.content.stopRippleAnimation()
        binding.mainLyt.tvConnectionStatus.text = getString(R.string.not_connected)
        binding.mainLyt.tvConnectionStatus.setTextColor(resources.getColor(R.color.black))
        binding.mainLyt.imvSafelyConnected.beGone()
        binding.mainLyt.tvTapToConnect.beVisible()
        binding.mainLyt.tvTapToConnect.text = getString(R.string.tap_to_connect)
        binding.mainLyt.tvTime.setTextColor(resources.getColor(R.color.txt_gray))
        binding.mainLyt.tvTime.text = "00:00:00"

        // Subscribers get an invisible timer, so the space stays in the layout; free users see
        // 00:00:00 until a countdown starts.
        if (baseConfig.isSubscribed) {
            binding.mainLyt.tvTime.beInvisible()
        } else {
            binding.mainLyt.tvTime.beVisible()
        }

        binding.mainLyt.imvOuterCircle.beVisible()
        binding.mainLyt.imvConnectedFlag.beVisible()
        binding.mainLyt.imvConnectedFlag.setImageResource(R.drawable.inner_bg)
        binding.mainLyt.connectionAnimationView.beVisible()
        binding.mainLyt.connectionAnimationView.progress = 0f

        // Clears the shared speed flag before the readouts are zeroed.
        StoredData.isSetData = false
        binding.mainLyt.tvUploadSpeed.text = "0"
        binding.mainLyt.tvDownloadSpeed.text = "0"
        binding.mainLyt.tvUploadSpeed1.text = "Kb/s"
        binding.mainLyt.tvDownloadSpeed1.text = "Kb/s"

        // Renaming the current thread reference to "stopped" ends the running speed loop
        dataUpdate = Thread(InternetSpeed())
        try {
            dataUpdate!!.name = "stopped"
            if (dataUpdate != null) {
                dataUpdate!!.stop()
            }
            binding.mainLyt.tvUploadSpeed.text = "0"
            binding.mainLyt.tvDownloadSpeed.text = "0"
            binding.mainLyt.tvUploadSpeed1.text = "Kb/s"
            binding.mainLyt.tvDownloadSpeed1.text = "Kb/s"
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * isVpnConnected already becomes true while connecting, so during this phase the main button
     * goes to the disconnect branch and the country selector is locked.
     */
    private fun connectingUI() {
        Log.v("tryeeeehh", "connectingUI()...")
        Constant.isVpnConnected = true
        binding.mainLyt.tvConnectionStatus.text = getString(R.string.state_connecting)
        binding.mainLyt.tvConnectionStatus.setTextColor(resources.getColor(R.color.txt_gray))
        updateAdsVisibility(false)
        // The success native ad is requested during the connect so it can be ready by the time the
        // success screen opens.
        if (!baseConfig.isSubscribed) loadSuccessNativeAd()
        dialogConnection?.showDialog()
    }

    /**
     * Updates the header from server, switches the status and centre views to the connected look,
     * starts the data service if it is not running, and starts the once-per-second speed loop.
     */
    private fun connectedUI() {
        Log.v("tryeeeehh", "connectedUI...")
        // Filled by the flag image callback and then put on the centre flag view further down.
        var flag: Drawable? = null

        if (!isCalledConnectedAdLoad) {
            isCalledConnectedAdLoad = true
            if (!baseConfig.isSubscribed) loadDisconnectingNativeAd()
        }

        Constant.isVpnConnected = true
        if (server != null) {
            getServerImageFromAssets(server!!.flag) {
                binding.mainLyt.selectCountry.setImageDrawable(it)
                flag = it
            }

            binding.mainLyt.tvServerName.text = server?.serverName.toString()
            binding.mainLyt.tvServerPing.text =
                getString(R.string.server_ping).format(server!!.serverPing.toString())
            binding.mainLyt.imvServerPing.setImageResource(
                getPingImage(
                    Random.nextInt(server!!.serverPing) + 1
                )
            )

            vipServersList.forEach { servers: ServerModel ->
                if (server!!.flag.equals(servers.title, true)) {
                    binding.mainLyt.tvServersLocations.text =
                        getString(R.string.locations).format(servers.data?.size.toString())
                }
            }
            baseConfig.selectedServer = server?.serverName
            server?.connected = 2
        }

        binding.mainLyt.connectionAnimationView.progress = 0f
        // Invisible rather than gone, so the centre circle keeps its size while the flag animation
        // plays.
        binding.mainLyt.connectionAnimationView.beInvisible()

        binding.mainLyt.tvConnectionStatus.text = getString(R.string.connection_successfully)
        binding.mainLyt.tvConnectionStatus.setTextColor(resources.getColor(R.color.green_color))

        binding.mainLyt.imvSafelyConnected.beVisible()
        binding.mainLyt.tvTapToConnect.text = getString(R.string.tap_to_disconnect)

        binding.mainLyt.imvOuterCircle.beInvisible()
        binding.mainLyt.imvConnectedFlag.beInvisible()
        binding.mainLyt.imvConnectedFlag.setImageDrawable(flag)
        binding.mainLyt.imvConnectedFlag.showWithAnimation(2000)
        binding.mainLyt.content.startRippleAnimation()

        if (baseConfig.isSubscribed){
           binding.mainLyt.tvTime.beInvisible()
        }else {
            binding.mainLyt.tvTime.setTextColor(resources.getColor(R.color.black))
        }

        // The shared service_status flag keeps repeated connected events from starting DataService
        // twice.
        if (!DataService.service_status) {
            startService(Intent(this, DataService::class.java))
        }
        liveData()
    }


    /**
     * The order matters. The server-list observer is attached here, but LiveData delivers to it
     * only once the activity is started. dialogConnection is therefore created before the first
     * callback can reach initVpnSetup.
     */
    private fun initViews(savedInstanceState: Bundle?) {
        VipServerListsActivity.registerOnServerSelectedListener(this)

        // Rebuilds the billing client on every creation. The subscription flags it sets are read
        // by the ad and timer code later.
        restorePurchases()

        appLaunched(this.packageName)
        EventBus.getDefault().register(this)

        try {
            // Only probes for an IR emitter and logs the result. Any exception, such as a missing
            // system service, is caught and logged.
            val irManager =
                this.getSystemService(Context.CONSUMER_IR_SERVICE) as ConsumerIrManager
            if (irManager.hasIrEmitter()) {
                Log.i("IR_Testing", "found IR Emitter")
            } else {
                Log.i("IR_Testing", "Cannot found IR Emitter on the device")
            }
        } catch (e: java.lang.Exception) {
            Log.i("IR_Testing", e.message.toString())
        }
        if (baseConfig.isSubscribed) {
            binding.mainLyt.addTimeLytGroup.beGone()
        }
        // Each emission calls initVpnSetup; only the first one does any work because of the
        // dataSource guard.
        getServersList {
            Log.d("chkUIMistakes", "initViews getServersList")
            initVpnSetup(savedInstanceState)
        }


        dialogConnection = ConnectingDialog(this, this)

    }


    /**
     * Attaches every click listener. Most actions check the network first, then isVpnConnected,
     * and hide the ads while any dialog or ad is on screen.
     */
    private fun handleClicks() {

        binding.mainLyt.selectedCountryLyt.setOnClickListener {
            if (!isNetworkAvailable()) {
                toast(getString(R.string.no_internet_connection))
                return@setOnClickListener
            }
            if (!Constant.isVpnConnected) {

                Log.d("ddddddd", "time=" + baseConfig.vpnConnectionStartTime)

                // A stored budget of 0 ms means a free user has no time left. The no-time dialog
                // appears first, and on a positive answer the code connects when a server and
                // certificate manager are ready, or else opens the server list.
                if (baseConfig.vpnConnectionStartTime == 0L && !baseConfig.isSubscribed) {
                    updateAdsVisibility(false)
                    NoTimeDialog(this) {
                        updateAdsVisibility(true)
                        if (it) {

                            if (!baseConfig.selectedServerCountry.isNullOrEmpty() && server!=null) {
                                certificateManager?.let {
                                    loadCertificate()
                                }
                            } else {
                                startActivity(Intent(this, ServerListsActivity::class.java))
                            }
                        }
                    }
                } else {

                    if (baseConfig.selectedServerCountry.isNullOrEmpty() || server==null) {
                        startActivity(Intent(this, ServerListsActivity::class.java))

                    }else {

                        // A null certificate entry means loadCACertificates has not finished yet
                        // (or found nothing), so the tap only shows a "getting ready" toast.
                        if(trustedCertificateEntry==null){

                            toast( getString(R.string.getting_things_ready))

                        }else{
                            Log.d("checkStartvpn", "TrustedCertificateEntry!=null...")

                            server?.let {
                                // The serverIP values "down" and "auto" act as markers rather than
                                // addresses. "down" refuses to connect, and "auto" picks a random
                                // free server that is neither marker.
                                if (it.serverIP == "down") {
                                    Log.d("checkStartvpn", "serverIP=down...")
                                    toast(getString(R.string.server_down))
                                } else if (it.serverIP == "auto") {
                                    Log.d("checkStartvpn", "serverIP=auto...")
                                    toast("Auto")
                                    // random() throws if no free server remains after the filter.
                                    server = serverArrayList.filter { s -> s.serverIP != "auto" && s.serverIP != "down" }.random()
                                    baseConfig.vpnIsRandom = true
                                    loadCertificate()
                                    toast(getString(R.string.searching_for_stable_server))
                                } else {
                                    Log.d("checkStartvpn", "serverIP=else...")
                                    server = it
                                    // Every free server's connected field is reset to 0 before the
                                    // new connect starts.
                                    for (s in serverArrayList) {
                                        s.connected = 0
                                    }
                                    loadCertificate()
                                    toast(getString(R.string.state_connecting) + " " + it.serverName)
                                    // The first-connection dialog appears once, cannot be
                                    // dismissed by tapping outside, and the flag is cleared right
                                    // away.
                                    if (baseConfig.isFirstConnection) {
                                        val networkAuthenticationDialog = NetworkAuthenticationDialog.newInstance()
                                        networkAuthenticationDialog.show(this.supportFragmentManager, "fragment_alert")
                                        networkAuthenticationDialog.isCancelable = false
                                        baseConfig.isFirstConnection = false
                                    }
                                }
                            }
                        }
                    }
                }

            } else {
                // Disconnect is offered only while isConnected() holds; if the service reports an
                // error, the tap does nothing.
                if (isConnected()) {
                    updateAdsVisibility(false)
                    DisconnectDialog(this, this).showExitPopUpDialog {
                        updateAdsVisibility(true)
                        if (it) {
                            disconnectVpn()
                        }
                    }
                }
            }
        }

        binding.mainLyt.selectCountryLyt.setOnClickListener {


            // The country list stays locked while connecting or connected, so the current profile
            // cannot be swapped.
            if(Constant.isVpnConnected){
                toast( getString(R.string.disconnect_previous_connection))
            }else{

                if (isNetworkAvailable() && !baseConfig.isSubscribed) {
                    val showListInterstitial = remoteConfig["countries_list_interstitial"].asBoolean()

                    if (showListInterstitial) {
                        // Both callbacks open the server list, so the list opens whether the
                        // interstitial shows or not.
                        showAdmobInterstitial(this, getString(R.string.interstitial_server_list),{
                            startActivity(Intent(this, ServerListsActivity::class.java))
                        },{
                            startActivity(Intent(this, ServerListsActivity::class.java))
                        })
                    }else {
                        startActivity(Intent(this, ServerListsActivity::class.java))
                    }
                }else {
                    startActivity(Intent(this, ServerListsActivity::class.java))

                }

            }

        }

        binding.mainLyt.plusTwentyLyt.setOnClickListener {
            if (!isNetworkAvailable()) {
                toast(getString(R.string.no_internet_connection))
                return@setOnClickListener
            }
            if (Constant.isVpnConnected) {
                toast( getString(R.string.disconnect_vpn_for_reward))
            } else {
                updateAdsVisibility(false)
                WatchAdDialog(this, 1) {
                    if (it) {
                        setInterstitialAdOnScreen(true)
                        ApplicationClass.instance?.rewardItem?.let { rI ->
                            loadRewardedAd(this, rI, 1) { success, minutes ->
                                updateAdsVisibility(true)
                                if (success) {
                                    // minutes is turned into milliseconds and added to the stored
                                    // budget; e.g. a 20-minute reward adds 1200000 ms.
                                    // handleConnectionTimer restarts the countdown only while
                                    // isConnected() holds; otherwise the new total waits in
                                    // baseConfig for the next connection.
                                    baseConfig.vpnConnectionStartTime += minutes * 60 * 1000
                                    handleConnectionTimer()
                                }
                            }
                        }
                    } else updateAdsVisibility(true)
                }
            }
        }

        binding.mainLyt.plusHourLyt.setOnClickListener {
            if (!isNetworkAvailable()) {
                toast( getString(R.string.no_internet_connection))
                return@setOnClickListener
            }
            if (Constant.isVpnConnected) {
                toast( getString(R.string.disconnect_vpn_for_reward))
            } else {
                updateAdsVisibility(false)
                // The same reward flow as the button above, but with type 2 passed to both the
                // dialog and the ad loader.
                WatchAdDialog(this, 2) {
                    if (it) {
                        setInterstitialAdOnScreen(true)
                        ApplicationClass.instance?.rewardItem?.let { rI ->
                            loadRewardedAd(this, rI, 2) { success, minutes ->
                                updateAdsVisibility(true)
                                if (success) {
                                    baseConfig.vpnConnectionStartTime += minutes * 60 * 1000
                                    handleConnectionTimer()
                                }
                            }
                        }
                    } else updateAdsVisibility(true)
                }
            }
        }

        binding.mainLyt.goPremiumlyt.setOnClickListener {
            startActivity(Intent(this, PointsPurchaseActivity::class.java))
        }

        binding.mainLyt.drawerBtn.setOnClickListener {
            binding.darwerId.openDrawer(GravityCompat.START)

        }

        binding.navLytId.goPremiumDrawerId.setOnClickListener {
            binding.darwerId.closeDrawer(GravityCompat.START)
            startActivity(Intent(this, PointsPurchaseActivity::class.java))
        }

        binding.navLytId.privacyPolicyDrawerId.setOnClickListener {
            binding.darwerId.closeDrawer(GravityCompat.START)
            startActivity(Intent(this, PrivacyPolicyActivity::class.java))
        }

        binding.navLytId.changeLanguageDrawerId.setOnClickListener {
            binding.darwerId.closeDrawer(GravityCompat.START)
            startActivity(Intent(this, LanguageActivity::class.java))
        }

        binding.navLytId.rateUsDrawerId.setOnClickListener {
            binding.darwerId.closeDrawer(GravityCompat.START)
            // Set to true before leaving the screen; onResume sets it back to false.
            setInterstitialAdOnScreen(true)
            redirectToRateUs()
        }


        binding.navLytId.shareAppDrawerId.setOnClickListener {
            binding.darwerId.closeDrawer(GravityCompat.START)
            setInterstitialAdOnScreen(true)
            shareApp()
        }

        binding.navLytId.moreAppsDrawerId.setOnClickListener {
            binding.darwerId.closeDrawer(GravityCompat.START)
            setInterstitialAdOnScreen(true)
            redirectToMoreApps("Fast+Unlimited+VPN+Proxy")
        }

        binding.navLytId.feedbackDrawerId.setOnClickListener {
            binding.darwerId.closeDrawer(GravityCompat.START)
            setInterstitialAdOnScreen(true)
            FeedbackDialog(this) { }
        }

        binding.navLytId.manageSubscriptions.setOnClickListener {
            binding.darwerId.closeDrawer(GravityCompat.START)
            setInterstitialAdOnScreen(true)
            hideKeyboard()
            // If no app can open the subscriptions page, the store listing URL is tried instead.
            try {
                launchViewIntent("https://play.google.com/store/account/subscriptions")
            } catch (e: ActivityNotFoundException) {
                launchViewIntent(getStoreUrl())
            }
        }
    }


    /**
     * Opens the profile database, binds the state service on the application context and loads CA
     * certificates off the main thread. The error IDs are restored only after the certificate load
     * completes.
     */
    private fun initVpnSetup(savedInstanceState: Bundle?) {
        // Each emission of the server list calls this; the service is bound and the source opened once
        if (dataSource != null) return

        dataSource = VpnProfileSource(this)
        dataSource?.open()

        // BIND_AUTO_CREATE starts the service if it is not running; the binding stays in place
        // until onDestroy unbinds it.
        applicationContext.bindService(
            Intent(
                applicationContext,
                VpnStateService::class.java
            ), mServiceConnection, Context.BIND_AUTO_CREATE
        )

        loadCACertificates {
            certificateManager = it

            Log.d(
                "checkStartvpn",
                "loadCACertificates: certificateManager: " + certificateManager.toString()
            )

            mErrorConnectionID = 0
            mDismissedConnectionID = 0
            // Both IDs are read only when the error key is present, and each is cast from
            // getSerializable to Long.
            if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ERROR_CONNECTION_ID)) {
                mErrorConnectionID =
                    savedInstanceState.getSerializable(KEY_ERROR_CONNECTION_ID) as Long
                mDismissedConnectionID =
                    savedInstanceState.getSerializable(KEY_DISMISSED_CONNECTION_ID) as Long
            }
        }

    }


    /**
     * Looks up the profile named by the intent's profile ID, when present. Either way the service
     * is told to disconnect, but only while it is CONNECTED or CONNECTING.
     */
    private fun disconnectVpn(intent: Intent) {
        var profile: VpnProfile? = null
        val profileID = intent.getStringExtra("org.strongswan.android.VPN_PROFILE_ID")
        if (profileID != null) {
            val source = VpnProfileSource(this)
            source.open()
            profile = source.getVpnProfile(profileID)
            source.close()
        }
        if (mService != null &&
            (mService?.state == State.CONNECTED || mService?.state == State.CONNECTING)
        ) {

            if (profile == null || profile.equals(mService!!.profile)) {
                mService?.disconnect()
            } else {
                mService?.disconnect()
            }
        }
    }

    /**
     * Bridges the bind result into mService. onServiceDisconnected covers the service dying, not a
     * normal unbind.
     */
    private val mServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
            mService = null
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            mService = (service as LocalBinder).service
            Log.d("chkUIMistakes", "onServiceConnected")
            Log.d("tryeeeehh", "onServiceConnected...")

            // The launching intent's action decides what happens right after binding: DISCONNECT
            // ends the current connection, while START_PROFILE is only logged.
            val action: String = intent.action ?: ""
            if ("org.strongswan.android.action.START_PROFILE" == action) {
                Log.d("tryeeeehh", "onServiceConnected action.START_PROFILE")


            } else if ("org.strongswan.android.action.DISCONNECT" == action) {
                Log.d("tryeeeehh", "onServiceConnected action.DISCONNECT")
                disconnectVpn(intent)
            }
            // If onStart ran before the bind finished, this is where the listener is registered
            // and the UI synced.
            if (mVisible) {
                Log.d("tryeeeehh", "onServiceConnected mVisible = true")
                mService?.registerListener(this@HomeActivity)
                Log.d(
                    "tryeeeehh",
                    "onServiceConnected mVisible = true mService?.registerListener"
                )
                checkConnectionDetails()
            }
        }
    }


    /**
     * Makes the UI match the service's current state without waiting for a change event. On
     * CONNECTED with a server list present, connectedUI runs only when the gateway matches some
     * serverIP. With no match, the screen keeps its current look.
     */
    private fun checkConnectionDetails() {
        Log.w("tryeeeehh", "checkConnectionDetails...")
        if (isConnected()) {
            val state: State? = mService?.state
            Log.w("tryeeeehh", "checkConnectionDetails...state:" + state)
            profile = mService?.profile
            val gateway = profile?.gateway

            when (state) {

                State.CONNECTING -> {
                    Log.d(TAG, "checkConnectionDetails: inside  State.CONNECTING...")
                    connectingUI()
                }

                State.CONNECTED -> {

                    val responseModel = serverResponseModel
                    if (responseModel != null) {
                        responseModel.freeServers?.forEach { server ->
                            if (server.serverIP!!.contains(gateway!!)) {
                                this.server = server
                                connectedUI()
                                Log.d(
                                    TAG,
                                    "stateChanged: state=" + state + " server contains gateway:" + this.server
                                )
                                return
                            }
                        }

                        Log.d(TAG, "checking in paid servers")
                        responseModel.paidServers?.forEach { p: ServerModel ->
                            p.data?.forEach { s: Server ->
                                if (s.serverIP!!.contains(gateway!!)) {
                                    this.server = s
                                    connectedUI()
                                    Log.d(
                                        TAG,
                                        "stateChanged: state=" + state + " server contains gateway:" + this.server
                                    )
                                    return
                                }
                            }
                        }
                    } else {
                        // With no server list yet, the connected view is shown using whatever
                        // server already holds.
                        connectedUI()
                    }

                }

                else -> {
                    disconnectedUI()
                }

            }

        } else {
            Log.w("tryeeeehh", "checkConnectionDetails: disconnectedUI...")
            disconnectedUI()
        }
    }

    /**
     * Restarts the countdown from the full stored budget in baseConfig, not from the live
     * remaining time. Example: a stored value of 1200000 ms gives a fresh 20-minute countdown.
     */
    private fun handleConnectionTimer() {
        if (isConnected()) {

            if (Constant.mConnectionTimerRunning) {
                connectionCountDownTimer?.cancel()
                Constant.mConnectionTimerRunning = false
            }

            Constant.mConnectionStartTimeinMillis = baseConfig.vpnConnectionStartTime
            Constant.mConnectionTimeLeftInMillis = Constant.mConnectionStartTimeinMillis
            startConnectionTimer()
        }
    }


    private fun startConnectionTimer() {
        // The absolute end time is what onStart uses to recompute the remaining time after the
        // screen was hidden.
        Constant.mConnectionEndTime = System.currentTimeMillis() + Constant.mConnectionTimeLeftInMillis

        Log.d(
            "timeLogss",
            "startConnectionTimer: Run Time for: hour:" + getTimeInHours(
                Constant.mConnectionTimeLeftInMillis
            ) + " mins:" + getTimeInMinutes(
                Constant.mConnectionTimeLeftInMillis
            ) + " sec:" + getTimeInSeconds(Constant.mConnectionTimeLeftInMillis)
        )

        // Ticks every 1000 ms; each tick writes the remaining milliseconds into Constant and
        // redraws the time text.
        connectionCountDownTimer = object : CountDownTimer(
            Constant.mConnectionTimeLeftInMillis,
            1000
        ) {
            override fun onTick(millisUntilFinished: Long) {
                Constant.mConnectionTimeLeftInMillis = millisUntilFinished
                updateCountDownText()
            }


            // When time runs out, the stored budget is set to zero and the VPN is disconnected.
            // The next connect tap for a free user then goes through the no-time dialog.
            override fun onFinish() {
                baseConfig.vpnConnectionStartTime = 0
                Constant.mConnectionTimerRunning = false
                Constant.mConnectionStartTimeinMillis = baseConfig.vpnConnectionStartTime
                Constant.mConnectionTimeLeftInMillis = Constant.mConnectionStartTimeinMillis

                disconnectVpn()

            }
        }.start()
        // The flag is raised only after start(), so it is true exactly while this timer instance
        // is live.
        Constant.mConnectionTimerRunning = true
    }

    /**
     * Renders the remaining time as hh:mm:ss when the hours helper returns more than zero, and as
     * mm:ss otherwise, each field zero-padded to two digits.
     */
    private fun updateCountDownText() {

        val mHour = getTimeInHours(Constant.mConnectionTimeLeftInMillis)
        val mMin = getTimeInMinutes(Constant.mConnectionTimeLeftInMillis)
        val mSec = getTimeInSeconds(Constant.mConnectionTimeLeftInMillis)

        Log.e(
            "timeLogss",
            "updateCountDownText: h:" + mHour + " min:" + mMin + " sec:" + mSec
        )

        val timeFormatted: String = if (mHour > 0) {
            String.format(
                Locale.getDefault(),
                "%02d:%02d:%02d",
                mHour,
                mMin,
                mSec
            )
        } else {
            String.format(
                Locale.getDefault(),
                "%02d:%02d",
                mMin,
                mSec
            )
        }
        binding.mainLyt.tvTime.text = timeFormatted
    }

    /**
     * Errors for connection IDs not newer than mDismissedConnectionID are turned into NO_ERROR.
     * Only AUTH_FAILED, LOOKUP_FAILED and UNREACHABLE return true and force a disconnect;
     * PEER_AUTH_FAILED shows a toast but returns false so normal state handling continues.
     * Example: dismissed 3, connection 4 with UNREACHABLE sets the error ID to 4, shows a toast
     * and returns true.
     */
    private fun reportError(connectionID: Long, errorStateIn: ErrorState, imcState: ImcState): Boolean {
        var errorState = errorStateIn

        if (connectionID > mDismissedConnectionID) {
            mErrorConnectionID = connectionID
        } else {
            errorState = ErrorState.NO_ERROR
        }
        if (errorState == ErrorState.NO_ERROR) {
            return false
        }
        when (errorState) {
            ErrorState.AUTH_FAILED -> if (imcState == ImcState.BLOCK) {
                toast(getString(R.string.error_assessment_failed))
            } else {
                toast(getString(R.string.error_auth_failed))
            }
            ErrorState.PEER_AUTH_FAILED -> {
                toast(getString(R.string.error_peer_auth_failed))
                return false
            }
            ErrorState.LOOKUP_FAILED -> {
                toast(getString(R.string.error_lookup_failed))
            }
            ErrorState.UNREACHABLE -> {
                toast(getString(R.string.error_unreachable))
            }
            else -> return false
        }
        return true
    }


    /**
     * Apart from the vibration, nothing happens until the service is bound. The stored profile is
     * deleted at once, while the disconnect runs 100 ms later on the main looper. The status text
     * changes immediately, and the UI reset comes from the DISABLED state that follows.
     */
    fun disconnectVpn() {
        Log.d(TAG, "disconnectVpn...")
        if (!isFinishing) {
            playVibration()
        }
        if (mService != null) {
            if (profile != null) {
                dataSource?.deleteVpnProfile(profile!!)
            }

            Handler(Looper.getMainLooper()).postDelayed({
                baseConfig.vpnIsRandom = false
                mService?.disconnect()
            }, 100)

            binding.mainLyt.tvConnectionStatus.text = getString(R.string.state_disconnecting)
            binding.mainLyt.tvConnectionStatus.setTextColor(getColor(R.color.white))

        }
    }


    /**
     * The thread's name is used as a stop signal: liveData names it "started", and assigning
     * "stopped" to the current reference ends the speed loop.
     */
    var dataUpdate: Thread? = null
    /**
     * The no-argument Handler uses the looper of the thread that created it; field initialisation
     * runs on the main thread, so posted speed updates reach the views on the UI thread.
     */
    var vHandler: Handler = Handler()

    private fun liveData() {
        dataUpdate = Thread(InternetSpeed())
        dataUpdate!!.name = "started"
        dataUpdate?.start()
    }

    /**
     * The loop checks the activity's dataUpdate field rather than its own thread. Replacing that
     * field with a thread named "stopped" therefore ends every loop that is still running.
     */
    inner class InternetSpeed : Runnable {
        inner class SetSpeed : Runnable {
            override fun run() {
                setSpeed()
            }
        }

        override fun run() {
            while (true) {
                if (dataUpdate?.name == "stopped") {
                    return
                }
                // Posts one readout refresh per second; an interrupt is logged and the loop
                // continues.
                vHandler.post(SetSpeed())
                try {
                    Thread.sleep(1000L)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Picks a unit for each shared speed value. Below 1024 it shows bytes; below 1048576 it shows
     * the value divided by 1024 as KB/s; otherwise it divides by 1048576 as a double for MB/s.
     * Examples: 500 gives "500 B/s", 2048 gives "2 KB/s", 1572864 gives "1.5 MB/s".
     */
    fun setSpeed() {
        var upl = " "
        var down = " "
        val uplB = StoredData.uploadSpeed
        val downB = StoredData.downloadSpeed
        var uplKbs = " "
        var downKbs = " "

        if (downB < 1024) {
            down = "" + downB
            downKbs = " B/s"
        } else if (downB < 1048576) {
            down = decimalFormat.format(downB / 1024)
            downKbs = " KB/s"
        } else if (downB >= 1048576) {
            down = decimalFormat.format(downB.toDouble() / 1048576)
            downKbs = " MB/s"
        }

        if (uplB < 1024) {
            upl = "" + uplB
            uplKbs = " B/s"
        } else if (uplB < 1048576) {
            upl = decimalFormat.format(uplB / 1024)
            uplKbs = " KB/s"
        } else if (uplB >= 1048576) {
            upl = decimalFormat.format(uplB.toDouble() / 1048576)
            uplKbs = " MB/s"
        }

        binding.mainLyt.tvUploadSpeed.text = upl
        binding.mainLyt.tvUploadSpeed1.text = uplKbs
        binding.mainLyt.tvDownloadSpeed.text = down
        binding.mainLyt.tvDownloadSpeed1.text = downKbs
    }


    private fun getPublicIP(callback: (String) -> Unit) {
        val ip = ""
        // The callback runs on an IO-dispatcher coroutine, so it must not touch views directly.
        CoroutineScope(Dispatchers.IO).launch {
            callback(ip)
        }
    }

    private fun fetchServersFromDB(callback: (MainServerModel) -> Unit) {

        // A null model from the remote database is dropped, and the callback does not run.
        RemoteDatabase.getAllServers(this) { model ->
            model?.let { callback(it) }
        }

    }

    /**
     * Runs on the IO dispatcher. It takes the first local CA certificate; if there is none, it
     * imports the bundled asset and reloads once. The callback always runs on the main dispatcher,
     * even when no entry was found, in which case trustedCertificateEntry stays null.
     */
    private fun loadCACertificates(callback: (TrustedCertificateManager) -> Unit) {

        CoroutineScope(Dispatchers.IO).launch {
            var certificateManger = TrustedCertificateManager.getInstance().load()
            var trustedCertificates = certificateManger.getCACertificates(
                TrustedCertificateManager.TrustedCertificateSource.LOCAL
            )

            val trustedCertificateEntries = ArrayList<TrustedCertificateEntry>()
            for ((key, value) in trustedCertificates) {
                trustedCertificateEntries.add(TrustedCertificateEntry(key, value))
            }
            Log.v("size", trustedCertificateEntries.size.toString())
            if (trustedCertificateEntries.size != 0) {
                // Only the first entry is used, in the map's iteration order.
                trustedCertificateEntry = trustedCertificateEntries[0]
            } else {
                // A failed import leaves the list empty and the entry null, so connect taps keep
                // showing the "getting ready" toast.
                if (importCertificate()) {
                    certificateManger = TrustedCertificateManager.getInstance().load()
                    trustedCertificates = certificateManger.getCACertificates(
                        TrustedCertificateManager.TrustedCertificateSource.LOCAL
                    )

                    trustedCertificateEntries.clear()
                    for ((key, value) in trustedCertificates) {
                        trustedCertificateEntries.add(TrustedCertificateEntry(key, value))
                    }
                    Log.v("size", trustedCertificateEntries.size.toString())
                    if (trustedCertificateEntries.size != 0) {
                        trustedCertificateEntry = trustedCertificateEntries[0]
                    }
                }
            }

            CoroutineScope(Dispatchers.Main).launch {
                callback(certificateManger)
            }
        }

    }

    private fun importCertificate(): Boolean {
        val cert = parseCertificate()
        // Fails when the asset cannot be parsed or the keystore write fails; either failure
        // returns false.
        return cert != null && storeCertificate(cert)
    }

    /**
     * Reads the bundled CA certificate from the assets.
     *
     * @return the parsed certificate, or null if it could not be read
     */
    private fun parseCertificate():  X509Certificate? {
        return try {

            val cf = CertificateFactory.getInstance("X.509")

            (cf.generateCertificate(assets.open("ca-cert.pem"))) as X509Certificate

        } catch (e: CertificateException) {
            e.printStackTrace()
            null
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            null
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Add the given certificate to our keystore.
     *
     * @param cert certificate to store
     */
    private fun storeCertificate(cert: X509Certificate): Boolean {
        return try {
            // Opens the keystore type registered under that name and stores the parsed certificate
            // in it. Resetting the manager comes before the caller's next load() so the new
            // certificate can be picked up.
            val ks = KeyStore.getInstance("LocalCertificateStore")
            ks.load(null, null)
            ks.setCertificateEntry(null, cert)
            TrustedCertificateManager.getInstance().reset()
            true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            false
        }
    }


    /**
     * Does nothing until a certificate entry exists.
     */
    private fun loadCertificate() {
        Log.d("checkStartvpn", "loadCertificate...")
        trustedCertificateEntry?.let {
            Log.d("checkStartvpn", "TrustedCertificateEntry !=null...")

            setupProfile(it)
        }
    }


    /**
     * Builds a fresh IKEv2 EAP profile from the current server, with a new random UUID on every
     * call. The profile name falls back to the IP when the server name is empty, and an empty
     * password is stored as null. serverName and pass must be non-null. The profile is saved to
     * the store and kept in profile so disconnectVpn can delete it later.
     */
    private fun setupProfile(trustedCertificate: TrustedCertificateEntry) {

        Log.d("checkStartvpn", "setupProfile...")

        server?.let {

            val profile = VpnProfile()

            val profileName = it.serverName
            val ip = it.serverIP

            profile.name = if (profileName!!.isEmpty()) ip else profileName
            profile.gateway = ip
            profile.vpnType = VpnType.IKEV2_EAP
            profile.uuid = UUID.randomUUID()


            if (profile.vpnType.has(VpnType.VpnTypeFeature.USER_PASS)) {
                profile.username = it.userName

                profile.password = if (it.pass!!.isEmpty()) null else it.pass
            }
            Log.d("checkStartvpn", "setupProfile... ip:$ip name:$${profile.username}")

            dataSource?.insertProfile(profile)
            this.profile = profile
            onVpnProfileSelected(profile)
        }

    }


    /**
     * Packs the profile into the bundle the connect path expects. If the service is already
     * CONNECTED, a confirmation dialog appears, with the reconnect flag set only when the active
     * profile has the same ID; otherwise it goes straight to VPN permission.
     */
    private fun onVpnProfileSelected(vpnProfile: VpnProfile) {

        Log.d("checkStartvpn", "onVpnProfileSelected... profile:$vpnProfile")

        val args = Bundle()

        args.putString("_uuid", vpnProfile.uuid.toString())
        args.putLong("_id", vpnProfile.id)
        args.putString("username", vpnProfile.username)
        args.putString("password", vpnProfile.password)

        args.putBoolean(PROFILE_REQUIRES_PASSWORD, vpnProfile.vpnType.has(VpnType.VpnTypeFeature.USER_PASS))
        args.putString(PROFILE_NAME, vpnProfile.name)

        if (mService != null) {
            if (mService!!.state == State.CONNECTED) {
                args.putBoolean(PROFILE_RECONNECT, mService!!.profile.id == vpnProfile.id)
                ConfirmationDialog(this, args, VpnProfileSelectedCallback)
                return
            }
        }
        Log.d("checkStartvpn", "start prepareVpnService...")
        prepareVpnService(args)
    }

    private fun prepareVpnService(args: Bundle) {
        Log.d("checkStartvpn", "prepareVpnService()...")
        try {
            // VpnService.prepare returns an intent only when the user still has to grant VPN
            // permission. A null result means permission is already held, so the result handler is
            // called directly with RESULT_OK.
            val intent = VpnService.prepare(this)
            // Stored before either path so that request 0 in onActivityResult finds the bundle.
            mProfileInfo = args
            if (intent != null) {
                try {
                    startActivityForResult(intent, 0)
                    Log.d("checkStartvpn", "prepareVpnService() startActivityForResult...")
                } catch (ex: ActivityNotFoundException) {
                    VpnProfileControlActivity.VpnNotSupportedError.showWithMessage(this, R.string.vpn_not_supported)
                }
            } else {
                onActivityResult(0, Activity.RESULT_OK, null)
                Log.d("checkStartvpn", "prepareVpnService() onActivityResult...")

            }
        } catch (ex: IllegalStateException) {
            VpnProfileControlActivity.VpnNotSupportedError.showWithMessage(this, R.string.vpn_not_supported_during_lockdown)
            Log.v("VPN", "vpn_not_supported_during_lockdown")

        }
    }


    /**
     * Request 0 connects with the saved bundle when the user approves. Request 123 replaces server
     * with the one returned in the "server" extra. Only other request codes reach the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d("checkStartvpn", "onActivityResult...")
        when (requestCode) {
            0 -> if (resultCode == Activity.RESULT_OK) {
                if (mProfileInfo != null) {
                    Log.d("checkStartvpn", "resultCode == -1 && mProfileInfo != null...")

                    mService?.connect(mProfileInfo, true)
                }
            }
            123 -> {
                Log.d("checkStartvpn", "requestCode != 0...")
                if (resultCode == Activity.RESULT_OK) {
                    server = data?.getSerializableExtra("server") as Server?
                }
            }
            else -> {
                Log.d("checkStartvpn", "requestCode != 0...")

                super.onActivityResult(requestCode, resultCode, data)
            }

        }

    }

    /**
     * Purchase updates from the listener are ignored; subscription state comes only from querying
     * subscriptions after setup succeeds. If the billing service drops, the code reconnects right
     * away with the same listener.
     */
    private fun restorePurchases() {
        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener { billingResult, list -> }
            .build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                logThis("restorePurchases: onBillingSetupFinished response:" + billingResult.responseCode)
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    logThis("restorePurchases: BillingResponseCode=OK")

                    val queryPurchasesParams =
                        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS)
                            .build()

                    billingClient.queryPurchasesAsync(
                        queryPurchasesParams
                    ) { billingResult1: BillingResult, list: List<Purchase> ->

                        if (billingResult1.responseCode == BillingClient.BillingResponseCode.OK) {
                            //Success
                            if (!list.isEmpty()) {
                                // Each purchase is processed in order. Since every call overwrites
                                // the flags it touches, the last purchase in the list decides
                                // isSubscribed.
                                for (i in list.indices) {
                                    logThis("restorePurchases: Successfully restored")
                                    queryPurchasesAsyncResult(list[i], list[i].purchaseState)
                                }
                            } else {
                                // No purchases found means every subscription flag is cleared.
                                logThis("restorePurchases: Oops, No purchase found.")
                                baseConfig.isSubscribed = false
                                baseConfig.isMonthlySubscribed = false
                                baseConfig.isSixMonthSubscribed = false
                                baseConfig.isYearlySubscribed = false
                            }
                        }
                    }

                } else {
                    //Failure
                    logThis("restorePurchases: onBillingSetupFinished FAILED")
                }
            }

            override fun onBillingServiceDisconnected() {
                logThis("restorePurchases: onBillingServiceDisconnected")
                billingClient.startConnection(this)
            }
        })
    }





    /**
     * Pending, unspecified and any other state clear every flag. Only a PURCHASED purchase whose
     * signature verifies sets isSubscribed and the matching plan flags.
     */
    private fun queryPurchasesAsyncResult(purchase: Purchase?, purchaseState:Int){
        when (purchaseState) {

            Purchase.PurchaseState.PENDING -> {
                // Purchase is pending
                toast("Pro version is pending, it should be finished soon")
                baseConfig.isSubscribed = false
                baseConfig.isMonthlySubscribed = false
                baseConfig.isSixMonthSubscribed = false
                baseConfig.isYearlySubscribed = false
            }
            Purchase.PurchaseState.PURCHASED -> {
                // Purchase successful
                if (purchase != null) {
                    val purchaseOriginalJson = purchase.originalJson
                    val purchaseSignature = purchase.signature
                    if (!verifyValidSignature(purchaseOriginalJson, purchaseSignature)) {
                        // A failed signature check shows a toast and leaves all flags as they
                        // were.
                        toast("Error : Invalid Purchase")

                    } else {
                        // Acknowledgement is started before the flags are set; its result is only
                        // logged and does not affect them.
                        ackPurchase(purchase)
                        baseConfig.isSubscribed = true
                        // Each product ID is matched by position in productIds, so one purchase
                        // can set more than one plan flag.
                        for (s in purchase.products) {
                            logThis("restorePurchases: product:$s")
                            if (s == productIds[0]) {
                                logThis("restorePurchases: restored product is :$s")
                                baseConfig.isMonthlySubscribed = true
                            } else if (s == productIds[1]) {
                                logThis("restorePurchases: restored product is :$s")
                                baseConfig.isSixMonthSubscribed = true
                            } else if (s == productIds[2]) {
                                logThis("restorePurchases: restored product is :$s")
                                baseConfig.isYearlySubscribed = true
                            }
                        }
                    }
                }
            }
            Purchase.PurchaseState.UNSPECIFIED_STATE -> {

                baseConfig.isSubscribed = false
                baseConfig.isMonthlySubscribed = false
                baseConfig.isSixMonthSubscribed = false
                baseConfig.isYearlySubscribed = false
            }
            else -> {

                baseConfig.isSubscribed = false
                baseConfig.isMonthlySubscribed = false
                baseConfig.isSixMonthSubscribed = false
                baseConfig.isYearlySubscribed = false
            }
        }
    }

    private fun ackPurchase(purchase: Purchase) {
        // Already acknowledged purchases are skipped, so restoring again sends no duplicate
        // acknowledgement.
        if (!purchase.isAcknowledged) {
            logThis("ackPurchase: Acknowledging purchase")
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            billingClient.acknowledgePurchase(
                acknowledgePurchaseParams
            ) { billingResult ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    logThis("ackPurchase: purchase is Acknowledged")
                }
            }
        }
    }

    /**
     * Delegates to Security.verifyPurchase. An IOException counts as an invalid signature.
     */
    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        return try {
            Security.verifyPurchase("YOUR_BASE64_ENCODED_PUBLIC_KEY", signedData, signature)
        } catch (e: IOException) {
            false
        }
    }

    private fun logThis(msg: String) {
        Log.d("Purchase_GoogleBilling", msg)
    }

    /**
     * Hiding uses invisible rather than gone so the layout keeps its size while dialogs are open.
     * Subscribers always get the hidden branch.
     */
    fun updateAdsVisibility(isVisible: Boolean) {
        if (isVisible && !baseConfig.isSubscribed) {
            binding.mainLyt.flAdNative.beVisible()
            binding.mainLyt.lineView.beVisible()
            binding.mainLyt.bannerAdViewLyt.beVisible()
        } else {
            binding.mainLyt.flAdNative.beInvisible()
            binding.mainLyt.lineView.beInvisible()
            binding.mainLyt.bannerAdViewLyt.beInvisible()
        }
    }


    /**
     * Checked in order: an open drawer is closed first; subscribers get the exit dialog without an
     * interstitial; otherwise the remote flag decides whether an interstitial comes before
     * leaving.
     */
    override fun onBackPressed() {
        when {
            binding.darwerId.isDrawerOpen(GravityCompat.START) -> binding.darwerId.closeDrawer(GravityCompat.START)
            baseConfig.isSubscribed -> {
                updateAdsVisibility(false)
                ExitDialog(this, this).showExitPopUpDialog(BackPressedDialogCallback(this))
            }

            remoteConfig["exit_interstitial"].asBoolean() -> {
                // The first callback loads or clears the exit-screen native ad and then finishes
                // into ExitActivity. The second falls back to the exit dialog.
                showAdmobInterstitial(this, getString(R.string.interstitial_back), {

                    if(remoteConfig["native_exit_activity"].asBoolean()){
                        loadExitActivityNativeAd()
                    }else{
                        ApplicationClass.instance?.nativeExitActivity?.postValue(null)
                    }

                    startActivity(Intent(this, ExitActivity::class.java))
                    finish()
                }, {

                    updateAdsVisibility(false)
                    ExitDialog(this, this).showExitPopUpDialog(BackPressedDialogCallback(this))
                })
            }

            else -> {
                updateAdsVisibility(false)
                ExitDialog(this, this).showExitPopUpDialog(BackPressedDialogCallback(this))
            }
        }
    }


    private fun loadExitNativeAd() {
        // Each loader below requests one ad unit and passes the result to a callback object that
        // handles it.
        loadAndReturnAd(this, getString(R.string.native_dialogs), LoadExitNativeAdCallback)
    }

    private fun loadConnectingNativeAd() {
        // The empty callback means the ad is requested but the result is not passed anywhere.
        loadAndReturnAd(this, getString(R.string.native_dialogs)) { }
    }

    private fun loadDisconnectingNativeAd() {
        loadAndReturnAd(
            this,
            getString(R.string.native_dialogs), LoadDisconnectingNativeAdCallback
        )
    }

    private fun loadSuccessNativeAd() {
        loadAndReturnAd(
            this,
            getString(R.string.native_success_and_congratulation), LoadSuccessNativeAdCallback
        )
    }

    private fun loadExitActivityNativeAd() {
        loadAndReturnAd(this, getString(R.string.native_exit), LoadExitActivityNativeAdCallback)
    }

    private fun loadFreeFragmentNativeAd() {
        loadAndReturnAd(this, getString(R.string.native_free_fragment), LoadFreeFragmentNativeAdCallback)
    }


    /**
     * Only logs; this screen refreshes its server through the isServerChanged check in onResume.
     */
    override fun onServerSelected(server: Server) {
        Log.d(TAG, "onServerSelected: ")
    }
}
