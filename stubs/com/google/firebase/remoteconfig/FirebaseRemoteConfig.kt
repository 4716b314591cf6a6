// Stand-in for Firebase Remote Config, whose console is a server this project cannot reach.
// fetchAndActivate() reads the values from a JSON file of string values: the system property
// "remoteconfig.file", else stubs/remote-config.json. Before that, every value is the default
// ("" / false), as with the real service before its first fetch.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.gson.Gson
import java.io.File

class FirebaseRemoteConfig private constructor() {
    @Volatile
    private var active: Map<String, String> = emptyMap()

    fun fetchAndActivate(): Task<Boolean> {
        val source = TaskCompletionSource<Boolean>()
        // The file is reread on each call; the real service's minimum fetch interval is not kept.
        Thread {
            try {
                val file = File(System.getProperty("remoteconfig.file") ?: "stubs/remote-config.json")
                @Suppress("UNCHECKED_CAST")
                active = Gson().fromJson(file.readText(), Map::class.java) as Map<String, String>
                source.setResult(true)
            } catch (e: Exception) {
                source.setException(e)
            }
        }.start()
        return source.task
    }

    fun getValue(key: String) = FirebaseRemoteConfigValue(active[key] ?: "")

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}

class FirebaseRemoteConfigValue(private val value: String) {
    fun asString() = value
    fun asBoolean() = value.equals("true", true) || value == "1"
}
