/*
 * Reads a raw resource fully into one string, closing the stream afterwards.
 */
package com.eltemex.football.utils

import android.content.Context

object JsonUtil {

    fun readJsonFromRaw(context: Context, raw:Int) : String{
        return context.resources.openRawResource(raw).bufferedReader().use { it.readText() }
    }
}
