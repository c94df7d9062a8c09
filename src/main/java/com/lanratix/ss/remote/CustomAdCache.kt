package com.lanratix.ss.remote

import android.content.Context
import app.core.base.model.CustomAd
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** The app's own ads that the config server sends (custom and house ads), kept as JSON in the app's preferences. */
object CustomAdCache
{
    private const val PREFS = "custom_ads"
    private const val KEY = "ads"

    @JvmStatic
    fun save(context: Context, ads: List<CustomAd>)
    {
        // Replaces the whole stored list. apply writes to disk in the background.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, Gson().toJson(ads)).apply()
    }

    /** The cached ads in the server's order; none before the first save. */
    @JvmStatic
    fun get(context: Context): List<CustomAd>
    {
        val json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null) ?: return emptyList()
        // The TypeToken keeps the element type, so items come back as CustomAd rather than as
        // plain maps.
        return Gson().fromJson(json, object : TypeToken<List<CustomAd>>() {}.type)
    }
}
