/*
 * Base class for the app's Robolectric tests: it boots the real App, opens activities through the
 * intents the app starts, and reads screens by view id. Before each test, trackSounds makes every
 * MP3 asset handed to MediaPlayer show up in played, so tests can assert which sounds ran and in
 * what order. Session values go through a fresh SessionManager on each access, so values set
 * before home() or newGame() are what the activities see when they start.
 */
package com.eltemex.football

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.eltemex.football.activities.GameActivity
import com.eltemex.football.activities.MainActivity
import com.eltemex.football.utils.SessionManager
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.TimeUnit

/** Starts the app as Android does and drives it: taps, back presses and time passing. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication() as App
    val session get() = SessionManager(app)
    /** The sound files MediaPlayer was handed, in order. */
    val played = ArrayList<String>()

    @Before
    fun trackSounds() {
        // MediaPlayer gets an asset as a file descriptor plus a start offset, so the offset is the
        // key that turns a source back into its MP3 name; getValue throws on an offset that no MP3
        // starts at.
        val byOffset = app.assets.list("")!!.filter { it.endsWith(".mp3") }.associateBy { app.assets.openFd(it).use { fd -> fd.startOffset } }
        // Each data source a player is given is mapped to its asset name and appended to played.
        DataSource.setFileDescriptorTransform { _, offset -> byOffset.getValue(offset).also { played += it } }
        // Every source gets the same default media info, so ShadowMediaPlayer accepts any of the
        // sounds.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
    }

    /** Runs what is due now, then lets the seconds pass. */
    fun idle(seconds: Long) {
        // The first call runs tasks already due, such as posts from a click, before the clock
        // moves; the second advances time and runs whatever falls due on the way.
        ShadowLooper.idleMainLooper()
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)
    }

    fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /**
     * Starts MainActivity from the launcher intent, as tapping the app icon would.
     */
    fun home(): MainActivity = open(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    fun tap(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    fun drawableOf(activity: Activity, id: Int) = shadowOf(activity.findViewById<ImageView>(id).drawable).createdFromResId

    /** Home, then Play: the game at the saved level. */
    fun newGame(level: Int = 0): GameActivity {
        session.level = level
        val home = home()
        tap(home, R.id.btnPlay)
        // Robolectric does not open started activities by itself, so the intent the home screen
        // started is built into a GameActivity here.
        return open(GameActivity::class.java, nextStarted(home))
    }

    fun options(game: GameActivity): List<TextView> =
        game.findViewById<LinearLayout>(R.id.containerOption).let { box -> (0 until box.childCount).map { box.getChildAt(it) as TextView } }

    /**
     * Compares each option's text exactly with the current question's answer. With right true it
     * returns the first option equal to the answer, and with right false the first that differs;
     * it throws when there is none.
     */
    fun option(game: GameActivity, right: Boolean) =
        options(game).first { (it.text == app.quizList!![game.mCurrentPosition].answer) == right }

    fun backgroundOf(view: View) = shadowOf(view.background).createdFromResId
}
