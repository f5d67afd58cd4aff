/*
 * Result screen: takes the score and quiz position from the launching intent, shows the score and
 * updates the saved high score. It plays a clapping clip when sound is on and shows a banner ad.
 * Home, system back and replay all call resetGame before leaving. Home and back go to
 * MainActivity, and replay goes to GameActivity. Both paths finish this activity.
 */
package com.eltemex.football.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.eltemex.football.App
import com.eltemex.football.R
import com.eltemex.football.utils.MediaUtils
import com.eltemex.football.utils.SessionManager
import com.eltemex.football.utils.Utils
import com.eltemex.football.views.FontTextView

class ScoreActivity : AppCompatActivity(R.layout.activity_score), View.OnClickListener {
  private var sessionManager: SessionManager? = null
  private var mCurrentPosition = 0
  private var admobView: AdView? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    sessionManager = SessionManager(this)

    if (sessionManager?.isOffSound == false) MediaUtils.startSound(this, "clapping.mp3")

    val items =
      arrayOf<View>(
        findViewById<FontTextView?>(R.id.btnBackHome),
        findViewById<FontTextView?>(R.id.btnReplay)
      )
    items.forEach { it.setOnClickListener(this) }

    // Missing extras default to 0.
    val score = intent.getIntExtra(Utils.KEY_SCORE_EXTRA, 0)
    mCurrentPosition = intent.getIntExtra(Utils.KEY_POSITION_EXTRA, 0)

    findViewById<FontTextView>(R.id.tvScore)?.text = score.toString()
    // Only a strictly higher score replaces the record: with a best of 5, a score of 7 stores and
    // shows 7, while a score of 5 shows 5 unchanged. The !! throws if highScore is null.
    if (score > sessionManager?.highScore!!) {
      sessionManager?.highScore = score
      findViewById<FontTextView>(R.id.tvScoreHighest)
        ?.apply { text = getString(R.string.score_3, score.toString()) }
    } else {
      findViewById<FontTextView>(R.id.tvScoreHighest)
        ?.apply { text = getString(R.string.score_3, sessionManager?.highScore.toString()) }
    }

    handlerOnBackScreen()
    loadAdmobBanner()
  }

  private fun loadAdmobBanner() {
    admobView = AdView(this)
    admobView?.apply {
      setAdSize(AdSize.BANNER)
      admobView?.adUnitId =
        App.instance.remoteConfig?.getString(Utils.KEY_ADMOB_BANNER)!!

      this@ScoreActivity.findViewById<LinearLayout>(R.id.adViewBanner)?.addView(admobView)

      val adRequest = AdRequest.Builder().build()
      admobView?.loadAd(adRequest)
    }
  }

  override fun onResume() {
    super.onResume()
    admobView?.resume()
  }

  override fun onPause() {
    admobView?.pause()
    super.onPause()
    // Stops the clip when the screen is left, but only if sound is on.
    if (sessionManager?.isOffSound == false) MediaUtils.stopSound()
  }

  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.btnBackHome -> {
        // The interstitial request comes before navigation, and resetGame runs inside
        // onGotoHomeScreen.
        App.instance.showInterstitialAd(this@ScoreActivity)
        onGotoHomeScreen()
      }
      R.id.btnReplay -> {
        resetGame()
        // resetGame does not change mCurrentPosition, so the ad call gets the position from the
        // intent.
        App.instance.showInterstitialAdReset(this@ScoreActivity, mCurrentPosition)
        startActivity(Intent(this@ScoreActivity, GameActivity::class.java))
        this@ScoreActivity.finish()
      }
    }
  }

  // After the last quiz, progress starts over
  private fun resetGame() {
    val quizList = App.instance.quizList
    // With 10 quizzes, position 9 resets level and coin, but position 8 keeps them. A null list
    // resets nothing.
    if (quizList != null && mCurrentPosition >= quizList.size - 1) {
      sessionManager?.level = 0
      sessionManager?.coin = 0
    }
  }

  private fun onGotoHomeScreen() {
    resetGame()
    startActivity(Intent(this@ScoreActivity, MainActivity::class.java))
    this@ScoreActivity.finish()
  }

  private fun handlerOnBackScreen() {
    // The callback is enabled and bound to this activity's lifecycle, so back goes home through
    // resetGame instead of just closing.
    onBackPressedDispatcher.addCallback(
      this,
      object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
          onGotoHomeScreen()
        }
      }
    )
  }

  override fun onDestroy() {
    // Releases the banner before the activity is torn down.
    admobView?.destroy()
    super.onDestroy()
  }
}
