/*
 * Shows a full-screen dialog after a quiz answer with the hint, the player's answer, the correct
 * answer and a right or wrong icon, all read from the arguments that newInstance stores. The
 * next-question button dismisses the dialog, asks App to show an interstitial ad for the stored
 * level, and reports the dialog as hidden. The listener's onNextQuestion fires when
 * onAdDismissedAds is called on this fragment, since it registers itself with App as the ad
 * listener, or at once if showing fails. setHintListener must be called before show, or no
 * callbacks are delivered.
 */
package com.eltemex.football.dialog

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.eltemex.football.App
import com.eltemex.football.R
import com.eltemex.football.listeners.AdListener
import com.eltemex.football.models.Quiz
import com.eltemex.football.views.FontTextView

class HintDialogFragment : DialogFragment(R.layout.fragment_dialog_hint),
    AdListener {

    private var mListener: HintListener? = null
    private var mCurrentPosition = 0

    /**
     * If the transaction throws, the dialog is skipped and the game moves straight on to the next
     * question.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
            mListener?.onNextQuestion()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mListener?.onShow(true)
        // Registers this fragment so that App can call onAdDismissedAds on it.
        App.instance.setAdListener(this)
        // Back presses and outside touches cannot close it, so the button is the only way out.
        isCancelable = false
        // API 33 added the typed getParcelable overload, and older versions fall back to the
        // untyped one.
        val quiz =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arguments?.getParcelable(
                QUESTION_HINT, Quiz::class.java
            ) else arguments?.getParcelable<Quiz>(
                QUESTION_HINT
            )
        val yourAnswer = arguments?.getString(YOUR_ANSWER)
        mCurrentPosition = arguments?.getInt(LEVEL) ?: 0
        quiz?.let {
            requireView().findViewById<TextView>(R.id.tvHint)?.text = it.hint
            requireView().findViewById<TextView>(R.id.tvYourAnswer)?.text =
                getString(R.string.game_6, yourAnswer)
            requireView().findViewById<TextView>(R.id.tvAnswer)?.text =
                getString(R.string.game_7, it.answer)
            // The comparison ignores case and outer spaces, so " Messi" matches "messi" and gets
            // the right icon.
            requireView().findViewById<ImageView>(R.id.imgYourAnswer)?.setImageResource(
                if (yourAnswer?.trim()
                        ?.lowercase() == it.answer?.trim()?.lowercase()
                ) R.drawable.ic_right else R.drawable.ic_wrong
            )
        }
        requireView().findViewById<FontTextView>(R.id.btnNextQuestion)?.setOnClickListener {
            dismiss()
            // The next question does not load here; it waits for the ad's dismissal callback.
            activity?.let { activity -> App.instance.showInterstitialAd(activity, mCurrentPosition) }
            mListener?.onShow(false)
        }
    }

    fun setHintListener(listener: HintListener) {
        mListener = listener
    }

    interface HintListener {
        fun onNextQuestion()
        fun onShow(isShowing: Boolean)
    }

    companion object {

        private const val QUESTION_HINT = "question_hint"
        private const val YOUR_ANSWER = "your_answer"
        private const val LEVEL = "level"

        fun newInstance(
            quiz: Quiz,
            currentPosition: Int,
            yourAnswer: String
        ): HintDialogFragment {
            val fragment = HintDialogFragment()
            // The 2 is only an initial capacity, and the Bundle grows to hold all three entries.
            val data = Bundle(2)
            data.putParcelable(QUESTION_HINT, quiz)
            data.putInt(LEVEL, currentPosition)
            data.putString(YOUR_ANSWER, yourAnswer)
            fragment.arguments = data
            return fragment
        }
    }

    /**
     * Moves the game on once the interstitial started by the button is closed.
     */
    override fun onAdDismissedAds() {
        mListener?.onNextQuestion()
    }

    override fun getTheme(): Int {
        return R.style.FullScreenDialog
    }
}
