/*
 * Exposes one private SharedPreferences file as typed properties: the sound switch, high score,
 * first-run flag, cached quiz list text, coins and level. Each getter reads the file directly, and
 * each setter writes through one shared editor with commit, so the value is on disk before the
 * setter returns. Missing keys read as false, 0 or null.
 */
package com.eltemex.football.utils

import android.content.Context
import android.content.SharedPreferences

class SessionManager(mContext: Context) {
    private val preferences: SharedPreferences
    private val editor: SharedPreferences.Editor

    init {
        preferences = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // All setters reuse this one editor; because each of them commits at once, no edits are
        // left pending between calls.
        editor = preferences.edit()
    }

    var isOffSound: Boolean
        get() = preferences.getBoolean(IS_OFF_SOUND, false)
        set(isOff) {
            editor.putBoolean(IS_OFF_SOUND, isOff)
            editor.commit()
        }

    var highScore: Int
        get() = preferences.getInt(HIGH_SCORE, 0)
        set(score) {
            editor.putInt(HIGH_SCORE, score).commit()
        }

    var isRunFirst: Boolean
        get() = preferences.getBoolean(RUN_FIRST, false)
        set(value) {
            editor.putBoolean(RUN_FIRST, value)
            editor.commit()
        }

    /**
     * Setting null removes the key, so the getter then returns null again.
     */
    var quizListCache: String?
        get() = preferences.getString(QUIZ_LIST, null)
        set(value) {
            editor.putString(QUIZ_LIST, value)
            editor.commit()
        }

    var coin: Int
        get() = preferences.getInt(COIN, 0)
        set(value) {
            editor.putInt(COIN, value)
            editor.commit()
        }

    var level: Int
        get() = preferences.getInt(LEVEL, 0)
        set(value) {
            editor.putInt(LEVEL, value)
            editor.commit()
        }

    companion object {
        /**
         * Every stored value lives under this file name, so renaming it starts from empty
         * defaults.
         */
        private const val PREF_NAME = "Quiz_Euro"

        const val IS_OFF_SOUND = "sound"
        const val HIGH_SCORE = "high_score"
        const val LEVEL = "level"
        const val COIN = "coin"
        const val RUN_FIRST = "run_first"
        const val QUIZ_LIST = "quiz_list"
    }
}
