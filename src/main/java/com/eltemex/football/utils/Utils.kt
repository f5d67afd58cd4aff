/*
 * Holds constant key names for ad settings and intent extras, plus a String extension that decodes
 * Base64 text as UTF-8.
 */
package com.eltemex.football.utils

import android.util.Base64

object Utils {

    const val KEY_ADMOB_BANNER = "euro_id_admob_banner"
    const val KEY_ADMOB_INTERSTITIAL = "euro_id_admob_interstitial"
    const val IS_SHOW_ADMOB_INTERSTITIAL = "is_show_admob_interstitial"
    const val IS_ADS_ADMOB = "is_ads_admob"
    const val KEY_SCORE_EXTRA = "score"
    const val KEY_POSITION_EXTRA = "position"
}

/**
 * Base64.decode throws IllegalArgumentException when the text is not valid Base64.
 */
fun String.decode() = String(Base64.decode(this, Base64.DEFAULT), charset("UTF-8"))
