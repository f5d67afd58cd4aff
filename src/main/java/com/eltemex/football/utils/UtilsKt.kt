@file:JvmName("UtilsKt")

package com.eltemex.football.utils

import android.util.Base64

/**
 * Base64 text read back as UTF-8; malformed input throws IllegalArgumentException.
 */
fun String.decode() = String(Base64.decode(this, Base64.DEFAULT), charset("UTF-8"))
