package ua.valtavo.ip.serverSide

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import java.net.HttpURLConnection
import java.net.URL
import ua.valtavo.ip.model.MainServerModel

/** HTTP client of the app's backend, which serves the server list as JSON at [baseUrl]. */
object RemoteDatabase {
    var baseUrl = ""

    /** Fetches and parses the list off the main thread; the callback runs on the main thread. */
    fun getAllServers(context: Context, callback: (MainServerModel?) -> Unit) {
        // Read once, so changing baseUrl during the request has no effect on it.
        val url = baseUrl
        Thread {
            val model = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                // 5 s each for connecting and for reading.
                connection.connectTimeout = 5000
                connection.readTimeout = 5000
                try {
                    // A non-200 status, a network error or a parse error each give null to the
                    // callback.
                    if (connection.responseCode != 200) null
                    else Gson().fromJson(connection.inputStream.reader().readText(), MainServerModel::class.java)
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                Log.e("RemoteDatabase", "getAllServers: $e")
                null
            }
            Handler(Looper.getMainLooper()).post { callback(model) }
        }.start()
    }
}
