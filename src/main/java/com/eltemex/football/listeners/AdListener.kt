/*
 * Callback for code to run once an ad has been closed.
 */
package com.eltemex.football.listeners

interface AdListener {
    fun onAdDismissedAds()
}
