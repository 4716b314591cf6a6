/*
 * Helpers shared by the screens. Most are one-call wrappers around Android services and intents;
 * the store links are built from the package name, and the time helpers split one millisecond
 * count into hours, minutes and seconds.
 */
package ua.valtavo.ip.extensions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.DrawableRes
import java.util.Locale
import ua.valtavo.ip.R

/**
 * Creates a new BaseConfig on each access; every instance reads the same file, so their values
 * agree.
 */
val Context.baseConfig: BaseConfig get() = BaseConfig(this)

fun View.beGone() { visibility = View.GONE }
fun View.beVisible() { visibility = View.VISIBLE }
fun View.beInvisible() { visibility = View.INVISIBLE }

/** Fades the view in over [duration] ms. */
fun View.showWithAnimation(duration: Long) {
    // Setting alpha to 0 before showing makes the fade start from transparent even if the view was
    // already visible.
    alpha = 0f
    beVisible()
    animate().alpha(1f).setDuration(duration).start()
}

fun Context.isNetworkAvailable(): Boolean {
    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // No active network or no capabilities gives false; otherwise only the INTERNET capability is
    // checked, not whether the network was validated.
    val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
    return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
}

fun Context.toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

/** Opens an asset image: [name] with its extension, or a flag name that stands for "[name].png". */
fun Context.getServerImageFromAssets(name: String?, callback: (Drawable?) -> Unit) {
    // For example, "de" opens "de.png" and "de.webp" opens as is; the callback runs before this
    // returns, with null if the file can't be opened or decoded.
    val file = if (name.orEmpty().contains('.')) name!! else "$name.png"
    callback(try { assets.open(file).use { Drawable.createFromStream(it, file) } } catch (e: Exception) { null })
}

/** Applies the language the user chose, if any, to this context's resources. */
fun Context.setCurrentLocale() {
    val language = baseConfig.language ?: return
    val locale = Locale(language)
    // This also changes the process-wide default locale, not just this context.
    Locale.setDefault(locale)
    val configuration = resources.configuration
    configuration.setLocale(locale)
    @Suppress("DEPRECATION")
    resources.updateConfiguration(configuration, resources.displayMetrics)
}

/** Signal bars for a ping: the lower the better. */
@DrawableRes
fun getPingImage(ping: Int): Int = when {
    // The first matching bound wins: up to 50 gives ic_ping_4, 51 to 100 ic_ping_3, 101 to 200
    // ic_ping_2 and anything above that ic_ping_1.
    ping <= 50 -> R.drawable.ic_ping_4
    ping <= 100 -> R.drawable.ic_ping_3
    ping <= 200 -> R.drawable.ic_ping_2
    else -> R.drawable.ic_ping_1
}

fun Activity.hideKeyboard() {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
}

/** Throws ActivityNotFoundException when nothing handles [url]. */
fun Context.launchViewIntent(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

fun Context.getStoreUrl() = "https://play.google.com/store/apps/details?id=$packageName"

fun Context.redirectToRateUs() {
    try {
        // Tries the store app's market link first and falls back to the web page when nothing
        // handles it.
        launchViewIntent("market://details?id=$packageName")
    } catch (e: ActivityNotFoundException) {
        launchViewIntent(getStoreUrl())
    }
}

fun Context.shareApp() {
    val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        .putExtra(Intent.EXTRA_TEXT, getStoreUrl())
    startActivity(Intent.createChooser(intent, getString(R.string.share_app)))
}

fun Context.redirectToMoreApps(query: String) = launchViewIntent("https://play.google.com/store/search?q=$query&c=apps")

fun Context.playVibration() {
    (getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)
        ?.vibrate(VibrationEffect.createOneShot(60, VibrationEffect.DEFAULT_AMPLITUDE))
}

/** Counts the app's launches. */
fun Context.appLaunched(packageName: String) {
    // Counts in a file named after the given package, not in BaseConfig's prefs, using a
    // read-then-write increment.
    val prefs = getSharedPreferences(packageName, Context.MODE_PRIVATE)
    prefs.edit().putInt("launches", prefs.getInt("launches", 0) + 1).apply()
}

/**
 * For 3,725,000 ms these give 1, 2 and 5; hours don't wrap at 24.
 */
fun getTimeInHours(ms: Long) = ms / (1000 * 60 * 60)
fun getTimeInMinutes(ms: Long) = ms % (1000 * 60 * 60) / (1000 * 60)
fun getTimeInSeconds(ms: Long) = ms % (1000 * 60) / 1000
