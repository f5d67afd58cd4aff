package com.eltemex.football.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Wrapper over a private preferences file; every setter commits synchronously, so the value is on
 * disk when it returns.
 */
class SessionManager(mContext: Context) {
    private val preferences: SharedPreferences
    /**
     * One shared editor; each commit also writes anything put earlier and not yet committed.
     */
    private val editor: SharedPreferences.Editor

    init {
        preferences = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        editor = preferences.edit()
    }

    var isOffSound: Boolean
        get() = preferences.getBoolean(IS_OFF_SOUND, false)
        set(isOff) {
            editor.putBoolean(IS_OFF_SOUND, isOff)
            editor.commit()
        }

    fun getHighScore(): Int {
        return preferences.getInt(HIGH_SCORE, 0)
    }

    fun setHighScore(score: Int) {
        editor.putInt(HIGH_SCORE, score).commit()
    }

    fun isRunFirst(): Boolean {
        return preferences.getBoolean(RUN_FIRST, false)
    }

    fun setRunFirst(value: Boolean) {
        editor.putBoolean(RUN_FIRST, value)
        editor.commit()
    }

    fun getQuizListCache(): String? {
        // Null until a quiz list has been cached; storing null removes the key.
        return preferences.getString(QUIZ_LIST, null)
    }

    fun setQuizListCache(value: String?) {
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
        private const val PREF_NAME = "Quiz_Euro"

        /**
         * These names are stored on the device; renaming one loses existing values.
         */
        const val IS_OFF_SOUND = "sound"
        const val HIGH_SCORE = "high_score"
        const val LEVEL = "level"
        const val COIN = "coin"
        const val RUN_FIRST = "run_first"
        const val QUIZ_LIST = "quiz_list"
    }
}
