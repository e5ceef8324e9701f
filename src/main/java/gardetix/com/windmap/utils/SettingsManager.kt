package gardetix.com.windmap.utils

import android.content.Context
import android.content.SharedPreferences
import gardetix.com.windmap.R

class SettingsManager private constructor(private val context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    // The push id; nothing here registers for push, so it stays empty.
    val playerId: String
        get() = prefs.getString("playerId", "")!!

    // The server's base address, ending with "/".
    var server: String
        get() = prefs.getString("server", context.getString(R.string.server_url))!!
        set(value) = prefs.edit().putString("server", if (value.endsWith("/")) value else "$value/").apply()

    companion object {
        fun get(context: Context): SettingsManager = SettingsManager(context.applicationContext)
    }
}
