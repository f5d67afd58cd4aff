/*
 * Sets up the app process: it starts the mobile ads SDK, configures remote config and, once a
 * fetch completes, loads an interstitial ad if both ad flags are true. The loaded ad is kept in
 * mInterstitialAd, and the show methods display it only when it exists and the last dismissal was
 * at least INTERSTITIAL_INTERVAL ago. Dismissal is detected by the ad's callbacks and by an
 * AdActivity pausing. Each of these clears the ad, and the dismissal paths also stamp
 * lastTimeShowInterstitial, tell the single registered AdListener and start loading the next ad.
 */
package com.eltemex.football

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.SystemClock
import android.util.Log

import androidx.multidex.MultiDexApplication

import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.eltemex.football.listeners.AdListener
import com.eltemex.football.models.Quiz
import com.eltemex.football.utils.Utils

class App : MultiDexApplication(), Application.ActivityLifecycleCallbacks {
    var remoteConfig: FirebaseRemoteConfig? = null
    var quizList: ArrayList<Quiz>? = ArrayList()
    var isDataLoaded: Boolean = false

    var lastTimeShowInterstitial = 0L
    var mInterstitialAd: AdManagerInterstitialAd? = null
    val LIMIT_CLICK_SHOW_INTERSTITIAL: Int = 7
    private val INTERSTITIAL_INTERVAL = 150000L
    private var mAdListener: AdListener? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        MobileAds.initialize(this) {}
        registerActivityLifecycleCallbacks(this)
        remoteConfig = Firebase.remoteConfig
        val configSettings = remoteConfigSettings {
            // Remote values may be refetched from the server at most once every 60 seconds.
            minimumFetchIntervalInSeconds = 60
        }
        remoteConfig?.setConfigSettingsAsync(configSettings)
        remoteConfig?.setDefaultsAsync(R.xml.default_remote)
        // The listener runs whether the fetch succeeded or failed, so the flags read here may be
        // the defaults set just above.
        remoteConfig?.fetchAndActivate()?.addOnCompleteListener {
            if (remoteConfig?.getBoolean(Utils.IS_ADS_ADMOB) == true) {
                if (remoteConfig?.getBoolean(Utils.IS_SHOW_ADMOB_INTERSTITIAL) == true) {
                    loadAdInterstitial()
                    interstitialAdListener()
                }
            }
        }
    }

    companion object {
        /**
         * Assigned in onCreate, so reading it before the Application exists throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: App
            private set
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    fun setAdListener(adListener: AdListener) {
        mAdListener = adListener
    }

    /**
     * The load is asynchronous, and the ad unit id is read from remote config at call time. The
     * result arrives only through the callbacks below.
     */
    private fun loadAdInterstitial() {
        AdManagerInterstitialAd.load(
            this,
            remoteConfig!!.getString(Utils.KEY_ADMOB_INTERSTITIAL),
            AdManagerAdRequest.Builder().build(),
            object :
                AdManagerInterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mInterstitialAd = null
                    Log.e(
                        "TAGG", "InterstitialAd Error => code: " + adError.code
                                + ", message: " + adError.message +
                                ", cause: " + adError.cause +
                                ", domain: " + adError.domain
                    )
                }

                override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                    mInterstitialAd = interstitialAd
                }
            })
    }

    /**
     * If no ad is held yet, the listener is told the ad was dismissed and no content callback is
     * attached.
     */
    private fun interstitialAdListener() {
        if (mInterstitialAd == null) {
            mAdListener?.onAdDismissedAds()
            return
        }
        mInterstitialAd?.fullScreenContentCallback =
            object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    mInterstitialAd = null
                    lastTimeShowInterstitial = SystemClock.elapsedRealtime()
                    mAdListener?.onAdDismissedAds()
                    loadAdInterstitial()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    mInterstitialAd = null
                    mAdListener?.onAdDismissedAds()
                    loadAdInterstitial()
                }


                // The ad reference is dropped as soon as it shows, and the listener is notified at
                // that point, before the ad is closed. Reloading is left to the dismissal paths.
                override fun onAdShowedFullScreenContent() {
                    mInterstitialAd = null
                    mAdListener?.onAdDismissedAds()
                }
            }
    }

    /**
     * Shows only on every seventh question and at least 150000 ms after the last dismissal. For
     * example, question 14 with 200000 ms elapsed shows the ad, while question 15 goes straight to
     * the listener. lastTimeShowInterstitial starts at 0, and elapsedRealtime counts from boot.
     */
    fun showInterstitialAd(activity: Activity, question: Int) {
        val timeNow = SystemClock.elapsedRealtime()
        if ((question % LIMIT_CLICK_SHOW_INTERSTITIAL == 0) && (mInterstitialAd != null) && (timeNow - lastTimeShowInterstitial >= INTERSTITIAL_INTERVAL)) {
            mInterstitialAd?.show(activity)
        } else {
            mAdListener?.onAdDismissedAds()
        }
    }

    /**
     * This overload has no question gate, and it does not notify the listener when it skips the
     * ad.
     */
    fun showInterstitialAd(activity: Activity) {
        val timeNow = SystemClock.elapsedRealtime()
        if ((mInterstitialAd != null) && (timeNow - lastTimeShowInterstitial >= INTERSTITIAL_INTERVAL)) {
            mInterstitialAd?.show(activity)
        }
    }

    /**
     * Uses the same gate as the question overload, but does nothing when the ad is skipped, so the
     * listener is not called.
     */
    fun showInterstitialAdReset(activity: Activity, question: Int) {
        val timeNow = SystemClock.elapsedRealtime()
        if ((question % LIMIT_CLICK_SHOW_INTERSTITIAL == 0) && (mInterstitialAd != null) && (timeNow - lastTimeShowInterstitial >= INTERSTITIAL_INTERVAL)) {
            mInterstitialAd?.show(activity)
        }
    }


    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    /**
     * This also reloads the ad and restarts the 150000 ms interval.
     */
    override fun onActivityPaused(activity: Activity) {
        // Leaving the ad activity counts as the interstitial being dismissed
        if (activity is AdActivity) {
            mInterstitialAd = null
            lastTimeShowInterstitial = SystemClock.elapsedRealtime()
            mAdListener?.onAdDismissedAds()
            loadAdInterstitial()
        }
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
