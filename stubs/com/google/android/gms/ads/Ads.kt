// Stand-in for Google Mobile Ads (play-services-ads), which no registry here serves: the members this app calls,
// with no ad network behind them. A banner is a grey box of its size; an interstitial is AdActivity.
package com.google.android.gms.ads

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.TextView

object MobileAds {
    /**
     * Calls the listener at once with no arguments, unlike Google Mobile Ads, whose initialization
     * completes later and passes an initialization status.
     */
    fun initialize(context: Context, listener: () -> Unit) = listener()
}

open class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        val BANNER = AdSize(320, 50)
    }
}

open class AdError(val code: Int, val message: String, val domain: String, val cause: AdError? = null)

class LoadAdError(code: Int, message: String) : AdError(code, message, "com.google.android.gms.ads")

abstract class AdListener {
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdShowedFullScreenContent() {}
}

/** Answers a load on the main thread after the call returns: an empty unit id fails, any other loads. */
internal fun answerLoad(adUnitId: String, onFailed: (LoadAdError) -> Unit, onLoaded: () -> Unit) {
    Handler(Looper.getMainLooper()).post {
        if (adUnitId.isEmpty()) onFailed(LoadAdError(1, "Invalid ad unit id")) else onLoaded()
    }
}

class AdView(context: Context) : View(context) {
    private var adSize = AdSize(0, 0)
    var adUnitId = ""
    var adListener: AdListener? = null

    fun setAdSize(size: AdSize) {
        adSize = size
        setBackgroundColor(Color.LTGRAY)
    }

    /**
     * A load with a unit id never reports success here, since this AdListener has no onAdLoaded,
     * unlike the real AdView, which calls it.
     */
    fun loadAd(request: AdRequest) = answerLoad(adUnitId, { adListener?.onAdFailedToLoad(it) }) {}

    fun resume() {}
    fun pause() {}
    fun destroy() {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        setMeasuredDimension((adSize.width * density).toInt(), (adSize.height * density).toInt())
    }
}

/** The full-screen interstitial; back closes it. */
class AdActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            text = "Ad"
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.DKGRAY)
        })
        callback?.onAdShowedFullScreenContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        callback?.onAdDismissedFullScreenContent()
        callback = null
    }

    companion object {
        internal var callback: FullScreenContentCallback? = null
    }
}
