/*
 * Base for every screen. onCreate applies the saved locale first, then inflates the subclass's
 * binding and sets it as the content, so subclasses can use binding as soon as super.onCreate
 * returns. It also runs the POST_NOTIFICATIONS request: the caller's callback waits in one field
 * until the system answers under request code 1001.
 */
package ua.valtavo.ip.activities

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import ua.valtavo.ip.extensions.setCurrentLocale

/** Every screen: applies the chosen language, then shows its view binding. */
abstract class BaseClass<VB : ViewBinding> : AppCompatActivity() {
    /**
     * Assigned in onCreate. Reading it before super.onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: VB
    /**
     * Only one request can be pending. A second call before the answer arrives replaces the first
     * callback, and the first then never runs.
     */
    private var permissionCallback: ((Boolean) -> Unit)? = null

    abstract fun getViewBinding(): VB

    /** The tag of the screen, for its logs. */
    open val TAG: String get() = javaClass.simpleName

    fun getRemoteConfig(): FirebaseRemoteConfig = Firebase.remoteConfig

    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs before any layout is inflated, so the inflated views read their strings in the
        // chosen language.
        setCurrentLocale()
        super.onCreate(savedInstanceState)
        binding = getViewBinding()
        setContentView(binding.root)
    }

    /** Asks for POST_NOTIFICATIONS where Android asks for it; the callback runs once with the answer. */
    fun handleNotificationPermission(callback: (Boolean) -> Unit) {
        // Below API 33 there is no runtime notification permission, so the callback gets true at
        // once.
        if (Build.VERSION.SDK_INT < 33 ||
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        ) {
            callback(true)
            return
        }
        permissionCallback = callback
        requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), NOTIFICATION_REQUEST)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == NOTIFICATION_REQUEST) {
            // The field is cleared before the callback runs, so a repeated result cannot call it
            // twice. An empty grantResults, as when the request is cancelled, gives false.
            val callback = permissionCallback
            permissionCallback = null
            callback?.invoke(grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED)
        }
    }

    private companion object {
        const val NOTIFICATION_REQUEST = 1001
    }
}
