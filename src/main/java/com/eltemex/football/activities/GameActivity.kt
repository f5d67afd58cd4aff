/*
 * Runs a timed football quiz over App.instance.quizList, starting from the question index saved in
 * SessionManager. Each question gets a fresh TimerCounter: its ticks update the seconds shown and
 * mCurrentTimer, and when it runs out the screen moves to the next question. A tapped option goes
 * through checkAnswer, which awards coins based on the seconds left, marks the right option, then
 * either shows the hint dialog or moves on. The dialog calls back through HintListener, and
 * isShowingDialog keeps the timer from skipping ahead while the dialog is open. After the last
 * question, or when the player leaves, the screen opens ScoreActivity with the coins and position.
 */
package com.eltemex.football.activities

import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenResumed

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.eltemex.football.App
import com.eltemex.football.R
import com.eltemex.football.dialog.HintDialogFragment
import com.eltemex.football.utils.MediaUtils
import com.eltemex.football.utils.SessionManager
import com.eltemex.football.utils.Utils
import com.eltemex.football.views.FontTextView

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GameActivity : AppCompatActivity(R.layout.activity_game), HintDialogFragment.HintListener {
    private var mTimerCounter: TimerCounter? = null
    /**
     * Whole seconds left on the running timer, written by onTick. checkAnswer reads it to size the
     * reward, and the back dialog reads it to restart the timer from where it stopped.
     */
    private var mCurrentTimer: Long = 0L
    private var mCorrectBlink: Animation? = null
    /**
     * Becomes true once an option is tapped, so further taps are ignored; displayNextQuestion
     * resets it.
     */
    private var isSingleClick = false
    private var optionViews: ArrayList<FontTextView> = ArrayList()
    private var mAnimCurrent: Int = 0
    /**
     * Mirrors the hint dialog's visibility as reported through onShow.
     */
    private var isShowingDialog: Boolean = false
    var mCurrentPosition = 0
    private var sessionManager: SessionManager? = null
    private var admobView: AdView? = null
    /**
     * One-second tick; each question's timer lasts DELAY * 21, that is 21000 ms.
     */
    private var DELAY = 1000L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sessionManager = SessionManager(this)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.number)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.number)
        }

        findViewById<ImageButton>(R.id.imgSound)?.setImageResource(
            if (sessionManager?.isOffSound == true) R.drawable.ic_sound_off else R.drawable.ic_sound_on
        )

        // Restoring the saved level lets a reopened game continue at the question where it left
        // off.
        mCurrentPosition = sessionManager?.level ?: 0
        findViewById<FontTextView>(R.id.valueCoin)?.text = "${sessionManager?.coin}"

        // getQuestion indexes quizList directly, so it only runs when the list has entries.
        val questionsSize = App.instance.quizList?.size ?: 0
        if (questionsSize > 0) {
            getQuestion()
        }

        mCorrectBlink = AnimationUtils.loadAnimation(this, R.anim.correct_blinking)

        mTimerCounter = TimerCounter(DELAY * 21, DELAY)
        mTimerCounter?.start()

        loadAdmobBanner()
        soundListener()
    }

    private fun loadAdmobBanner() {
        admobView = AdView(this).apply {
            setAdSize(AdSize.BANNER)
        }
        admobView?.adUnitId = App.instance.remoteConfig?.getString(Utils.KEY_ADMOB_BANNER)!!
        findViewById<LinearLayout>(R.id.adViewBanner)?.addView(admobView)
        val adRequest = AdRequest.Builder().build()
        admobView?.loadAd(adRequest)

    }

    /**
     * Along with the sound toggle, this wires the system back action and the exit icon to the same
     * confirm dialog.
     */
    private fun soundListener() {
        findViewById<ImageButton>(R.id.imgSound)?.setOnClickListener {
            if (sessionManager?.isOffSound == true) {
                // The confirmation sound plays before the flag flips, while sound is still marked
                // off, so it bypasses audio's mute check.
                MediaUtils.startSound(this, "sound_on.mp3")
                findViewById<ImageButton>(R.id.imgSound).setImageResource(R.drawable.ic_sound_on)
                sessionManager?.isOffSound = false
            } else {
                findViewById<ImageButton>(R.id.imgSound).setImageResource(R.drawable.ic_sound_off)
                sessionManager?.isOffSound = true
            }
        }
        handlerOnBackScreen()
        findViewById<ImageView>(R.id.imgExit)?.setOnClickListener {
            onBackScreen()
        }
    }


    /**
     * Saves the index before drawing, so leaving mid-question resumes here. The shown number is
     * 1-based: index 4 of 10 shows "5" and "5/10".
     */
    private fun getQuestion() {
        val currentQuestion: String = (mCurrentPosition + 1).toString()
        val question = App.instance.quizList?.get(mCurrentPosition)
        val totalQuestion: Int? = App.instance.quizList?.size

        sessionManager?.level = mCurrentPosition

        defaultOptionsView()

        findViewById<FontTextView>(R.id.valueQuestion)?.text = currentQuestion
        findViewById<FontTextView>(R.id.tvNumber)?.text = "$currentQuestion/$totalQuestion"
        findViewById<FontTextView>(R.id.tvQuestion)?.text = question?.question

        // optionViews is filled in the same order as question.option, which checkAnswer relies on
        // when it marks the right option by index.
        question?.option?.forEach { item ->
            val view = LayoutInflater.from(this)
                .inflate(R.layout.item_option_game, findViewById<LinearLayout>(R.id.containerOption), false) as FontTextView
            view.text = item
            view.isSelected = false
            view.setOnClickListener {
                if (isSingleClick) return@setOnClickListener
                view.isSelected = true
                checkAnswer(view, item)
            }
            optionViews.add(view)
            findViewById<LinearLayout>(R.id.containerOption)?.addView(view)
        }
    }

    /**
     * Clears the previous question's option views and their blink, so new options don't pile onto
     * old ones.
     */
    private fun defaultOptionsView() {
        optionViews.forEach {
            it.clearAnimation()
        }
        findViewById<LinearLayout>(R.id.containerOption)?.removeAllViews()
        mAnimCurrent = 0
        optionViews.clear()
    }

    /**
     * The answer and the pick are compared trimmed and lowercased, so " Messi" matches "messi".
     */
    private fun checkAnswer(view: FontTextView, yourAnswer: String) {
        isSingleClick = true
        val question = App.instance.quizList?.get(mCurrentPosition)
        val answer = question?.answer?.trim()?.lowercase()
        val chosenAnswer = yourAnswer.trim().lowercase()

        if (chosenAnswer == answer) {
            // With 15 or fewer seconds left the reward is 15 coins, with 16 to 19 it equals the
            // seconds, and otherwise it is 20. For example, 18 s left gives +18, 7 s left gives
            // +15, and 20 s left gives +20.
            if (mCurrentTimer <= 15)  {
                sessionManager?.let { it.coin+=15 }
            } else if (mCurrentTimer == 16L) {
                sessionManager?.let { it.coin+=16 }
            } else if (mCurrentTimer == 17L) {
                sessionManager?.let { it.coin+=17 }
            } else if (mCurrentTimer == 18L) {
                sessionManager?.let { it.coin+=18 }
            } else if (mCurrentTimer == 19L) {
                sessionManager?.let { it.coin+=19 }
            } else {
                sessionManager?.let { it.coin+=20 }
            }
            findViewById<FontTextView>(R.id.valueCoin)?.text = "${sessionManager?.coin}"
            audio("right")
        } else {
            audio("wrong")
            view.setBackgroundResource(R.drawable.shape_bg_btn_option_wrong)
        }

        // Every option equal to the answer turns green and blinks, so after a wrong pick the
        // player sees both the red choice and the right one.
        question?.option?.forEachIndexed { index, s ->
            if (s.lowercase().trim() == answer){
                optionViews[index].setBackgroundResource(R.drawable.shape_bg_btn_option_right)
                optionViews[index].startAnimation(mCorrectBlink)
                mAnimCurrent = index
            }
        }

        // Stops the countdown so its onFinish cannot advance the question while the answer is
        // shown.
        mTimerCounter?.cancel()

        // A hint dialog can only follow on a question that has a next one; after the last question
        // the score screen opens after 1.5 s. The step after each wait runs once the screen is
        // resumed, and is dropped if the screen is destroyed.
        if (mCurrentPosition + 1 < App.instance.quizList!!.size) {
            lifecycleScope.launch {
                delay(3000)
                whenResumed {
                    if (!question?.hint.isNullOrEmpty()) {
                        val dialogFragment = HintDialogFragment.newInstance(question, mCurrentPosition, yourAnswer)
                        dialogFragment.setHintListener(this@GameActivity)
                        if (dialogFragment.isResumed) return@whenResumed
                        dialogFragment.show(supportFragmentManager, dialogFragment.tag)
                    } else {
                        nextQuestion()
                    }
                }
            }
        } else {
            lifecycleScope.launch {
                delay(1500)
                whenResumed { gotoScoreScreen() }
            }
        }
    }

    /**
     * Sound off returns early; a message other than the three listed plays nothing.
     */
    private fun audio(message: String){
        if (sessionManager?.isOffSound == true) return
        if (message == "right") MediaUtils.startSound(this, "correct.mp3")
        if (message == "wrong") MediaUtils.startSound(this, "wrong.mp3")
        if (message == "next") MediaUtils.startSound(this, "next.mp3")
    }

    /**
     * Reached from the timer running out, from the hint dialog and from checkAnswer. Posting to
     * the main looper makes displayNextQuestion run on the main thread after the current callback
     * returns.
     */
    fun nextQuestion() {
        mTimerCounter?.cancel()
        Handler(Looper.getMainLooper()).post {
            displayNextQuestion()
        }
    }

    /**
     * Increments the index first; if that passes the end of the list, the score screen opens
     * instead of a new question.
     */
    private fun displayNextQuestion(){
        isSingleClick = false
        mCurrentPosition++
        optionViews.forEach {
            it.clearAnimation()
        }

        if(mCurrentPosition < (App.instance.quizList?.size ?: 0)) {
            // Each question gets a new 21-second timer, since a cancelled CountDownTimer is not
            // resumed here.
            mTimerCounter = TimerCounter(DELAY * 21, DELAY)
            mTimerCounter?.start()
            val totalList = App.instance.quizList?.size
            if (totalList != null) {
                if (totalList > 0) {
                    getQuestion()
                }
                audio("next")
            }
        } else {
            gotoScoreScreen()
        }
    }

    /**
     * finish() removes the quiz from the back stack, so back from the score screen does not return
     * to a half-played question.
     */
    private fun gotoScoreScreen(){
        mTimerCounter?.cancel()
        val intent = Intent(this, ScoreActivity::class.java)
        intent.putExtra(Utils.KEY_SCORE_EXTRA, sessionManager?.coin)
        intent.putExtra(Utils.KEY_POSITION_EXTRA, mCurrentPosition)
        startActivity(intent)
        finish()
    }

    private fun handlerOnBackScreen(){
        // An enabled callback replaces the default back action with the confirm dialog.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                onBackScreen()
            }
        })
    }

    /**
     * The timer is cancelled while the dialog is open, so time does not run out behind it.
     */
    private fun onBackScreen() {
        mTimerCounter?.cancel()
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.msg_back_game))
            // The timer goes on from the seconds left; after an answer, the answer's own wait goes
            // on instead.
            .setNegativeButton(R.string.game_4) { dialog, id ->
                if (!isSingleClick) mTimerCounter = TimerCounter(DELAY * mCurrentTimer, DELAY).apply { start() }
            }
            .setPositiveButton(R.string.game_5) { dialog, id ->
                mTimerCounter?.cancel()
                // Leaving ends the game and sends the current coins and position to the score
                // screen.
                gotoScoreScreen()
            }
        val alert = builder.create()
        alert.show()
    }
    override fun onResume() {
        super.onResume()
        admobView?.resume()
    }

    override fun onPause() {
        // Stopping the timer here keeps it from ticking or advancing while the screen is not
        // visible.
        mTimerCounter?.cancel()
        admobView?.pause()
        super.onPause()
    }

    override fun onDestroy() {
        mTimerCounter?.cancel()
        admobView?.destroy()
        super.onDestroy()
    }

    /**
     * Called by the hint dialog as it shows and hides.
     */
    override fun onShow(isShowing: Boolean) {
        isShowingDialog = isShowing
    }

    /**
     * The hint dialog's way to go on once the player is done with it.
     */
    override fun onNextQuestion() {
        nextQuestion()
    }

    /**
     * An inner class, so its callbacks can read and write the activity's fields and views
     * directly.
     */
    inner class TimerCounter(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            // While the hint dialog is open, running out of time does not advance; the dialog's
            // onNextQuestion does that instead.
            if (isShowingDialog) return
            nextQuestion()
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division turns milliseconds into whole seconds: 15400 ms becomes 15. The
            // modulo steps leave any value under 60 unchanged.
            val time: Int = millisUntilFinished.toInt() / 1000 % 3600 % 60
            mCurrentTimer = time.toLong()
            // The progress bar uses the same seconds value as the text, so both count down
            // together.
            findViewById<LinearProgressIndicator>(R.id.progressBar)?.progress = time
            findViewById<FontTextView>(R.id.valueTime)?.text = "$time"
        }
    }

}
