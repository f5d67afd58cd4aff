/*
 * Home screen: four buttons share one click handler that starts the game, toggles the saved sound
 * flag, or opens store rating and sharing. Quiz data is parsed once per app process into the
 * shared quizList on App, guarded by App.isDataLoaded. The first launch takes it from a raw
 * resource and caches the JSON in SessionManager; later launches parse that cache. A banner AdView
 * is built in code and follows the activity's resume, pause and destroy.
 */
package com.eltemex.football.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.gson.Gson
import com.eltemex.football.App
import com.eltemex.football.R
import com.eltemex.football.models.Quiz
import com.eltemex.football.utils.JsonUtil
import com.eltemex.football.utils.MediaUtils
import com.eltemex.football.utils.SessionManager
import com.eltemex.football.utils.Utils
import com.eltemex.football.utils.decode

class MainActivity : AppCompatActivity(R.layout.activity_main), View.OnClickListener {
  private var sessionManager: SessionManager? = null
  private var admobView: AdView? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    sessionManager = SessionManager(this)

    val items =
      arrayOf<View>(
        findViewById(R.id.imgRate),
        findViewById(R.id.imgSound),
        findViewById(R.id.imgShare),
        findViewById(R.id.btnPlay)
      )
    // Every view in the array reports to onClick, which tells them apart by id.
    items.forEach { it.setOnClickListener(this) }
    // The icon is set from the saved flag so it matches the sound state left by earlier sessions.
    findViewById<ImageButton>(R.id.imgSound)?.let {
      it.setImageResource(
        if (sessionManager?.isOffSound == true) R.drawable.ic_sound_off
        else R.drawable.ic_sound_on
      )
    }

    // The flag lives on App, so a new MainActivity (for example after ScoreActivity returns home)
    // skips parsing; without it, addAll would append the quizzes a second time.
    if (!App.instance.isDataLoaded) {
      // First run reads the bundled quiz file, later runs use the cached copy
      if (sessionManager?.isRunFirst == false) {
        val jsonQuiz = JsonUtil.readJsonFromRaw(this, R.raw.quiz_euro).decode()
        val getAllQuiz: Array<Quiz> = Gson().fromJson(jsonQuiz, Array<Quiz>::class.java)
        App.instance.quizList?.addAll(getAllQuiz.toList())
        // The cache is written before isRunFirst flips, so the else branch on later runs has JSON
        // to parse.
        sessionManager?.quizListCache = jsonQuiz
        sessionManager?.isRunFirst = true
      } else {
        val jsonQuiz = sessionManager?.quizListCache
        val getAllQuiz: Array<Quiz> = Gson().fromJson(jsonQuiz, Array<Quiz>::class.java)
        App.instance.quizList?.addAll(getAllQuiz.toList())
      }
      // Set even if quizList is null and nothing was added.
      App.instance.isDataLoaded = true
    }

    loadAdmobBanner()
  }

  private fun loadAdmobBanner() {
    admobView = AdView(this)
    admobView?.apply {
      setAdSize(AdSize.BANNER)
      // The unit id comes from remote config; the !! throws if App.remoteConfig is null when this
      // runs.
      admobView?.adUnitId =
        App.instance.remoteConfig?.getString(Utils.KEY_ADMOB_BANNER)!!
      this@MainActivity.findViewById<LinearLayout>(R.id.adViewBanner)?.addView(admobView)

      val adRequest = AdRequest.Builder().build()
      admobView?.loadAd(adRequest)
      // The listener only logs load failures; the banner area stays empty.
      admobView?.adListener = adListener
    }
  }

  /**
   * Property initializers run at construction, before onCreate, so this listener exists when
   * loadAdmobBanner uses it.
   */
  private val adListener =
    object : AdListener() {
      override fun onAdFailedToLoad(adError: LoadAdError) {
        Log.e(
          "TAGG",
          "Banner Error => code: ${adError.code}, message: ${adError.message}, cause: ${adError.cause}, domain: ${adError.domain}"
        )
      }
    }

  override fun onResume() {
    super.onResume()
    admobView?.resume()
  }

  override fun onPause() {
    // The ad is paused before super.onPause and resumed after super.onResume.
    admobView?.pause()
    super.onPause()
  }

  override fun onDestroy() {
    admobView?.destroy()
    super.onDestroy()
  }

  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.btnPlay -> {
        startActivity(Intent(this@MainActivity, GameActivity::class.java))
        // Finishing here keeps MainActivity off the back stack while the game runs.
        this@MainActivity.finish()
      }
      R.id.imgRate -> rateApp()
      R.id.imgShare -> shareLinkApp()
      R.id.imgSound -> {
        // Only switching sound on plays a confirmation clip; switching off is silent.
        if (sessionManager?.isOffSound == true) {
          MediaUtils.startSound(this, "sound_on.mp3")
          findViewById<ImageButton>(R.id.imgSound).setImageResource(R.drawable.ic_sound_on)
          sessionManager?.isOffSound = false
        } else {
          findViewById<ImageButton>(R.id.imgSound).setImageResource(R.drawable.ic_sound_off)
          sessionManager?.isOffSound = true
        }
      }
    }
  }

  private fun rateApp() {
    try {
      startActivity(
        Intent(Intent.ACTION_VIEW, Uri.parse(LINK_MARKET + applicationContext.packageName))
      )
    } catch (e: ActivityNotFoundException) {
      // Falls back to the web store page when no app handles the market scheme; this second start
      // is not caught.
      startActivity(
        Intent(
          Intent.ACTION_VIEW,
          Uri.parse(LINK_GOOGLE_PLAY + applicationContext.packageName)
        )
      )
    }
  }

  private fun shareLinkApp() {
    try {
      val shareIntent = Intent(Intent.ACTION_SEND)
      shareIntent.type = "text/plain"
      shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.tv_title_relax))
      var shareMessage = "\nLet me recommend you this application\n\n"
      shareMessage = "$shareMessage$LINK_GOOGLE_PLAY${applicationContext.packageName}\n\n"
      shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
      // Any failure while building or launching the chooser is ignored.
      startActivity(Intent.createChooser(shareIntent, getString(R.string.tv_title_share_via)))
    } catch (e: Exception) {
    }
  }

  private val LINK_MARKET = "market://details?id="
  private val LINK_GOOGLE_PLAY = "https://play.google.com/store/apps/details?id="
}
