/*
 * End-to-end checks that walk the app as a player does, each test starting fresh through AppTest.
 * Most tests reach the game with newGame, act by clicking views, let time pass with idle, and then
 * read the screen, the session and the list of played sounds. The seconds passed are part of what
 * each test pins down, such as the three-second wait before the hint and the twenty-second
 * countdown.
 */
package com.eltemex.football

import android.app.AlertDialog
import android.content.Intent
import android.media.MediaPlayer
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.eltemex.football.activities.GameActivity
import com.eltemex.football.activities.MainActivity
import com.eltemex.football.activities.ScoreActivity
import com.eltemex.football.dialog.HintDialogFragment
import com.eltemex.football.models.Quiz
import com.eltemex.football.utils.MediaUtils
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.AdView
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** One test for each thing the app does, from its start to the ads. */
class FeaturesTest : AppTest() {
    @Test
    fun start() {
        val home = home()
        val shown = listOf(R.id.btnPlay, R.id.imgRate, R.id.imgShare).map { text(home, it) } +
            home.findViewById<ImageButton>(R.id.imgSound).contentDescription.toString()
        println("Home screen: " + shown.joinToString())
        assertEquals(listOf("Play", "Rate", "Share", "Sound"), shown)
        // The flag comes from the remote config values the app loads at start, and the
        // interstitial is already loaded once the home screen is set up.
        assertTrue(app.remoteConfig!!.getBoolean("is_show_admob_interstitial"))
        assertNotNull(app.mInterstitialAd)
        val banner = home.findViewById<LinearLayout>(R.id.adViewBanner).getChildAt(0) as AdView
        // The banner is the first child of the adViewBanner container and carries the app's unit
        // id.
        assertEquals("/6499/example/banner", banner.adUnitId)
    }

    @Test
    fun quizData() {
        home()
        // Eight questions load from the bundled data, and the first start both sets isRunFirst and
        // caches the list as Gson JSON.
        assertEquals(8, app.quizList!!.size)
        assertEquals("Which country won UEFA Euro 2016?", app.quizList!![0].question)
        assertTrue(session.isRunFirst)
        assertEquals("Portugal", Gson().fromJson(session.quizListCache, Array<Quiz>::class.java)[0].answer)
    }

    @Test
    fun sound() {
        val home = home()
        tap(home, R.id.imgSound)
        assertTrue(session.isOffSound)
        // Each tap flips isOffSound and the icon. Turning sound back on plays sound_on.mp3 while
        // turning it off plays nothing, so two taps leave exactly one entry in played.
        assertEquals(R.drawable.ic_sound_off, drawableOf(home, R.id.imgSound))
        tap(home, R.id.imgSound)
        assertFalse(session.isOffSound)
        assertEquals(R.drawable.ic_sound_on, drawableOf(home, R.id.imgSound))
        assertEquals(listOf("sound_on.mp3"), played)
        // The player is a private static field of MediaUtils, read by reflection. After two more
        // taps that old player has reached END, so playing a sound again releases the player that
        // played before.
        val first = MediaUtils::class.java.getDeclaredField("player").apply { isAccessible = true }.get(null) as MediaPlayer
        tap(home, R.id.imgSound)
        tap(home, R.id.imgSound)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).state)
    }

    @Test
    fun rate() {
        val home = home()
        tap(home, R.id.imgRate)
        // The market URI is started as is, because Robolectric by default does not check that some
        // activity can handle it.
        assertEquals("market://details?id=com.eltemex.football", nextStarted(home)!!.dataString)
    }

    @Test
    fun share() {
        val home = home()
        tap(home, R.id.imgShare)
        val chooser = nextStarted(home)!!
        // Sharing goes through a chooser titled Share via, which wraps a plain-text send whose
        // text holds the store page address.
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE))
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", send.type)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://play.google.com/store/apps/details?id=com.eltemex.football"))
    }

    @Test
    fun play() {
        // Level 2 is the third question, so the screen shows 3 and 3/8, and the saved 40 coins
        // carry into the game.
        session.level = 2
        session.coin = 40
        val home = home()
        tap(home, R.id.btnPlay)
        // Play finishes the home screen, so it does not stay behind the game.
        assertTrue(home.isFinishing)
        val game = open(GameActivity::class.java, nextStarted(home))
        assertEquals("3", text(game, R.id.valueQuestion))
        assertEquals("3/8", text(game, R.id.tvNumber))
        assertEquals(app.quizList!![2].question, text(game, R.id.tvQuestion))
        assertEquals(app.quizList!![2].option, options(game).map { it.text })
        assertEquals("40", text(game, R.id.valueCoin))
        assertEquals(ContextCompat.getColor(app, R.color.number), game.window.statusBarColor)
    }

    @Test
    fun answer() {
        val game = newGame()
        val right = option(game, true)
        right.performClick()
        // A right answer given at once earns 20 coins, saved to the session and shown on screen;
        // the option takes the right-answer shape and animates.
        assertEquals(20, session.coin)
        assertEquals("20", text(game, R.id.valueCoin))
        assertEquals(listOf("correct.mp3"), played)
        assertEquals(R.drawable.shape_bg_btn_option_right, backgroundOf(right))
        assertNotNull(right.animation)
        val wrong = option(game, false)
        wrong.performClick()
        // A second click after answering does not select the wrong option.
        assertFalse(wrong.isSelected)
        // The hint dialog comes three seconds after the answer: none after two seconds, one after
        // three.
        idle(2)
        assertTrue(game.supportFragmentManager.fragments.isEmpty())
        idle(1)
        assertTrue(game.supportFragmentManager.fragments.single() is HintDialogFragment)
    }

    @Test
    fun countdown() {
        val game = newGame()
        // The timer starts at 20, so after 5 seconds it shows 15 with a matching progress bar.
        // After 21 seconds in all, time is up and the game moves to question 2.
        idle(5)
        assertEquals("15", text(game, R.id.valueTime))
        assertEquals(15, game.findViewById<LinearProgressIndicator>(R.id.progressBar).progress)
        idle(16)
        assertEquals("2", text(game, R.id.valueQuestion))
    }

    @Test
    fun hintDialog() {
        val game = newGame()
        val right = option(game, true)
        val wrong = option(game, false)
        // A wrong answer plays wrong.mp3, marks the chosen option wrong and also marks the right
        // one, so the player sees both.
        wrong.performClick()
        assertEquals(listOf("wrong.mp3"), played)
        assertEquals(R.drawable.shape_bg_btn_option_wrong, backgroundOf(wrong))
        assertEquals(R.drawable.shape_bg_btn_option_right, backgroundOf(right))
        idle(3)
        val hint = game.supportFragmentManager.fragments.single() as HintDialogFragment
        // The hint dialog cannot be cancelled; only Next Question closes it, and that moves the
        // game to question 2.
        assertFalse(hint.isCancelable)
        val view = hint.requireView()
        assertEquals(app.quizList!![0].hint, view.findViewById<TextView>(R.id.tvHint).text)
        assertEquals("Your answer: ${wrong.text}", view.findViewById<TextView>(R.id.tvYourAnswer).text)
        assertEquals("Answer: Portugal", view.findViewById<TextView>(R.id.tvAnswer).text)
        assertEquals(R.drawable.ic_wrong, shadowOf(view.findViewById<ImageView>(R.id.imgYourAnswer).drawable).createdFromResId)
        view.findViewById<View>(R.id.btnNextQuestion).performClick()
        idle(0)
        assertTrue(game.supportFragmentManager.fragments.isEmpty())
        assertEquals("2", text(game, R.id.valueQuestion))
    }

    @Test
    fun leaveGame() {
        val game = newGame()
        tap(game, R.id.imgExit)
        // Cancelling the leave dialog keeps the game going: the timer still runs out within 21
        // seconds and question 2 comes.
        var alert = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Leave this game?", shadowOf(alert).message)
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle(21)
        assertEquals("2", text(game, R.id.valueQuestion))
        // Back asks the same question, and confirming sends the player to the score screen.
        game.onBackPressedDispatcher.onBackPressed()
        alert = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(0)
        assertEquals(ScoreActivity::class.java.name, nextStarted(game)!!.component!!.className)
        // Left within the wait after an answer: the hint waits for the screen to return, and an
        // exit confirmed there opens the score screen once.
        session.level = 0
        // Built without an intent, the game starts at the level saved in the session.
        val away = Robolectric.buildActivity(GameActivity::class.java).setup()
        option(away.get(), false).performClick()
        away.pause().stop()
        idle(3)
        away.start().resume()
        idle(0)
        assertTrue(away.get().supportFragmentManager.fragments.single() is HintDialogFragment)
        session.level = 7
        val last = Robolectric.buildActivity(GameActivity::class.java).setup()
        option(last.get(), true).performClick()
        tap(last.get(), R.id.imgExit)
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(0)
        assertNotNull(nextStarted(last.get()))
        last.pause().stop().destroy()
        idle(2)
        assertNull(nextStarted(last.get()))
    }

    @Test
    fun score() {
        session.coin = 30
        // Starting with 30 coins at the last level, a right answer brings the total to 50. The
        // score screen opens two seconds after the answer, not one, and records 50 as the best.
        val game = newGame(7)
        option(game, true).performClick()
        idle(1)
        assertNull(nextStarted(game))
        idle(1)
        val score = open(ScoreActivity::class.java, nextStarted(game))
        assertEquals("50", text(score, R.id.tvScore))
        assertEquals("Best: 50", text(score, R.id.tvScoreHighest))
        assertEquals(50, session.highScore)
        // The score screen plays clapping.mp3 last and shows its own banner.
        assertEquals("clapping.mp3", played.last())
        assertTrue(score.findViewById<LinearLayout>(R.id.adViewBanner).getChildAt(0) is AdView)
        // Back from the score goes home, and since the last question was played, level and coin
        // are reset to 0.
        score.onBackPressedDispatcher.onBackPressed()
        assertEquals(MainActivity::class.java.name, nextStarted(score)!!.component!!.className)
        assertEquals(0, session.level)
        assertEquals(0, session.coin)
    }

    @Test
    fun ads() {
        // Moving the clock 150 seconds past start lets an interstitial show when the player moves
        // on.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(150))
        val game = newGame()
        assertTrue(game.findViewById<LinearLayout>(R.id.adViewBanner).getChildAt(0) is AdView)
        option(game, true).performClick()
        idle(3)
        val hint = game.supportFragmentManager.fragments.single() as HintDialogFragment
        hint.requireView().findViewById<View>(R.id.btnNextQuestion).performClick()
        // The ad activity is built from the intent the game started. The game stays on question 1
        // until the ad is backed out of and paused, and only then shows question 2.
        val ad = Robolectric.buildActivity(AdActivity::class.java, nextStarted(game)).setup()
        idle(0)
        assertEquals("1", text(game, R.id.valueQuestion))
        ad.get().onBackPressed()
        ad.pause()
        idle(0)
        assertEquals("2", text(game, R.id.valueQuestion))
        // An interstitial is still held after the ad closes, ready for the next one.
        assertNotNull(app.mInterstitialAd)
    }
}
