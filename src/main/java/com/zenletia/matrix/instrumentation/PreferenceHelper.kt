/*
 * Keeps the app's flags and a single counter in the default shared preferences under the key
 * constants declared here. Every call fetches the preferences from the given Context, and writes
 * go through apply(), so a read right after sees the new value while the disk write finishes in
 * the background. isShowInterstitialAd is the only stateful rule: it keeps a rolling counter
 * across calls.
 */
package com.zenletia.matrix.instrumentation

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

object PreferenceHelper {

    private const val PREF_CURRENT_INDEX_TO_SHOW_INTERSTITIAL_AD =
        "PREF_CURRENT_INDEX_TO_SHOW_INTERSTITIAL_AD"
    const val KEY_PREF_NUMBER_ACTIONS_TO_SHOW_AD = "KEY_PREF_NUMBER_ACTIONS_TO_SHOW_AD"
    const val KEY_PREF_SHOW_AD_AFTER_ACTION = "KEY_PREF_SHOW_AD_AFTER_ACTION"
    const val KEY_PREF_SHOW_AD_AFTER_FINISH = "KEY_PREF_SHOW_AD_AFTER_FINISH"
    const val KEY_PREF_SHOW_AI_SOLVE_WARNING = "KEY_PREF_SHOW_AI_SOLVE_WARNING_v2"
    const val KEY_PREF_SHOW_AI_SOLVE_WELCOME = "KEY_PREF_SHOW_AI_SOLVE_WELCOME"
    const val KEY_PREF_SHOW_OPTION_PRO = "KEY_PREF_SHOW_OPTION_PRO"

    const val PREF_HELP_WINDOW = "help_window"

    private fun getPreferences(context: Context): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(context)
    }

    fun isFirstOpenHelpWindow(context: Context): Boolean {
        // Returns true until true is stored under PREF_HELP_WINDOW, for example through
        // setBoolean; a missing key reads as false.
        return !getPreferences(context).getBoolean(PREF_HELP_WINDOW, false)
    }

    /**
     * Generic writer for the public keys, for example marking the help window as shown.
     */
    fun setBoolean(context: Context, key: String?, value: Boolean) {
        val edit = getPreferences(context).edit()
        edit.putBoolean(key, value)
        edit.apply()
    }

    private fun putInt(context: Context, key: String, value: Int) {
        val edit = getPreferences(context).edit()
        edit.putInt(key, value)
        edit.apply()
    }

    private fun getInt(context: Context, key: String): Int {
        // A key never written reads as 0, so the interstitial counter starts from zero.
        return getPreferences(context).getInt(key, 0)
    }

    fun canShowAiSolveWarning(context: Context): Boolean {
        // Defaults to true, so the warning shows until setShowAiSolveWarning stores false.
        return getPreferences(context).getBoolean(KEY_PREF_SHOW_AI_SOLVE_WARNING, true)
    }

    fun setShowAiSolveWarning(context: Context, show: Boolean) {
        val edit = getPreferences(context).edit()
        edit.putBoolean(KEY_PREF_SHOW_AI_SOLVE_WARNING, show)
        edit.apply()
    }

    private const val MAX_INTERSTITIAL_VIEWS: Int = 5

    // Counts calls and returns true once every MAX_INTERSTITIAL_VIEWS + 1 calls
    fun isShowInterstitialAd(context: Context): Boolean {
        // Trace from a stored 0: calls one to five store 1 to 5 and return false; the sixth
        // computes 6 > 5, stores 0 and returns true, and the cycle starts again.
        val currentNumber = getInt(context, PREF_CURRENT_INDEX_TO_SHOW_INTERSTITIAL_AD) + 1
        return if (currentNumber > MAX_INTERSTITIAL_VIEWS) {
            putInt(context, PREF_CURRENT_INDEX_TO_SHOW_INTERSTITIAL_AD, 0)
            true
        } else {
            putInt(context, PREF_CURRENT_INDEX_TO_SHOW_INTERSTITIAL_AD, currentNumber)
            false
        }
    }

    fun canShowAiSolveWelcome(context: Context): Boolean {
        // Defaults to true, so the welcome shows until setShowAiSolveWelcome stores false.
        return getPreferences(context).getBoolean(KEY_PREF_SHOW_AI_SOLVE_WELCOME, true)
    }

    fun setShowAiSolveWelcome(context: Context, show: Boolean) {
        val edit = getPreferences(context).edit()
        edit.putBoolean(KEY_PREF_SHOW_AI_SOLVE_WELCOME, show)
        edit.apply()
    }
}
