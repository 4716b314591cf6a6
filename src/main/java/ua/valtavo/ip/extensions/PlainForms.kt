package ua.valtavo.ip.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View

// The same helpers in the plain form that SplashActivity calls them in.
fun beGone(view: View) = view.beGone()
fun beVisible(view: View) = view.beVisible()
fun toast(context: Context, message: String) = context.toast(message)
fun isNetworkAvailable(context: Context) = context.isNetworkAvailable()
fun getBaseConfig(context: Context) = context.baseConfig
fun getServerImageFromAssets(context: Context, name: String, callback: (Drawable?) -> Unit) =
    context.getServerImageFromAssets(name, callback)
fun setCurrentLocale(context: Context) = context.setCurrentLocale()
