/*
 * Focused checks of the game's rules and fallbacks, built on AppTest's helpers. They cover how
 * coins depend on time, how answers are matched, when hints, sounds, resets and ads happen, and
 * where the quiz list and the store link come from. Several tests replace app data or session
 * values before opening a screen, so the app uses those instead of its own.
 */
package com.eltemex.football

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.widget.ImageView
import com.eltemex.football.activities.GameActivity
import com.eltemex.football.activities.ScoreActivity
import com.eltemex.football.dialog.HintDialogFragment
import com.eltemex.football.listeners.AdListener
import com.eltemex.football.models.Quiz
import com.google.android.gms.ads.AdActivity
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The rules, branches and error paths the features rest on. */
class RulesTest : AppTest() {
    /**
     * Opens a new game at level 0, waits, answers right and returns only the coins gained. The
     * session keeps the running total, so calls can follow one another.
     */
    private fun coinsAfter(seconds: Long): Int {
        val before = session.coin
        val game = newGame()
        idle(seconds)
        option(game, true).performClick()
        return session.coin - before
    }

    @Test
    fun coinsBySecondsLeft() {
        // Answering at once pays 20 coins, after 2 seconds 18, and after 6 seconds 15.
        assertEquals(listOf(20, 18, 15), listOf(coinsAfter(0), coinsAfter(2), coinsAfter(6)))
    }

    @Test
    fun answerMatchesIgnoringCaseAndSpaces() {
        // Marking the data as loaded makes the game use this two-question list instead of the
        // bundled one.
        app.isDataLoaded = true
        app.quizList = arrayListOf(Quiz("Euro 2016?", arrayListOf("France", "Portugal"), " PORTUGAL ", "Eder scored."), Quiz("?", arrayListOf("a"), "a", ""))
        val game = newGame()
        val right = options(game)[1]
        // The answer, in capitals and with spaces around it, still matches the option Portugal: it
        // earns the full 20 coins and shows the right icon in the hint.
        right.performClick()
        assertEquals(20, session.coin)
        assertEquals(R.drawable.shape_bg_btn_option_right, backgroundOf(right))
        idle(3)
        val hint = game.supportFragmentManager.fragments.single() as HintDialogFragment
        assertEquals(R.drawable.ic_right, shadowOf(hint.requireView().findViewById<ImageView>(R.id.imgYourAnswer).drawable).createdFromResId)
    }

    @Test
    fun noHintGoesStraightOn() {
        // The second question has no hint, so after a wrong answer the game moves straight to
        // question 3 with no dialog and plays next.mp3.
        val game = newGame(1)
        option(game, false).performClick()
        idle(3)
        assertTrue(game.supportFragmentManager.fragments.isEmpty())
        assertEquals("3", text(game, R.id.valueQuestion))
        assertEquals(listOf("wrong.mp3", "next.mp3"), played)
    }

    @Test
    fun timerWaitsWhileHintDialogIsOpen() {
        val game = newGame()
        option(game, true).performClick()
        idle(3)
        tap(game, R.id.imgExit)
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // With the hint dialog up, 25 seconds pass, more than the whole countdown, and the game
        // still shows question 1.
        idle(25)
        assertEquals("1", text(game, R.id.valueQuestion))
    }

    @Test
    fun effectsSilentWithSoundOff() {
        val game = newGame()
        // The sound button on the game screen also turns sound off, and then neither the answer
        // nor moving on plays anything.
        tap(game, R.id.imgSound)
        assertTrue(session.isOffSound)
        assertEquals(R.drawable.ic_sound_off, drawableOf(game, R.id.imgSound))
        option(game, false).performClick()
        idle(3)
        assertEquals(emptyList<String>(), played)
    }

    @Test
    fun quizListReadFromCacheOnLaterStart() {
        // With isRunFirst already set, the list comes from the cached JSON rather than the bundled
        // data.
        session.isRunFirst = true
        session.quizListCache = Gson().toJson(listOf(Quiz("Cached?", arrayListOf("yes", "no"), "yes", "")))
        home()
        assertEquals(listOf("Cached?"), app.quizList!!.map { it.question })
    }

    @Test
    fun bestScoreReplacedOnlyByHigher() {
        session.highScore = 80
        home()
        // A score of 50, below the saved best of 80, leaves both the shown and the saved best at
        // 80.
        val score = open(ScoreActivity::class.java, Intent(app, ScoreActivity::class.java).putExtra("score", 50))
        assertEquals("Best: 80", text(score, R.id.tvScoreHighest))
        assertEquals(80, session.highScore)
    }

    @Test
    fun resetOnlyAfterLastQuestion() {
        session.level = 3
        session.coin = 60
        home()
        // Position 3 is not the last question, so going home keeps level and coins. Position 7 is
        // the last, so replay resets both and starts a new game.
        val left = open(ScoreActivity::class.java, Intent(app, ScoreActivity::class.java).putExtra("position", 3))
        tap(left, R.id.btnBackHome)
        assertEquals(3, session.level)
        assertEquals(60, session.coin)
        val finished = open(ScoreActivity::class.java, Intent(app, ScoreActivity::class.java).putExtra("position", 7))
        tap(finished, R.id.btnReplay)
        assertEquals(GameActivity::class.java.name, nextStarted(finished)!!.component!!.className)
        assertEquals(0, session.level)
        assertEquals(0, session.coin)
    }

    @Test
    fun interstitialGate() {
        val home = home()
        var told = 0
        // told counts dismissed callbacks; the listener is called when no ad is shown as well as
        // when one closes.
        app.setAdListener(object : AdListener {
            override fun onAdDismissedAds() {
                told++
            }
        })
        // At start the clock has not moved, so position 7 shows no ad. After 150 seconds, position
        // 3 still shows none, while position 7 opens AdActivity and reports only once it is
        // paused. Position 14 right after that is too soon. With no loaded ad, nothing opens even
        // after another 150 seconds.
        app.showInterstitialAd(home, 7)
        assertEquals(1, told)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(150))
        app.showInterstitialAd(home, 3)
        assertEquals(2, told)
        assertNull(nextStarted(home))
        app.showInterstitialAd(home, 7)
        assertEquals(2, told)
        val ad = nextStarted(home)!!
        assertEquals(AdActivity::class.java.name, ad.component!!.className)
        Robolectric.buildActivity(AdActivity::class.java, ad).setup().pause()
        assertEquals(3, told)
        app.showInterstitialAd(home, 14)
        assertEquals(4, told)
        app.mInterstitialAd = null
        ShadowSystemClock.advanceBy(Duration.ofSeconds(150))
        app.showInterstitialAd(home, 14)
        assertEquals(5, told)
        assertNull(nextStarted(home))
    }

    @Test
    fun rateFallsBackToWebStore() {
        val home = home()
        // With activity checks on, nothing handles the market URI, so rating falls back to the
        // https store page that a browser can open.
        shadowOf(app).checkActivities(true)
        val browser = ComponentName("browser", "Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        tap(home, R.id.imgRate)
        assertEquals("https://play.google.com/store/apps/details?id=com.eltemex.football", nextStarted(home)!!.dataString)
    }
}
