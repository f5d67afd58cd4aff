// Stand-in for Firebase Remote Config (firebase-config), which no registry here serves. With no server to fetch
// from, the defaults it is given are its active values.
package com.google.firebase.remoteconfig

import android.app.ActivityThread
import android.content.res.XmlResourceParser
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfigSettings(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        var minimumFetchIntervalInSeconds = 43200L

        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}

class FirebaseRemoteConfig private constructor() {
    private val values = HashMap<String, String>()

    /** The fetch interval has nothing to limit here: no fetch reaches a server. */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> = Tasks.forResult(null)

    /** Reads the key and value of each entry of an XML resource such as res/xml/default_remote.xml. */
    fun setDefaultsAsync(resourceId: Int): Task<Void?> {
        val parser = ActivityThread.currentApplication().resources.getXml(resourceId)
        var key = ""
        while (parser.next() != XmlResourceParser.END_DOCUMENT) {
            if (parser.eventType != XmlResourceParser.START_TAG) continue
            when (parser.name) {
                "key" -> key = parser.nextText().trim()
                "value" -> values[key] = parser.nextText().trim()
            }
        }
        parser.close()
        return Tasks.forResult(null)
    }

    /** Nothing new can be fetched, so the active values stay; the task completes with false. */
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)

    fun getString(key: String): String = values[key] ?: ""

    /**
     * Only "true" in any case counts as true here, while the real Remote Config also accepts
     * values such as "1", "yes" and "on".
     */
    fun getBoolean(key: String): Boolean = values[key].toBoolean()

    companion object {
        internal val instance by lazy { FirebaseRemoteConfig() }
    }
}
