// Stand-in for the Ad Manager part of Google Mobile Ads (play-services-ads), which no registry here serves.
package com.google.android.gms.ads.admanager

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.answerLoad

class AdManagerAdRequest : AdRequest() {
    class Builder {
        fun build() = AdManagerAdRequest()
    }
}

abstract class AdManagerInterstitialAdLoadCallback {
    open fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

class AdManagerInterstitialAd private constructor() {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    /** Opens AdActivity, which reports shown and, when it closes, dismissed. */
    fun show(activity: Activity) {
        AdActivity.callback = fullScreenContentCallback
        activity.startActivity(Intent(activity, AdActivity::class.java))
    }

    companion object {
        /**
         * Any non-empty unit id loads with no request made, unlike the real load, which asks an ad
         * server and may fail.
         */
        fun load(
            context: Context,
            adUnitId: String,
            request: AdManagerAdRequest,
            callback: AdManagerInterstitialAdLoadCallback
        ) = answerLoad(adUnitId, callback::onAdFailedToLoad) { callback.onAdLoaded(AdManagerInterstitialAd()) }
    }
}
